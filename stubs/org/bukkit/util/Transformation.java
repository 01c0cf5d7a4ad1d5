// Stand-in for Bukkit's display Transformation.
package org.bukkit.util;

import org.joml.*;

public record Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) { }

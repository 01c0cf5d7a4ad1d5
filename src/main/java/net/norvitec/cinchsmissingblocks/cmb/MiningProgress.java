/*
 * Adds up mining progress tick by tick and maps that progress to crack stages 0 to 9.
 */
package net.norvitec.cinchsmissingblocks.cmb;

final class MiningProgress {

    private MiningProgress() {
    }

    static double advance(double previous, double perTick, int elapsed) {
        // Elapsed ticks are clamped to 0–6, and progress starting from zero always counts as one
        // tick.
        int ticks = previous == 0 ? 1 : Math.clamp(elapsed, 0, 6);
        return previous + Math.max(0.0, perTick) * ticks;
    }

    static int stage(double progress) {
        // For example, 0.47 gives stage 4 and 1.3 gives 9.
        return Math.clamp((int) (progress * 10.0), 0, 9);
    }
}

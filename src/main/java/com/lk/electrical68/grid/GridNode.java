package com.lk.electrical68.grid;

// What a machine exposes to the grid solver.
public interface GridNode {

    int inputCount();

    int outputCount();

    // Solver step: takes per-port values and an enable flag, returns per-port results.
    int[] compute(int[] request, boolean enabled, GridData data);

    // Power units this node draws.
    int draw();

    // Whether the node supplies its own outputs.
    default boolean suppliesOwnOutputs() {
        // Defaults to false, so only nodes that override this supply their own outputs.
        return false;
    }

    // Called after solving with the used outputs and the elapsed real time in seconds.
    default void postSolve(int[] usedOut, double dtSeconds) {
    }

    // Applies the solved result.
    void applyResult(GridData data);

    boolean isPowered();
}

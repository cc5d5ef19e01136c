/*
 * Delayed retry that calls P2pHttpManager.resolveAndBindNetwork for the generation it was built
 * with. Both kinds do the same thing; NetworkCallbackRunnable posts it with kind 1 after a network
 * loss.
 */
package com.dravelio.wifi;

public final class RetryRunnable implements Runnable {
    public final int generation;
    public final P2pHttpManager owner;
    public final int kind;

    public RetryRunnable(P2pHttpManager owner, int generation, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.generation = generation;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.resolveAndBindNetwork(generation);
                return;
            default:
                owner.resolveAndBindNetwork(generation);
                return;
        }
    }
}

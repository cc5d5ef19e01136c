/*
 * Posted step of WifiP2pConnector that carries the generation it was scheduled for: kind 0 runs
 * handleConnectSuccess, and kind 1 reports success. Any other kind starts group info polling for
 * that generation.
 */
package com.dravelio.wifi;

public final class GenerationRunnable implements Runnable {
    public final int kind;
    public final WifiP2pConnector owner;
    public final int generation;

    public GenerationRunnable(WifiP2pConnector owner, int generation, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.generation = generation;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.handleConnectSuccess(generation);
                return;
            case 1:
                // Checked under the connector's lock, so success is reported only while
                // owner.generation still equals the generation this task was posted with.
                synchronized (owner) {
                    if (generation == owner.generation) {
                        owner.connectionListener.onWifiEnabled();
                    }
                }
                return;
            default:
                owner.startGroupInfoPolling(generation);
                return;
        }
    }
}

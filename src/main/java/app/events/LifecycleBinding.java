/*
 * Ties a StateController to lifecycle events: it is active between start and stop and released on
 * destroy.
 */
package app.events;

public final class LifecycleBinding implements androidx.lifecycle.LifecycleEventObserver, AutoCloseable {
    public final StateController controller;
    public final androidx.lifecycle.o_2 lifecycle;

    @Override
    public final void onStateChanged(androidx.lifecycle.LifecycleOwner source, androidx.lifecycle.Lifecycle.Event event) {
        androidx.lifecycle.Lifecycle.Event startEvent = androidx.lifecycle.Lifecycle.Event.ON_START;
        StateController stateController = this.controller;
        // Only ON_START and ON_STOP change the active flag; every other event leaves it as it was.
        if (event == startEvent) {
            stateController.setActive(true);
        } else if (event == androidx.lifecycle.Lifecycle.Event.ON_STOP) {
            stateController.setActive(false);
        }
        // On destroy the controller is released first, then b is called on the lifecycle with this
        // adapter, the same call close makes, so no further events are handled after release.
        if (event == androidx.lifecycle.Lifecycle.Event.ON_DESTROY) {
            stateController.release();
            this.lifecycle.b(this);
        }
    }

    @Override
    public final void close() {
        this.lifecycle.b(this);
    }

    public LifecycleBinding(StateController controller, ProviderHolder holder, androidx.lifecycle.o_2 lifecycle) {
        this.controller = controller;
        this.lifecycle = lifecycle;
    }
}

/*
 * Builds a subscriber around a ListenerAdapter that wraps the given ProviderHolder, and registers
 * itself with that subscriber before storing it.
 */
package app.events;

import com.google.protobuf.m7;

import java.util.LinkedHashSet;

public final class Subscription extends subscription.SubscriptionBase {
    public final m7 subscriber;

    public Subscription(ProviderHolder providerHolder) {
        m7 subscriber = new m7(new ListenerAdapter(providerHolder));
        // Attach is called only when the add actually inserted this instance, so a repeat
        // registration never attaches twice.
        if (((LinkedHashSet) subscriber.e).add(this)) {
            ((subscription.SubscriptionFactory) subscriber.c).attach(subscriber, this, -1);
        }
        this.subscriber = subscriber;
    }

    @Override
    public final void onValue(boolean current) {
    }
}

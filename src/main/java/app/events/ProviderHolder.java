/*
 * Pairs an AsrCommandQueue with a lazy provider built from a HolderSupplier that refers back to
 * this holder.
 */
package app.events;

public final class ProviderHolder {
    public final AsrCommandQueue source;
    public final lazy.ValueProvider provider;

    /**
     * Casts whatever the provider yields to Subscription.
     */
    public final Subscription getSubscription(){
        return (Subscription) provider.getValue();
    }

    public ProviderHolder(final AsrCommandQueue source) {
        this.source = source;
        HolderSupplier supplier = new HolderSupplier(0, this);
        provider = new lazy.ValueProvider(supplier);
    }
}

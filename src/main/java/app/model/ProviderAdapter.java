/*
 * A KeyedProvider that stores an owner, a callback set, an item factory and an Integer key, and
 * returns the owner and key from its overrides.
 */
package app.model;

import providers.KeyedProvider;

public final class ProviderAdapter extends KeyedProvider {
    public final ModelOwner owner;
    public final callbacks.CallbackSet callbacks;
    public final factories.ItemFactory factory;
    public final Integer key;

    @Override
    public final owners.Owner getOwner() {
        return this.owner;
    }

    @Override
    public final Integer getKey() {
        return this.key;
    }

    /**
     * The lazyCb and updateImpl arguments are stored as callbacks and key, respectively.
     */
    public ProviderAdapter(ModelOwner owner, callbacks.CallbackSet lazyCb, factories.ItemFactory factory, Integer updateImpl) {
        this.owner = owner;
        this.callbacks = lazyCb;
        this.factory = factory;
        this.key = updateImpl;
    }
}

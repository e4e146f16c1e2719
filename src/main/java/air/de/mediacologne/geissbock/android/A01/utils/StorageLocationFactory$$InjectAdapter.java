/*
 * Supplies StorageLocationFactory instances by calling its no-argument constructor; there are no
 * injected members, so no other bindings are requested.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code air.de.mediacologne.geissbock.android.A01.utils.StorageLocationFactory}
 * that creates instances via its injectable constructor.
 */
public final class StorageLocationFactory$$InjectAdapter extends Binding<StorageLocationFactory> implements Provider<StorageLocationFactory> {

    public StorageLocationFactory$$InjectAdapter() {
        // The true flag registers the binding as a singleton, matching the @Singleton annotation
        // on StorageLocationFactory.
        super("air.de.mediacologne.geissbock.android.A01.utils.StorageLocationFactory", "members/air.de.mediacologne.geissbock.android.A01.utils.StorageLocationFactory", true, StorageLocationFactory.class);
    }

    @Override
    public StorageLocationFactory get() {
        StorageLocationFactory result = new StorageLocationFactory();
        return result;
    }
}

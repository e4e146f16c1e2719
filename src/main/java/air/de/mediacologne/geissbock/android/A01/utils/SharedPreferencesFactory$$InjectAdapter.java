/*
 * Supplies SharedPreferencesFactory instances by calling its no-argument constructor; the class
 * has no injected members, so this binding requests no other bindings.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code air.de.mediacologne.geissbock.android.A01.utils.SharedPreferencesFactory}
 * that creates instances via its injectable constructor.
 */
public final class SharedPreferencesFactory$$InjectAdapter extends Binding<SharedPreferencesFactory> implements Provider<SharedPreferencesFactory> {

    public SharedPreferencesFactory$$InjectAdapter() {
        // The true flag registers the binding as a singleton, matching the class's @Singleton
        // annotation.
        super("air.de.mediacologne.geissbock.android.A01.utils.SharedPreferencesFactory", "members/air.de.mediacologne.geissbock.android.A01.utils.SharedPreferencesFactory", true, SharedPreferencesFactory.class);
    }

    @Override
    public SharedPreferencesFactory get() {
        SharedPreferencesFactory result = new SharedPreferencesFactory();
        return result;
    }
}

/*
 * Supplies LocalSettingsReader to the Dagger object graph by constructor injection. attach
 * resolves the android.content.Context binding, getDependencies reports it as needed by get, and
 * get passes the resolved Context to the constructor.
 */
package air.de.mediacologne.geissbock.android.A01.configuration;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger injection adapter for {@link air.de.mediacologne.geissbock.android.A01.configuration.LocalSettingsReader}.
 */
public final class LocalSettingsReader$$InjectAdapter extends Binding<LocalSettingsReader> implements Provider<LocalSettingsReader> {
    private Binding<Context> context;

    public LocalSettingsReader$$InjectAdapter() {
        // The true flag requests a single shared instance, matching LocalSettingsReader's
        // @Singleton annotation.
        super("air.de.mediacologne.geissbock.android.A01.configuration.LocalSettingsReader", "members/air.de.mediacologne.geissbock.android.A01.configuration.LocalSettingsReader", true, LocalSettingsReader.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        context = (Binding<Context>) linker.requestBinding("android.content.Context", LocalSettingsReader.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(context);
    }

    @Override
    public LocalSettingsReader get() {
        // context is assigned in attach, so get depends on attach having run first.
        return new LocalSettingsReader(context.get());
    }
}

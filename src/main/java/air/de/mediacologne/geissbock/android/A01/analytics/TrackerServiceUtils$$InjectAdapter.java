/*
 * A Dagger binding that builds TrackerServiceUtils by constructor injection. attach must run
 * first: it asks the linker for the AlertUtils and PreferencesService bindings. getDependencies
 * reports both bindings as constructor dependencies. get then builds a new instance from their
 * current values.
 */
package air.de.mediacologne.geissbock.android.A01.analytics;

import air.de.mediacologne.geissbock.android.A01.utils.AlertUtils;
import air.de.mediacologne.geissbock.android.A01.utils.PreferencesService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TrackerServiceUtils$$InjectAdapter extends Binding<TrackerServiceUtils> implements Provider<TrackerServiceUtils> {
    private Binding<AlertUtils> alertUtils;
    private Binding<PreferencesService> preferenceService;

    public TrackerServiceUtils$$InjectAdapter() {
        // The third argument marks this binding as a singleton, which agrees with the class's
        // @Singleton annotation.
        super("air.de.mediacologne.geissbock.android.A01.analytics.TrackerServiceUtils",
                "members/air.de.mediacologne.geissbock.android.A01.analytics.TrackerServiceUtils", true,
                air.de.mediacologne.geissbock.android.A01.analytics.TrackerServiceUtils.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Both dependencies are looked up by their class-name keys, with TrackerServiceUtils named
        // as the requester.
        alertUtils = (Binding<AlertUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.AlertUtils",
                air.de.mediacologne.geissbock.android.A01.analytics.TrackerServiceUtils.class);
        preferenceService = (Binding<PreferencesService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.PreferencesService",
                air.de.mediacologne.geissbock.android.A01.analytics.TrackerServiceUtils.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(alertUtils);
        getBindings.add(preferenceService);
    }

    @Override
    public air.de.mediacologne.geissbock.android.A01.analytics.TrackerServiceUtils get() {
        // Calls both dependency bindings on each call; if attach has not run, those fields are
        // still null and this throws.
        return new air.de.mediacologne.geissbock.android.A01.analytics.TrackerServiceUtils(alertUtils.get(), preferenceService.get());
    }
}

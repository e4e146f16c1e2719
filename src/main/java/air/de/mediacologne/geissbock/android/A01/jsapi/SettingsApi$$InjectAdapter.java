/*
 * Dagger 1 binding that constructs SettingsApi with a TrackerService and then injects the
 * JsApiService members. Unlike ReadingApi's binding it is not a singleton, so each get() builds a
 * new SettingsApi.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link SettingsApi}'s members.
 */
public final class SettingsApi$$InjectAdapter extends Binding<SettingsApi> implements MembersInjector<SettingsApi>,
        Provider<SettingsApi> {
    private Binding<TrackerService> trackerService;
    private Binding<JsApiService> supertype;

    public SettingsApi$$InjectAdapter() {
        super("air.de.mediacologne.geissbock.android.A01.jsapi.SettingsApi", "members/air.de.mediacologne.geissbock.android.A01.jsapi.SettingsApi",false, SettingsApi.class);
    }

    @Override
    public void attach(Linker linker) {
        trackerService = (Binding<TrackerService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.analytics.TrackerService", SettingsApi.class);
        supertype = (Binding<JsApiService>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.jsapi.JsApiService", SettingsApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> each, Set<Binding<?>> injectMembersBindings) {
        // trackerService is a constructor argument used in get, so it goes in the first set; the
        // superclass binding serves only field injection.
        each.add(trackerService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public SettingsApi get() {
        SettingsApi result = new SettingsApi(trackerService.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SettingsApi object) {
        supertype.injectMembers(object);
    }
}

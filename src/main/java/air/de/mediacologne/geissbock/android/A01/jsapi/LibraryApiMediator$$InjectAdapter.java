/*
 * Dagger 1 members-injection binding that fills the eight service fields of LibraryApiMediator and
 * then hands the same object to the members binding of JsApiMediator. The linker calls attach to
 * resolve each field's binding by its key string. getDependencies reports those bindings for graph
 * checking. injectMembers takes an instance from each binding and assigns it straight to the
 * package-visible fields. attach has to run before the other two methods, because until then every
 * binding field here is null.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link LibraryApiMediator}'s members.
 */
public final class LibraryApiMediator$$InjectAdapter extends Binding<LibraryApiMediator>
        implements MembersInjector<LibraryApiMediator> {
    /**
     * Each field holds the resolved binding for the target field of the same name and is set in
     * attach; supertype covers the fields declared on JsApiMediator.
     */
    private Binding<AuthenticationApi> _authenticationApi;
    private Binding<LibraryApi> _libraryApi;
    private Binding<TransactionApi> _transactionApi;
    private Binding<DialogApi> _dialogApi;
    private Binding<DeviceApi> _deviceApi;
    private Binding<ConfigurationApi> _configurationApi;
    private Binding<AnalyticsApi> _analyticsApi;
    private Binding<SettingsApi> _settingsApi;
    private Binding<JsApiMediator> supertype;

    public LibraryApiMediator$$InjectAdapter() {
        // The provide key is null and only a "members/" key is given, so this binding can inject
        // an instance that already exists but cannot construct one; false means the result is not
        // scoped as a singleton.
        super(null, "members/air.de.mediacologne.geissbock.android.A01.jsapi.LibraryApiMediator", false,
                LibraryApiMediator.class);
    }

    @Override
    public void attach(Linker linker) {
        _authenticationApi = (Binding<AuthenticationApi>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.jsapi.AuthenticationApi", LibraryApiMediator.class);
        _libraryApi = (Binding<LibraryApi>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.jsapi.LibraryApi", LibraryApiMediator.class);
        _transactionApi = (Binding<TransactionApi>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.jsapi.TransactionApi", LibraryApiMediator.class);
        _dialogApi = (Binding<DialogApi>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.jsapi.DialogApi", LibraryApiMediator.class);
        _deviceApi = (Binding<DeviceApi>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.jsapi.DeviceApi", LibraryApiMediator.class);
        _settingsApi = (Binding<SettingsApi>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.jsapi.SettingsApi", LibraryApiMediator.class);
        _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.jsapi.ConfigurationApi", LibraryApiMediator.class);
        _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.jsapi.AnalyticsApi", LibraryApiMediator.class);
        // The "members/" prefix asks for the superclass's field-injection binding, not for a way
        // to build a JsApiMediator.
        supertype = (Binding<JsApiMediator>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.jsapi.JsApiMediator", LibraryApiMediator.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> each, Set<Binding<?>> injectMembersBindings) {
        // All nine bindings go into the members-injection set and none into the first set, because
        // this binding never calls a constructor.
        injectMembersBindings.add(_authenticationApi);
        injectMembersBindings.add(_libraryApi);
        injectMembersBindings.add(_transactionApi);
        injectMembersBindings.add(_dialogApi);
        injectMembersBindings.add(_deviceApi);
        injectMembersBindings.add(_settingsApi);
        injectMembersBindings.add(_configurationApi);
        injectMembersBindings.add(_analyticsApi);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(LibraryApiMediator object) {
        object._authenticationApi = _authenticationApi.get();
        object._libraryApi = _libraryApi.get();
        object._transactionApi = _transactionApi.get();
        object._dialogApi = _dialogApi.get();
        object._deviceApi = _deviceApi.get();
        object._settingsApi = _settingsApi.get();
        object._configurationApi = _configurationApi.get();
        object._analyticsApi = _analyticsApi.get();
        // The superclass fields are injected last, after all of this class's own fields have been
        // assigned.
        supertype.injectMembers(object);
    }
}

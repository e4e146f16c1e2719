/*
 * Dagger 1 members-injection binding for ReadingApiMediator. attach resolves the seven service
 * bindings and the JsApiMediator members binding, and getDependencies reports all of them as
 * members-injection dependencies. injectMembers assigns the result of get() to each
 * package-visible field and only then injects the superclass fields. Because the provide key is
 * null, the mediator is never constructed through this binding. attach has to come before the
 * other calls.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link ReadingApiMediator}'s members.
 */
public final class ReadingApiMediator$$InjectAdapter extends Binding<ReadingApiMediator>
        implements MembersInjector<ReadingApiMediator> {
    /**
     * This set holds ReadingApi and FolioDataApi, where the library binding holds the
     * authentication, library and settings services; the other five services are common to both.
     */
    private Binding<TransactionApi> _transactionApi;
    private Binding<DialogApi> _dialogApi;
    private Binding<DeviceApi> _deviceApi;
    private Binding<ConfigurationApi> _configurationApi;
    private Binding<AnalyticsApi> _analyticsApi;
    private Binding<ReadingApi> _readingApi;
    private Binding<FolioDataApi> _folioDataApi;
    private Binding<JsApiMediator> supertype;

    public ReadingApiMediator$$InjectAdapter() {
        // Members key only, and not a singleton, so every mediator instance that a caller creates
        // is injected on its own.
        super(null, "members/air.de.mediacologne.geissbock.android.A01.jsapi.ReadingApiMediator", false,
                ReadingApiMediator.class);
    }

    @Override
    public void attach(Linker linker) {
        _transactionApi = (Binding<TransactionApi>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.jsapi.TransactionApi", ReadingApiMediator.class);
        _dialogApi = (Binding<DialogApi>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.jsapi.DialogApi", ReadingApiMediator.class);
        _deviceApi = (Binding<DeviceApi>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.jsapi.DeviceApi", ReadingApiMediator.class);
        _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.jsapi.ConfigurationApi", ReadingApiMediator.class);
        _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.jsapi.AnalyticsApi", ReadingApiMediator.class);
        _readingApi = (Binding<ReadingApi>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.jsapi.ReadingApi", ReadingApiMediator.class);
        _folioDataApi = (Binding<FolioDataApi>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.jsapi.FolioDataApi", ReadingApiMediator.class);
        // This requests the field-injection binding of JsApiMediator, not a constructor for it.
        supertype = (Binding<JsApiMediator>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.jsapi.JsApiMediator", ReadingApiMediator.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> each, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_transactionApi);
        injectMembersBindings.add(_dialogApi);
        injectMembersBindings.add(_deviceApi);
        injectMembersBindings.add(_configurationApi);
        injectMembersBindings.add(_analyticsApi);
        injectMembersBindings.add(_readingApi);
        injectMembersBindings.add(_folioDataApi);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(ReadingApiMediator object) {
        object._transactionApi = _transactionApi.get();
        object._dialogApi = _dialogApi.get();
        object._deviceApi = _deviceApi.get();
        object._configurationApi = _configurationApi.get();
        object._analyticsApi = _analyticsApi.get();
        // ReadingApi's binding is marked singleton, so this field receives the shared ReadingApi
        // instance.
        object._readingApi = _readingApi.get();
        object._folioDataApi = _folioDataApi.get();
        // The superclass fields are filled after this class's own fields.
        supertype.injectMembers(object);
    }
}

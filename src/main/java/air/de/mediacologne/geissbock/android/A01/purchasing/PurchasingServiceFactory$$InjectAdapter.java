package air.de.mediacologne.geissbock.android.A01.purchasing;

import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding is a mapping from a key to the means to obtain instances of that
 * key. This class contains the bindings from and to instances of this class.
 * 
 * this binding relies on implicit bindings created for classes that 1. have no
 * explicit binding in a module AND 2. have @Inject annotations on their
 * constructor, their fields or their methods and/or one of their super class's
 * constructor, fields or methods.
 */
public final class PurchasingServiceFactory$$InjectAdapter extends
        Binding<PurchasingServiceFactory> implements
        Provider<PurchasingServiceFactory>, MembersInjector<PurchasingServiceFactory> {
    private Binding<SettingsService> _settingsService;
    private Binding<LoggingService> _loggingService;

    public PurchasingServiceFactory$$InjectAdapter() {
        // Arguments are the key for providing instances, the key for member injection, true as the
        // singleton flag to match @Singleton, and the class requiring the binding.
        super(
                "air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingServiceFactory",
                "members/air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingServiceFactory",
                true, PurchasingServiceFactory.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Bindings are requested by fully qualified type name, so these strings must match the
        // keys those types are bound under.
        _settingsService = (Binding<SettingsService>) linker.requestBinding(
                "air.de.mediacologne.geissbock.android.A01.configuration.SettingsService",
                PurchasingServiceFactory.class);
        _loggingService = (Binding<LoggingService>) linker.requestBinding(
                "air.de.mediacologne.geissbock.android.A01.logging.LoggingService",
                PurchasingServiceFactory.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        // Both go into the member-injection set rather than getBindings, because the factory
        // receives them through fields, not constructor parameters.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_loggingService);
    }

    @Override
    public PurchasingServiceFactory get() {
        // Construction and injection are separate steps, and the injected fields are null between
        // them.
        PurchasingServiceFactory result = new PurchasingServiceFactory();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PurchasingServiceFactory object) {
        // The instances assigned here come from each dependency's own binding.
        object._settingsService = _settingsService.get();
        object._loggingService = _loggingService.get();
    }
}

/*
 * Dagger binding adapter that fills the injected fields of an already constructed GetFolioInfo.
 * attach() asks the Linker for one binding per field by its type-name key, plus a members binding
 * for the Operation superclass. getDependencies() reports all of these to the graph, and
 * injectMembers() copies each binding's instance into the matching field before delegating to the
 * superclass binding. attach() must run before injectMembers(), because the binding fields stay
 * null until then.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.distribution.DistributionService;
import air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService;
import air.de.mediacologne.geissbock.android.A01.model.FolioFactory;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingServiceFactory;
import air.de.mediacologne.geissbock.android.A01.utils.RenditionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dependency Injection binding adapter for the {@link GetFolioInfo} class.
 */
public final class GetFolioInfo$$InjectAdapter extends Binding<GetFolioInfo> implements MembersInjector<GetFolioInfo> {
    /**
     * Each binding is resolved by attach() and used only to hand out instances in injectMembers().
     */
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
    private Binding<EntitlementService> _entitlementService;
    private Binding<RenditionUtils> _renditionUtils;
    private Binding<DistributionService> _distributionService;
    private Binding<FolioFactory> _folioFactory;
    private Binding<SettingsService> _settingsService;
    private Binding<Operation> superBinding;

    public GetFolioInfo$$InjectAdapter() {
        // The null provide key means this adapter never constructs GetFolioInfo itself; it only
        // injects members into an instance built elsewhere. The false flag marks the binding as
        // not a singleton.
        super(null, "members/air.de.mediacologne.geissbock.android.A01.library.operation.GetFolioInfo", false, GetFolioInfo.class);
    }

    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        this._persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager", GetFolioInfo.class);
        this._purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingServiceFactory", GetFolioInfo.class);
        this._entitlementService = (Binding<EntitlementService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService", GetFolioInfo.class);
        this._renditionUtils = (Binding<RenditionUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.RenditionUtils", GetFolioInfo.class);
        this._distributionService = (Binding<DistributionService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.distribution.DistributionService", GetFolioInfo.class);
        this._folioFactory = (Binding<FolioFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.model.FolioFactory", GetFolioInfo.class);
        this._settingsService = (Binding<SettingsService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", GetFolioInfo.class);
        // The extra flags say the Operation members binding need not contain any injectable fields
        // and may come from a library module, so linking does not fail if Operation declares
        // nothing injectable.
        this.superBinding = (Binding<Operation>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.library.operation.Operation", GetFolioInfo.class, false, true);
    }

    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into the members-injection set and none into the get set, because
        // this adapter only injects fields and has no constructor dependencies of its own.
        injectMembersBindings.add(this._persistenceManager);
        injectMembersBindings.add(this._purchasingServiceFactory);
        injectMembersBindings.add(this._entitlementService);
        injectMembersBindings.add(this._renditionUtils);
        injectMembersBindings.add(this._distributionService);
        injectMembersBindings.add(this._folioFactory);
        injectMembersBindings.add(this._settingsService);
        injectMembersBindings.add(this.superBinding);
    }

    public void injectMembers(GetFolioInfo object) {
        object._persistenceManager = (PersistenceManager) this._persistenceManager.get();
        object._purchasingServiceFactory = (PurchasingServiceFactory) this._purchasingServiceFactory.get();
        object._entitlementService = (EntitlementService) this._entitlementService.get();
        object._renditionUtils = (RenditionUtils) this._renditionUtils.get();
        object._distributionService = (DistributionService) this._distributionService.get();
        object._folioFactory = (FolioFactory) this._folioFactory.get();
        object._settingsService = (SettingsService) this._settingsService.get();
        // Fields declared on Operation are filled last, through the superclass binding; without
        // this call the inherited injected members would stay null.
        this.superBinding.injectMembers(object);
    }
}

/*
 * Dagger member-injection binding that fills the service fields of an already-built LibraryUpdate.
 * attach resolves a binding for each of seven services and one for Operation's own members,
 * getDependencies reports them to the graph, and injectMembers copies each resolved instance into
 * the matching package-visible field. attach must run before injectMembers, because every binding
 * field stays null until then.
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

public final class LibraryUpdate$$InjectAdapter extends Binding<LibraryUpdate> implements MembersInjector<LibraryUpdate> {
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
  private Binding<EntitlementService> _entitlementService;
  private Binding<RenditionUtils> _renditionUtils;
  private Binding<DistributionService> _distributionService;
  private Binding<FolioFactory> _folioFactory;
  private Binding<SettingsService> _settingsService;
  /**
   * Member-injection binding for Operation, so the fields LibraryUpdate inherits are filled by the
   * same call.
   */
  private Binding<Operation> supertype;

  public LibraryUpdate$$InjectAdapter() {
    // The provide key is null, so this binding only injects members and never constructs
    // LibraryUpdate, whose constructor needs a LibraryModel. The members key carries the
    // "members/" prefix, and the binding is not a singleton.
    super(null, "members/air.de.mediacologne.geissbock.android.A01.library.operation.LibraryUpdate", false, LibraryUpdate.class);
  }

  @Override public void attach(Linker linker) {
    // Each key is the fully qualified class name of the requested type, and LibraryUpdate is
    // passed as the class that requires it.
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager", LibraryUpdate.class);
    _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingServiceFactory", LibraryUpdate.class);
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService", LibraryUpdate.class);
    _renditionUtils = (Binding<RenditionUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.RenditionUtils", LibraryUpdate.class);
    _distributionService = (Binding<DistributionService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.distribution.DistributionService", LibraryUpdate.class);
    _folioFactory = (Binding<FolioFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.model.FolioFactory", LibraryUpdate.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", LibraryUpdate.class);
    // The "members/" prefix requests Operation's member injector instead of an Operation instance.
    supertype = (Binding<Operation>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.library.operation.Operation", LibraryUpdate.class, false, true);
  }

  /**
   * Every binding goes into injectMembersBindings and none into getBindings, because this adapter
   * injects members only and has no constructor arguments.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_purchasingServiceFactory);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_renditionUtils);
    injectMembersBindings.add(_distributionService);
    injectMembersBindings.add(_folioFactory);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(LibraryUpdate object) {
    object._persistenceManager = _persistenceManager.get();
    object._purchasingServiceFactory = _purchasingServiceFactory.get();
    object._entitlementService = _entitlementService.get();
    object._renditionUtils = _renditionUtils.get();
    object._distributionService = _distributionService.get();
    object._folioFactory = _folioFactory.get();
    object._settingsService = _settingsService.get();
    // Runs after the subclass fields are assigned, so the inherited Operation fields are injected
    // last.
    supertype.injectMembers(object);
  }
}

/*
 * Supplies Dagger with member injection for Subscribe. attach asks the linker for three bindings:
 * the entitlement service, the folio factory and Operation's members. getDependencies reports
 * those three so the graph can check them. injectMembers fills the two fields on a given instance
 * and then hands the instance to the Operation binding. attach must run before injectMembers,
 * because the binding fields stay null until it does.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService;
import air.de.mediacologne.geissbock.android.A01.model.FolioFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code air.de.mediacologne.geissbock.android.A01.library.operation.Subscribe}'s members.
 *
 */
public final class Subscribe$$InjectAdapter extends Binding<Subscribe> implements MembersInjector<Subscribe> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<FolioFactory> _folioFactory;
  private Binding<Operation> supertype;

  public Subscribe$$InjectAdapter() {
    // The provide key is null, so this binding is registered only under its "members/" key and
    // fills an existing instance rather than building one.
    super(null, "members/air.de.mediacologne.geissbock.android.A01.library.operation.Subscribe", false, Subscribe.class);
  }

  /**
   * Used internally to link bindings/provides together.
   */
  @Override public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService", Subscribe.class);
    _folioFactory = (Binding<FolioFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.model.FolioFactory", Subscribe.class);
    // Unlike the two requests above, this one asks for the members binding of the Operation
    // superclass and passes two extra flags.
    supertype = (Binding<Operation>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.library.operation.Operation", Subscribe.class, false, true);
  }

  /**
   * Adds the bindings for the instance's dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    injectMembers.add(_entitlementService);
    injectMembers.add(_folioFactory);
    injectMembers.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override public void injectMembers(Subscribe object) {
    object._entitlementService = _entitlementService.get();
    object._folioFactory = _folioFactory.get();
    // Delegating last fills the fields Operation itself injects, which this adapter does not set
    // directly.
    supertype.injectMembers(object);
  }

}

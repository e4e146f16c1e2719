/*
 * Supplies Dagger with member injection for ViewFolio. attach requests the FolioOpenController
 * binding and the Operation members binding from the linker, and getDependencies reports both.
 * injectMembers sets the controller field on an instance, then passes the instance to the
 * Operation binding for the inherited fields. attach has to run first, since both binding fields
 * stay null until then.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.library.FolioOpenController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code air.de.mediacologne.geissbock.android.A01.library.operation.ViewFolio}'s members.
 *
 */
public final class ViewFolio$$InjectAdapter extends Binding<ViewFolio> implements MembersInjector<ViewFolio> {
  private Binding<FolioOpenController> _folioOpenController;
  private Binding<Operation> supertype;

  public ViewFolio$$InjectAdapter() {
    super(null, "members/air.de.mediacologne.geissbock.android.A01.library.operation.ViewFolio", false, ViewFolio.class);
  }

  /**
   * Used internally to link bindings/provides together.
   */
  @Override public void attach(Linker linker) {
    _folioOpenController = (Binding<FolioOpenController>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.FolioOpenController", ViewFolio.class);
    supertype = (Binding<Operation>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.library.operation.Operation", ViewFolio.class, false, true);
  }

  /**
   * Adds the bindings for the instance's dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    injectMembers.add(_folioOpenController);
    injectMembers.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override public void injectMembers(ViewFolio object) {
    object._folioOpenController = _folioOpenController.get();
    // The own field is set first, then the superclass members; neither step reads the other's
    // result here.
    supertype.injectMembers(object);
  }

}

/*
 * Dagger binding that builds FolioViewModel through its constructor: attach resolves the two
 * constructor dependencies by key, and get passes their values into the constructor. attach has to
 * run before get, or both bindings are still null.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.model;

import air.de.mediacologne.geissbock.android.A01.content.overlays.binding.OverlayBindingActionService;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code FolioViewModel}'s constructor.
 */
public final class FolioViewModel$$InjectAdapter extends Binding<FolioViewModel> implements Provider<FolioViewModel> {
  private Binding<OverlayBindingActionService> bindingService;
  private Binding<SignalFactory> signalFactory;

  public FolioViewModel$$InjectAdapter() {
    // The first key is the provided type and the second is its members key. true flags the binding
    // as a singleton, matching the class's @Singleton annotation.
    super("air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel", "members/air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel", true, FolioViewModel.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    bindingService = (Binding<OverlayBindingActionService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.content.overlays.binding.OverlayBindingActionService", FolioViewModel.class);
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", FolioViewModel.class);
  }

  /**
   * Returns the binding for the injectable fields.
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectake, Set<Binding<?>> dependency) {
    // Both bindings are reported in the first set, the one for injectable fields, and the second
    // set is left untouched.
    injectake.add(bindingService);
    injectake.add(signalFactory);
  }

  @Override
  public FolioViewModel get() {
    // Each call constructs a fresh instance from the dependencies' current values.
    FolioViewModel result = new FolioViewModel(bindingService.get(), signalFactory.get());
    return result;
  }

}

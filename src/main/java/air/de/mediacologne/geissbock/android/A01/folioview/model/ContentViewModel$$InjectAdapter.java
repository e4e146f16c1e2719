package air.de.mediacologne.geissbock.android.A01.folioview.model;

import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code ContentViewModel}'s members.  Note that this
 * implements {@link MembersInjector} directly and the {@link
 * MembersInjector#injectMembers(Object)} method is used to inject instances.
 */
public final class ContentViewModel$$InjectAdapter extends Binding<ContentViewModel> implements MembersInjector<ContentViewModel> {
  private Binding<SignalFactory> _signalFactory;

  public ContentViewModel$$InjectAdapter() {
    // No provide key and not a singleton, because this binding only injects members into instances
    // built elsewhere.
    super(null, "members/air.de.mediacologne.geissbock.android.A01.folioview.model.ContentViewModel", false, ContentViewModel.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Resolved through the fully qualified key string. attach must run before injectMembers, or
    // _signalFactory is still null there.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", ContentViewModel.class);
  }

  /**
   * Returns the binding for the injectable fields.
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> dependencies) {
    // Added as a dependency rather than as injectable, so linking checks that SignalFactory is
    // bound.
    dependencies.add(_signalFactory);
  }

  @Override
  public void injectMembers(ContentViewModel object) {
    object._signalFactory = _signalFactory.get();
  }

}

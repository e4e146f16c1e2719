/*
 * Dagger binding that builds Subscription instances and fills their SignalFactory and LibraryModel
 * fields. The linker calls attach() first to resolve both field bindings, and getDependencies()
 * reports them for graph validation. Only after that can get() or injectMembers() read from them,
 * because before attach() both fields are null.
 */
package air.de.mediacologne.geissbock.android.A01.model;

import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injects dependencies into members of {@link Subscription} .
 *
 */
public final class Subscription$$InjectAdapter extends Binding<Subscription> implements MembersInjector<Subscription>, Provider<Subscription> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<LibraryModel> _libraryModel;

  public Subscription$$InjectAdapter() {
    // The two keys are the provide key and the members key; the false flag means the binding is
    // not a singleton, so each get() builds a new Subscription.
    super("air.de.mediacologne.geissbock.android.A01.model.Subscription", "members/air.de.mediacologne.geissbock.android.A01.model.Subscription", false, Subscription.class);
  }

  /**
   * Links field bindings.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", Subscription.class);
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel", Subscription.class);
  }

  /**
   * Registers dependencies on other bindings.
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> dependencies) {
        dependencies.add(_signalFactory);
        dependencies.add(_libraryModel);
  }

  /**
   * Returns a new instance with its members injected.
   */
  @Override
  public Subscription get() {
    // Uses the no-argument constructor, which marks the instance as already persisted;
    // postConstruct() is not called here.
    Subscription result = new Subscription();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields of {@code object}.
   */
  @Override
  public void injectMembers(Subscription object) {
        object._signalFactory = _signalFactory.get();
        object._libraryModel = _libraryModel.get();
  }
}

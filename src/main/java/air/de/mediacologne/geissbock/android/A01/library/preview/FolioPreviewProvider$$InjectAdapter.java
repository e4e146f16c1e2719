package air.de.mediacologne.geissbock.android.A01.library.preview;

import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider}. Note that this
 * implementation is read only: changes made to the injected instance's members won't be persisted
 * by this binding. Such changes should be made directly by the instance's owner object.
 */
public final class FolioPreviewProvider$$InjectAdapter extends Binding<FolioPreviewProvider>
implements Provider<FolioPreviewProvider> {
  private Binding<FolioPreviewProviderDependencyFactory> dependencyFactory;
  private Binding<SignalFactory> signalFactory;
  private Binding<BackgroundExecutor> executor;

  public FolioPreviewProvider$$InjectAdapter() {
    // The third argument marks the binding as a singleton, in line with the class's @Singleton
    // annotation.
    super("air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider", "members/air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider", true, FolioPreviewProvider.class);
  }

  /**
   * This method is called to attach your adapter to other bindings' adapters. This method is
   * only called once per adapter. If you're implementing it manually, be sure to call {@code
   * linker.requestBinding()} and {@code linker.requestModuleBindings()} for each dependency.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each key is the fully qualified type name and must match the key under which that type is
    // bound. FolioPreviewProvider is named as the requiring class.
    dependencyFactory = (Binding<FolioPreviewProviderDependencyFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProviderDependencyFactory", FolioPreviewProvider.class);
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", FolioPreviewProvider.class);
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", FolioPreviewProvider.class);
  }

  /**
   * Returns the bindings on which this binding depends.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are constructor dependencies. Nothing goes into injectMembersBindings because no
    // fields of this class are injected.
    getBindings.add(dependencyFactory);
    getBindings.add(signalFactory);
    getBindings.add(executor);
  }

  /**
   * Returns an instance of {@code air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider}.
   * This method <strong>must</strong> return a new or unscoped instance. Scoping is handled by a
   * separate binding.
   */
  @Override public FolioPreviewProvider get() {
    return new FolioPreviewProvider(dependencyFactory.get(), signalFactory.get(), executor.get());
  }

}

/*
 * Dagger binding for FolioPreviewProviderDependencyFactory. attach() looks up bindings for its six
 * constructor arguments and its ApplicationOpenHelper field. get() builds the object from the
 * constructor bindings, then fills the field through injectMembers. Dependencies are reported in
 * two groups, those needed to construct and those needed only for member injection, so the graph
 * can tell constructor edges from field edges.
 */
package air.de.mediacologne.geissbock.android.A01.library.preview;

import air.de.mediacologne.geissbock.android.A01.distribution.DistributionService;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.persistence.ApplicationOpenHelper;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProviderDependencyFactory}. Note that this
 * implementation is read only: changes made to the injected instance's members won't be persisted
 * by this binding. Such changes should be made directly by the instance's owner object.
 */
public final class FolioPreviewProviderDependencyFactory$$InjectAdapter extends Binding<FolioPreviewProviderDependencyFactory>
implements MembersInjector<FolioPreviewProviderDependencyFactory>, Provider<FolioPreviewProviderDependencyFactory> {
  /**
   * Each of these holds null until attach() fills it. get() and injectMembers read them, so they
   * work only after linking.
   */
  private Binding<SignalFactory> signalFactory;
  private Binding<BackgroundExecutor> executor;
  private Binding<FileUtils> fileUtils;
  private Binding<BitmapFactory> bitmapFactory;
  private Binding<StreamFactory> streamFactory;
  private Binding<DistributionService> distributionService;
  /**
   * Backs the field-injected _helper, not a constructor argument.
   */
  private Binding<ApplicationOpenHelper> helper;

  public FolioPreviewProviderDependencyFactory$$InjectAdapter() {
    // The arguments are the provider key, the members-injection key, the singleton flag (true,
    // matching @Singleton on the class) and the class the binding serves.
    super("air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProviderDependencyFactory", "members/air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProviderDependencyFactory", true, FolioPreviewProviderDependencyFactory.class);
  }

  /**
   * This method is called to attach your adapter to other bindings' adapters. This method is
   * only called once per adapter. If you're implementing it manually, be sure to call {@code
   * linker.requestBinding()} and {@code linker.requestModuleBindings()} for each dependency.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The second argument names the class that needs each binding; the linker uses it when
    // reporting a binding it cannot satisfy.
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", FolioPreviewProviderDependencyFactory.class);
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", FolioPreviewProviderDependencyFactory.class);
    fileUtils = (Binding<FileUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.FileUtils", FolioPreviewProviderDependencyFactory.class);
    bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.image.BitmapFactory", FolioPreviewProviderDependencyFactory.class);
    streamFactory = (Binding<StreamFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.factories.StreamFactory", FolioPreviewProviderDependencyFactory.class);
    distributionService = (Binding<DistributionService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.distribution.DistributionService", FolioPreviewProviderDependencyFactory.class);
    helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.persistence.ApplicationOpenHelper", FolioPreviewProviderDependencyFactory.class);
  }

  /**
   * Returns the bindings on which this binding depends.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor arguments go into getBindings, in the same order get() passes them.
    getBindings.add(signalFactory);
    getBindings.add(executor);
    getBindings.add(fileUtils);
    getBindings.add(bitmapFactory);
    getBindings.add(streamFactory);
    getBindings.add(distributionService);
    // helper goes into injectMembersBindings because it is assigned to a field after construction.
    injectMembersBindings.add(helper);
  }

  @Override public FolioPreviewProviderDependencyFactory get() {
    // Argument order must match the constructor's parameters: signal factory, executor, file
    // utils, bitmap factory, stream factory, distribution service.
    FolioPreviewProviderDependencyFactory result = new FolioPreviewProviderDependencyFactory(signalFactory.get(), executor.get(), fileUtils.get(), bitmapFactory.get(), streamFactory.get(), distributionService.get());
    // Injecting before returning means callers never see _helper unset; createDiskCache depends on
    // it.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(FolioPreviewProviderDependencyFactory object) {
    // Only _helper is field-injected; every other dependency comes through the constructor.
    object._helper = helper.get();
  }

}

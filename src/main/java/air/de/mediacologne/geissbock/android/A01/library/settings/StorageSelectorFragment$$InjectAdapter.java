/*
 * Dagger binding that creates StorageSelectorFragment instances and fills their four injected
 * fields. The linker calls attach first, which resolves one binding per dependency by its
 * class-name key. getDependencies then reports those bindings as members-injection dependencies so
 * the graph can check and link them. get builds a fragment with the no-argument constructor and
 * passes it to injectMembers, which copies one value from each resolved binding into the matching
 * field. Neither get nor injectMembers works before attach has run, because the binding fields are
 * still null until then.
 */
package air.de.mediacologne.geissbock.android.A01.library.settings;

import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.PreferencesService;
import air.de.mediacologne.geissbock.android.A01.utils.StorageUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding of the {@code @Inject} constructor, fields, and methods.  A bindings        
 * is used to inject instances of {@code air.de.mediacologne.geissbock.android.A01.library.settings.StorageSelectorFragment}.
 * Injecting instances of a type also injects its dependencies.
 */
public final class StorageSelectorFragment$$InjectAdapter extends Binding<StorageSelectorFragment>
    implements MembersInjector<StorageSelectorFragment>, Provider<StorageSelectorFragment> {
  /**
   * Each field holds the resolved binding for the fragment field of the same name; all four are
   * null until attach runs.
   */
  private Binding<BackgroundExecutor> _executor;
  private Binding<StorageUtils> _storageUtils;
  private Binding<FileUtils> _fileUtils;
  private Binding<PreferencesService> _preferencesService;

  public StorageSelectorFragment$$InjectAdapter() {
    // The false flag marks this binding as not a singleton, so each get call returns a new
    // fragment.
    super("air.de.mediacologne.geissbock.android.A01.library.settings.StorageSelectorFragment", "members/air.de.mediacologne.geissbock.android.A01.library.settings.StorageSelectorFragment", false, StorageSelectorFragment.class);
  }

  /**
   * Used internally to link bindings/providers together.       
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", StorageSelectorFragment.class);
    _storageUtils = (Binding<StorageUtils>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.StorageUtils", StorageSelectorFragment.class);
    _fileUtils = (Binding<FileUtils>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.FileUtils", StorageSelectorFragment.class);
    _preferencesService = (Binding<PreferencesService>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.PreferencesService", StorageSelectorFragment.class);
  }

  /**
   * Used internally get dependencies.       
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members-injection set and none into getBindings, because the fragment
    // is built with its no-argument constructor and receives nothing through it.
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_preferencesService);
  }

  /**
   * Returns a new fully-injected instance.
   */
  @Override
  public StorageSelectorFragment get() {
    StorageSelectorFragment result = new StorageSelectorFragment();
    // The fragment constructor also injects itself through the application graph, so the fields
    // are assigned once there and once again here.
    injectMembers(result);
    return result;
  }

  /**
   * Injects the fields and methods of {@code object}.
   */
  @Override
  public void injectMembers(StorageSelectorFragment object) {
    object._executor = _executor.get();
    object._storageUtils = _storageUtils.get();
    object._fileUtils = _fileUtils.get();
    object._preferencesService = _preferencesService.get();
  }

}

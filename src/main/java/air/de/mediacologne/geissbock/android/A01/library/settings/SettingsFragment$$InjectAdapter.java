/*
 * Dagger binding that creates SettingsFragment instances and fills their three injected fields.
 * attach looks up each dependency's binding by key through the Linker, getDependencies reports
 * them, and get constructs an instance and then injects it. attach must run before get or
 * injectMembers, because they read the bindings.
 */
package air.de.mediacologne.geissbock.android.A01.library.settings;

import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.StorageUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that provides instances of {@link SettingsFragment} and injects
 * their members.
 */
public final class SettingsFragment$$InjectAdapter
    extends Binding<SettingsFragment>
    implements
        MembersInjector<SettingsFragment>,
        Provider<SettingsFragment> {
  private Binding<FileUtils> _fileUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<StorageUtils> _storageUtils;

  public SettingsFragment$$InjectAdapter() {
    // First the provides key, then the members-injection key; false marks the binding as not a
    // singleton.
    super(
          "air.de.mediacologne.geissbock.android.A01.library.settings.SettingsFragment",
          "members/air.de.mediacologne.geissbock.android.A01.library.settings.SettingsFragment",
          false, SettingsFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    _settingsService =
        (Binding<SettingsService>)linker.requestBinding(
        "air.de.mediacologne.geissbock.android.A01.configuration.SettingsService",
        SettingsFragment.class);
    _storageUtils =
        (Binding<StorageUtils>)linker.requestBinding(
        "air.de.mediacologne.geissbock.android.A01.utils.StorageUtils",
        SettingsFragment.class);
    _fileUtils =
        (Binding<FileUtils>)linker.requestBinding(
        "air.de.mediacologne.geissbock.android.A01.utils.FileUtils",
        SettingsFragment.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> dependentBindings) {
    // Only dependent bindings are reported; getBindings is left untouched because the constructor
    // takes no arguments.
    dependentBindings.add(_settingsService);
    dependentBindings.add(_storageUtils);
    dependentBindings.add(_fileUtils);
  }

  @Override
  public SettingsFragment get() {
    SettingsFragment result =
        new SettingsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsFragment t) {
    // Assigns package-private fields directly, so this adapter has to live in SettingsFragment's
    // package.
    t._settingsService = _settingsService.get();
    t._storageUtils = _storageUtils.get();
    t._fileUtils = _fileUtils.get();
  }
}

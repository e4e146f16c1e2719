/*
 * Lets Dagger create and fill a StackDownloadManager. attach looks up one binding for each
 * dependency, and getDependencies reports those bindings to the graph. get builds the manager from
 * the Context binding, then injectMembers copies the six other bindings into the manager's
 * package-visible fields. attach must run before get or injectMembers, because the binding fields
 * stay null until then.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.library.FolioOpenController;
import air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider;
import air.de.mediacologne.geissbock.android.A01.utils.NotificationHelper;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class StackDownloadManager$$InjectAdapter extends Binding<StackDownloadManager>
    implements MembersInjector<StackDownloadManager>, Provider<StackDownloadManager> {
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<FolioOpenController> folioOpenControllerBinding;
  private Binding<NotificationHelper> notificationHelperBinding;
  private Binding<FolioPreviewProvider> folioPreviewProviderBinding;
  private Binding<BitmapFactory> bitmapFactoryBinding;
  private Binding<SettingsService> settingsServiceBinding;
  private Binding<Context> contextBinding;

  public StackDownloadManager$$InjectAdapter() {
    // Registers the manager's class name as the provide key and a "members/"-prefixed name as the
    // member-injection key, passes false for the singleton flag, and names the class as the
    // requester.
    super("air.de.mediacologne.geissbock.android.A01.library.operation.StackDownloadManager", "members/air.de.mediacologne.geissbock.android.A01.library.operation.StackDownloadManager", false, StackDownloadManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Every key is the fully qualified type name, and Context is the only binding the constructor
    // needs.
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", StackDownloadManager.class);
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", StackDownloadManager.class);
    folioOpenControllerBinding = (Binding<FolioOpenController>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.FolioOpenController", StackDownloadManager.class);
    notificationHelperBinding = (Binding<NotificationHelper>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.NotificationHelper", StackDownloadManager.class);
    folioPreviewProviderBinding = (Binding<FolioPreviewProvider>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider", StackDownloadManager.class);
    bitmapFactoryBinding = (Binding<BitmapFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.image.BitmapFactory", StackDownloadManager.class);
    settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", StackDownloadManager.class);
  }

  /**
   * Context goes into the set used by get because the constructor takes it; the other six only
   * feed injectMembers, so they are listed as member-injection dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(contextBinding);
    injectMembersBindings.add(executorBinding);
    injectMembersBindings.add(folioOpenControllerBinding);
    injectMembersBindings.add(notificationHelperBinding);
    injectMembersBindings.add(folioPreviewProviderBinding);
    injectMembersBindings.add(bitmapFactoryBinding);
    injectMembersBindings.add(settingsServiceBinding);
  }

  /**
   * Each call builds a new manager from the Context binding and then fills its fields.
   */
  @Override public StackDownloadManager get() {
    StackDownloadManager result = new StackDownloadManager(contextBinding.get());
    injectMembers(result);
    return result;
  }

  /**
   * Overwrites all six injected fields with the current binding values, so it also works on an
   * instance that already exists.
   */
  @Override public void injectMembers(StackDownloadManager object) {
    object._executor = executorBinding.get();
    object._folioOpenController = folioOpenControllerBinding.get();
    object._notificationHelper = notificationHelperBinding.get();
    object._folioPreviewProvider = folioPreviewProviderBinding.get();
    object._bitmapFactory = bitmapFactoryBinding.get();
    object._settingsService = settingsServiceBinding.get();
  }
}

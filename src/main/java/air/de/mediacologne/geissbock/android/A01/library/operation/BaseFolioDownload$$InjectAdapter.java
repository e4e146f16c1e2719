/*
 * Dagger members injector for BaseFolioDownload: it fills the eighteen @Inject instance fields of
 * an already constructed download and then lets Operation's own members binding inject the
 * inherited fields. The Dagger linker drives it in three steps. First attach() resolves one
 * binding per field by its string key. Next getDependencies() reports those bindings. Then each
 * injectMembers() call reads a value from every binding and assigns it. attach() must therefore
 * run before injectMembers(), or every binding field is still null.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.analytics.TrackerService;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.distribution.DistributionService;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.FolioXmlReader;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider;
import air.de.mediacologne.geissbock.android.A01.logging.LoggingService;
import air.de.mediacologne.geissbock.android.A01.utils.AlertUtils;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;
import air.de.mediacologne.geissbock.android.A01.utils.NotificationHelper;
import air.de.mediacologne.geissbock.android.A01.utils.PreferencesService;
import air.de.mediacologne.geissbock.android.A01.utils.StorageUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members injection binding for the @Inject fields of BaseFolioDownload
 *
 */
@SuppressWarnings("rawtypes")
public final class BaseFolioDownload$$InjectAdapter extends Binding<BaseFolioDownload> implements MembersInjector<BaseFolioDownload> {
  /**
   * One resolved binding per injected field of BaseFolioDownload, each keyed by the field type's
   * fully qualified name; all stay null until attach() runs.
   */
  private Binding<PersistenceUtils> _persistenceUtils;
  private Binding<OperationFactory> _operationFactory;
  private Binding<DownloadManager> _downloadManager;
  private Binding<DistributionService> _distributionService;
  private Binding<NotificationHelper> _notificationHelper;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<TrackerService> _trackerService;
  private Binding<BackgroundExecutor> _executor;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<AlertUtils> _alertUtils;
  private Binding<FileUtils> _fileUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<StreamFactory> _streamFactory;
  private Binding<FolioXmlReader> _folioXmlReader;
  private Binding<StorageUtils> _storageUtils;
  private Binding<LoggingService> _loggingService;
  private Binding<PreferencesService> _preferencesService;
  private Binding<FolioPreviewProvider> _folioPreviewProvider;
  /**
   * Members binding of the superclass Operation, used at the end of injectMembers() so fields
   * declared on Operation are injected as well.
   */
  private Binding<Operation> supertype;

  /**
   * The null provide key plus the "members/" key make this a binding that only injects into
   * existing instances and never constructs one, which fits because BaseFolioDownload is abstract;
   * false marks it as not a singleton, and the class argument names the owner in linker messages.
   */
  public BaseFolioDownload$$InjectAdapter() {
    super(null, "members/air.de.mediacologne.geissbock.android.A01.library.operation.BaseFolioDownload", false, BaseFolioDownload.class);
  }

  /**
   * Each key string must exactly match the fully qualified name of the field's type, so moving or
   * renaming one of these types needs the matching string changed here. The supertype request uses
   * the "members/" prefix to get Operation's members injector rather than a provider, passed with
   * the four-argument form of requestBinding.
   */
  @SuppressWarnings("unchecked")
  @Override
public void attach(Linker linker) {
    _persistenceUtils = (Binding<PersistenceUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.operation.PersistenceUtils", BaseFolioDownload.class);
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.operation.OperationFactory", BaseFolioDownload.class);
    _downloadManager = (Binding<DownloadManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.operation.DownloadManager", BaseFolioDownload.class);
    _distributionService = (Binding<DistributionService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.distribution.DistributionService", BaseFolioDownload.class);
    _notificationHelper = (Binding<NotificationHelper>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.NotificationHelper", BaseFolioDownload.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.image.BitmapFactory", BaseFolioDownload.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.analytics.TrackerService", BaseFolioDownload.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", BaseFolioDownload.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils", BaseFolioDownload.class);
    _alertUtils = (Binding<AlertUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.AlertUtils", BaseFolioDownload.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.FileUtils", BaseFolioDownload.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", BaseFolioDownload.class);
    _streamFactory = (Binding<StreamFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.factories.StreamFactory", BaseFolioDownload.class);
    _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.foliomodel.parser.FolioXmlReader", BaseFolioDownload.class);
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.StorageUtils", BaseFolioDownload.class);
    _loggingService = (Binding<LoggingService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.logging.LoggingService", BaseFolioDownload.class);
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.PreferencesService", BaseFolioDownload.class);
    _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider", BaseFolioDownload.class);
    supertype = (Binding<Operation>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.library.operation.Operation", BaseFolioDownload.class, false, true);
  }

  /**
   * Only the injectMembersBindings set is filled, with the eighteen field bindings and the
   * supertype binding; getBindings is left untouched because this binding never provides instances
   * itself.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_persistenceUtils);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_downloadManager);
    injectMembersBindings.add(_distributionService);
    injectMembersBindings.add(_notificationHelper);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_alertUtils);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_streamFactory);
    injectMembersBindings.add(_folioXmlReader);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_folioPreviewProvider);
    injectMembersBindings.add(supertype);
  }

  /**
   * Takes a value from each binding in field order and assigns it directly to the package-visible
   * field, then delegates to the Operation binding. Callers such as postConstruct() and doWork()
   * dereference these fields, so they need this method to have run first.
   */
  @SuppressWarnings("rawtypes")
@Override
  public void injectMembers(BaseFolioDownload object) {
    object._persistenceUtils = _persistenceUtils.get();
    object._operationFactory = _operationFactory.get();
    object._downloadManager = _downloadManager.get();
    object._distributionService = _distributionService.get();
    object._notificationHelper = _notificationHelper.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._trackerService = _trackerService.get();
    object._executor = _executor.get();
    object._networkUtils = _networkUtils.get();
    object._alertUtils = _alertUtils.get();
    object._fileUtils = _fileUtils.get();
    object._settingsService = _settingsService.get();
    object._streamFactory = _streamFactory.get();
    object._folioXmlReader = _folioXmlReader.get();
    object._storageUtils = _storageUtils.get();
    object._loggingService = _loggingService.get();
    object._preferencesService = _preferencesService.get();
    object._folioPreviewProvider = _folioPreviewProvider.get();
    supertype.injectMembers(object);
  }

}

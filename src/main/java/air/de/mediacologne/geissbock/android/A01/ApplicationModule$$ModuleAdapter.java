/*
 * Describes ApplicationModule to Dagger 1 by hand. The graph builds this adapter, reads the
 * injectable keys and static-injection classes from its constructor, then calls getBindings with
 * the live module instance to register one ProvidesBinding per provider method. For each binding
 * the Linker calls attach to resolve any dependency bindings, then getDependencies for graph
 * checks, and only then get, which calls into the module. Every key is a plain string that has to
 * match the fully qualified type name exactly, or it never meets the request it was meant for.
 */
package air.de.mediacologne.geissbock.android.A01;

import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider;
import air.de.mediacologne.geissbock.android.A01.content.overlays.AnimatorSetFactory;
import air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService;
import air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingArrayList;
import air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingHashMap;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

/**
 * Dagger 1 finds a module only through its ModuleAdapter, and no annotation processor writes one in
 * this build: this is kept by hand, in the style of the inject adapters.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
	/**
	 * Members keys of every type that the graph injects or builds on request.
	 */
	private static final String[] INJECTS = {
			"members/air.de.mediacologne.geissbock.android.A01.HtmlLibraryFragment",
			"members/air.de.mediacologne.geissbock.android.A01.LibraryActivity",
			"members/air.de.mediacologne.geissbock.android.A01.NativeLibraryFragment",
			"members/air.de.mediacologne.geissbock.android.A01.analytics.AnalyticsFolioController",
			"members/air.de.mediacologne.geissbock.android.A01.analytics.TrackerService",
			"members/air.de.mediacologne.geissbock.android.A01.analytics.TrackerServiceUtils",
			"members/air.de.mediacologne.geissbock.android.A01.analytics.overlays.OverlayStartTracker",
			"members/air.de.mediacologne.geissbock.android.A01.analytics.overlays.OverlayTracker",
			"members/air.de.mediacologne.geissbock.android.A01.analytics.overlays.VideoOverlayTracker",
			"members/air.de.mediacologne.geissbock.android.A01.auth.AuthProgressDialogFactory",
			"members/air.de.mediacologne.geissbock.android.A01.auth.AuthenticationFragment",
			"members/air.de.mediacologne.geissbock.android.A01.auth.AuthenticationHandlerFactory",
			"members/air.de.mediacologne.geissbock.android.A01.configuration.ConfigService",
			"members/air.de.mediacologne.geissbock.android.A01.configuration.ConfigXmlParser",
			"members/air.de.mediacologne.geissbock.android.A01.configuration.LocalSettingsReader",
			"members/air.de.mediacologne.geissbock.android.A01.configuration.SettingsService",
			"members/air.de.mediacologne.geissbock.android.A01.content.ContentFactory",
			"members/air.de.mediacologne.geissbock.android.A01.content.CrossfadeView",
			"members/air.de.mediacologne.geissbock.android.A01.content.HtmlAssetView",
			"members/air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager",
			"members/air.de.mediacologne.geissbock.android.A01.content.MemoryManager",
			"members/air.de.mediacologne.geissbock.android.A01.content.RendererFactory",
			"members/air.de.mediacologne.geissbock.android.A01.content.delegates.ContentLifecycleDelegateFactory",
			"members/air.de.mediacologne.geissbock.android.A01.content.overlays.BackgroundAudioService",
			"members/air.de.mediacologne.geissbock.android.A01.content.overlays.CrossfadeOverlayView",
			"members/air.de.mediacologne.geissbock.android.A01.content.overlays.FullscreenVideoActivity",
			"members/air.de.mediacologne.geissbock.android.A01.content.overlays.ImagePanOverlayView",
			"members/air.de.mediacologne.geissbock.android.A01.content.overlays.ImageSequenceOverlayView",
			"members/air.de.mediacologne.geissbock.android.A01.content.overlays.OverlayFactory",
			"members/air.de.mediacologne.geissbock.android.A01.content.overlays.ScrollableFrameOverlayView",
			"members/air.de.mediacologne.geissbock.android.A01.folioview.model.VideoOverlayViewModel",
			"members/air.de.mediacologne.geissbock.android.A01.content.overlays.SlideshowAnimator",
			"members/air.de.mediacologne.geissbock.android.A01.content.overlays.VideoOverlayView",
			"members/air.de.mediacologne.geissbock.android.A01.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask",
			"members/air.de.mediacologne.geissbock.android.A01.content.overlays.binding.OverlayActionTasks$ParallelActionTask",
			"members/air.de.mediacologne.geissbock.android.A01.content.overlays.binding.OverlayBindingActionService",
			"members/air.de.mediacologne.geissbock.android.A01.content.overlays.web.WebOverlayView",
			"members/air.de.mediacologne.geissbock.android.A01.distribution.DistributionService",
			"members/air.de.mediacologne.geissbock.android.A01.entitlement.DirectEntitlementParser",
			"members/air.de.mediacologne.geissbock.android.A01.entitlement.DirectEntitlementService",
			"members/air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService",
			"members/air.de.mediacologne.geissbock.android.A01.foliomodel.parser.FolioXmlReader",
			"members/air.de.mediacologne.geissbock.android.A01.folioview.FolioActivity",
			"members/air.de.mediacologne.geissbock.android.A01.folioview.controller.ArticleContentViewController",
			"members/air.de.mediacologne.geissbock.android.A01.folioview.controller.ArticleViewController",
			"members/air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewController",
			"members/air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils",
			"members/air.de.mediacologne.geissbock.android.A01.folioview.controller.NavigationController",
			"members/air.de.mediacologne.geissbock.android.A01.folioview.controller.ViewControllerFactory",
			"members/air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureDetector",
			"members/air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureListener",
			"members/air.de.mediacologne.geissbock.android.A01.folioview.model.ContentViewModel",
			"members/air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel",
			"members/air.de.mediacologne.geissbock.android.A01.folioview.toc.TocListAdapter",
			"members/air.de.mediacologne.geissbock.android.A01.folioview.toc.TocListItemView",
			"members/air.de.mediacologne.geissbock.android.A01.folioview.toc.TocListView",
			"members/air.de.mediacologne.geissbock.android.A01.folioview.view.ArticleInfoView",
			"members/air.de.mediacologne.geissbock.android.A01.image.BitmapFactory",
			"members/air.de.mediacologne.geissbock.android.A01.image.BitmapPool",
			"members/air.de.mediacologne.geissbock.android.A01.jsapi.AnalyticsApi",
			"members/air.de.mediacologne.geissbock.android.A01.jsapi.AuthenticationApi",
			"members/air.de.mediacologne.geissbock.android.A01.jsapi.ConfigurationApi",
			"members/air.de.mediacologne.geissbock.android.A01.jsapi.DeviceApi",
			"members/air.de.mediacologne.geissbock.android.A01.jsapi.DialogApi",
			"members/air.de.mediacologne.geissbock.android.A01.jsapi.FolioDataApi",
			"members/air.de.mediacologne.geissbock.android.A01.jsapi.JsApiMediator",
			"members/air.de.mediacologne.geissbock.android.A01.jsapi.LibraryApi",
			"members/air.de.mediacologne.geissbock.android.A01.jsapi.LibraryApiMediator",
			"members/air.de.mediacologne.geissbock.android.A01.jsapi.ReadingApi",
			"members/air.de.mediacologne.geissbock.android.A01.jsapi.ReadingApiMediator",
			"members/air.de.mediacologne.geissbock.android.A01.jsapi.SettingsApi",
			"members/air.de.mediacologne.geissbock.android.A01.jsapi.TransactionApi",
			"members/air.de.mediacologne.geissbock.android.A01.library.CoverGridView",
			"members/air.de.mediacologne.geissbock.android.A01.library.CoverView",
			"members/air.de.mediacologne.geissbock.android.A01.library.EntitlementBannerView",
			"members/air.de.mediacologne.geissbock.android.A01.library.FolioOpenController",
			"members/air.de.mediacologne.geissbock.android.A01.library.HtmlLibraryView",
			"members/air.de.mediacologne.geissbock.android.A01.library.PreviewCachingStrategyFactory",
			"members/air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel",
			"members/air.de.mediacologne.geissbock.android.A01.library.model.LibraryViewModel",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.ArticleParse",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.BaseFolioDownload",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.FolioArchive",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.FolioDownload",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.FolioParse",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.FolioPurchase",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.FolioUpdate",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.GetFolioInfo",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.LibraryUpdate",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.LoadPreview",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.OperationFactory",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.OperationManager",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.PartDownload",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.PersistenceUtils",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.RegisterReceipt",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.SectionDownload",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.SectionUpdate",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.SignIn",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.SignOut",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.StackDownloadManager",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.Subscribe",
			"members/air.de.mediacologne.geissbock.android.A01.library.operation.ViewFolio",
			"members/air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider",
			"members/air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProviderDependencyFactory",
			"members/air.de.mediacologne.geissbock.android.A01.library.settings.SettingsActivity",
			"members/air.de.mediacologne.geissbock.android.A01.library.settings.SettingsFragment",
			"members/air.de.mediacologne.geissbock.android.A01.library.settings.StorageSelectorFragment",
			"members/air.de.mediacologne.geissbock.android.A01.logging.LoggingService",
			"members/air.de.mediacologne.geissbock.android.A01.model.Article",
			"members/air.de.mediacologne.geissbock.android.A01.model.ContentImpl",
			"members/air.de.mediacologne.geissbock.android.A01.model.Folio",
			"members/air.de.mediacologne.geissbock.android.A01.model.FolioFactory",
			"members/air.de.mediacologne.geissbock.android.A01.model.OtherFolioPart",
			"members/air.de.mediacologne.geissbock.android.A01.model.Section",
			"members/air.de.mediacologne.geissbock.android.A01.model.Subscription",
			"members/air.de.mediacologne.geissbock.android.A01.net.HttpUrlConnectionFactory",
			"members/air.de.mediacologne.geissbock.android.A01.pdf.PdfManager",
			"members/air.de.mediacologne.geissbock.android.A01.persistence.ApplicationOpenHelper",
			"members/air.de.mediacologne.geissbock.android.A01.persistence.ModelObjectCache",
			"members/air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager",
			"members/air.de.mediacologne.geissbock.android.A01.persistence.UpgradeHelper",
			"members/air.de.mediacologne.geissbock.android.A01.placeholder.SdcardBrowserActivity",
			"members/air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingServiceFactory",
			"members/air.de.mediacologne.geissbock.android.A01.signal.SignalFactory",
			"members/air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingArrayList",
			"members/air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingHashMap",
			"members/air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService",
			"members/air.de.mediacologne.geissbock.android.A01.utils.AlertUtils",
			"members/air.de.mediacologne.geissbock.android.A01.utils.AssetUtils",
			"members/air.de.mediacologne.geissbock.android.A01.utils.BitmapUtils",
			"members/air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils",
			"members/air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler",
			"members/air.de.mediacologne.geissbock.android.A01.utils.FileUtils",
			"members/air.de.mediacologne.geissbock.android.A01.utils.FolioDescriptorUtils",
			"members/air.de.mediacologne.geissbock.android.A01.utils.HttpUtils",
			"members/air.de.mediacologne.geissbock.android.A01.utils.JsonUtils",
			"members/air.de.mediacologne.geissbock.android.A01.utils.MediaUtils",
			"members/air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils",
			"members/air.de.mediacologne.geissbock.android.A01.utils.NotificationHelper",
			"members/air.de.mediacologne.geissbock.android.A01.utils.PreferencesService",
			"members/air.de.mediacologne.geissbock.android.A01.utils.RenditionUtils",
			"members/air.de.mediacologne.geissbock.android.A01.utils.SharedPreferencesFactory",
			"members/air.de.mediacologne.geissbock.android.A01.utils.StorageLocation",
			"members/air.de.mediacologne.geissbock.android.A01.utils.StorageLocationFactory",
			"members/air.de.mediacologne.geissbock.android.A01.utils.StorageUtils",
			"members/air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor",
			"members/air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils",
			"members/air.de.mediacologne.geissbock.android.A01.utils.factories.ScrollerFactory",
			"members/air.de.mediacologne.geissbock.android.A01.utils.factories.StreamFactory",
			"members/air.de.mediacologne.geissbock.android.A01.utils.factories.ViewFactory",
			"members/air.de.mediacologne.geissbock.android.A01.web.WebViewUtils",
			"members/air.de.mediacologne.geissbock.android.A01.webview.DpsAbstractWebView",
			"members/air.de.mediacologne.geissbock.android.A01.webview.DpsWebViewClient",
			"members/air.de.mediacologne.geissbock.android.A01.webview.DpsWebViewGestureListener",
			"members/air.de.mediacologne.geissbock.android.A01.webview.DpsWebViewJavascriptInterface",
			"members/air.de.mediacologne.geissbock.android.A01.webview.InAppBrowserFragment",
			"members/air.de.mediacologne.geissbock.android.A01.webview.JavascriptEventToViewerGesture",
			"members/air.de.mediacologne.geissbock.android.A01.webview.WebViewClientFactory",
			"members/stubs.analytics.AnalyticsBackend"
	};

	/**
	 * Classes whose static @Inject fields MainApplication fills through injectStatics().
	 */
	private static final Class<?>[] STATIC_INJECTIONS = {
			SignalingArrayList.class,
			SignalingHashMap.class,
			// model: the static PersistenceManager behind each static getDao()
			air.de.mediacologne.geissbock.android.A01.model.Subscription.class,
			air.de.mediacologne.geissbock.android.A01.model.Folio.class,
			air.de.mediacologne.geissbock.android.A01.model.Section.class,
			air.de.mediacologne.geissbock.android.A01.model.FolioPart.class,
			// operations: the static PersistenceManager behind each static getDao()
			air.de.mediacologne.geissbock.android.A01.library.operation.BaseFolioDownload.class,
			air.de.mediacologne.geissbock.android.A01.library.operation.BaseSectionDownload.class,
			air.de.mediacologne.geissbock.android.A01.library.operation.FolioArchive.class,
			// foundation: the static DeviceUtils and BitmapPool of the image, PDF and folio view helpers
			air.de.mediacologne.geissbock.android.A01.image.BitmapFactory.class,
			air.de.mediacologne.geissbock.android.A01.pdf.MuPdfLibrary.class,
			com.adobe.reader.ARApp.class,
			air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils.class
	};

	/**
	 * The module pulls in no other modules. EntitlementService and StackDownloadManager, which two
	 * bindings below need, must therefore be resolved elsewhere in the graph. With complete set to
	 * false in the constructor, their absence from this module is not an error when the module is
	 * checked alone.
	 */
	private static final Class<?>[] INCLUDES = {};

	/**
	 * Takes no arguments because Dagger creates the adapter by reflection. The ApplicationModule
	 * instance arrives later, through getBindings.
	 */
	public ApplicationModule$$ModuleAdapter() {
		// The arguments are, in order: the module class, the injectable member keys, the
		// static-injection classes, overrides = false, the included modules, complete = false and
		// library = true. Overrides false means these bindings may not replace bindings of the
		// same key from other modules. Library true means bindings left unused are not reported.
		// This matches the @Module(library = true, complete = false) annotation on
		// ApplicationModule, and the two must be changed together.
		super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
	}

	/**
	 * Called once per graph with the module instance the application passed in, so every adapter
	 * below shares that one module. A provider method added to ApplicationModule has no effect
	 * until a matching line and adapter class are added here.
	 */
	@Override
	public void getBindings(BindingsGroup bindings, ApplicationModule module) {
		// The key is the unqualified type name. A request for a qualified Context, such as one
		// carrying a @Named qualifier, would not match this binding.
		bindings.contributeProvidesBinding("android.content.Context", new ProvideContextAdapter(module));
		// Application and MainApplication are two keys over the same object. ApplicationModule
		// returns the same field for both, so injecting either one gives the same instance.
		bindings.contributeProvidesBinding("android.app.Application", new ProvideApplicationAdapter(module));
		// The key uses MainApplication's full package name because Dagger keys on the fully
		// qualified class name, even though the class sits in the same package.
		bindings.contributeProvidesBinding("air.de.mediacologne.geissbock.android.A01.MainApplication", new ProvideMainApplicationAdapter(module));
		// The ConnectivityManager is fetched from the system service once and then cached by the
		// singleton wrapper around this binding.
		bindings.contributeProvidesBinding("android.net.ConnectivityManager", new ProvideConnectivityManagerAdapter(module));
		// This is the only binding registered as not singleton, so each injection calls
		// provideObjectGraph again instead of reusing a stored graph.
		bindings.contributeProvidesBinding("dagger.ObjectGraph", new ProvideObjectGraphAdapter(module));
		// Being singleton matters here: each call to provideScheduledExecutorService makes a new
		// single-thread executor with its own thread. Caching the first result keeps every
		// injected ScheduledExecutorService on one shared "Scheduled" thread.
		bindings.contributeProvidesBinding("java.util.concurrent.ScheduledExecutorService", new ProvideScheduledExecutorServiceAdapter(module));
		// Binding is needed because AnimatorSetFactory is created with new in the module rather
		// than built by Dagger.
		bindings.contributeProvidesBinding("air.de.mediacologne.geissbock.android.A01.content.overlays.AnimatorSetFactory", new ProvideAnimatorSetFactoryAdapter(module));
		// Maps the AuthenticationProvider key onto whatever the graph supplies for
		// EntitlementService. Both keys then lead to one object.
		bindings.contributeProvidesBinding("air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider", new ProvideAuthenticationProviderAdapter(module));
		// Maps the DownloadManager key onto the StackDownloadManager binding. Code asking for the
		// DownloadManager type and code asking for StackDownloadManager get the same manager only
		// if StackDownloadManager is itself a singleton in the graph.
		bindings.contributeProvidesBinding("air.de.mediacologne.geissbock.android.A01.library.operation.DownloadManager", new ProvideDownloadManagerAdapter(module));
	}

	/**
	 * Binds {@link Context} to {@link ApplicationModule#provideContext()}.
	 */
	public static final class ProvideContextAdapter extends ProvidesBinding<Context> implements Provider<Context> {
		/**
		 * Holds the module passed to getBindings; get delegates to it on each call that is not
		 * cached.
		 */
		private final ApplicationModule module;

		public ProvideContextAdapter(ApplicationModule module) {
			// The arguments are the key this binding answers, the singleton flag, and the module
			// class and method name, which Dagger uses when it describes the binding in messages.
			// The key must equal the one used in getBindings.
			super("android.content.Context", IS_SINGLETON, "air.de.mediacologne.geissbock.android.A01.ApplicationModule", "provideContext");
			this.module = module;
			// A library binding is not reported as unused when nothing in the graph asks for it.
			setLibrary(true);
		}

		@Override
		public Context get() {
			// Dagger's singleton handling wraps this binding, so with IS_SINGLETON this runs once
			// per graph and later requests get the stored Context.
			return module.provideContext();
		}
	}

	/**
	 * Binds {@link Application} to {@link ApplicationModule#provideApplication()}.
	 */
	public static final class ProvideApplicationAdapter extends ProvidesBinding<Application> implements Provider<Application> {
		private final ApplicationModule module;

		public ProvideApplicationAdapter(ApplicationModule module) {
			// Same pattern as the Context binding, with the singleton flag keeping one Application
			// per graph.
			super("android.app.Application", IS_SINGLETON, "air.de.mediacologne.geissbock.android.A01.ApplicationModule", "provideApplication");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public Application get() {
			// Returns the module's application field itself. No new object is made.
			return module.provideApplication();
		}
	}

	/**
	 * Binds {@link MainApplication} to {@link ApplicationModule#provideMainApplication()}.
	 */
	public static final class ProvideMainApplicationAdapter extends ProvidesBinding<MainApplication> implements Provider<MainApplication> {
		private final ApplicationModule module;

		public ProvideMainApplicationAdapter(ApplicationModule module) {
			// The key must be the fully qualified MainApplication name, matching the string used
			// in getBindings.
			super("air.de.mediacologne.geissbock.android.A01.MainApplication", IS_SINGLETON, "air.de.mediacologne.geissbock.android.A01.ApplicationModule", "provideMainApplication");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public MainApplication get() {
			// Returns the same object as the Application binding.
			return module.provideMainApplication();
		}
	}

	/**
	 * Binds {@link ConnectivityManager} to {@link ApplicationModule#provideConnectivityManager()}.
	 */
	public static final class ProvideConnectivityManagerAdapter extends ProvidesBinding<ConnectivityManager> implements Provider<ConnectivityManager> {
		private final ApplicationModule module;

		public ProvideConnectivityManagerAdapter(ApplicationModule module) {
			// Singleton, so the cast system-service lookup in the module runs at most once per
			// graph.
			super("android.net.ConnectivityManager", IS_SINGLETON, "air.de.mediacologne.geissbock.android.A01.ApplicationModule", "provideConnectivityManager");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public ConnectivityManager get() {
			// The module casts the system service. A null from getSystemService would be returned
			// and then cached as the singleton value.
			return module.provideConnectivityManager();
		}
	}

	/**
	 * Binds {@link ObjectGraph} to {@link ApplicationModule#provideObjectGraph()}.
	 */
	public static final class ProvideObjectGraphAdapter extends ProvidesBinding<ObjectGraph> implements Provider<ObjectGraph> {
		private final ApplicationModule module;

		public ProvideObjectGraphAdapter(ApplicationModule module) {
			// NOT_SINGLETON skips caching. Each injection point reads the graph fresh from the
			// application.
			super("dagger.ObjectGraph", NOT_SINGLETON, "air.de.mediacologne.geissbock.android.A01.ApplicationModule", "provideObjectGraph");
			this.module = module;
			// Marked library like the others, so the graph does not flag this binding when no
			// class injects ObjectGraph.
			setLibrary(true);
		}

		@Override
		public ObjectGraph get() {
			// Called on every request. The result is whatever MainApplication.getApplicationGraph
			// returns at that moment, so requests made before the application stores its graph
			// would get that earlier value.
			return module.provideObjectGraph();
		}
	}

	/**
	 * Binds {@link ScheduledExecutorService} to {@link ApplicationModule#provideScheduledExecutorService()}.
	 */
	public static final class ProvideScheduledExecutorServiceAdapter extends ProvidesBinding<ScheduledExecutorService> implements Provider<ScheduledExecutorService> {
		private final ApplicationModule module;

		public ProvideScheduledExecutorServiceAdapter(ApplicationModule module) {
			// The singleton flag is what keeps a single executor thread. Switching to
			// NOT_SINGLETON would start a new thread for each injection.
			super("java.util.concurrent.ScheduledExecutorService", IS_SINGLETON, "air.de.mediacologne.geissbock.android.A01.ApplicationModule", "provideScheduledExecutorService");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public ScheduledExecutorService get() {
			// Runs only on the first request. Later requests reuse the stored executor, which this
			// binding never shuts down.
			return module.provideScheduledExecutorService();
		}
	}

	/**
	 * Binds {@link AnimatorSetFactory} to {@link ApplicationModule#provideAnimatorSetFactory()}.
	 */
	public static final class ProvideAnimatorSetFactoryAdapter extends ProvidesBinding<AnimatorSetFactory> implements Provider<AnimatorSetFactory> {
		private final ApplicationModule module;

		public ProvideAnimatorSetFactoryAdapter(ApplicationModule module) {
			// Key and method name must stay in step with provideAnimatorSetFactory. A rename on
			// one side alone breaks the lookup.
			super("air.de.mediacologne.geissbock.android.A01.content.overlays.AnimatorSetFactory", IS_SINGLETON, "air.de.mediacologne.geissbock.android.A01.ApplicationModule", "provideAnimatorSetFactory");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public AnimatorSetFactory get() {
			// Builds a new AnimatorSetFactory. The singleton wrapper keeps the first one.
			return module.provideAnimatorSetFactory();
		}
	}

	/**
	 * Binds {@link AuthenticationProvider} to {@link ApplicationModule#provideAuthenticationProvider(EntitlementService)}.
	 */
	public static final class ProvideAuthenticationProviderAdapter extends ProvidesBinding<AuthenticationProvider> implements Provider<AuthenticationProvider> {
		private final ApplicationModule module;
		/**
		 * Set in attach. It stays null until the Linker links this binding, so get must not run
		 * before attach.
		 */
		private Binding<EntitlementService> entitlementService;

		public ProvideAuthenticationProviderAdapter(ApplicationModule module) {
			// Singleton, so the cast of EntitlementService to AuthenticationProvider in the module
			// happens once per graph.
			super("air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider", IS_SINGLETON, "air.de.mediacologne.geissbock.android.A01.ApplicationModule", "provideAuthenticationProvider");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public void attach(Linker linker) {
			// Asks the Linker for the EntitlementService binding by key. ApplicationModule.class
			// is passed as the requester, which Dagger names in messages when the key cannot be
			// resolved.
			entitlementService = (Binding<EntitlementService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService", ApplicationModule.class);
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			// Reporting the dependency lets Dagger include this edge when it checks the graph. The
			// second set stays empty because nothing is member-injected here.
			getBindings.add(entitlementService);
		}

		@Override
		public AuthenticationProvider get() {
			// Gets the EntitlementService from its binding first, then hands it to the module,
			// which returns it as the AuthenticationProvider.
			return module.provideAuthenticationProvider(entitlementService.get());
		}
	}

	/**
	 * Binds DownloadManager to {@link ApplicationModule#provideDownloadManager}: the one StackDownloadManager.
	 */
	public static final class ProvideDownloadManagerAdapter
			extends ProvidesBinding<air.de.mediacologne.geissbock.android.A01.library.operation.DownloadManager>
			implements Provider<air.de.mediacologne.geissbock.android.A01.library.operation.DownloadManager> {
		private final ApplicationModule module;
		/**
		 * The StackDownloadManager binding, filled in by attach and read in get; null before
		 * linking.
		 */
		private dagger.internal.Binding<air.de.mediacologne.geissbock.android.A01.library.operation.StackDownloadManager> manager;

		public ProvideDownloadManagerAdapter(ApplicationModule module) {
			// Singleton, so all DownloadManager injections share the first object returned.
			super("air.de.mediacologne.geissbock.android.A01.library.operation.DownloadManager", IS_SINGLETON, "air.de.mediacologne.geissbock.android.A01.ApplicationModule", "provideDownloadManager");
			this.module = module;
			setLibrary(true);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void attach(dagger.internal.Linker linker) {
			// Resolves StackDownloadManager by its fully qualified key. That class must be
			// obtainable from the graph, or linking fails for DownloadManager.
			manager = (dagger.internal.Binding<air.de.mediacologne.geissbock.android.A01.library.operation.StackDownloadManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.operation.StackDownloadManager", ApplicationModule.class);
		}

		@Override
		public void getDependencies(java.util.Set<dagger.internal.Binding<?>> getBindings, java.util.Set<dagger.internal.Binding<?>> injectMembersBindings) {
			// Declares the StackDownloadManager binding as a provision dependency, so Dagger's
			// graph checks see that DownloadManager depends on it.
			getBindings.add(manager);
		}

		@Override
		public air.de.mediacologne.geissbock.android.A01.library.operation.DownloadManager get() {
			// The module returns the StackDownloadManager it is given, so this DownloadManager is
			// the object the StackDownloadManager binding produced.
			return module.provideDownloadManager(manager.get());
		}
	}
}

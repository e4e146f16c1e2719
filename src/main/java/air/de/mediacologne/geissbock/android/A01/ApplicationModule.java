package air.de.mediacologne.geissbock.android.A01;

import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider;
import air.de.mediacologne.geissbock.android.A01.content.overlays.AnimatorSetFactory;
import air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Singleton;

/**
 * The application's Dagger module. No annotation processor runs in this build, so the hand-kept
 * ApplicationModule$$ModuleAdapter beside it holds what Dagger reads: the injectable types, the classes
 * whose statics are injected, and a binding for each provider method here.
 */
@Module(library = true, complete = false)
public class ApplicationModule
{
	private final MainApplication _application;

	public ApplicationModule(MainApplication application)
	{
		_application = application;
	}

	@Provides
	@Singleton
	Context provideContext()
	{
		return _application.getApplicationContext();
	}

	@Provides
	@Singleton
	Application provideApplication()
	{
		return _application;
	}

	@Provides
	@Singleton
	MainApplication provideMainApplication()
	{
		return _application;
	}

	@Provides
	@Singleton
	ConnectivityManager provideConnectivityManager()
	{
		return (ConnectivityManager) _application.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * The graph that this module belongs to; it exists before anything asks for it.
	 */
	@Provides
	ObjectGraph provideObjectGraph()
	{
		return _application.getApplicationGraph();
	}

	@Provides
	@Singleton
	ScheduledExecutorService provideScheduledExecutorService()
	{
		return Executors.newSingleThreadScheduledExecutor(ThreadUtils.getNamedThreadFactory("Scheduled"));
	}

	@Provides
	@Singleton
	AnimatorSetFactory provideAnimatorSetFactory()
	{
		return new AnimatorSetFactory();
	}

	/**
	 * Sign-in goes to the entitlement server: EntitlementService is the authentication provider.
	 */
	@Provides
	@Singleton
	AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService)
	{
		return entitlementService;
	}

	/**
	 * The app's one download stack: every download is monitored by the same manager.
	 */
	@Provides
	@Singleton
	air.de.mediacologne.geissbock.android.A01.library.operation.DownloadManager provideDownloadManager(
			air.de.mediacologne.geissbock.android.A01.library.operation.StackDownloadManager manager)
	{
		return manager;
	}
}

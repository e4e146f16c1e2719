/*
 * Application subclass that builds the Dagger object graph at startup and keeps process-wide
 * statics: the application context, the application instance and the activity last passed to
 * setCurrentActivity. The statics are assigned in onCreate before init, so code running during
 * graph creation or the viewer upgrade can already call getAppContext and getApplication.
 */
package air.de.mediacologne.geissbock.android.A01;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.persistence.UpgradeHelper;
import air.de.mediacologne.geissbock.android.A01.utils.Version;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application
{
	private static Context _context;
	private static Activity _currentActivity;
	private static MainApplication _application;

	private ObjectGraph _graph;
	
	@Override
	public void onCreate()
	{
		_context = getApplicationContext();
		_application = this;
				
		init();

		super.onCreate();
	}

	protected void init()
	{
		// Modules come from getModules, which a subclass can override to supply different ones;
		// injectStatics then fills the static injection points declared by those modules.
		_graph = ObjectGraph.create(getModules().toArray());
		_graph.injectStatics();
		
		// Runs the synchronous viewer upgrade before anything else uses the database.
		getApplicationGraph().get(UpgradeHelper.class).upgradeViewer();
	}
	
	/**
	 * The default graph is built from a single ApplicationModule that receives this application.
	 */
	protected List<Object> getModules()
	{
		return Arrays.asList((Object) new ApplicationModule(this));
	}

	/**
	 * Returns the Application-derived Context, for code that has no Context of
	 * its own.
	 */
	public static Context getAppContext()
	{
		return _context;
	}

	/**
	 * Returns whatever was last passed to setCurrentActivity, which may be null; nothing in this
	 * class clears it.
	 */
	public static Activity getCurrentActivity()
	{
		return _currentActivity;
	}

	public static void setCurrentActivity(Activity activity)
	{
		DpsLog.d(DpsLogCategory.ACTIVITY, "MainApplication.setCurrentActivity(): %s", activity);
		_currentActivity = activity;
	}

	public static MainApplication getApplication()
	{
		return _application;
	}

	public static String getResourceString(int id)
	{
		return getAppContext().getResources().getString(id);
	}

	public ObjectGraph getApplicationGraph()
	{
		return _graph;
	}

	public static final Version VIEWER_VERSION = new Version(32, 5, 6);
	public static final Version MINIMUM_PARSEABLE_FORMAT_VERSION = new Version(1, 7);
}

package air.de.mediacologne.geissbock.android.A01.persistence;

import air.de.mediacologne.geissbock.android.A01.MainApplication;

import android.app.Application;
import android.content.Context;

import com.j256.ormlite.dao.DaoManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the end of the app's process: on a device the process (with the database helper,
 * its one-instance count and the static DAOs) goes away; Robolectric keeps one class loader across
 * tests. Call closeDatabase() in @After of every test whose application touched the database, and
 * restart() to build the application again on the same files.
 */
public final class AppRestart {

	/** Classes that keep their DAO in a static field _dao. */
	private static final String[] DAO_HOLDERS = { "model.Subscription", "model.Folio", "model.Article", "model.OtherFolioPart",
			"model.Section" };

	private AppRestart() {
	}

	public static void closeDatabase() {
		PersistenceManager manager = ReflectionHelpers.getStaticField(air.de.mediacologne.geissbock.android.A01.model.Folio.class,
				"_folioPersistenceManager");
		if (manager != null && manager._helper != null)
			manager._helper.close();
		ReflectionHelpers.<AtomicInteger> getStaticField(ApplicationOpenHelper.class, "_instanceCount").set(0);
		DaoManager.clearCache();
		for (String name : DAO_HOLDERS) {
			try {
				ReflectionHelpers.setStaticField(Class.forName("air.de.mediacologne.geissbock.android.A01." + name), "_dao", null);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A new MainApplication on the same files, created as the platform does: attach, onCreate. */
	public static MainApplication restart() {
		Context base = RuntimeEnvironment.getApplication().getBaseContext();
		closeDatabase();
		MainApplication application = new MainApplication();
		ReflectionHelpers.callInstanceMethod(Application.class, application, "attach", ClassParameter.from(Context.class, base));
		application.onCreate();
		return application;
	}
}

package air.de.mediacologne.geissbock.android.A01.persistence;

import com.j256.ormlite.dao.DaoManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's part between two tests: on a device each start of the app is a new process, so the database
 * helper's one-instance count and the static DAOs start empty; Robolectric keeps one class loader across
 * tests. Before each test's application is built, this ends the previous "process": it closes the
 * database and clears what the process kept in statics.
 */
public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin
{
	/** Classes that keep their DAO in a static field _dao. */
	private static final String[] DAO_HOLDERS = { "model.Subscription", "model.Folio", "model.Article", "model.OtherFolioPart",
			"model.Section", "library.operation.SectionDownload", "library.operation.SectionUpdate",
			"library.operation.FolioArchive", "library.operation.FolioUpdate", "library.operation.FolioDownload" };

	@Override
	public void onSetupApplicationState()
	{
		endProcess();
	}

	public static void endProcess()
	{
		PersistenceManager manager = ReflectionHelpers.getStaticField(air.de.mediacologne.geissbock.android.A01.model.Folio.class,
				"_folioPersistenceManager");
		if (manager != null && manager._helper != null)
			manager._helper.close();
		ReflectionHelpers.<AtomicInteger> getStaticField(ApplicationOpenHelper.class, "_instanceCount").set(0);
		DaoManager.clearCache();
		ReflectionHelpers.setStaticField(air.de.mediacologne.geissbock.android.A01.MainApplication.class, "_currentActivity", null);
		for (String name : DAO_HOLDERS)
		{
			try
			{
				ReflectionHelpers.setStaticField(Class.forName("air.de.mediacologne.geissbock.android.A01." + name), "_dao", null);
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}
}

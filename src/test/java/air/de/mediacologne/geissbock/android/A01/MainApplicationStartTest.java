package air.de.mediacologne.geissbock.android.A01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import air.de.mediacologne.geissbock.android.A01.model.Folio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationStartTest {

	/**
	 * Robolectric builds the application class named in the manifest; its onCreate builds the
	 * graph, injects the statics and runs the viewer upgrade, so the model's DAOs work at once and
	 * the database exists at the current schema version.
	 */
	@Test
	public void applicationFromManifestBuildsGraphAndUpgrades() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		MainApplication application = MainApplication.getApplication();
		assertSame(RuntimeEnvironment.getApplication(), application);

		assertEquals(MainApplication.VIEWER_VERSION.toString(),
				application.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE).getString("oldViewerVersion", null));

		assertEquals(0, Folio.getDao().countOf());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(application.getDatabasePath("air.de.mediacologne.geissbock.android.A01.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		try {
			assertEquals(7, db.getVersion());
		} finally {
			db.close();
		}
	}
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.model.Folio;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.DatabaseTableConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ViewerDatabaseConfigUtilTest {

	private static String withoutDate(String config) {
		return config.replaceAll("(?m)^# generated on .*\\n", "");
	}

	/**
	 * main, run as the README says (in a directory holding res/raw, here a temporary one), writes
	 * ormlite_config.txt with the persisted tables; the app packages the same file as
	 * R.raw.ormlite_config and its open helper has loaded it into ORMLite's table configs.
	 */
	@Test
	public void writtenConfigIsTheOneTheAppReads() throws Exception {
		File dir = Files.createTempDirectory("configutil").toFile();
		File raw = new File(dir, "res/raw");
		assertTrue(raw.mkdirs());
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"ViewerDatabaseConfigUtil").directory(dir).inheritIO().start();
		assertEquals(0, process.waitFor());
		String written = new String(Files.readAllBytes(new File(raw, "ormlite_config.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(written.contains("tableName=folio\n"));

		String packaged;
		try (InputStream in = MainApplication.getAppContext().getResources().openRawResource(R.raw.ormlite_config)) {
			packaged = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertEquals(withoutDate(written), withoutDate(packaged));

		Folio.getDao();
		Map<Class<?>, DatabaseTableConfig<?>> loaded = ReflectionHelpers.getStaticField(DaoManager.class, "configMap");
		assertTrue(loaded.containsKey(Folio.class));
	}
}

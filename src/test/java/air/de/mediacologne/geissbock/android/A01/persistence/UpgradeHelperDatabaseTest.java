/*
 * Writes a version 1 database by hand and checks that the application upgrades it on its next
 * start. The old folio table is taken from the current ORMLite create statement with the later
 * columns cut out, and the old article table is written out in full. One installed folio, one
 * store folio and one article are inserted, and user_version is set to 1. After endProcess has
 * closed the current database and AppRestart has built a new application, the rows are read back
 * through the DAOs and the file's version must be 7.
 */
package air.de.mediacologne.geissbock.android.A01.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.table.TableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperDatabaseTest {

	/** Columns the upgrades add to folio after version 1. */
	private static final String ADDED_FOLIO_COLUMNS = "shouldPersist|volumeId|storeDescription|priceAmountMicros|priceCurrencyCode";

	/** The article table of version 1, in the column order the 1 -> 2 copy relies on. */
	private static final String ARTICLE_V1 = "CREATE TABLE `article` (`articleScrollPosition` BLOB , `orientations` VARCHAR , `title` VARCHAR , `description` TEXT , `author` VARCHAR , `kicker` VARCHAR , `hasPhoto` SMALLINT , `hasVideo` SMALLINT , `hasAudio` SMALLINT , `hasSlideshow` SMALLINT , `isAdvertisement` SMALLINT , `hideFromToc` SMALLINT , `portraitPages` INTEGER , `landscapePages` INTEGER , `portraitSmoothScrolling` SMALLINT , `landscapeSmoothScrolling` SMALLINT , `targetDimensions` BLOB , `formatVersion` BLOB , `targetViewerVersion` BLOB , `portraitThumbnail` VARCHAR , `landscapeThumbnail` VARCHAR , `tocThumbnail` VARCHAR , `lastUpdated` VARCHAR , `alwaysDisplayOverlays` SMALLINT , `enableZooming` SMALLINT , `collectionData` TEXT , `index` INTEGER , `id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );";

	/**
	 * A version 1 database (folio without the later columns, article in its old layout) is brought
	 * to version 7 when the next application opens it: rows keep their data, installed folios are
	 * placed on the internal volume and every row is to be kept.
	 */
	@Test
	public void versionOneDatabaseIsUpgradedOnNextStart() throws Exception {
		MainApplication application = MainApplication.getApplication();
		PersistenceManager manager = ReflectionHelpers.getStaticField(Folio.class, "_folioPersistenceManager");
		// Uses the current Folio mapping, and get(0) is expected to be the CREATE TABLE statement.
		List<String> create = TableUtils.getCreateTableStatements(manager._helper.getConnectionSource(), Folio.class);
		// Each "`name` TYPE ," fragment of the listed columns is removed. For example, "`volumeId`
		// VARCHAR ," becomes nothing, which leaves only the version 1 columns.
		String folioV1 = create.get(0).replaceAll("`(" + ADDED_FOLIO_COLUMNS + ")` \\w+ ,", "");
		File path = application.getDatabasePath("air.de.mediacologne.geissbock.android.A01.db");
		// Closes the helper the test application opened, so the file can be deleted and rebuilt
		// without an open connection on it.
		FreshProcessPlugin.endProcess();
		application.deleteDatabase(path.getName());

		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL(folioV1);
		old.execSQL(ARTICLE_V1);
		// L1 is installed and purchased. L2 below is a store issue that is not installed, with
		// installedVersion -1 and no entitlement.
		old.execSQL("INSERT INTO `folio` (`localStorageId`, `id`, `magazineTitle`, `installedVersion`, `currentServerVersion`, `isInstalled`, `isFree`, `entitlementType`, `isRightBinding`, `isViewable`, `downloadSize`) VALUES ('L1', 'f1', 'Old issue', 2, 2, 1, 0, 'purchase', 0, 1, 100)");
		old.execSQL("INSERT INTO `folio` (`localStorageId`, `id`, `magazineTitle`, `installedVersion`, `currentServerVersion`, `isInstalled`, `isFree`, `isRightBinding`, `isViewable`, `downloadSize`) VALUES ('L2', 'f2', 'Store issue', -1, 1, 0, 1, 0, 0, 50)");
		// folioId holds the folio's localStorageId L1; this link is what getArticles on L1
		// resolves below.
		old.execSQL("INSERT INTO `article` (`localStorageId`, `id`, `folioId`, `title`, `index`, `installedVersion`, `currentServerVersion`, `isInstalled`, `downloadSize`, `portraitPages`, `landscapePages`) VALUES ('A1', 'a1', 'L1', 'Cover story', 0, 2, 2, 1, 10, 3, 4)");
		// Sets SQLite's user_version, which the open helper compares with its own version to
		// decide which upgrade steps to run.
		old.setVersion(1);
		old.close();

		// The new application's onCreate opens the database, so the upgrade runs here.
		AppRestart.restart();

		Folio installed = Folio.getDao().queryForId("L1");
		assertEquals("Old issue", installed.getMagazineTitle());
		// Only the installed folio gets the internal volume; L2's volume stays null.
		assertEquals("internal", installed.getVolumeId());
		assertTrue(installed.shouldPersist());
		assertEquals(1, installed.getArticles().size());
		Article article = installed.getArticles().get(0);
		assertEquals("Cover story", article.getTitle());
		// The article was inserted with 3 portrait pages and 4 landscape pages, so reading back 3
		// shows the copy kept the columns in their order.
		assertEquals(3, article.getPortraitPages());
		// isTrustedContent has no column in the version 1 article, and the upgraded row reads
		// false.
		assertFalse(article.isTrustedContent());

		Folio notInstalled = Folio.getDao().queryForId("L2");
		assertNull(notInstalled.getVolumeId());
		assertTrue(notInstalled.shouldPersist());

		SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			// Read from the file itself, opened read-only after the application has upgraded it.
			assertEquals(7, db.getVersion());
		} finally {
			db.close();
		}
	}
}

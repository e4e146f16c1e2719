/*
 * Runs one-time upgrade work when the app starts with a new viewer build or an older local
 * database. upgradeViewer compares the viewer version stored in UpgradePrefs with
 * MainApplication.VIEWER_VERSION, queues entitlement work for older stored versions and records
 * the new one. It also schedules file cleanups on the background executor, and each cleanup is
 * guarded by a done flag in the same preferences. upgradeDatabase migrates the SQLite schema step
 * by step from the given old version. Both paths look for a cleanDataOnFirstUpgrade entry among
 * the library assets to decide whether to wipe stored data.
 */
package air.de.mediacologne.geissbock.android.A01.persistence;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.SharedPreferencesFactory;
import air.de.mediacologne.geissbock.android.A01.utils.Version;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UpgradeHelper {
	@Inject
	SharedPreferencesFactory	_sharedPreferencesFactory;
	@Inject
	EntitlementService			_entitlementService;
	@Inject
	FileUtils					_fileUtils;
	@Inject
	BackgroundExecutor			_backgroundExecutor;

	/**
	 * Deletes the .library, .previews and .temp folders under the external files directory,
	 * skipping names that are missing or are not directories, then sets cleanUpLegacyFoliosDone.
	 * The flag is set only after the loop, so a run that throws before then leaves it unset and
	 * the cleanup is queued again on the next call.
	 */
	protected Runnable			_cleanUpLegacyFolios	= new Runnable() {
															@Override
															public void run() {
																// Remove .previews, .library and .temp from file system root
																SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);

																File storageRoot = MainApplication.getAppContext().getExternalFilesDir(null);
																String[] legacyFolders = { ".library", ".previews", ".temp" };

																for (int i = 0; i < legacyFolders.length; i++) {
																	File folder = _fileUtils.createFile(storageRoot, legacyFolders[i]);
																	if (folder.exists() && folder.isDirectory()) {
																		_fileUtils.recursiveDelete(folder, null);
																	}
																}

																// Write prefs
																SharedPreferences.Editor editor = prefs.edit();
																editor.putBoolean("cleanUpLegacyFoliosDone", true);
																editor.apply();
															}
														};

	/**
	 * Passes both the external files directory and the cache directory to recursiveDelete,
	 * reaching far more than the legacy runnable does. It then sets cleanUpAbrilFoliosDone so
	 * later calls skip it.
	 */
	protected Runnable			_cleanUpAbrilFolios		= new Runnable() {
															@Override
															public void run() {
																// Remove everything from the external files and cache directories
																SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);

																File internalFilesDir = MainApplication.getAppContext().getExternalFilesDir(null);
																File internalCacheDir = MainApplication.getAppContext().getCacheDir();

																_fileUtils.recursiveDelete(internalFilesDir, null);
																_fileUtils.recursiveDelete(internalCacheDir, null);

																// Write prefs
																SharedPreferences.Editor editor = prefs.edit();
																editor.putBoolean("cleanUpAbrilFoliosDone", true);
																editor.apply();
															}
														};

	/**
	 * Must run after injection, because every step reads an injected field. The old version is
	 * read before any preference is written, so setCurrentVersion at the end cannot change this
	 * run's comparison.
	 */
	public void upgradeViewer() {
		Version newViewerVersion = MainApplication.VIEWER_VERSION;
		Version currentVersion = getOldVersion();

		cleanUpLegacyViewerFoliosIfNeeded();

		boolean isFirstUpdate = false;

		// An IOException leaves isFirstUpdate false, so the wide cleanup is skipped. The marker is
		// only matched by name among the entries of the library asset folder.
		try {
			AssetManager assetManager = MainApplication.getAppContext().getAssets();
			String[] assets = assetManager.list("library");

			isFirstUpdate = Arrays.asList(assets).contains("cleanDataOnFirstUpgrade");
		}
		catch (IOException e) {
		}

		if (isFirstUpdate) {
			cleanUpAbrilFoliosIfNeeded();
		}

		boolean isNewVersion = !currentVersion.equals(newViewerVersion);

		if (isNewVersion) {
			// getOldVersion returns 0.0.0 when nothing is stored, so equality with it marks an
			// install that never recorded a version.
			boolean firstInstall = currentVersion.equals(new Version(0, 0, 0));

			// When no version is stored but an entitlementTicket is still present, the launch
			// counts as an update from an older build, so the entitlement steps below run.
			if (firstInstall && !oldPreferencesFound()) {
				// First time launch.
				// Don't do anything here but store the current version.
				setCurrentVersion();
			}
			else {
				// Viewer update.
				// Check if there are breaking changes.
				if (currentVersion.compareTo(new Version(31, 3)) < 0) {
					// Example: a stored 31.2.0 is below both 31.3 and 31.4, so it queues both
					// reregistration and authentication. A stored 31.3.5 passes only the 31.4
					// check. A stored 31.4 or later queues neither.
					_entitlementService.queueReregisterDevice();
				}

				if (currentVersion.compareTo(new Version(31, 4)) < 0) {
					_entitlementService.queueAuthenticate();
				}

				// Write new version
				setCurrentVersion();
			}
		}
	}

	/**
	 * Find out if there were preferences stored for the entitlement service.
	 * 
	 * @return true if preferences exist.
	 */
	private boolean oldPreferencesFound() {
		// Reads a key from the entitlement service's own preferences file; any non-null ticket
		// string counts as proof of a previous install.
		SharedPreferences preferences = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);
		return preferences.getString("entitlementTicket", null) != null;
	}

	/**
	 * Get the current stored version number.
	 * 
	 * @return Stored version number, or the default version 0.0.0.
	 */
	private Version getOldVersion() {
		SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
		// Falls back to 0.0.0 when no version was stored, which upgradeViewer treats as a first
		// install.
		return Version.fromString(prefs.getString("oldViewerVersion", "0.0.0"));
	}

	/**
	 * Write the new current version to shared preferences.
	 */
	private void setCurrentVersion() {
		SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// Stores the running build's version, so the next launch sees equality and skips the
		// upgrade branch.
		editor.putString("oldViewerVersion", MainApplication.VIEWER_VERSION.toString());
		editor.apply();
	}

	/** DATABASE UPDATE BELOW **/

	/**
	 * Check if the given table exists in the given database.
	 * 
	 * @param db
	 *            database to check.
	 * @param tableName
	 *            table name to check.
	 * @return true if table exists.
	 */
	private boolean tableExists(SQLiteDatabase db, String tableName) {
		// Looks the name up in SQLite's catalogue table through a bound argument, and closes the
		// cursor on both row-count paths before returning.
		Cursor c = db.rawQuery("SELECT `name` FROM `sqlite_master` WHERE `name` = ?;", new String[] { tableName });

		if (c != null) {
			if (c.getCount() > 0) {
				c.close();
				return true;
			}
			else {
				c.close();
			}
		}

		return false;
	}

	/**
	 * Upgrade the SQLite database to the newest version.
	 * 
	 * The steps run one after another without breaks, passing from one
	 * version to the next until the schema is up to date.
	 * 
	 * @param db
	 *            database to upgrade.
	 * @param oldVersion
	 *            the existing old version.
	 * @param newVersion
	 *            the new version to change to.
	 */
	public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {

		/* ====================================== **
		 * VERSION 0/1 -> 2
		 * ====================================== */
		if (oldVersion < 2) {
			// Recreates article with localStorageId as the primary key by copy, drop and rename,
			// because SQLite's ALTER TABLE cannot change a key. INSERT ... SELECT * copies by
			// position, so the new column list must match the old table's column count and order
			// exactly.
			if (tableExists(db, "article")) {
				db.execSQL("CREATE TABLE `article_temp` (`articleScrollPosition` BLOB , `orientations` VARCHAR , `title` VARCHAR , `description` TEXT , `author` VARCHAR , `kicker` VARCHAR , `hasPhoto` SMALLINT , `hasVideo` SMALLINT , `hasAudio` SMALLINT , `hasSlideshow` SMALLINT , `isAdvertisement` SMALLINT , `hideFromToc` SMALLINT , `portraitPages` INTEGER , `landscapePages` INTEGER , `portraitSmoothScrolling` SMALLINT , `landscapeSmoothScrolling` SMALLINT , `targetDimensions` BLOB , `formatVersion` BLOB , `targetViewerVersion` BLOB , `portraitThumbnail` VARCHAR , `landscapeThumbnail` VARCHAR , `tocThumbnail` VARCHAR , `lastUpdated` VARCHAR , `alwaysDisplayOverlays` SMALLINT , `enableZooming` SMALLINT , `collectionData` TEXT , `index` INTEGER , `id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
				db.execSQL("INSERT INTO `article_temp` SELECT * FROM `article`;");
				db.execSQL("DROP TABLE `article`;");
				db.execSQL("ALTER TABLE `article_temp` RENAME TO `article`;");
			}

			if (tableExists(db, "otherfoliopart")) {
				db.execSQL("CREATE TABLE `otherfoliopart_temp` (`id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
				db.execSQL("INSERT INTO `otherfoliopart_temp` SELECT * FROM `otherfoliopart`;");
				db.execSQL("DROP TABLE `otherfoliopart`;");
				db.execSQL("ALTER TABLE `otherfoliopart_temp` RENAME TO `otherfoliopart`;");
			}

			// Uses IF EXISTS, so a database without partdownload does not fail here.
			db.execSQL("DROP TABLE IF EXISTS `partdownload`;");
		}

		/* ====================================== **
		 * VERSION 2 -> 3
		 * ====================================== */
		if (oldVersion < 3) {
			if (tableExists(db, "folio")) {
				// ALTER TABLE fails on a missing table, so each block checks first; a database
				// that never created folio just skips these columns.
				db.execSQL("ALTER TABLE `folio` ADD COLUMN `isInstantViewable` SMALLINT;");
				db.execSQL("ALTER TABLE `folio` ADD COLUMN `storeDescription` TEXT;");
			}
		}

		/* ====================================== **
		 * VERSION 3 -> 4
		 * ====================================== */
		if (oldVersion < 4) {
			// Example: an oldVersion of 3 skips the two blocks above, runs this one, then the 4→5
			// and 5→6 blocks in order, and then reaches the version 7 check.
			if (tableExists(db, "article")) {
				db.execSQL("ALTER TABLE `article` ADD COLUMN `isTrustedContent` SMALLINT;");
			}

			if (tableExists(db, "folio")) {
				db.execSQL("ALTER TABLE `folio` ADD `downloadEntitlementType` VARCHAR;");
				// Fills the new column only for rows with installedVersion above -1. An isFree of
				// 1 gives 'free' and 0 copies entitlementType. Any other value, NULL included,
				// gives NULL because the CASE has no ELSE.
				db.execSQL("UPDATE `folio` SET `downloadEntitlementType` = CASE `isFree` WHEN 1 THEN 'free' WHEN 0 THEN `entitlementType` END WHERE `installedVersion` > -1;");
			}
		}

		/* ====================================== **
		 * VERSION 4 -> 5
		 * ====================================== */
		if (oldVersion < 5) {
			if (tableExists(db, "folio")) {
				db.execSQL("ALTER TABLE `folio` ADD `priceAmountMicros` VARCHAR;");
				db.execSQL("ALTER TABLE `folio` ADD `priceCurrencyCode` VARCHAR;");
			}
		}

		/* ====================================== **
		 * VERSION 5 -> 6
		 * ====================================== */
		if (oldVersion < 6) {
			if (tableExists(db, "folio")) {
				db.execSQL("ALTER TABLE `folio` ADD `shouldPersist` SMALLINT;");
				// Existing rows get shouldPersist 1; rows added later get NULL, since no default
				// is declared.
				db.execSQL("UPDATE `folio` SET `shouldPersist` = 1;");

				db.execSQL("ALTER TABLE `folio` ADD `volumeId` VARCHAR;");
				// Rows with installedVersion -1 lose their localRoot and keep a NULL volumeId,
				// while installed rows are tagged with volume 'internal'.
				db.execSQL("UPDATE `folio` SET `localRoot` = NULL WHERE `installedVersion` == -1;");
				db.execSQL("UPDATE `folio` SET `volumeId` = 'internal' WHERE `installedVersion` > -1;");
			}

			if (tableExists(db, "article")) {
				// The article, section and otherfoliopart blocks only add the columns; unlike
				// folio, their volumeId stays NULL for every existing row.
				db.execSQL("ALTER TABLE `article` ADD `shouldPersist` SMALLINT;");
				db.execSQL("UPDATE `article` SET `shouldPersist` = 1;");
				db.execSQL("ALTER TABLE `article` ADD `volumeId` VARCHAR;");
			}

			if (tableExists(db, "section")) {
				db.execSQL("ALTER TABLE `section` ADD `shouldPersist` SMALLINT;");
				db.execSQL("UPDATE `section` SET `shouldPersist` = 1;");
				db.execSQL("ALTER TABLE `section` ADD `volumeId` VARCHAR;");
			}

			if (tableExists(db, "otherfoliopart")) {
				db.execSQL("ALTER TABLE `otherfoliopart` ADD `shouldPersist` SMALLINT;");
				db.execSQL("UPDATE `otherfoliopart` SET `shouldPersist` = 1;");
				db.execSQL("ALTER TABLE `otherfoliopart` ADD `volumeId` VARCHAR;");
			}
		}

		/* ====================================== **
		 * VERSION ? -> 7
		 * ====================================== */
		boolean isFirstUpdate = false;

		try {
			AssetManager assetManager = MainApplication.getAppContext().getAssets();
			String[] assets = assetManager.list("library");

			// Same asset marker check as in upgradeViewer; an IOException leaves the flag false
			// and no tables are dropped.
			isFirstUpdate = Arrays.asList(assets).contains("cleanDataOnFirstUpgrade");
		}
		catch (IOException e) {
		}

		// Runs after all earlier steps, so with the marker present a database below version 7 is
		// first migrated and then has every listed table dropped. IF EXISTS keeps tables that were
		// never created from raising errors.
		if (oldVersion < 7 && isFirstUpdate) {
			// Drop all tables.
			db.execSQL("DROP TABLE IF EXISTS `folio`;");
			db.execSQL("DROP TABLE IF EXISTS `article`;");
			db.execSQL("DROP TABLE IF EXISTS `otherfoliopart`;");
			db.execSQL("DROP TABLE IF EXISTS `section`;");
			db.execSQL("DROP TABLE IF EXISTS `foliodownload`;");
			db.execSQL("DROP TABLE IF EXISTS `sectiondownload`;");
			db.execSQL("DROP TABLE IF EXISTS `folioupdate`;");
			db.execSQL("DROP TABLE IF EXISTS `folioarchive`;");
			db.execSQL("DROP TABLE IF EXISTS `sectionupdate`;");
			db.execSQL("DROP TABLE IF EXISTS `subscription`;");
			db.execSQL("DROP TABLE IF EXISTS `foliopreviewrecord`;");
		}
	}

	/**
	 * Execute cleanup of legacy file-system libraries if needed.
	 * (safe to call multiple times, cleanup will only be performed if needed)
	 */
	protected void cleanUpLegacyViewerFoliosIfNeeded() {
		// Only schedules the work. The runnable sets the flag itself on the executor, so this
		// method returns before any files are deleted.
		SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
		boolean cleanUpDone = prefs.getBoolean("cleanUpLegacyFoliosDone", false);

		if (!cleanUpDone) {
			_backgroundExecutor.execute(_cleanUpLegacyFolios);
		}
	}

	/**
	 * Execute cleanup of all data in the external files and cache directories if needed.
	 * (safe to call multiple times, cleanup will only be performed if needed)
	 */
	protected void cleanUpAbrilFoliosIfNeeded() {
		// Reads its own done flag, separate from the legacy cleanup's, so each cleanup is tracked
		// on its own in UpgradePrefs.
		SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
		boolean cleanUpDone = prefs.getBoolean("cleanUpAbrilFoliosDone", false);

		if (!cleanUpDone) {
			_backgroundExecutor.execute(_cleanUpAbrilFolios);
		}
	}
}

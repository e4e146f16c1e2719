/*
 * Opens the application's OrmLite SQLite database at schema version 7 using the raw ormlite_config
 * resource, allows only one helper per process, and registers custom field persisters. Table
 * creation is left to callers, and schema upgrades are handed to the injected UpgradeHelper.
 */
package air.de.mediacologne.geissbock.android.A01.persistence;

import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.persistence.datatypes.FolioPartType;
import air.de.mediacologne.geissbock.android.A01.persistence.datatypes.OperationType;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper {

	private static final int DATABASE_VERSION = 7;
	private static final String DATABASE_NAME = "air.de.mediacologne.geissbock.android.A01.db";

	@Inject
	UpgradeHelper _upgradeHelper;
	private static final AtomicInteger _instanceCount = new AtomicInteger(0);

	@Inject
	public ApplicationOpenHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
		// The counter blocks a second helper: a second construction raises the count from 1 to 2,
		// which is decremented back to 1 before the throw, so the first instance stays the only
		// one counted.
		if (ApplicationOpenHelper._instanceCount.incrementAndGet() != 1) {
			ApplicationOpenHelper._instanceCount.decrementAndGet();
			throw new IllegalStateException("Only one instance of ApplicationOpenHelper should exist. Use Dagger Injection!");
		}
		// Registering here means both custom types are known before any DAO built on this helper
		// maps their fields.
		DataPersisterManager.registerDataPersisters(FolioPartType.getSingleton());
		DataPersisterManager.registerDataPersisters(OperationType.getSingleton());
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// nothing to do
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Relies on member injection having set _upgradeHelper before the database is first
		// opened.
		this._upgradeHelper.upgradeDatabase(db, oldVersion, newVersion);
	}
}

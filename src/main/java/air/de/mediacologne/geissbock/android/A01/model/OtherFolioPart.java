package air.de.mediacologne.geissbock.android.A01.model;

import air.de.mediacologne.geissbock.android.A01.utils.ModificationKey;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;

/**
 * A part of a folio that is not an article, e.g. resources the articles share. Downloaded before
 * the articles.
 */
@DatabaseTable(tableName = "otherfoliopart")
public class OtherFolioPart extends FolioPart<OtherFolioPart> {

	private static Dao<OtherFolioPart, String> _dao = null;

	public static Dao<OtherFolioPart, String> getDao() throws SQLException {
		if (_dao == null)
			_dao = _partPersistenceManager.createDao(OtherFolioPart.class);
		return _dao;
	}

	OtherFolioPart(NewInstanceKey key) {
		super(key);
	}

	OtherFolioPart() { // Needed for ORM
	}

	/**
	 * Points the part at another directory, e.g. a backup of its files during an update.
	 */
	public void setRoot(ModificationKey key, File root) {
		if (validateKey(key) == false)
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		_writeLock.lock();
		try {
			_root = root;
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
	}

	@Override
	protected Dao<OtherFolioPart, String> getInternalDao() throws SQLException {
		return getDao();
	}
}

package air.de.mediacologne.geissbock.android.A01.persistence;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceManager {

	@Inject
	ModelObjectCache _modelObjectCache;
	@Inject
	ApplicationOpenHelper _helper;

	@Inject
	public PersistenceManager() {
		// managed by Dagger
	}

	/**
	 * Create and return an OrmLite DAO object for a given class and id class.
	 */
	public <T, ID> Dao<T, ID> createDao(Class<T> clazz, Class<ID> idClazz) throws SQLException {
		ConnectionSource connectionSource = this._helper.getConnectionSource();
		// The table is created the first time a DAO is requested for the class. An existing table
		// is left unchanged.
		TableUtils.createTableIfNotExists(connectionSource, clazz);
		Dao<T, ID> dao = DaoManager.createDao(connectionSource, clazz);
		// Every DAO shares the singleton cache, so PostConstruct handling applies to objects
		// loaded through any of them.
		dao.setObjectCache(this._modelObjectCache);
		return dao;
	}

	/**
	 * Create and return an OrmLite DAO object for a given class with id of class String.
	 */
	public <T> Dao<T, String> createDao(Class<T> clazz) throws SQLException {
		// Shorthand for entities whose id is a String.
		return this.createDao(clazz, String.class);
	}
}

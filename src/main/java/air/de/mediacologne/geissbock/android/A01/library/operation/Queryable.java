package air.de.mediacologne.geissbock.android.A01.library.operation;

import java.sql.SQLException;

/**
 * Looks up an entity by id; PersistenceUtils treats null as missing.
 */
public interface Queryable<T>
{
	T queryForId(String id) throws SQLException;
}

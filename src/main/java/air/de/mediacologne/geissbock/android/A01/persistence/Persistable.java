package air.de.mediacologne.geissbock.android.A01.persistence;

import java.sql.SQLException;

/**
 * An object stored in the database that writes and removes its own row.
 */
public interface Persistable {

	/**
	 * The id the object is known by, e.g. the id a stored operation reference is written as.
	 */
	public String getId();

	public void persist() throws SQLException;

	public void unpersist() throws SQLException;
}

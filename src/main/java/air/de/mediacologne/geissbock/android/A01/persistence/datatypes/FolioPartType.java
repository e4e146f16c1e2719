/*
 * Maps a FolioPart field to a string column for ORMLite by storing only the part's local storage
 * id. Writing a row turns the part into its id. Reading turns the id back into an object by
 * looking it up first among Article rows, then among OtherFolioPart rows. The shared instance
 * comes from getSingleton.
 */
package air.de.mediacologne.geissbock.android.A01.persistence.datatypes;

import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.FolioPart;
import air.de.mediacologne.geissbock.android.A01.model.OtherFolioPart;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Field;
import java.sql.SQLException;

public class FolioPartType extends BaseDataType {

	private static final FolioPartType _singleton = new FolioPartType();

	private final static String[] _associatedClassNames = { FolioPart.class.getName() };

	private FolioPartType() {
		super(SqlType.STRING, new Class<?>[0]);
	}

	protected FolioPartType(final SqlType sqlType, final Class<?>[] classes) {
		super(sqlType, classes);
	}

	public static FolioPartType getSingleton() {
		return _singleton;
	}

	@Override
	public String[] getAssociatedClassNames() {
		return _associatedClassNames;
	}

	@Override
	public Object sqlArgToJava(final FieldType fieldType, final Object sqlArg, final int columnPos) throws SQLException {

		final String localStorageId = (String) sqlArg;
		// Article is tried first; OtherFolioPart is queried only when no Article has this id.
		FolioPart part = Article.getDao().queryForId(localStorageId);

		if (part == null) {
			part = OtherFolioPart.getDao().queryForId(localStorageId);

			if (part == null) {
				// An id found in neither table fails the whole read instead of leaving the field
				// null.
				throw new SQLException("Could not find FolioPart for id: " + localStorageId);
			}
		}

		return part;

	}

	@Override
	public Object javaToSqlArg(final FieldType fieldType, final Object javaObject) throws SQLException {

		try {
			// A null field is stored as SQL NULL. Any other object must be a FolioPart; a failed
			// cast is wrapped into the SQLException below.
			return javaObject == null ? null : ((FolioPart) javaObject).getLocalStorageId();
		} catch (Exception e) {
			throw SqlExceptionUtil.create("Could not serialize FolioPart: " + javaObject, e);
		}

	}

	@Override
	public Object parseDefaultString(final FieldType fieldType, final String defaultValue)
			throws SQLException {
		// Declaring a default value on a field of this type makes parsing fail at once.
		throw new SQLException("Default values for FolioPart types are not supported");
	}

	@Override
	public Object resultToSqlArg(final FieldType fieldType, final DatabaseResults databaseResults,
			final int columnArg) throws SQLException {
		// The raw column value is the stored id string, which sqlArgToJava then resolves into an
		// object.
		return databaseResults.getString(columnArg);
	}

	@Override
	public boolean isValidForField(final Field field) {
		// Accepts fields declared as FolioPart or as any of its subtypes.
		return FolioPart.class.isAssignableFrom(field.getType());
	}

	@Override
	public boolean isComparable() {
		return true;
	}

	@Override
	public boolean isAppropriateId() {
		// A FolioPart column cannot act as a table's id column.
		return false;
	}

	@Override
	public Class<?> getPrimaryClass() {
		return FolioPart.class;
	}

}

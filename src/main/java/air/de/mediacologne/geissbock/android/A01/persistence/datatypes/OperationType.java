/*
 * Persists an Operation field as the string id of the referenced operation. On read, the id is
 * resolved against five operation DAOs. On write, only operations that also implement Persistable
 * yield an id; all others become NULL. Unlike FolioPartType, an unresolved id does not fail the
 * read, and the type is marked not comparable.
 */
package air.de.mediacologne.geissbock.android.A01.persistence.datatypes;

import air.de.mediacologne.geissbock.android.A01.library.operation.FolioArchive;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioDownload;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioUpdate;
import air.de.mediacologne.geissbock.android.A01.library.operation.Operation;
import air.de.mediacologne.geissbock.android.A01.library.operation.SectionDownload;
import air.de.mediacologne.geissbock.android.A01.library.operation.SectionUpdate;
import air.de.mediacologne.geissbock.android.A01.persistence.Persistable;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Field;
import java.sql.SQLException;

public class OperationType extends BaseDataType {

	private static final OperationType _singleton = new OperationType();

	/**
	 * Written as a string literal, but it names the same class as Operation.class.getName().
	 */
	private final static String[] _associatedClassNames = { "air.de.mediacologne.geissbock.android.A01.library.operation.Operation" };

	private OperationType() {
		super(SqlType.STRING, new Class<?>[0]);
	}

	protected OperationType(final SqlType sqlType, final Class<?>[] classes) {
		super(sqlType, classes);
	}

	public static OperationType getSingleton() {
		return _singleton;
	}

	@Override
	public String[] getAssociatedClassNames() {
		return _associatedClassNames;
	}

	@Override
	public Object sqlArgToJava(final FieldType fieldType, final Object sqlArg, final int columnPos) throws SQLException {

		// This cast relies on resultToSqlArg having read the column as a String.
		final String localStorageId = (String) sqlArg;
		// Five tables are tried in a fixed order, and the first match wins. If the same id exists
		// in two tables, the earlier one in this chain is returned. Unlike FolioPartType, an id
		// found nowhere yields null instead of throwing.
		Operation operation = SectionDownload.getDao().queryForId(localStorageId);

		if (operation == null) {
			operation = SectionUpdate.getDao().queryForId(localStorageId);

			if (operation == null) {
				operation = FolioDownload.getDao().queryForId(localStorageId);

				if (operation == null) {
					operation = FolioUpdate.getDao().queryForId(localStorageId);

					if (operation == null) {
						operation = FolioArchive.getDao().queryForId(localStorageId);
					}
				}
			}
		}

		return operation;

	}

	@Override
	public Object javaToSqlArg(final FieldType fieldType, final Object javaObject) throws SQLException {

		try {

			final Operation operation = (Operation) javaObject;

			// A null field also takes the else branch, because instanceof is false for null. So
			// null and non-Persistable operations are both stored as NULL.
			if (operation instanceof Persistable) {
				final Persistable persistable = (Persistable) operation;
				return persistable.getId();
			} else {
				return null;
			}

		} catch (Exception e) {
			// A non-Operation object fails the cast above and surfaces as this SQLException.
			throw SqlExceptionUtil.create("Could not serialize Operation: " + javaObject, e);
		}

	}

	@Override
	public Object parseDefaultString(final FieldType fieldType, final String defaultValue)
			throws SQLException {
		throw new SQLException("Default values for Operation types are not supported");
	}

	@Override
	public Object resultToSqlArg(final FieldType fieldType, final DatabaseResults databaseResults,
			final int columnArg) throws SQLException {
		return databaseResults.getString(columnArg);
	}

	@Override
	public boolean isValidForField(final Field field) {
		// Valid for fields declared as Operation or as any subtype, such as the five classes
		// queried above.
		return Operation.class.isAssignableFrom(field.getType());
	}

	@Override
	public boolean isComparable() {
		// Declared not comparable, unlike FolioPartType, which returns true here.
		return false;
	}

	@Override
	public boolean isAppropriateId() {
		return false;
	}

	@Override
	public Class<?> getPrimaryClass() {
		return Operation.class;
	}

}

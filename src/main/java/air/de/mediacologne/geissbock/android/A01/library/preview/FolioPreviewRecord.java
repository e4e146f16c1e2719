/*
 * Database row describing one cached preview image: the folio, orientation and size it is for, a
 * version number and the file holding the image.
 */
package air.de.mediacologne.geissbock.android.A01.library.preview;

import air.de.mediacologne.geissbock.android.A01.model.Orientation;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

@DatabaseTable
public class FolioPreviewRecord
{
	@DatabaseField(generatedId = true)
	protected int _id;
	
	/**
	 * uniqueCombo across width, height, folioId and orientation allows one record per combination
	 * of folio, orientation and size.
	 */
	@DatabaseField(columnName = "width", uniqueCombo = true)
	protected int width = 0;
	
	@DatabaseField(columnName = "height", uniqueCombo = true)
	protected int height = 0;
	
	@DatabaseField(columnName = "folioId", uniqueCombo = true)
	protected String folioId = null;
	
	@DatabaseField(columnName = "orientation", uniqueCombo = true)
	protected Orientation orientation = null;
	
	@DatabaseField(columnName = "version")
	protected int version = 0;
	
	/**
	 * Stored as a serialized File object, not as a plain path column.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	protected File cachedImageFile = null;
	
	FolioPreviewRecord() {
	}
}

/*
 * Checked exception for failures while reading or parsing a folio; it logs itself under the
 * folio-processing category as soon as it is constructed.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel.parser;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;

/**
 * Error that indicates a problem reading or parsing a folio.
 */
public class FolioReaderException extends Exception
{
	private static final long serialVersionUID = -857706129862830410L;
	

	/**
	 * Constructor.
	 */
	public FolioReaderException(String message)
	{
		// Each instance is logged once on creation, even if it is later caught and handled.
		super(message);
		DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, message);
	}
	
	
	/**
	 * Constructor.
	 */
	public FolioReaderException(Throwable cause)
	{
		super(cause);
		DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, cause);
	}
	
}

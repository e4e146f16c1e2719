package air.de.mediacologne.geissbock.android.A01.model;

import air.de.mediacologne.geissbock.android.A01.library.operation.OperationOwner;
import air.de.mediacologne.geissbock.android.A01.persistence.Persistable;

/**
 * The base interface for persistable model objects that own operations.
 */
public interface Content<T> extends OperationOwner, Persistable {

	/**
	 * A unique identifier for this {@link Content}.
	 * 
	 * @return The unique identifier for the {@link Content}
	 */
	public String getLocalStorageId();

	/**
	 * Return the size in bytes of all files if this {@link Content} is
	 * downloaded.
	 * 
	 * @return size in bytes
	 */
	public long getDownloadSize();
}

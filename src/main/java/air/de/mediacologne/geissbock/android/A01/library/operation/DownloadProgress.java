package air.de.mediacologne.geissbock.android.A01.library.operation;

/**
 * Byte counters for a download. Values are changed only from subclasses or this package.
 */
public class DownloadProgress
{
	private long _totalBytes = 0l;
	protected long _bytesDownloaded = 0l;
	protected long _bytesValidated = 0l;
	protected long _bytesExtracted = 0l;

	public DownloadProgress( long totalBytes )
	{
		_totalBytes = totalBytes;
	}

	/**
	 * Sets the downloaded byte count.
	 * @param bytesDownloaded
	 */
	protected void setBytesDownloaded( long bytesDownloaded )
	{
		_bytesDownloaded = bytesDownloaded;
	}

	public long getTotalBytes()
	{
		return _totalBytes;
	}

	public long getBytesDownloaded()
	{
		return _bytesDownloaded;
	}

	public long getBytesValidated()
	{
		return _bytesValidated;
	}

	public long getBytesExtracted()
	{
		return _bytesExtracted;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Each long is folded to an int by XORing its high and low halves. For example,
		// 0x100000001 becomes 1 ^ 1 = 0.
		result = prime * result + (int) ( _bytesDownloaded ^ ( _bytesDownloaded >>> 32 ) );
		result = prime * result + (int) ( _bytesExtracted ^ ( _bytesExtracted >>> 32 ) );
		result = prime * result + (int) ( _bytesValidated ^ ( _bytesValidated >>> 32 ) );
		result = prime * result + (int) ( _totalBytes ^ ( _totalBytes >>> 32 ) );
		return result;
	}

	/**
	 * Two progress objects are equal only when all four counters match and both have exactly the
	 * same class.
	 */
	@Override
	public boolean equals( Object obj )
	{
		if( this == obj )
		{
			return true;
		}
		if( obj == null )
		{
			return false;
		}
		if( getClass() != obj.getClass() )
		{
			return false;
		}
		DownloadProgress other = (DownloadProgress) obj;
		if( _bytesDownloaded != other._bytesDownloaded )
		{
			return false;
		}
		if( _bytesExtracted != other._bytesExtracted )
		{
			return false;
		}
		if( _bytesValidated != other._bytesValidated )
		{
			return false;
		}
		if( _totalBytes != other._totalBytes )
		{
			return false;
		}
		return true;
	}

	/**
	 * Writes the given values into another DownloadProgress, falling back to this instance's values where a value is null.
	 * @param dp The DownloadProgress to override
	 * @param totalBytes The total bytes this package should be
	 * @param bytesDownloaded The downloaded byte count
	 * @param bytesExtracted The extracted byte count
	 * @param bytesValidated The validated byte count
	 */
	protected void override( DownloadProgress dp, Long totalBytes, Long bytesDownloaded, Long bytesExtracted, Long bytesValidated )
	{
		// This writes into dp, not into this object. A null argument keeps this instance's value,
		// so passing all nulls copies this object into dp.
		dp._totalBytes = ( totalBytes != null ) ? totalBytes : this._totalBytes;
		dp._bytesDownloaded = ( bytesDownloaded != null ) ? bytesDownloaded : this._bytesDownloaded;
		dp._bytesValidated = ( bytesValidated != null ) ? bytesValidated : this._bytesValidated;
		dp._bytesExtracted = ( bytesExtracted != null ) ? bytesExtracted : this._bytesExtracted;
	}
}

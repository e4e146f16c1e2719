package air.de.mediacologne.geissbock.android.A01.library.operation;

/**
 * Progress of a folio download: the byte counters, the bytes requested so far and the stage.
 * Instances are not changed once published; {@link #cloneForUpdate} makes the next one.
 */
public class FolioDownloadProgress extends DownloadProgress
{
	/**
	 * Stages in the order a download passes them; callers compare ordinals with DOWNLOADING.
	 */
	public enum State
	{
		INITIALIZED,
		QUOTA_PENDING,
		METADATA,
		DOWNLOADING,
		NONCE,
		COMPLETED
	}

	private long _totalRequestedBytes = 0l;
	private State _state = State.INITIALIZED;

	public FolioDownloadProgress( long totalBytes )
	{
		super( totalBytes );
	}

	public State getState()
	{
		return _state;
	}

	public long getTotalRequestedBytes()
	{
		return _totalRequestedBytes;
	}

	/**
	 * A copy with the given values; a null value keeps this instance's one.
	 */
	public FolioDownloadProgress cloneForUpdate( Long totalBytes, Long totalRequestedBytes, Long bytesDownloaded, Long bytesExtracted, Long bytesValidated, State state )
	{
		FolioDownloadProgress progress = new FolioDownloadProgress( 0 );
		override( progress, totalBytes, bytesDownloaded, bytesExtracted, bytesValidated );
		progress._totalRequestedBytes = ( totalRequestedBytes != null ) ? totalRequestedBytes : _totalRequestedBytes;
		progress._state = ( state != null ) ? state : _state;
		return progress;
	}
}

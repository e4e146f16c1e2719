package air.de.mediacologne.geissbock.android.A01.library.operation;

/**
 * Thrown by {@link Operation#checkForInterruption(boolean)} to unwind work when the operation was
 * paused.
 */
public class PausedException extends InterruptedException
{
	private static final long serialVersionUID = 1L;

	public PausedException()
	{
		super("Operation paused");
	}
}

package air.de.mediacologne.geissbock.android.A01.library.operation;

/**
 * Thrown by {@link Operation#checkForInterruption(boolean)} when the operation was suspended.
 */
public class SuspensionException extends InterruptedException
{
	private static final long serialVersionUID = 1L;

	public SuspensionException()
	{
		super("Operation suspended");
	}
}

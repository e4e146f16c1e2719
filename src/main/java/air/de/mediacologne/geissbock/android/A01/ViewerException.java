/*
 * Abstract base for viewer errors that carries a ViewerExceptionCode and a temporary flag. Every
 * constructor appends the code to the message, so "Timeout" with NETWORK_UNAVAILABLE becomes
 * "Timeout (Code NETWORK_UNAVAILABLE)"; string concatenation uses the enum's name, not its numeric
 * code.
 */
package air.de.mediacologne.geissbock.android.A01;

/**
 * A generic framework Exception carrying a {@link ViewerExceptionCode}.
 */
public abstract class ViewerException extends Exception
{

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false; only the two constructors taking a boolean set it, and being public it
	 * can still be changed afterwards.
	 */
	public boolean temporary = false;

	private final ViewerExceptionCode _errorCode;

	public ViewerException(ViewerExceptionCode errCode, String msg)
	{
		super(msg + " (Code " + errCode + ")");

		_errorCode = errCode;
	}

	public ViewerException(ViewerExceptionCode errorCode, String msg, Throwable cause)
	{
		super(msg + " (Code " + errorCode + ")", cause);

		_errorCode = errorCode;
	}

	public ViewerException(ViewerExceptionCode errorCode, String msg, Throwable cause, boolean temporary)
	{
		super(msg + " (Code " + errorCode + ")", cause);

		_errorCode = errorCode;
		this.temporary = temporary;
	}

	public ViewerException(ViewerExceptionCode errCode, String msg, boolean temporary)
	{
		super(msg + " (Code " + errCode + ")");

		_errorCode = errCode;
		this.temporary = temporary;
	}

	public ViewerExceptionCode getErrorCode()
	{
		return _errorCode;
	}

	/**
	 * The base class returns null; subclasses can override it to supply a message for display.
	 */
	public String getUserFacingErrorMessage()
	{
		return null;
	}
}

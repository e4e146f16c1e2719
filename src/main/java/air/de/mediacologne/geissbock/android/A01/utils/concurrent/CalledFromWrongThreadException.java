/*
 * Unchecked exception that carries only a message string, which it passes straight to
 * RuntimeException.
 */
package air.de.mediacologne.geissbock.android.A01.utils.concurrent;

public class CalledFromWrongThreadException extends RuntimeException {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -2198043386254966905L;

	public CalledFromWrongThreadException(String string) {
		super(string);
	}
}

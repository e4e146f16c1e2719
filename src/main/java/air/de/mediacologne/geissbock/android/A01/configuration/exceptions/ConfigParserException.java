/*
 * Checked exception that wraps the cause of a configuration parsing failure.
 */
package air.de.mediacologne.geissbock.android.A01.configuration.exceptions;

public class ConfigParserException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConfigParserException(Throwable wrapped) {
        super(wrapped);
    }
}

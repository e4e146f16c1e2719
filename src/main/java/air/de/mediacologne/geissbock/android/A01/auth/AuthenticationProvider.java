package air.de.mediacologne.geissbock.android.A01.auth;

import air.de.mediacologne.geissbock.android.A01.signal.Signal;

/**
 * Handles the authentication needs of the application.
 */
public interface AuthenticationProvider {

    /**
     * Returns a boolean indicating whether or not this user has authenticated.
     */
    public boolean isAuthenticated();

    /**
     * Requests an authentication attempt based on the given account's properties.
     *
     * @return A boolean indicating success or failure. An exception will be thrown in the
     * event that we cannot reach the authentication endpoint (or some other expected
     * failure scenario).
     */
    public boolean authenticate(String username, String password, String token) throws Exception;

    /**
     * Requests the provider clear whatever authentication information is stored for the
     * current user.
     */
    public void logout();

    /**
     * Returns a Signal that can be registered on to subscribe to authentication change
     * notifications.
     */
    public Signal<Boolean> getAuthenticationChangedSignal();
}

package air.de.mediacologne.geissbock.android.A01.auth;

import air.de.mediacologne.geissbock.android.A01.library.operation.SignIn;

/**
 * Defines the interface that must be fulfilled to create an object that can
 * sign in users for an AuthenticationFragment.
 */
public interface ISignInHandler {

    /**
     * Causes the caller to sign in to a library defined by the given parameters.
     *
     * @return An instance of a SignIn operation that the caller can register callbacks onto.
     */
    public SignIn signIn(String username, String password);
}

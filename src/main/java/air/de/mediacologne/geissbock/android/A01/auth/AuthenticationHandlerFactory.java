/*
 * Holds the injected LibraryModel and passes it, with a caller-supplied view and sign-in handler,
 * into each new AuthenticationHandler it creates.
 */
package air.de.mediacologne.geissbock.android.A01.auth;

import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthenticationHandlerFactory {

    @Inject
    public AuthenticationHandlerFactory() {
        // For injection
    }

    @Inject
    LibraryModel _libraryModel;

    public AuthenticationHandler createAuthenticationHandler(
            AuthenticationFragment authenticationView, ISignInHandler signInHandler) {
        // _libraryModel is only set by injection, so an uninjected instance passes null here.
        return new AuthenticationHandler(authenticationView, _libraryModel, signInHandler);
    }
}

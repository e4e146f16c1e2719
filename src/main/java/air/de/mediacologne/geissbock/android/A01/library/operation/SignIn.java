/*
 * Runs a cancelable sign-in. postConstruct makes the injected LibraryModel the owner of the
 * operation, and doWork passes the stored username, password and token to the
 * AuthenticationProvider.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;

import javax.inject.Inject;

public class SignIn extends Operation<Void> {

	@Inject AuthenticationProvider _authenticationProvider;
	@Inject LibraryModel _libraryModel;

	private String _username;
	private String _password;
	private String _token;

	protected SignIn(String username, String password, String token) {
		super(true);
		_username = username;
		_password = password;
		_token = token;

		_isCancelable = true;
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		// Needs injection to be done by now, because _libraryModel is null until then.
		setOwner(_libraryModel);
	}

	@Override
	protected void doWork() throws Throwable {
		_authenticationProvider.authenticate(_username, _password, _token);
	}
}

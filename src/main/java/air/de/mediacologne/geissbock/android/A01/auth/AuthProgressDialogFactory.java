/*
 * Singleton factory that returns a new AuthProgressDialog on each createAuthProgressDialog call.
 */
package air.de.mediacologne.geissbock.android.A01.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthProgressDialogFactory {
	
	@Inject
	public AuthProgressDialogFactory() {
	}
	
	public AuthProgressDialog createAuthProgressDialog() {
		return new AuthProgressDialog();
	}
	
}

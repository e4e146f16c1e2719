package air.de.mediacologne.geissbock.android.A01.auth;

import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.ViewerException;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.operation.Operation;
import air.de.mediacologne.geissbock.android.A01.library.operation.SignIn;
import air.de.mediacologne.geissbock.android.A01.model.PropertyChange;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;

import java.util.List;

/**
 * Main handler class for monitoring the progress of a sign in attempt.
 */
public class AuthenticationHandler {

	private final AuthenticationFragment _authFragment;
	private final LibraryModel _libraryModel;
	private final ISignInHandler _signInHandler;

	/**
	 * Handler constructor.
	 * @param authFragment AuthenticationFragment to register the handler to.
	 * @param libraryModel LibraryModel to pass into the handler.
	 * @param signInHandler SignInHandler object to handle sign ins.
	 */
	protected AuthenticationHandler(AuthenticationFragment authFragment, LibraryModel libraryModel,
			ISignInHandler signInHandler) {
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating new handler.");

		// Only the fragment is checked. libraryModel and signInHandler are stored as given, and
		// handleAuthentication calls signIn on the latter.
		if (authFragment == null) {
			throw new IllegalArgumentException("AuthenticationHandler must be created with a non-null AuthenticationFragment");
		}
		_authFragment = authFragment;
		_libraryModel = libraryModel;
		_signInHandler = signInHandler;
	}

	/**
	 * Handles a sign in attempt.  Ensures that network connectivity, auth id and password input can be confirmed.
	 */
	public void handleAuthentication() {
	    // Clears any earlier message first, since showError only writes into an empty error view.
	    _authFragment.clearError();
		boolean isAvailable = _authFragment.validateNetwork();
		// Short-circuits, so at most one input error appears. The order checked is network, then
		// auth ID, then password.
		if (isAvailable && _authFragment.validateAuthIdInput() && _authFragment.validatePasswordInput()) {
			// The dialog and the change listener are set up before signIn is called, so a change
			// to the current operation raised by signIn is caught.
			_authFragment.showProgressDialog();
			attach();
			_signInHandler.signIn(_authFragment.getAuthId(), _authFragment.getPassword());
		}
	}

	/**
	 * Attach the handler to the signal.
	 */
	public void attach() {
		_libraryModel.getChangedSignal().add(_changeHandler);
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "just attached handler");
	}

	/**
	 * Detach the handler from the signal.
	 */
	public void detach() {
		// Called on pause, on cancel, on dismiss and after each response. Removes both listeners.
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "now detaching handler");
		_libraryModel.getChangedSignal().remove(_changeHandler);

		final Operation operation = _libraryModel.getCurrentStateChangingOperation();
		// The done listener can only be reached through the current operation. If that is no
		// longer a SignIn, it is not removed here.
		if (operation instanceof SignIn) {
			((SignIn) operation).getWorkDoneSignal().remove(_signInDoneHandler);
		}
	}

	/**
	 * Checks to see if the user is signed in.  If so the Auth window will dismiss itself, otherwise it
	 * will display the appropriate error and prompt the user to try again.
	 */
	public void respondToAuthentication(final Throwable authenticationProvidedThrowable) {
	    // The progress dialog closes first, whatever the outcome.
	    _authFragment.dismissDialog();

		if (_libraryModel.isSignedIn()) {
			_authFragment.dismiss();
		} else {
			// A temporary ViewerException is reported as a connection problem. Any other
			// throwable, or null, is reported as an invalid login.
			if (authenticationProvidedThrowable instanceof ViewerException && ((ViewerException)authenticationProvidedThrowable).temporary) {
				_authFragment.showTransientError(_authFragment.getResources().getString(R.string.textNoConnection));
			} else {
			    _authFragment.showTransientError(_authFragment.getResources().getString(R.string.textInvalidLogin));
			}
		}
		detach();
	}

	/**
	 * Signal handler that listens for changes in which operation is the current one on the overall queue.
	 * If it's the sign in operation, it attaches a handler to the operation's state change signal.
	 */
	private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
		@Override
		public void onDispatch(final List<PropertyChange<LibraryModel>> changes) {
			for (final PropertyChange<LibraryModel> change : changes)
				if (change.getPropertyName().equals("currentStateChangingOperation")) {
					final Operation operation = _libraryModel.getCurrentStateChangingOperation();
					// addOnce means the handler runs for a single completion and is then dropped.
					if (operation instanceof SignIn) {
						((SignIn)operation).getWorkDoneSignal().addOnce(_signInDoneHandler);
					}
				}
		}
	};

	/**
	 * Handler that takes the result of the sign in operation and passes it back to the UI thread.
	 */
	private final Signal.Handler<Operation<Void>> _signInDoneHandler = new Signal.Handler<Operation<Void>>() {
		@Override
		public void onDispatch(final Operation<Void> operation) {
			// The throwable is read on the thread that fires the signal, and the UI update is
			// posted to the main thread.
			final Throwable throwable = operation.getThrowable();
			_authFragment.getActivity().runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			        respondToAuthentication(throwable);
			    }
			});
		}
	};
}

package air.de.mediacologne.geissbock.android.A01.auth;

import static air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory.AUTHENTICATION;
import static air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory.AUTH_VIEW;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.operation.Operation;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationState;
import air.de.mediacologne.geissbock.android.A01.library.operation.SignIn;
import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;
import air.de.mediacologne.geissbock.android.A01.utils.UriUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Strings;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

/**
 * This Fragment subclass displays an entry form for the user's email address/auth ID and password.
 * <p/>
 * The Activity that displays this Fragment must implement the ISignInHandler interface.
 */
public class AuthenticationFragment extends DialogFragment {
    /**
     * Inflated in onCreateDialog. Every field lookup below reads from it, so none of these methods
     * can run before the dialog is built.
     */
    private View _view = null;
    /**
     * Maps an EditText id to the watcher that clears the current error once that field is edited.
     * The capacity of 2 covers the email and password boxes.
     */
    private SparseArray<ErrorClearingTextWatcher> _viewsWithTextWatchers =
            new SparseArray<ErrorClearingTextWatcher>(2);

    @Inject
    AuthenticationHandlerFactory _authenticationHandlerFactory;
    @Inject
    AuthProgressDialogFactory _authProgressDialogFactory;
    @Inject
    LibraryModel _libraryModel;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    ExternalIntentHandler _externalIntentHandler;

    /**
     * Kept in the saved bundle so that after rotation onResume can reconnect to the progress
     * dialog the framework restored.
     */
    private boolean progressDialogShowing = false;

    /**
     * Rebuilt on every onCreateDialog. It is detached on pause and reattached on resume only while
     * a sign-in is marked in progress.
     */
    private AuthenticationHandler _handler = null;

    private OnClickListener _forgotPasswordListener = new OnClickListener() {
        @Override
        public void onClick(final View arg0) {
            // Reads the same settings key that connectWebLink checks. The link is hidden when that
            // value does not parse to a URI with a scheme, so this listener only runs for a usable
            // URL.
            final Uri uri = Uri.parse(_settingsService.getString("SignInUi/ForgotPasswordUrl"));
            _externalIntentHandler.handleUriWithAnalytics(uri, null, OverlayType.APPLICATION);
        }
    };
    private OnClickListener _createAccountListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Uri uri = Uri.parse(_settingsService.getString("SignInUi/CreateAccountUrl"));
            _externalIntentHandler.handleUriWithAnalytics(uri, null, OverlayType.APPLICATION);
        }
    };
    private OnClickListener _signInButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            _handler.handleAuthentication();
        }
    };

    /**
     * Pressing Enter, or the keyboard's Done action on the password box, submits the form just
     * like the sign-in button.
     */
    private TextView.OnEditorActionListener _doneButtonHandler = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || ((keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    _handler.handleAuthentication();
                }
                handled = true;
            }
            return handled;
        }
    };

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Injection runs here, before onCreateDialog, which needs the factories and the settings
        // service.
        final MainApplication mainApplication = (MainApplication) activity.getApplicationContext();
        mainApplication.getApplicationGraph().inject(this);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        builder.setTitle(getResources().getString(R.string.dialogAuthWindowTitle));
        builder.setIcon(R.drawable.alert_icon);

        ISignInHandler handler = null;

        // The handler comes from the current activity, not from the activity passed to onAttach.
        // If that activity does not implement ISignInHandler, null is passed on.
        final Object caller = MainApplication.getCurrentActivity();
        if (caller instanceof ISignInHandler) {
            handler = (ISignInHandler) caller;
        }

        // A new handler each time the dialog is built, including after rotation.
        _handler = this._authenticationHandlerFactory.createAuthenticationHandler(this, handler);

        _view = this.getActivity().getLayoutInflater().inflate(R.layout.interactive_account_signin, null);

        // Connect buttons with listeners.
        final Button signInButton = (Button) _view.findViewById(R.id.SignInUi_SignInButton);
        signInButton.setOnClickListener(_signInButtonClickListener);
        final EditText editText = (EditText) _view.findViewById(R.id.SignInUi_PasswordBox);
        editText.setOnEditorActionListener(_doneButtonHandler);
        connectWebLink(R.id.ForgotPasswordLinkText, "SignInUi/ForgotPasswordUrl", _forgotPasswordListener);
        connectWebLink(R.id.CreateAccountLinkText, "SignInUi/CreateAccountUrl", _createAccountListener);

        // After rotation, re-arms the error-clearing watchers and remembers that a sign-in was
        // running. This needs _view, which is inflated above. onResume acts on the flag.
        if (savedInstanceState != null) {
            restoreTextWatchers(savedInstanceState);
            if (savedInstanceState.getBoolean("progressDialogShowing")) {
                progressDialogShowing = true;
            }
        }

        builder.setView(_view);
        final Dialog dialog = builder.create();
        // Pan the window so the focused input stays visible above the soft keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Tapping outside the dialog closes it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        validateNetwork();
        // Set on every resume. Each call replaces the previous focus listener, so they do not pile
        // up.
        final EditText emailText = (EditText) _view.findViewById(R.id.SignInUi_EmailBox);
        emailText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateAuthIdInput();
                }
            }
        });

        final EditText passwordText = (EditText) _view.findViewById(R.id.SignInUi_PasswordBox);
        passwordText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validatePasswordInput();
                }
            }
        });

        // The progress dialog was restored by the framework. Point it at this fragment instance,
        // then either listen again or finish the attempt.
        if (progressDialogShowing) {
            final AuthProgressDialog dialog =
                    (AuthProgressDialog) getFragmentManager().findFragmentByTag("AuthProgressDialog");
            dialog.setAuthFragment(this);

            final Operation operation = _libraryModel.getCurrentStateChangingOperation();
            // A current SignIn that has not failed is still running. Otherwise the result arrived
            // while paused, so it is shown now with a null throwable: the dialog closes if signed
            // in, or shows an invalid-login error if not.
            if (operation instanceof SignIn && operation.getState() != OperationState.FAILED) {
                DpsLog.d(AUTH_VIEW, "Auth In Progress.");
                _handler.attach();
            } else {
                DpsLog.d(AUTH_VIEW, "Auth Complete.");
                dismissDialog();
                _handler.respondToAuthentication(null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Stores each field's pending error under its view id as a decimal string key.
        // restoreTextWatcher reads the same keys.
        for (int i = 0; i < _viewsWithTextWatchers.size(); i++) {
            final int id = _viewsWithTextWatchers.keyAt(i);
            final String message = _viewsWithTextWatchers.get(id).getErrorText();
            savedInstanceState.putString(Integer.toString(id), message);
        }

        // Only true is written. A missing key reads back as false.
        if (progressDialogShowing) {
            savedInstanceState.putBoolean("progressDialogShowing", true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are dropped while paused. onResume reattaches them if a sign-in is in
        // progress.
        _handler.detach();
    }

    /**
     * Returns the entered Auth ID string.
     * @return the user's Auth ID as a single line string
     */
    public String getAuthId() {
        final EditText authIdView = (EditText) _view.findViewById(R.id.SignInUi_EmailBox);
        return authIdView.getText().toString();
    }

    /**
     * Returns the entered password.
     * @return the user's password
     */
    public String getPassword() {
        final EditText passwordView = (EditText) _view.findViewById(R.id.SignInUi_PasswordBox);
        return passwordView.getText().toString();
    }

    /**
     * Adds error text to the error text view.
     * @param errorMessage Error message to display in the text view
     * @return
     *         True if no other error was being displayed in the text view and the message
     *         was successfully added.
     *         False if another message is already being displayed and therefore no new error
     *         was added to the view.
     */
    public boolean showError(String errorMessage) {
        final TextView errorView = (TextView) _view.findViewById(R.id.SignInUi_ErrorText);
        // A null or empty error view counts as free. A new message never overwrites one already
        // shown.
        boolean isEmpty = (errorView.getText() == null || errorView.getText().length() < 1);
        if (isEmpty) {
            errorView.setText(errorMessage);
        }
        return isEmpty;
    }

    /**
     * Clears the error text view if its contents match the message provided.
     * @param errorMessage string that the error text is expected to match
     * @return
     *         true if the error text was automatically cleared
     *         false if the error text does not match and no action was taken
     */
    public boolean clearError(String errorMessage) {
        final TextView errorView = (TextView) _view.findViewById(R.id.SignInUi_ErrorText);
        boolean isSame = (errorView.getText() != null && errorView.getText().equals(errorMessage));
        if (isSame) {
            errorView.setText("");
        }
        return isSame;
    }

    /**
     * Clears the error text view of its contents and removes any text watchers.
     *
     * @return true if the view's contents were cleared, false otherwise
     */
    public boolean clearError() {
        boolean changed = false;

        final TextView errorView = (TextView) _view.findViewById(R.id.SignInUi_ErrorText);
        if (errorView.getText() != null && errorView.getText().length() > 0) {
            errorView.setText("");
            changed = true;

            for (int i = 0; i < _viewsWithTextWatchers.size(); i++) {
                int viewId = _viewsWithTextWatchers.keyAt(i);
                removeTextWatcher(viewId , _viewsWithTextWatchers.get(viewId));
            }
        }

        return changed;
    }

    /**
     * Displays an error message in the error text view, if no error is currently being displayed.
     * Adds a text watcher to the Auth ID/password view, so that when the user begins to correct
     * the field that's in error, the error text is cleared from the error text view.
     *
     * @param errorMessage error to display in the error text view
     */
    public void showTransientError(String errorMessage) {
        // Watchers are added only if the message was actually shown. A second error while one is
        // displayed is dropped entirely.
        if (showError(errorMessage)) {
            addClearingTextWatcher(R.id.SignInUi_EmailBox, errorMessage);
            addClearingTextWatcher(R.id.SignInUi_PasswordBox, errorMessage);
        }
    }

    /**
     * Displays an error message in the error text view, if no error is currently being displayed.
     * Adds a text watcher to the specified field, so that when the user begins to correct
     * the field that's in error, the error text is cleared from the error text view.
     *
     * @param errorMessage
     *            error to display in the error text view
     * @param viewId
     *            ID of the view on which to add the text watcher
     */
    public void showTransientError(String errorMessage, int viewId) {
        if (showError(errorMessage)) {
            addClearingTextWatcher(viewId, errorMessage);
        }
    }

    /**
     * Removes an error message from the error text view, if it matches the specified message. Also
     * then removes the text watcher that was being held on the specified field and deletes it from the
     * viewsWithTextWatchers sparse array.
     *
     * @param errorMessage
     *          error to clear from the error text view
     * @param viewId
     *          ID of the view that has the text watcher to delete
     * @param textWatcher
     *          the text watcher to delete
     */
    public void clearTransientError(int viewId, ErrorClearingTextWatcher textWatcher, String errorMessage) {
        // Nothing is removed when the view shows a different message.
        if (clearError(errorMessage)) {
            _viewsWithTextWatchers.delete(viewId);
            removeTextWatcher(viewId, textWatcher);
        }
    }

    /**
     * Verifies that auth ID input has been entered, and if not, displays an error message to the user.
     *
     * @return true if the auth ID input string is not empty
     */
    public boolean validateAuthIdInput() {
        // Any non-empty text passes, including whitespace only.
        boolean result = !Strings.isNullOrEmpty(((EditText) _view.findViewById(R.id.SignInUi_EmailBox)).getText().toString());
        if (!result) {
            showTransientError(getResources().getString(R.string.errorEmptyAuthId), R.id.SignInUi_EmailBox);
        }
        return result;
    }

    /**
     * Verifies that password input has been entered, and if not, displays an error message to the user.
     *
     * @return true if the password input string is not empty
     */
    public boolean validatePasswordInput() {
        final String password = getPassword();
        // Same rule as the auth ID: any non-empty text passes.
        boolean result = (password != null && password.length() > 0);
        if (!result) {
            showTransientError(getResources().getString(R.string.textWarnPass), R.id.SignInUi_PasswordBox);
        }
        return result;
    }

    /**
     * Checks for network availability, and if not present, displays an error message to the user.
     *
     * @return
     *          true if network is available
     */
    public boolean validateNetwork() {
        final String errorMessage = getResources().getString(R.string.errorMessageOffline);
        // The offline message is cleared only if it is the one on screen, so other errors stay
        // when the network comes back.
        final boolean result = _networkUtils.isOnline();
        if (!result) {
            showError(errorMessage);
        } else {
            clearError(errorMessage);
        }
        return result;
    }

    /**
     * Shows a progress dialog that will last until either a sign in attempt succeeds or fails.
     */
    public void showProgressDialog() {
        // The tag "AuthProgressDialog" is how dismissDialog and onResume find this dialog again.
        final AuthProgressDialog dialog = _authProgressDialogFactory.createAuthProgressDialog();
        dialog.setAuthFragment(this);
        dialog.show(getFragmentManager(), "AuthProgressDialog");
        // Set so that onSaveInstanceState records a running sign-in.
        progressDialogShowing = true;
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now we have a dialog of: [%s]", dialog.toString());
    }

    /**
     * Dismisses the progress dialog, if one is showing, and cleans up after it.
     */
    public void dismissDialog() {
        final AuthProgressDialog dialog =
                (AuthProgressDialog) getFragmentManager().findFragmentByTag("AuthProgressDialog");
        // The dialog may already be gone, for example after the user cancelled it. Cleanup runs
        // either way.
        if (dialog != null) {
            dialog.dismiss();
        } else {
            DpsLog.i(DpsLogCategory.AUTH_VIEW, "dismissDialog was requested, but no dialog "
                    + "was found to dismiss.");
        }
        cleanupAfterDialog();
    }

    /**
     * Detaches the authentication handler and marks the progress dialog as no longer showing.
     */
    public void cleanupAfterDialog() {
        // Reached from dismissDialog and from the progress dialog's onCancel, so it can run more
        // than once per attempt.
        _handler.detach();
        progressDialogShowing = false;
    }

    private void restoreTextWatchers(final Bundle savedInstanceState) {
        restoreTextWatcher(savedInstanceState, R.id.SignInUi_EmailBox);
        restoreTextWatcher(savedInstanceState, R.id.SignInUi_PasswordBox);
    }

    private void restoreTextWatcher(final Bundle savedInstanceState, final int editTextId) {
        // The key is the view id as a decimal string, matching onSaveInstanceState.
        final String message = savedInstanceState.getString(Integer.toString(editTextId));
        if (message != null) {
            addClearingTextWatcher(editTextId, message);
        }
    }

    private void addClearingTextWatcher(final int editTextId, final String errorText) {
        final EditText editText = (EditText) _view.findViewById(editTextId);
        addClearingTextWatcherToView(editText, errorText);
    }

    private void addClearingTextWatcherToView(final EditText editText, final String errorText) {
        // The new watcher is attached before the old one is removed. The old one's removal is
        // posted, so for a short time both are attached.
        final ErrorClearingTextWatcher textWatcher = new ErrorClearingTextWatcher(this, editText.getId(), errorText);
        editText.addTextChangedListener(textWatcher);

        // Making sure to remove any existing text watcher for that view.
        ErrorClearingTextWatcher currentTextWatcher = _viewsWithTextWatchers.get(editText.getId());
        if (currentTextWatcher != null) {
            removeTextWatcher(editText.getId(), currentTextWatcher);
            DpsLog.d(AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", editText.getId(), errorText);
        }

        // Replaces any map entry for this id.
        _viewsWithTextWatchers.put(editText.getId(), textWatcher);
    }

    private void removeTextWatcher(final int editTextId, final ErrorClearingTextWatcher textWatcher) {
        final EditText foundView = (EditText) _view.findViewById(editTextId);
        // Deferred to the view's message queue, so removal never happens while the field is still
        // dispatching a text change. The watcher detaches after this method returns.
        foundView.post(new Runnable() {
            @Override
            public void run() {
                foundView.removeTextChangedListener(textWatcher);
                DpsLog.d(AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", editTextId, textWatcher.getErrorText());
            }
        });
    }

    private void connectWebLink(final int webLinkFieldResourceId, final String webLinkText,
                                final OnClickListener webLinkClickListener) {
        final TextView webLinkField = (TextView) _view.findViewById(webLinkFieldResourceId);
        final String strWebLinkText = _settingsService.getString(webLinkText);

        // Stays null when the setting is missing or does not parse.
        URI url = null;

        if (strWebLinkText != null) {
            try {
                url = UriUtils.stringToJavaUri(strWebLinkText);
            } catch (URISyntaxException exception) {
                DpsLog.w(AUTHENTICATION, exception,
                        "unable to parse a valid URL from the text in the configuration file: %s",
                        strWebLinkText);
            }
        }

        if (url == null || url.getScheme() == null) {
            webLinkField.setVisibility(View.GONE);
        } else {
            webLinkField.setOnClickListener(webLinkClickListener);
        }
    }
}

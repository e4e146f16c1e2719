package air.de.mediacologne.geissbock.android.A01.auth;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Implementation of TextWatcher used to clear error messages on AuthenticationFragment
 * views once the text of the watched view changes.
 */
public class ErrorClearingTextWatcher implements TextWatcher {

    /* Error message we will use to compare ourselves to other TextWatchers. */
    private String _errorText = null;

    /* View ID we watch for text change events on. */
    private int _myViewId = -1;

    /* Instance of AuthenticationFragment this TextWatcher was created for. */
    private AuthenticationFragment _authFragment = null;

    /**
     * Holds the fragment for as long as the watcher stays attached to the view.
     */
    public ErrorClearingTextWatcher(
            AuthenticationFragment authFragment, int viewId, String errorText) {
        _authFragment = authFragment;
        _myViewId = viewId;
        _errorText = errorText;
        DpsLog.d(DpsLogCategory.AUTH_VIEW,
                "Now creating TW for view ID [%d] with message [%s].",
                _myViewId, _errorText);
    }

    /**
     * Only the after-change callback matters, so this one and onTextChanged stay empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit. Passing this lets the fragment find and remove this watcher along
        // with its error message.
        _authFragment.clearTransientError(_myViewId, this, _errorText);
        DpsLog.d(DpsLogCategory.AUTH_VIEW,
                "Calling to remove TW for view ID [%d] with message [%s].",
                _myViewId, _errorText);
    }

    /**
     * Returns this TextWatcher's error message, used to compare it with other
     * TextWatcher objects.
     */
    public String getErrorText() {
        return _errorText;
    }
}

/*
 * Shows an indeterminate, cancelable progress dialog with the sign-in progress message and, on
 * cancel, calls back into the AuthenticationFragment set through setAuthFragment so that it can
 * clean up.
 */
package air.de.mediacologne.geissbock.android.A01.auth;

import air.de.mediacologne.geissbock.android.A01.R;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class AuthProgressDialog extends DialogFragment {

    /**
     * Stays null until setAuthFragment runs; a cancel while it is still null has no further
     * effect.
     */
    private AuthenticationFragment _fragment = null;

    public AuthProgressDialog() {

    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final ProgressDialog dialog = new ProgressDialog(this.getActivity());
        dialog.setMessage(getResources().getString(R.string.dialogAuthProgress));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        if (_fragment != null) {
            _fragment.cleanupAfterDialog();
        }
    }

    public void setAuthFragment(final AuthenticationFragment fragment) {
        _fragment = fragment;
    }
}

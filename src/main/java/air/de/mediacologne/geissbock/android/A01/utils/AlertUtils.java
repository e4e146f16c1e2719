/*
 * Warns the user before a download when the network is metered, and lets them go ahead, cancel, or
 * turn the warning off for good. The check runs on the caller's thread. The dialog is built and
 * shown on the UI thread through ThreadUtils, using the current activity from MainApplication as
 * its context. The opt-out is kept in PreferencesService, so once it is set, later calls go
 * straight to the positive action.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@SuppressWarnings({"ConstantConditions"})
public class AlertUtils {
	@Inject
	PreferencesService _preferencesService;

	@Inject
	NetworkUtils _networkUtils;

	@Inject
	ThreadUtils _threadUtils;

	@Inject
	public AlertUtils() {
	}

	// Logs and returns null when no activity is current, so callers must check the result before
	// using it.
	public AlertDialog.Builder createAlertBuilder() {
		AlertDialog.Builder alertBuilder = null;
		if (MainApplication.getCurrentActivity() != null) {
			alertBuilder = new AlertDialog.Builder(MainApplication.getCurrentActivity());
		} else {
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");
		}
		return alertBuilder;
	}

	public void warnUserIfMeteredConnectionBeforeDownload(final Runnable positiveRunnable, final Runnable negativeRunnable) {
		// The opt-out preference defaults to false, so the dialog appears on metered networks
		// until the user picks "don't show again". Otherwise positiveRunnable runs at once on the
		// calling thread.
		if (!_preferencesService.getBoolean(R.string.dps_preference_never_show_warning_while_using_metered_connection, false) && _networkUtils.isNetworkMetered() == true) {
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alertBuilder = createAlertBuilder();
					// Without an activity no dialog can be shown, so this case is handled like a
					// "no".
					if (alertBuilder == null) {
						if (negativeRunnable != null) {
							negativeRunnable.run();
						}
						return;
					}
					alertBuilder.setTitle(R.string.dps_metered_connection_warning_title);
					alertBuilder.setMessage(R.string.dps_metered_connection_warning_message);
					// The dialog is not cancelable, so the user has to pick one of the three
					// buttons.
					alertBuilder.setCancelable(false);
					alertBuilder.setPositiveButton(R.string.dps_dialog_button_text_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							positiveRunnable.run();
							dialog.dismiss();
						}
					});
					// Stores the opt-out before going ahead, so the next call skips the dialog.
					alertBuilder.setNeutralButton(R.string.dps_metered_connection_warning_dont_show_again, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							_preferencesService.setBoolean(R.string.dps_preference_never_show_warning_while_using_metered_connection, true);
							positiveRunnable.run();
							dialog.dismiss();
						}
					});
					alertBuilder.setNegativeButton(R.string.dps_dialog_button_text_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (negativeRunnable != null) {
								negativeRunnable.run();
							}
							dialog.dismiss();
						}
					});
					alertBuilder.show();
				}
			});
		} else {
			positiveRunnable.run();
		}
	}
}

/*
 * Shows a yes/no dialog that asks the user to consent to usage tracking and records the answer as
 * a boolean preference. It keeps a reference to the last dialog. A second call while that dialog
 * is still visible does nothing, so prompts never stack. The instance is injected as a singleton,
 * which makes that reference shared across callers.
 */
package air.de.mediacologne.geissbock.android.A01.analytics;

import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.utils.AlertUtils;
import air.de.mediacologne.geissbock.android.A01.utils.PreferencesService;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TrackerServiceUtils {

    protected static String USAGE_TRACKING_PREFERENCES_KEY = "UsageTrackingSetting";
    protected static String USAGE_TRACKING_PREFERENCES_ENABLE_KEY = "Enabled";

    private AlertDialog _usagePromptDialog;
    private AlertUtils _alertUtils;
    private PreferencesService _preferenceService;

    @Inject
    public TrackerServiceUtils(AlertUtils alertUtils, PreferencesService preferenceService) {
        _alertUtils = alertUtils;
        _preferenceService = preferenceService;
    }

    public void showEnableUsageTrackerPrompt(Activity activity) {
        // A new dialog is built only when none exists yet or the previous one is no longer
        // showing.
        if (_usagePromptDialog == null || !_usagePromptDialog.isShowing()) {
            AlertDialog.Builder builder = _alertUtils.createAlertBuilder();

            builder.setTitle(activity.getResources().getString(R.string.analyticsConsentTitle));
            builder.setMessage(activity.getResources().getString(R.string.analyticsConsent));

            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Yes stores true under the usage-tracking preference key, and No stores
                    // false. Dismissing the dialog any other way writes nothing.
                    _preferenceService.setBoolean(R.string.pref_enable_usage_tracking_key, true);
                }
            });

            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _preferenceService.setBoolean(R.string.pref_enable_usage_tracking_key, false);
                }
            });

            _usagePromptDialog = builder.show();
            // Touches outside the dialog cannot dismiss it, so the user has to press a button.
            _usagePromptDialog.setCanceledOnTouchOutside(false);
        }
    }
}

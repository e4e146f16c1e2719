package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.analytics.TrackerService;
import air.de.mediacologne.geissbock.android.A01.analytics.UrlDestination;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utility class for handing uris and intents over to external activities.
 */
@Singleton
public class ExternalIntentHandler {
    
    /**
     * Set by the constructor's own injection from the application graph, not by whoever creates
     * the instance.
     */
    @Inject
    TrackerService _trackerService;


    /**
     * Injects itself, so a plain `new` yields a usable instance; the application graph must
     * already exist when this runs.
     */
    public ExternalIntentHandler() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    
    /**
     * Track the given uri via the TrackerService if it is an HTTP uri and then handle it via handleUri.
     *
     * @param uri            The uri to handle.
     * @param parentId       The id passed on to the tracking of the uri.
     * @param widgetType     The overlay type the uri comes from.
     * @return True if the uri is handled successfully, false otherwise.
     */
    public boolean handleUriWithAnalytics(Uri uri, String parentId, OverlayType widgetType) {
        // Only HTTP uris are tracked; other schemes are just logged and are still opened below.
        if (UriUtils.isHttpUri(uri)) {
            // Without a current activity the click is not tracked, but the uri is still handed to
            // handleUri.
            if (MainApplication.getCurrentActivity() != null) {
                _trackerService.trackURLClicks(uri.toString(), UrlDestination.IN_DEVICE_BROWSER, parentId, widgetType );
            }
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Not tracking non-HTTP URI of: %s", uri);
        }

        // The result depends only on opening the uri, never on whether tracking happened.
        return handleUri(uri);
    }

    /**
     * Open the given uri through a system activity. Determines mime-type of the uri and then creates an intent with that mime-type
     * to let the system select the most appropriate activity.
     *
     * @param uri The uri to handle.
     * @return True if the uri is handled successfully, false otherwise.
     */
    public boolean handleUri(Uri uri) {
        boolean success = false;
        final String mimeType = UriUtils.getMimeType(uri);

        // Only file uris qualify, and any mime type containing "html" in any case matches, e.g.
        // "text/html" or "application/xhtml+xml". Locale.ENGLISH keeps the lowercasing independent
        // of the device locale.
        final boolean isFileHtmlType = UriUtils.isFileUri(uri) &&
                mimeType != null && mimeType.toLowerCase(Locale.ENGLISH).contains("html");
        
        if (isFileHtmlType) {
            // Try to open file:// html type uris in Chrome first, then in the default native browser.
            
            final Intent chrome = new Intent(Intent.ACTION_VIEW);
            chrome.setDataAndType(uri, mimeType);
            chrome.setClassName("com.android.chrome", "com.android.chrome.Main");
            final Intent browser = new Intent(Intent.ACTION_VIEW);
            browser.setDataAndType(uri, mimeType);
            browser.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        
            // Short-circuit: the stock browser intent is tried only when no activity resolves the
            // Chrome intent.
            success = handleIntent(chrome) || handleIntent(browser);
        } else {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // A null mime type leaves the intent untyped, so resolution goes by the uri alone.
            intent.setDataAndType(uri, mimeType);
            success = handleIntent(intent);
        }

        if (!success) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", uri);
        }

        return success;
    }
    
    /**
     * Checks whether there is an activity available to handle the given uri.
     *
     * @param uri The uri to be checked.
     * @return True if the uri can be handled.
     */
    public boolean canHandleUri(Uri uri) {
        // A null uri and a missing current activity both give false.
        if (uri != null) {
            final Context context = MainApplication.getCurrentActivity();
            if (context != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
                // Matches on the uri only, without the mime type handleUri sets, so the answer can
                // differ from what handleUri resolves.
                return infos != null && !infos.isEmpty();
            }
        }

        return false;
    }

    /**
     * Open up the intent with the current application Activity if present.
     *
     * @param intent The Intent to handle.
     * @return Returns true if an activity is used to process the intent successfully, false otherwise.
     */
    public boolean handleIntent(Intent intent) {
        // A current activity is required; without one nothing is started and the result is false.
        Activity context = MainApplication.getCurrentActivity();

        boolean success = false;
        if (context == null) {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No context available for the external intent: " + intent.getDataString());
        } else {
            success = handleIntent(intent, context);
        }

        return success;
    }

    /**
     * Open up the intent with the given context (usually an Activity context).
     *
     * @param intent The Intent to handle.
     * @param context The Context to handle the intent with.
     * @return Returns true if the intent is handled, false otherwise.
     */
    private boolean handleIntent(Intent intent, Context context) {
        // Resolving first means an intent with no target is logged and reported as false rather
        // than left to startActivity.
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (infos != null && !infos.isEmpty()) {

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, ex);
                return false;
            }
            return true;
        } else {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No activities available that can perform intent: " + intent.getDataString());
            return false;
        }
    }

}

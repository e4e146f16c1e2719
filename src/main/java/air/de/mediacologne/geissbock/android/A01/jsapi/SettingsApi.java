/*
 * Serves "settingsService" to JavaScript. It reports whether analytics tracking is enabled,
 * forwards later changes of that flag, and opens the native settings screen on request.
 * getInitJson gives the starting state, and call dispatches script actions by their "method"
 * field. onActivate subscribes to TrackerService's enabled signal before running JsApiService's
 * own activation.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.analytics.TrackerService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.library.settings.SettingsActivity;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;

import android.app.Activity;
import android.content.Intent;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsApi extends JsApiService
{

    /**
     * Tracker service
     */
    private TrackerService _trackerService;

    /**
     * Handler for tracker enabled signal
     */
    private Signal.Handler<Boolean> _changeHandler = null;

    /**
     * Ctor
     *
     * @param trackerService tracker service
     */
    @Inject
    public SettingsApi(TrackerService trackerService)
    {
        _trackerService = trackerService;
    }

    @Override
    public String getName()
    {
        return "settingsService";
    }

    @Override
    protected JSONObject getInitJson()
    {
        // Example result with tracking on:
        // {"path":"settingsService","update":{"analytics":{"update":{"isEnabled":true,"isSupported":true}}}};
        // isSupported is always true.
        JSONObject jsonObj = null;
        try
        {
            jsonObj = new JSONObject();

            JSONObject updateJson = new JSONObject();
            jsonObj.put("path", getName());

            JSONObject analyticsInfoJson = new JSONObject();
            analyticsInfoJson.put("isEnabled", _trackerService.getTrackerEnabled());
            analyticsInfoJson.put("isSupported", true);

            JSONObject analyticsJson = new JSONObject();
            analyticsJson.put("update", analyticsInfoJson);

            updateJson.put("analytics", analyticsJson);
            jsonObj.put("update", updateJson);

        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // Reset so that a partly built object is never returned.
            jsonObj = null;
        }

        return jsonObj;
    }

    @Override
    protected void call(JsApiAction action)
    {
        try
        {
            // getString throws JSONException when "method" is missing, and that case ends in the
            // warning at the bottom.
            String method = action.data.getString("method");

            if (method.equals("displaySettingsDialog"))
            {
                // Open the settings screen
                final Activity activity = MainApplication.getCurrentActivity();
                // REORDER_TO_FRONT brings an existing SettingsActivity to the front instead of
                // stacking another one; the request code is 0.
                Intent settingsActivity = new Intent(activity, SettingsActivity.class);
                settingsActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivityForResult(settingsActivity, 0);
            }
            else
            {
                // Any other method name is only logged, and this method sends nothing back.
                DpsLog.w(DpsLogCategory.JS_BRIDGE,
                        "Warning: the method received from javascript is not supported by native viewer");
            }
        }
        catch (JSONException e)
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e,
                    "Method not found on call action");
        }

    }

    @Override
    public JSONObject onActivate()
    {
        // A new handler is created on every activation. Each dispatch sends
        // {"path":"settingsService","update":{"isEnabled":false}} with the "analytics" key, for
        // example when tracking is switched off.
        _changeHandler = new Signal.Handler<Boolean>()
        {
            @Override
            public void onDispatch(Boolean isEnabled)
            {
                JSONObject updateFolioJson = new JSONObject();

                try
                {
                    updateFolioJson.put("path", getName());

                    JSONObject updateJson = new JSONObject();
                    updateJson.put("isEnabled", isEnabled);

                    updateFolioJson.put("update", updateJson);

                    sendUpdate(updateFolioJson, "analytics");
                }
                catch (JSONException e)
                {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };

        // Add dispatch signal
        _trackerService.getTrackerEnabledSignal().add(_changeHandler);

        // The subscription is made before the inherited activation runs.
        return super.onActivate();
    }
}

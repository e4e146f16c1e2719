/*
 * Serves "dialogService" calls coming from JavaScript by opening a URL, either in the app's own
 * browser activity or through ExternalIntentHandler. The init JSON carries only the service path.
 * call reads the method and url from the action data and dispatches on the method name.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.InAppBrowserActivity;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DialogApi extends JsApiService {

    ExternalIntentHandler _externalIntentHandler;

    @Inject
    public DialogApi(ExternalIntentHandler externalIntentHandler) {
        _externalIntentHandler = externalIntentHandler;
    }

    @Override
    public String getName() {
        return "dialogService";
    }

    @Override
    protected JSONObject getInitJson() {

        // On a JSONException the method returns null, not an empty object.
        JSONObject rootObj = null;
        try {
            rootObj = new JSONObject();

            rootObj.put("path", getName());

        }
        catch(JSONException e){
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            rootObj = null;
        }
        return rootObj;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            // getString throws when a key is absent. A missing "method" or "url" therefore ends
            // the call in the catch, even for methods that would not need the url.
            String dialogMethod = action.data.getString("method");
            String redUrl = action.data.getString("url");
            // "open" shows the URL in the in-app InAppBrowserActivity, "openExternal" hands it to
            // ExternalIntentHandler, and any other method is only logged.
            if(dialogMethod.equals("open")){
                openUrl(redUrl);
            } else if(dialogMethod.equals("openExternal")){
                _externalIntentHandler.handleUri(Uri.parse(redUrl));
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e,"Method not found on call action");
        }
    }

    private void openUrl(String urlString) {
        // Opening needs a live Activity to start from; when none is current, only an error is
        // logged and nothing opens.
        Activity currentActivity = MainApplication.getCurrentActivity();
        if(currentActivity != null){
            Intent launchWebViewActivityIntent = new Intent(currentActivity, InAppBrowserActivity.class);
            launchWebViewActivityIntent.putExtra("url", urlString);

            // REORDER_TO_FRONT brings an existing InAppBrowserActivity forward instead of stacking a
            // new one.
            launchWebViewActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            currentActivity.startActivity(launchWebViewActivityIntent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }
}

/*
 * Gives JavaScript, under the path "configurationService", the application id, marketing version
 * and viewer version, and answers canOpenURL queries. getInitJson sends the version data; call
 * checks a URL through ExternalIntentHandler. It sends back a result tagged with the request's
 * callbackId, so the script can match the reply to its query.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;

import android.net.Uri;

import com.google.common.base.Strings;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationApi extends JsApiService {

    private DeviceUtils _deviceUtils;

	private ExternalIntentHandler _externalIntentHandler;

    //-------------------------------------------------------
    // Constructor(s)
    //-------------------------------------------------------
    @Inject
    public ConfigurationApi (DeviceUtils deviceUtils, ExternalIntentHandler externalIntentHandler) {
		_deviceUtils = deviceUtils;
		_externalIntentHandler = externalIntentHandler;
	}

    //-------------------------------------------------------
	// Getter/Setter
	//-------------------------------------------------------
	@Override
	public String getName() {
		return "configurationService";
	}

	@Override
	protected JSONObject getInitJson() {
        JSONObject json = null;

        try {
            json = new JSONObject();
            JSONObject update = new JSONObject();
            
            json.put("path", getName());
            update.put("applicationID", _deviceUtils.getApplicationId());
            update.put("applicationVersion", _deviceUtils.getMarketingVersion());
            // The viewer version is sent as the string form of MainApplication.VIEWER_VERSION.
            update.put("adobeApplicationVersion", MainApplication.VIEWER_VERSION.toString());
            json.put("update", update);
        } catch (JSONException je) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, je);
            json = null;
        }

        return json;
	}

	@Override
	protected void call(JsApiAction action) {
        try {
        	String method = action.data.getString("method");
        	
        	if(method.equals("canOpenURL")) {
        		// getString throws if "url" or "callbackId" is missing, which lands in the catch
        		// below and sends no reply.
        		String urlString = action.data.getString("url");
        		String callbackId = action.data.getString("callbackId");
        		
        		// Empty strings are also rejected, and no reply is sent for them either.
        		if(!Strings.isNullOrEmpty(urlString) && !Strings.isNullOrEmpty(callbackId)) {
        			JSONObject json = new JSONObject();
        			JSONObject update = new JSONObject();

        			update.put("callbackId", callbackId);
        			// Example reply: {"update":{"callbackId":"7","urlCanBeOpened":false}}, with no
        			// path key.
        			update.put("urlCanBeOpened", canUrlBeOpened(urlString));
        			json.put("update", update);
        			sendUpdate(json);
        		}
        	} else {
        		DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
        	}
        } catch (JSONException e) {
        	DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
	}
	
    //--------------------------------------------------------
    // Private methods
    //--------------------------------------------------------
	private boolean canUrlBeOpened(String urlString) {
		boolean urlCanBeOpened = false;
		
		// Any exception from parsing or from the handler lookup is swallowed, and the URL is
		// reported as not openable.
		try {
			Uri uri = Uri.parse(urlString);
			urlCanBeOpened = _externalIntentHandler.canHandleUri(uri);
		} catch (Exception e) { }
		
		return urlCanBeOpened;		
	}
}

/*
 * Carries messages in both directions between native services and the JavaScript bridge in one
 * WebView. Incoming JSON arrives through out and is split into events. processJson records the
 * bridge location, answers the ready event by activating every registered service and sending
 * their init data, and routes action events to the service named by the first segment of each
 * action's path. Outgoing data goes through sendToBridge, which turns a JSON array into a
 * javascript: URL loaded on the UI thread. Subclasses pick the ready and action event types.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.utils.Version;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsApiMediator {

	/**
	 * Threshold compared against the length in characters of a serialized outgoing message.
	 */
	public static int MESSAGE_CHUNK_SIZE = 1024 * 1024;		// 1 MB
	
    @Inject ThreadUtils _threadUtils;

    protected Map<String, JsApiService> _services = new LinkedHashMap<String, JsApiService>();
    
    private String _bridgeLocation = null;
    private Version _apiVersion = null;
    private String _apiId = null;
    private Boolean _canSendPartialInput = null;

	private WebView _webView = null;


    public JsApiMediator(WebView webView) {
    	_webView = webView;
        // Injection fills _threadUtils, which sendToBridge needs, so it happens in the constructor
        // before any message can be sent.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

	protected String getJsApiReadyEventType() {
		return "";
	}
    
	protected String getJsApiActionsEventType() {
		return "";
	}
	

    @JavascriptInterface
	public void out(String response) {
    	try {
            final Object jsonData = new JSONTokener(response).nextValue();
            if ((jsonData instanceof JSONArray)) {
                final JSONArray jsonArray = (JSONArray)jsonData;
                final int jsonArrayLength = jsonArray.length();
                for (int i = 0; i < jsonArrayLength; ++i) {
                    processJson(jsonArray.getJSONObject(i));
                }
            }
            else if ((jsonData instanceof JSONObject)) {
                processJson((JSONObject)jsonData);
            }
        }
        catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, "Can't parse JSON data from bridge: %s", response);
        }
	}
            

    public void sendJsonUpdate(JSONObject json, String path) {
        try {
            // Writes the path into the caller's object before wrapping it as a one-element array
            // for the _update method.
            json.put("path", path);
            
            final JSONArray ar = new JSONArray();
            ar.put(json);
            
            sendToBridge(ar, "_update");
        }
        catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }
    
    
    private void initializeServices() {
        final JSONArray services = new JSONArray();
        
        // Activates services in registration order, as the map is a LinkedHashMap; services whose
        // init JSON is null are left out of the array.
        for (final JsApiService service : _services.values()) {
            final JSONObject json = service.activate(this);
            if (json != null) {
                services.put(json);
            }
        }

        sendToBridge(services, "_initialize");
    }
    
    
    private void processJson(JSONObject json) throws JSONException {
        final JSONObject data = json.getJSONObject("event");
        final String type = data.getString("type");


        if (type.equals("BridgeInitialized")) {
            _bridgeLocation = data.getString("bridgeLocation");
        }
        else if (type.equals(getJsApiReadyEventType())) {
            _apiVersion = Version.fromString(data.getString("version"));
            _apiId = data.getString("id");

            DpsLog.v(DpsLogCategory.JS_BRIDGE, "%s: version: %s id: %s", getJsApiReadyEventType(), _apiVersion, _apiId);
			
            initializeServices();																							// send jsapi services and jsapi init data
        }
        else if (type.equals(getJsApiActionsEventType())) {																// get or set actions from js via JsApiAction object
            final JSONArray actions = data.getJSONArray("actions");
            final int actionsLength = actions.length();

            for (int i = 0; i < actionsLength; ++i) {
                final JsApiAction action = new JsApiAction(actions.getJSONObject(i));
                // Actions whose destination matches no registered service are dropped without a
                // log entry.
                if (_services.containsKey(action.getDestination())) {
                    _services.get(action.getDestination()).processAction(action);
                }
            }
        }
    }
    
    
    private boolean canSendPartialInput() {
        // Cached after the first call, so the result reflects the version known at that time; true
        // only for a version above 1.0. _apiVersion must already be set by the ready event.
        if (_canSendPartialInput == null) {
            _canSendPartialInput = (_apiVersion.compareTo(new Version(1, 0)) > 0);
        }
        return _canSendPartialInput;
    }

    
    private void sendToBridge(JSONArray array, String method) {
        final String message = array.toString();
        if (canSendPartialInput() && message.length() > MESSAGE_CHUNK_SIZE) {

        }

        // WebView methods must run on the UI thread, while JavascriptInterface methods such as out
        // are invoked on a background thread, hence the hand-off; _bridgeLocation comes from the
        // BridgeInitialized event.
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Locale.US keeps formatting independent of the device locale; the JSON text is
                // inlined as a script literal and method is quoted, giving
                // javascript:<location>.input([...],'_update') for an update.
                _webView.loadUrl(String.format(Locale.US, "javascript:%s.input(%s,'%s')", _bridgeLocation, message, method));
            }
        });
    }

    public String getId() {
        return _apiId;
    }
}

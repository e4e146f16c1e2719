/*
 * Exposes the user's sign-in state to JavaScript under the path "authenticationService" and pushes
 * changes as they happen. getInitJson sends the current flag, user name and token. onActivate
 * subscribes to the provider's authentication-changed signal and, when the provider is also an
 * EntitlementService, to its token-changed signal; each handler pushes a fresh payload through
 * sendUpdate. getUpdateJson builds every payload and reads user name and token only from an
 * EntitlementService. The single handled call, displaySignIn, opens sign-in on the current
 * LibraryActivity when nobody is signed in.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.LibraryActivity;
import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;

import android.app.Activity;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AuthenticationApi extends JsApiService {
    //-------------------------------------------------------
    // Members
    //-------------------------------------------------------
    private AuthenticationProvider _authenticationProvider;
    private Signal.Handler<Boolean> _authenticationChangedHandler = null;
    private Signal.Handler<String> _tokenChangedHandler = null;

    //-------------------------------------------------------
    // Constructor(s)
    //-------------------------------------------------------
    @Inject
    AuthenticationApi(AuthenticationProvider authenticationProvider) {
        _authenticationProvider = authenticationProvider;
    }
    
    //-------------------------------------------------------
    // Getter/Setter
    //-------------------------------------------------------
	@Override
	public String getName() {
		return "authenticationService";
	}

    //--------------------------------------------------------
    // Public methods
    //--------------------------------------------------------
    @Override
    public JSONObject onActivate() {
        // Sends a payload with a null path and the dispatched flag, so it carries
        // isUserAuthenticated, userName and token.
        _authenticationChangedHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean isAuthenticated) {
                try {
                    sendUpdate(getUpdateJson(null, isAuthenticated));
                } catch (JSONException je) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, je);
                }
            }
        };

        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
        
        if (_authenticationProvider instanceof EntitlementService) {
            // The dispatched token is ignored; getTokenUpdateJson re-reads it from the service and
            // sends an update holding only "token".
            _tokenChangedHandler = new Signal.Handler<String>() {
                @Override
                public void onDispatch(String token) {
                    try {
                        sendUpdate(getTokenUpdateJson(null));
                    } catch (JSONException je) {
                        DpsLog.e(DpsLogCategory.JS_BRIDGE, je);
                    }
                }
            };

            EntitlementService entitlementService = (EntitlementService) _authenticationProvider;
            entitlementService.getTokenChangedChangedSignal().add(_tokenChangedHandler);
        }

        // The subscriptions are made before delegating, and the superclass result is returned
        // unchanged.
        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;

        try {
            // The init payload differs from pushed updates only by carrying the service name as
            // its path.
            json = getUpdateJson(getName(), _authenticationProvider.isAuthenticated());
        } catch (JSONException je) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, je);
        }

        return json;
    }

    @Override
    protected void call(JsApiAction jsApiAction) {
        try {
        	String method = jsApiAction.data.getString("method");
        	
        	if(method.equals("displaySignIn")) {
        		// If a user is already authenticated, the request is ignored.
        		if(!_authenticationProvider.isAuthenticated()) {
        			final Activity currentActivity = MainApplication.getCurrentActivity();
        			
        			// Any other current activity, or none, means no sign-in screen. runOnUiThread
        			// queues showAuthentication on the activity's UI thread.
        			if(currentActivity instanceof LibraryActivity) {
        				currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
						    	((LibraryActivity) currentActivity).showAuthentication();
							}
						});
        			}        			
        		}
        	}
        } catch (JSONException e) {
        	DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }        
    }
    
	//--------------------------------------------------------
	// Private methods
	//--------------------------------------------------------
    private JSONObject getTokenUpdateJson(String path) throws JSONException {
        return getUpdateJson(path, null);
    }

    /**
     * Example: isAuthenticated true, user name "reader", no token gives
     * {"path":…,"update":{"isUserAuthenticated":true,"userName":"reader","token":""}}. With
     * isAuthenticated null it gives {"update":{"token":"t1"}}.
     */
    private JSONObject getUpdateJson(String path, Boolean isAuthenticated) throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject update = new JSONObject();
        String userName = null;
        String token = null;
    	
        if (_authenticationProvider instanceof EntitlementService) {
            EntitlementService entitlementService = (EntitlementService) _authenticationProvider;
            token = entitlementService.getToken();
            userName = entitlementService.getUserName();
        }
		
        // org.json removes a key when put with a null value, so payloads built with a null path
        // carry no "path" at all.
        json.put("path", path);
        
        if (isAuthenticated != null) {
            update.put("isUserAuthenticated", isAuthenticated);
            update.put("userName", userName == null ? "" : userName);
        }
        
        // The token key is always present, with null mapped to "", whereas userName is only sent
        // together with the authentication flag.
        update.put("token", token == null ? "" : token);
        json.put("update", update);
		
		return json;
	}
}

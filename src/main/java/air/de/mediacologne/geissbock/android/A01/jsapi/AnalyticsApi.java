/*
 * Bridges analytics requests from JavaScript to the injected TrackerService. getInitJson announces
 * the service under the path "analyticsService". Each later action reaches call, which reads a
 * method name and an event object with its variables. It forwards them as a purchase-start,
 * purchase-complete or custom tracking event. getCustomEventType maps custom event names onto one
 * of ten TrackEventType values. Unknown methods and unmapped custom names produce no tracking
 * call.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.analytics.PurchaseType;
import air.de.mediacologne.geissbock.android.A01.analytics.TrackEventType;
import air.de.mediacologne.geissbock.android.A01.analytics.TrackerService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AnalyticsApi extends JsApiService {
    //-------------------------------------------------------
    // Members
    //-------------------------------------------------------
    TrackerService _trackerService;

    //-------------------------------------------------------
    // Constructor(s)
    //-------------------------------------------------------
    @Inject
    AnalyticsApi(TrackerService trackerService) {
        _trackerService = trackerService;
    }
    
    //-------------------------------------------------------
    // Getter/Setter
    //-------------------------------------------------------
	@Override
	public String getName() {
		// The same name is sent as the "path" value in the init JSON, so the script side addresses
		// this service by it.
		return "analyticsService";
	}

    @Override
    protected JSONObject getInitJson() {
        // The init payload holds only the path, e.g. {"path":"analyticsService"}; on a
        // JSONException it is logged and the caller receives null.
        JSONObject json = null;

        try {
            json = new JSONObject();
            json.put("path", getName());
        } catch (JSONException je) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, je);
            json = null;
        }

        return json;
    }

    @Override
    protected void call(JsApiAction jsApiAction) {
        try {
        	// getString and getJSONObject throw JSONException when a key is absent, so an action
        	// lacking "method", "event" or "event.variables" skips all tracking and ends in the
        	// warning logged by the catch below.
        	String methodName = jsApiAction.data.getString("method");
        	JSONObject dataEvent = jsApiAction.data.getJSONObject("event");
        	JSONObject dataVariables = dataEvent.getJSONObject("variables");
        	
        	if(methodName.equals("trackPurchaseStart")) {
        		// optString returns "" for absent keys, so each variable arrives as a string. A
        		// purchase start always passes "" as price, while a purchase complete passes
        		// purchasePrice; the other arguments, including the two nulls, are the same in
        		// both branches.
        		_trackerService.trackFolioPurchaseExtra(TrackEventType.FOLIO_PURCHASE_START, PurchaseType.fromString(dataVariables.optString("entitlementCategory")), dataVariables.optString("productId"), "", dataVariables.optString("folioManifestId"), "", null, null, dataVariables.optString("screenId"), dataVariables.optString("stackId"), dataVariables.optString("stackTitle"), dataVariables.optString("customVariable1"), dataVariables.optString("customVariable2"), dataVariables.optString("customVariable3"), dataVariables.optString("customVariable4"), dataVariables.optString("customVariable5"), dataVariables.optString("customVariable6"), dataVariables.optString("customVariable7"), dataVariables.optString("customVariable8"), dataVariables.optString("customVariable9"), dataVariables.optString("customVariable10"));
        	} else if(methodName.equals("trackPurchaseComplete")) {
        		_trackerService.trackFolioPurchaseExtra(TrackEventType.FOLIO_PURCHASE_COMPLETE, PurchaseType.fromString(dataVariables.optString("entitlementCategory")), dataVariables.optString("productId"), "", dataVariables.optString("folioManifestId"), dataVariables.optString("purchasePrice"), null, null, dataVariables.optString("screenId"), dataVariables.optString("stackId"), dataVariables.optString("stackTitle"), dataVariables.optString("customVariable1"), dataVariables.optString("customVariable2"), dataVariables.optString("customVariable3"), dataVariables.optString("customVariable4"), dataVariables.optString("customVariable5"), dataVariables.optString("customVariable6"), dataVariables.optString("customVariable7"), dataVariables.optString("customVariable8"), dataVariables.optString("customVariable9"), dataVariables.optString("customVariable10"));
        	} else if(methodName.equals("trackCustomEvent")) {
        		// The custom event name is read from the event object itself, not from its
        		// variables; if it is absent, optString gives "", which maps to no type.
        		TrackEventType customType = getCustomEventType(dataEvent.optString("analyticsEvent"));
        		
        		// An unrecognised custom event name is dropped silently, with neither a tracking
        		// call nor a log entry.
        		if(customType != null) {
        			_trackerService.trackCustom(customType, dataVariables.optString("productId"), dataVariables.optString("folioManifestId"), dataVariables.optString("purchasePrice"), dataVariables.optString("screenId"), dataVariables.optString("stackId"), dataVariables.optString("stackTitle"), dataVariables.optString("customVariable1"), dataVariables.optString("customVariable2"), dataVariables.optString("customVariable3"), dataVariables.optString("customVariable4"), dataVariables.optString("customVariable5"), dataVariables.optString("customVariable6"), dataVariables.optString("customVariable7"), dataVariables.optString("customVariable8"), dataVariables.optString("customVariable9"), dataVariables.optString("customVariable10"));
        		}        		
        	} else {
        		// Reached when the payload is well formed but names a method other than the three
        		// handled above.
        		DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
        	}
        } catch (JSONException e) {
        	DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }
    
	//--------------------------------------------------------
	// Private methods
	//--------------------------------------------------------
	private TrackEventType getCustomEventType(String analyticsEvent) {
		TrackEventType customType = null;
		
		// Matching is exact and case-sensitive: "customEvent3" gives CUSTOM_EVENT3, while
		// "CustomEvent3" or "customEvent11" fall through and return null. Because equals compares
		// whole strings, "customEvent1" never captures "customEvent10".
		if(analyticsEvent != null) {
			if(analyticsEvent.equals("customEvent1")) {
				customType = TrackEventType.CUSTOM_EVENT1;
			} else if(analyticsEvent.equals("customEvent2")) {
				customType =  TrackEventType.CUSTOM_EVENT2;
			} else if(analyticsEvent.equals("customEvent3")) {
				customType =  TrackEventType.CUSTOM_EVENT3;
			} else if(analyticsEvent.equals("customEvent4")) {
				customType =  TrackEventType.CUSTOM_EVENT4;
			} else if(analyticsEvent.equals("customEvent5")) {
				customType =  TrackEventType.CUSTOM_EVENT5;
			} else if(analyticsEvent.equals("customEvent6")) {
				customType =  TrackEventType.CUSTOM_EVENT6;
			} else if(analyticsEvent.equals("customEvent7")) {
				customType =  TrackEventType.CUSTOM_EVENT7;
			} else if(analyticsEvent.equals("customEvent8")) {
				customType =  TrackEventType.CUSTOM_EVENT8;
			} else if(analyticsEvent.equals("customEvent9")) {
				customType =  TrackEventType.CUSTOM_EVENT9;
			} else if(analyticsEvent.equals("customEvent10")) {
				customType =  TrackEventType.CUSTOM_EVENT10;
			}			
		}
		
		return customType;
	}	
}

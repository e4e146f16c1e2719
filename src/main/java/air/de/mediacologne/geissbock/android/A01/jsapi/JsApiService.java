/*
 * Base for a named service exposed to JavaScript. Mediators attach through activate, which returns
 * init data; processAction dispatches incoming actions to add or call; and sendUpdate fans updates
 * out to every attached mediator once the service is active.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;

import com.google.common.base.Strings;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public abstract class JsApiService {

	protected boolean _active = false;
	/**
	 * A copy-on-write set ignores a mediator added twice and lets sendUpdate iterate while another
	 * mediator attaches.
	 */
	protected Set<JsApiMediator> _mediators = new CopyOnWriteArraySet<JsApiMediator>();


	public abstract String getName();
	

	public JSONObject onActivate() {
		return getInitJson();
	}
	
	public JSONObject activate(JsApiMediator mediator) {
		final JSONObject res;
		_mediators.add(mediator);
		
		// Only the first activation runs onActivate, the hook for one-time setup; later mediators
		// get just getInitJson.
		if (!_active) {
			_active = true;
			res = onActivate();
		}
		else {
			res = getInitJson();
		}
		
		return res;
	}
	
	
    public void processAction(JsApiAction action) {
        if (action.action.equals("add")) {
            add(action);
        }
        else if (action.action.equals("call")) {
            call(action);
        }
        else {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Unknown JS action: %s", action.action);
        }

    }
	

    protected void add(JsApiAction action) {
        
    }

    
    protected void call(JsApiAction action) {
        
    }
    

    protected void sendUpdate(JSONObject json) {
        sendUpdate(json, null);
    }

    
    protected void sendUpdate(JSONObject json, String path) {
        if (_active) {
            String targetPath = getName();
            if (!Strings.isNullOrEmpty(path)) {
                // A sub-path is appended after a dot, e.g. libraryService and folioMap give
                // libraryService.folioMap; null or empty keeps just the name.
                targetPath += "." + path;
            }
            for (JsApiMediator mediator : _mediators) {
                mediator.sendJsonUpdate(json, targetPath);
            }
        }
    }

    
    protected abstract JSONObject getInitJson();

}

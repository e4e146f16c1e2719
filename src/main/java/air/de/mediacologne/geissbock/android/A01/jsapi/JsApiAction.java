/*
 * Holds one action sent from JavaScript; the constructor throws JSONException unless action, path
 * and data are all present. getDestination returns the path up to its first dot, e.g.
 * libraryService.folioMap gives libraryService, or the whole path when it has no dot.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JsApiAction {
    
    private final static Pattern _pathPattern = Pattern.compile("\\.");
    
    public final String action;
    public final String path;
    public final JSONObject data;
    
    
    public JsApiAction(JSONObject json) throws JSONException {
        action = json.getString("action");
        path = json.getString("path");
        data = json.getJSONObject("data");
    }
    
    
    public String getDestination() {
        final String pathParts[] = _pathPattern.split(path);
        return pathParts[0];
    }
}

/*
 * Mirrors the library's folio map to JavaScript under the name libraryService. On first activation
 * it creates its add and remove handlers, subscribes them to the model's folio map signals, hooks
 * signals for each existing folio, and returns the full folio map as init data. Later additions
 * and removals arrive through the handlers and go out as add or remove updates on the folioMap
 * path, while single folio changes go out on a path keyed by folio id.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingMap;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class LibraryApi extends FolioApiService {
	
    private Signal.Handler<List<Folio>> _folioRemovedHandler = null;
    private Signal.Handler<List<Folio>> _folioAddedHandler = null;
	private LibraryModel _libraryModel = null;
	

    @Inject
    LibraryApi(LibraryModel libraryModel) {
    	_libraryModel = libraryModel;
    }

    @Override
    public String getName() {
        return "libraryService";
    }

	@Override
	public JSONObject onActivate() {
		// init must come first, since the handlers registered below are null until it creates
		// them.
		init();
		
		SignalingMap<String, Folio> folios = _libraryModel.getFolios();
		if (folios != null) {
			folios.getAddSignal().add(_folioAddedHandler);
			folios.getRemoveSignal().add(_folioRemovedHandler);
			
			for (Folio folio : folios.values()) {
				addFolioSignals(folio);
			}
		}
		return super.onActivate();
	}
    
    @Override
    protected JSONObject getInitJson() {
        JSONObject res = null;
		try {
			res = new JSONObject();
			res.put("path", getName());
			
			JSONObject folioMapUpdate = new JSONObject();
			JSONArray folioMapArray = new JSONArray();
			SignalingMap<String, Folio> folios = _libraryModel.getFolios();
			// Iterates what clone returns rather than the live map; with no folio map the update
			// carries an empty folioMap array.
			Map<String, Folio> folioMap = folios != null ? folios.clone() : null;
			if (folioMap != null) {
				for (Folio folio : folioMap.values()) {
					folioMapArray.put(getFolioJson(folio));
				}
			}
			folioMapUpdate.put("folioMap", folioMapArray);
			res.put("update", folioMapUpdate);
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			res = null;
		}
        return res;
    }

   
	@Override
	protected void init() {
        super.init();
        
        _folioAddedHandler = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> folios) {
                onFolioAdded(folios);
            }
        };
        
        _folioRemovedHandler = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> folios) {
                onFolioRemoved(folios);
            }
        };
    }

	@Override
	protected void sendFolioUpdate(JSONObject folioJson, Folio folio) throws JSONException {
		JSONObject update = new JSONObject();
		update.put("update", folioJson);
        // Targets one entry, e.g. id abc gives the path libraryService.folioMap['abc'] once
        // sendUpdate prefixes the service name.
        sendUpdate(update, "folioMap['" + folio.getId() + "']");
    }

	private void sendFolioMapUpdate(JSONObject folioMapJson) throws JSONException {
        sendUpdate(folioMapJson, "folioMap");
    }

	private void onFolioAdded(List<Folio> folios) {
		try {
			JSONObject res = new JSONObject();
			JSONArray folioMapArray = new JSONArray();
			// Each added folio gets its signals hooked before its JSON is built; a JSON error
			// partway leaves earlier folios hooked but sends no update.
			for (Folio folio : folios) {
				addFolioSignals(folio);
				folioMapArray.put(getFolioJson(folio));
			}
			res.put("add", folioMapArray);
			sendFolioMapUpdate(res);
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
    }

	private void onFolioRemoved(List<Folio> folios) {
		try {
			JSONObject res = new JSONObject();
			JSONArray folioMapIds = new JSONArray();
			for (Folio folio : folios) {
				removeFolioSignals(folio);
				// Removals send only the ids, as a remove array on the folioMap path.
				folioMapIds.put(folio.getId());
			}
			res.put("remove", folioMapIds);
			sendFolioMapUpdate(res);
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
    }
}

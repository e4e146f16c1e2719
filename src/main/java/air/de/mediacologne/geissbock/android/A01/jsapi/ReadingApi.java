/*
 * Exposes the currently open folio to JavaScript as "readingService" and keeps that view current.
 * onActivate builds the change handler through init, attaches folio signals to the current folio,
 * subscribes to the view model's current-folio signal and then defers to
 * FolioApiService.onActivate. When the current folio changes, the folio signals move from the old
 * folio to the new one and a full update is pushed. Changes within a folio reach the script
 * through sendFolioUpdate.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.signal.ChangeSignalMessage;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reading api service
 */
@Singleton
public class ReadingApi extends FolioApiService
{
    // Folio view model
    private FolioViewModel _folioViewModel;

    // Signal handler
    private Signal.Handler<ChangeSignalMessage<Folio>> _currentFolioChanged = null;

    @Inject
    public ReadingApi(FolioViewModel folioViewModel)
    {
        _folioViewModel = folioViewModel;
    }

    @Override
    public String getName()
    {
        return "readingService";
    }

    @Override
    protected JSONObject getInitJson()
    {
        // This stays null if building the JSON throws, so the caller gets null instead of a partly
        // built object.
        JSONObject initJson = null;

        try
        {
            initJson = getFolioUpdateJson(getCurrentFolio());
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }

        return initJson;
    }

    @Override
    public JSONObject onActivate()
    {
        // Initialize service
        init();

        // init above has to run first: _currentFolioChanged is null until init creates it, and it
        // is added to the view model's signal right after this.
        addFolioSignals(getCurrentFolio());

        // Add signals
        _folioViewModel.getCurrentFolioChangedSignal().add(_currentFolioChanged);

        return super.onActivate();
    }

    @Override
    protected void sendFolioUpdate(JSONObject folioJson, Folio folio) throws JSONException
    {
        // A change within a folio is wrapped as {"update": folioJson} and sent with the
        // "currentFolio" key, instead of the path/update envelope that getFolioUpdateJson builds.
        JSONObject updateFolioJson = new JSONObject();
        updateFolioJson.put("update", folioJson);

        sendUpdate(updateFolioJson, "currentFolio");
    }

    @Override
    protected void init()
    {
        super.init();

        // The handler passes the old and new values from the view-model signal on to
        // onCurrentFolioChanged.
        _currentFolioChanged = new Signal.Handler<ChangeSignalMessage<Folio>>()
        {
            @Override
            public void onDispatch(ChangeSignalMessage<Folio> signal)
            {
                onCurrentFolioChanged(signal.getOldValue(), signal.getNewValue());
            }
        };
    }

    private Folio getCurrentFolio()
    {
        return _folioViewModel.getCurrentFolio();
    }

    private void onCurrentFolioChanged(Folio oldFolio, Folio newFolio)
    {
        // Signals are always removed from the previous folio; when the new folio is null, nothing
        // is added and no update is sent.
        removeFolioSignals(oldFolio);

        if (newFolio != null)
        {
            // On new folio add signals
            addFolioSignals(newFolio);

            // Send folio update
            try
            {
                sendUpdate(getFolioUpdateJson(newFolio));
            }
            catch (JSONException e)
            {
                DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            }
        }
    }

    private JSONObject getFolioUpdateJson(Folio folio) throws JSONException
    {
        // Resulting shape:
        // {"path":"readingService","update":{"currentFolio":<getFolioJson(folio)>}}.
        JSONObject jsonObj = new JSONObject();

        // Set path
        jsonObj.put("path", getName());

        JSONObject updateJson = new JSONObject();
        updateJson.put("currentFolio", getFolioJson(folio));

        jsonObj.put("update", updateJson);

        return jsonObj;
    }
}

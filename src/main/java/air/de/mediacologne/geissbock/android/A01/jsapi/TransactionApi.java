/*
 * Bridges library operations to a JavaScript side addressed as "transactionManager": folio
 * downloads, updates, previews, views, archiving, purchases, sign-in/out, folio info and library
 * updates. add() builds an operation from a JS request through OperationFactory, records it in
 * _allOperations, attaches signal handlers and announces it. call() finds an operation by the id
 * embedded in the JS path and starts, pauses, resumes, cancels or suspends it. The handlers built
 * in init() turn state changes, progress and removal into JSON updates under
 * _allTransactions['id']; removal also reports any error code and then a remove message.
 * getInitJson() lists folio operations already known to OperationManager and attaches the same
 * handlers to them.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.LibraryActivity;
import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.ViewerException;
import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;
import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.entitlement.exceptions.EntitlementException;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.operation.BaseFolioDownload;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioArchive;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioDownload;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioDownloadProgress;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioPurchase;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioUpdate;
import air.de.mediacologne.geissbock.android.A01.library.operation.GetFolioInfo;
import air.de.mediacologne.geissbock.android.A01.library.operation.LibraryUpdate;
import air.de.mediacologne.geissbock.android.A01.library.operation.LoadPreview;
import air.de.mediacologne.geissbock.android.A01.library.operation.Operation;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationFactory;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationManager;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationOwner;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationState;
import air.de.mediacologne.geissbock.android.A01.library.operation.ViewFolio;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.DistributionException;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.FolioDownloadException;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.ManifestRetrievalFailedException;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.MetadataRetrievalFailedException;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.NetworkUnavailableException;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.OperationException;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.PartDownloadException;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.PurchasingException;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.SectionDownloadException;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import android.app.Activity;

import com.google.common.base.Strings;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is one instance per injector, so _allOperations and the handler objects are shared by
 * every JS request.
 */
@Singleton
public class TransactionApi extends JsApiService
{
    @Inject
    OperationFactory _libraryOperationFactory;
    @Inject
    AuthenticationProvider _authenticationProvider;
    @Inject
    LibraryModel _libraryModel;
    @Inject
    OperationManager _operationManager;
    @Inject
    BackgroundExecutor _executor;
    /**
     * All handler fields are null until init() runs, and registerSignalHandler adds them to
     * signals as they are, so init() must come before any registration.
     */
    private Signal.Handler<Operation<Void>> _operationRemovedHandler;
    private Signal.Handler<Operation<Void>> _operationStateChangeHandler = null;
    private Signal.Handler<Operation<FolioDownloadProgress>> _downloadCompleteHandler = null;
    private Signal.Handler<Operation<FolioDownloadProgress>> _downloadStateChangeHandler = null;
    private Signal.Handler<Operation<FolioDownloadProgress>> _downloadProgressHandler = null;

    //map of id to operation
    protected Map<String, Operation<?>> _allOperations = new HashMap<String, Operation<?>>();

    /**
     * Injection sets the fields after construction, so none of the injected fields can be used
     * here.
     */
    @Inject
    public TransactionApi()
    {
        //do nothing
    }

    @Override
    public String getName()
    {
        // This name is the path prefix of the messages, for example in getName() +
        // "._allTransactions" and in the literal prefix that call() strips.
        return "transactionManager";
    }

    @Override
    public JSONObject onActivate()
    {
        // Builds fresh handler objects before the base activation runs.
        init();

        return super.onActivate();
    }

    private void init()
    {
        // Removal of a non-download operation goes through onOperationRemove, which detaches the
        // handlers and reports completion.
        _operationRemovedHandler = new Signal.Handler<Operation<Void>>()
        {
            @Override
            public void onDispatch(final Operation<Void> data)
            {
                onOperationRemove(data);
            }
        };

        _operationStateChangeHandler = new Signal.Handler<Operation<Void>>()
        {
            @Override
            public void onDispatch(final Operation<Void> data)
            {
                onOperationStateChange(data);
            }
        };

        // The download handlers are typed for FolioDownloadProgress but lead into the same removal
        // and state-change logic as the generic ones.
        _downloadCompleteHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
        {
            public void onDispatch(final Operation<FolioDownloadProgress> data)
            {
                onOperationRemove(data);
            }
        };

        _downloadStateChangeHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
        {
            @Override
            public void onDispatch(Operation<FolioDownloadProgress> data)
            {
                onOperationStateChange(data);
            }
        };

        _downloadProgressHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
        {
            // A single handler object serves every registered download, so this holds the last
            // per-mille value sent for whichever download dispatched last; -1 makes sure the first
            // event is always sent.
            private int _lastProgress = -1;

            public void onDispatch(final Operation<FolioDownloadProgress> req)
            {

                try
                {
                    FolioDownloadProgress p = req.getProgress();
                    // Progress is computed per mille: 3,500,000 of 10,000,000 bytes gives 350, so
                    // a message goes out at most once per 0.1% change. With a zero total the
                    // double division is infinite or NaN, which the int cast turns into
                    // Integer.MAX_VALUE or 0.
                    int progress = (int)(p.getBytesDownloaded() * 1000.0 / p.getTotalBytes());

                    if (progress != _lastProgress)
                    {
                        _lastProgress = progress;

                        JSONObject progressJson = new JSONObject();
                        progressJson.put("step", getDownloadStep(req));
                        // The message carries percent rather than per mille: the same download is
                        // sent as 35.0 through normalizeProgress.
                        progressJson.put("progress", normalizeProgress(p));

                        sendTransactionUpdate(progressJson, req);
                    }
                }
                catch (JSONException e)
                {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };
    }

    /**
     * Builds {"path": name, "update": {"_allTransactions": [...]}}, with one entry per folio-owned
     * operation holding its properties, id, folio id and type. Any failed JSON put returns null
     * and drops the whole snapshot.
     */
    @Override
    protected JSONObject getInitJson()
    {

        JSONObject json = null;

        try
        {
            json = new JSONObject();
            json.put("path", getName());

            JSONObject update = new JSONObject();

            JSONArray allTrans = new JSONArray();

            // Copies the values, so the loop runs over a snapshot of OperationManager's map.
            ArrayList<Operation<?>> operations = new ArrayList<Operation<?>>(_operationManager.getCurrentOperations().values());

            for (Operation<?> operation : operations)
            {
                OperationOwner operationOwner = operation.getOwner();

                // Operations whose owner is not a Folio are neither reported nor registered, so
                // call() cannot address them later.
                if (operationOwner != null && operationOwner instanceof Folio)
                {
                    //only question at this point is, what if there is a operation for none Folio operations?
                    Folio folio = (Folio)operationOwner;
                    JSONObject operationObject = getOperationPropsJSON(operation);

                    operationObject.put("id", operation.getId());
                    operationObject.put("folio", folio.getId());
                    // getOperationType gives an empty string for classes it does not map.
                    operationObject.put("type", getOperationType(operation));
                    allTrans.put(operationObject);

                    // Attaching handlers here lets operations that began before activation push
                    // their later state and progress to JS.
                    registerSignalHandler(operation.getId(), operation);//add necessary signal handler
                }
            }

            update.put("_allTransactions", allTrans);
            json.put("update", update);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }

        return json;
    }

    //overriden from JsApiService
    @Override
    protected void add(JsApiAction jsApiAction)
    {

        try
        {
            // This stays null when the type is unknown or its precondition fails, and that null
            // path ends in a remove message below.
            Operation<?> oper = null;

            // type and id are required: getString throws JSONException when either is missing, and
            // the catch below then only logs, sending no remove either.
            String operationType = jsApiAction.data.getString("type");
            String operationId = jsApiAction.data.getString("id");
            // folio is optional; an empty or absent id leaves folio null, and every folio-based
            // branch below treats null as a refusal.
            String folioId = jsApiAction.data.optString("folio");
            JSONObject operationProps = jsApiAction.data;

            Folio folio = null;

            if (!Strings.isNullOrEmpty(folioId))
            {
                folio = _libraryModel.getFolios().get(folioId);
            }

            // Each branch creates an operation only when its precondition holds. Library-wide
            // requests are refused while getCurrentStateChangingOperation is set, and
            // folio-changing ones need isNewStateChangingOperationAllowed.
            if (operationType.equals("LibraryUpdateTransaction"))
            {
                //if no other library updates are running, start a new one
                if (_libraryModel.getCurrentStateChangingOperation() == null)
                {
                    oper = _libraryOperationFactory.createUpdate(operationId, _libraryModel);
                }
            }
            else if (operationType.equals("PreviewImageTransaction"))
            {
                if (folio != null)
                {
                    // Reads the "isPortrait" flag: true selects PORTRAIT, while an absent flag
                    // defaults to false and so to LANDSCAPE. A missing width or height defaults to
                    // 0.
                    boolean isLandScape = jsApiAction.data.optBoolean("isPortrait");
                    int width = jsApiAction.data.optInt("width");
                    int height = jsApiAction.data.optInt("height");

                    oper = _libraryOperationFactory.createLoadPreview(operationId, folio, isLandScape ? Orientation.PORTRAIT : Orientation.LANDSCAPE, width, height);
                }
            }
            else if (operationType.equals("DownloadTransaction"))
            {
                if (folio != null && folio.isNewStateChangingOperationAllowed())
                {
                    oper = _libraryOperationFactory.createFolioDownload(operationId, folio);
                }
            }
            else if (operationType.equals("ViewTransaction"))
            {
                if (folio != null)
                {
                    oper = _libraryOperationFactory.createViewFolio(operationId, folio);
                }
            }
            else if (operationType.equals("UpdateTransaction"))
            {
                if (folio != null && folio.isNewStateChangingOperationAllowed())
                {
                    oper = _libraryOperationFactory.createFolioUpdate(operationId, folio);
                }
            }
            else if (operationType.equals("ArchiveTransaction"))
            {
                if (folio != null && folio.isNewStateChangingOperationAllowed())
                {
                    oper = _libraryOperationFactory.createFolioArchive(operationId, folio);
                }
            }
            else if (operationType.equals("PurchaseTransaction"))
            {
                if (folio != null && folio.isNewStateChangingOperationAllowed())
                {
                    // A purchase needs the current activity to be a LibraryActivity; otherwise no
                    // operation is made and JS receives a remove.
                    Activity activity = MainApplication.getCurrentActivity();
                    if (activity instanceof LibraryActivity) // TODO should not be dependent on
                                                             // activity
                    {
                        oper = _libraryOperationFactory.createFolioPurchase(operationId, folio, (LibraryActivity)activity);
                    }
                }
            }
            //native actions
            else if (operationType.equals("UserSigninTransaction"))
            {
                //if no authentication or update operation is started yet
                if (_libraryModel.getCurrentStateChangingOperation() == null)
                {
                    // Absent fields come through as empty strings, so both a token-only and a
                    // credentials-only request reach createSignIn.
                    String username = jsApiAction.data.optString("username");
                    String password = jsApiAction.data.optString("password");
                    String token = jsApiAction.data.optString("token");

                    oper = _libraryOperationFactory.createSignIn(operationId, username, password, token);
                }
            }
            else if (operationType.equals("UserSignoutTransaction"))
            {
                //if no other authentication or update operation is started yet
                if (_libraryModel.getCurrentStateChangingOperation() == null)
                {
                    oper = _libraryOperationFactory.createSignOut(operationId);
                }
            }
            else if (operationType.equals("FolioInfoTransaction"))
            {
                // Folio info requests are also refused while any state-changing library operation
                // is running.
                if (_libraryModel.getCurrentStateChangingOperation() == null)
                {
                    String productId = jsApiAction.data.optString("productId");
                    oper = _libraryOperationFactory.createGetFolioInfo(operationId, productId, _libraryModel);
                }
            }
            else
            {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: transaction type received from javascript is not recognized");
                //an unknown transaction type is only logged, not treated as an error
            }

            if (oper != null)
            {
                // Registration comes first so the map entry and handlers exist before JS sees the
                // properties. data is non-null here, so an add message is always attempted,
                // subject to sendTransactionAdd's filtering.
                registerOperation(operationId, oper, operationProps);
                sendOperationProperties(oper); // first msg about this operation => send all props
            }
            else
            {
                //in this case, no operation is triggered by javascript
                //=> the js side should be updated to the removal, when
                //this state is reached
                sendRemoveSignal(operationId);
            }
        }
        catch (JSONException e)
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on add action");
            return;
        }
    }

    //overridden from JsApiService

    @Override
    protected void call(JsApiAction jsApiAction)
    {
        try
        {
            final String pattern = "transactionManager._allTransactions['";
            int startIndex = pattern.length();
            int endIndex = jsApiAction.path.length() - "']".length();
            // The path must look like transactionManager._allTransactions['dl-7']: the start index
            // is the pattern length 37, the end index drops the trailing "']", and dl-7 is left.
            // The prefix itself is not checked, and a path shorter than 39 characters makes
            // substring throw, which the JSONException catch does not handle.
            String operationId = jsApiAction.path.substring(startIndex, endIndex);

            Operation<?> oper = _allOperations.get(operationId);
            // method is required; a missing key throws JSONException, which is only logged.
            String methodName = jsApiAction.data.getString("method");

            // Ids that were never registered or have already completed are logged and ignored. An
            // unknown method name on a known id matches no branch and is ignored without a log.
            if (oper != null && methodName != null)
            {
                if (methodName.equals("start"))
                {
                    try
                    {
                        // The operation runs on the injected BackgroundExecutor; a second start
                        // raises DoubleStartException, which is logged and otherwise ignored.
                        oper.start(_executor);
                    }
                    catch (Operation.DoubleStartException e)
                    {
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Unexpected double start");
                    }
                }
                else if (methodName.equals("pause"))
                {
                    // pause, resume, cancel and suspend report refusal by returning false; a
                    // refusal is only logged and nothing is sent to JS.
                    if (!oper.pause())
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, "pause failed, operation id =%s", operationId);
                }
                else if (methodName.equals("resume"))
                {
                    if (!oper.resume())
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, "resume failed, operation id =%s", operationId);
                }
                else if (methodName.equals("cancel"))
                {
                    if (!oper.cancel())
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, "cancel failed, operation id =%s", operationId);
                }
                else if (methodName.equals("suspend"))
                {
                    if (!oper.suspend())
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, "suspend failed, operation id =%s", operationId);
                }
            }
            else
            {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the opertion id or method received from javascript is not recognized by native viewer");
                //an unknown operation id or method is only logged, not treated as an error
            }
        }
        catch (JSONException e)
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
            return;
        }
    }

    /**
     * Records the operation under id and subscribes the shared handlers. Downloads get the
     * removal, state-change and progress handlers, and every other operation gets only removal and
     * state change. The generic handlers go through raw casts because they are declared for
     * Operation<Void>.
     */
    protected void registerSignalHandler(String id, Operation<?> operation)
    {

        _allOperations.put(id, operation);

        if (operation instanceof BaseFolioDownload)
        {
            BaseFolioDownload req = (BaseFolioDownload)operation;
            req.getRemovedSignal().add(_downloadCompleteHandler);
            req.getStateChangeSignal().add(_downloadStateChangeHandler);
            req.getProgressSignal().add(_downloadProgressHandler);
        }
        else
        {
            operation.getRemovedSignal().add((Signal.Handler<Operation<?>>)(Signal.Handler)_operationRemovedHandler);
            operation.getStateChangeSignal().add((Signal.Handler<Operation<?>>)(Signal.Handler)_operationStateChangeHandler);
        }
    }

    /**
     * registerSignalHandler runs first so the operation is tracked even if building or sending the
     * add message throws JSONException. A null operationProps marks an add that came from the
     * native side.
     */
    protected void registerOperation(String id, Operation<?> operation, JSONObject operationProps)
        throws JSONException
    {
        registerSignalHandler(id, operation);

        // Don't send a message to native caller for a "native" add
        if (operationProps != null)
        {
            sendTransactionAdd(operationProps);
        }
    }

    /**
     * Sends the full property set as a single update; a JSON failure is logged, not thrown.
     */
    private void sendOperationProperties(Operation<?> oper)
    {

        try
        {
            sendTransactionUpdate(getOperationPropsJSON(oper), oper);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    /**
     * A null operation gives an empty object, and a failed put returns the properties added up to
     * that point.
     */
    private JSONObject getOperationPropsJSON(Operation<?> oper)
    {
        //all props are retrieved
        JSONObject json = new JSONObject();

        if (oper != null)
        {
            try
            {
                json.put("isCancelable", oper.isCancelable());
                json.put("isPausable", oper.isPausable());
                json.put("isDeterminate", oper.isDeterminate());
                json.put("state", getOperationState(oper));

                if (oper instanceof BaseFolioDownload)
                {
                    json.put("step", getDownloadStep((BaseFolioDownload)oper));
                    // Progress here is in percent, for example 35.0, unlike the per-mille change
                    // test in the progress handler.
                    json.put("progress", normalizeProgress((FolioDownloadProgress)oper.getProgress()));
                }
            }
            catch (JSONException e)
            {
                DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            }
        }

        return json;
    }

    /**
     * Removes the operation from _allOperations first, so later call() requests for its id are
     * ignored. When there is a throwable, the error update is sent before the remove message, so
     * JS receives the code while the transaction still exists on its side.
     */
    private void operationComplete(Operation<?> operation)
    {
        //remove from operation list
        _allOperations.remove(operation.getId());

        //prepare response object and errorObj
        try
        {
            Throwable t = operation.getThrowable();

            if (t != null)
            {
                JSONObject errorObj = new JSONObject();

                // ViewerException subtypes are mapped by type and error code; any other throwable
                // gets -100 for UnknownHostException and -900 otherwise.
                if (t instanceof ViewerException)
                {
                    errorObj.put("code", getErrorCode((ViewerException)t));
                }
                else
                {
                    errorObj.put("code", getGenericErrorCode(t));
                }

                JSONObject update = new JSONObject();
                update.put("error", errorObj);
                sendTransactionUpdate(update, operation);
            }

            sendRemoveSignal(operation.getId());
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    /**
     * Sends {"remove": id} on the _allTransactions collection. add() also uses this to withdraw an
     * id that JS proposed but for which no operation was created.
     */
    private void sendRemoveSignal(String id)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("remove", id);
            sendUpdate(json, "_allTransactions");
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    /**
     * Sends the mapped state plus extras by type: the preview image path for LoadPreview, the
     * download step for downloads, and for a completed GetFolioInfo with a folio, a one-element
     * folios array holding its id.
     */
    private void onOperationStateChange(Operation<?> operation)
    {
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "operationStateChange, %s", operation.getState());

        try
        {
            JSONObject json = new JSONObject();

            json.put("state", getOperationState(operation));

            if (operation instanceof LoadPreview)
            {
                json.put("previewImageURL", ((LoadPreview)operation).getPreviewImagePath());
            }
            else if (operation instanceof BaseFolioDownload)
            {
                json.put("step", getDownloadStep((BaseFolioDownload)operation));
            }
            else if (operation instanceof GetFolioInfo &&
                    operation.getState().equals(OperationState.COMPLETED) &&
                    ((GetFolioInfo)operation).getFolio() != null)
            {
                JSONArray arr = new JSONArray();
                arr.put((((GetFolioInfo)operation).getFolio().getId()));
                json.put("folios", arr);
            }
            sendTransactionUpdate(json, operation);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    /**
     * Handlers are detached unless the operation failed and its failure is not terminal; in that
     * case it keeps its handlers and can report again. operationComplete still runs in every case,
     * removing the map entry and sending the remove message.
     */
    private void onOperationRemove(Operation<?> req)
    {
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "operation[%s] removed", req.getId());

        // Unregister listeners
        if (req instanceof BaseFolioDownload)
        {
            if (req.getState() != OperationState.FAILED || req.isFailureTerminal())
            {
                // The raw casts bridge each handler's declared type parameter to the
                // Signal.Handler<Operation<?>> that the signal's remove takes.
                req.getRemovedSignal().remove((Signal.Handler<Operation<?>>)(Signal.Handler)_downloadCompleteHandler);
                req.getProgressSignal().remove((Signal.Handler<Operation<?>>)(Signal.Handler)_downloadProgressHandler);
                req.getStateChangeSignal().remove((Signal.Handler<Operation<?>>)(Signal.Handler)_downloadStateChangeHandler);
            }
        }
        else
        {
            if (req.getState() != OperationState.FAILED || req.isFailureTerminal())
            {
                req.getRemovedSignal().remove((Signal.Handler<Operation<?>>)(Signal.Handler)_operationRemovedHandler);
                req.getStateChangeSignal().remove((Signal.Handler<Operation<?>>)(Signal.Handler)_operationStateChangeHandler);
            }
        }
        operationComplete(req);
    }

    /**
     * Wraps msg as {"update": msg} and addresses it to _allTransactions['id'] using the
     * operation's own id.
     */
    private void sendTransactionUpdate(JSONObject msg, Operation<?> operation) throws JSONException
    {
        JSONObject update = new JSONObject();
        update.put("update", msg);
        sendUpdate(update, "_allTransactions['" + operation.getId() + "']");
    }

    /**
     * Does nothing unless _active is true. Otherwise each mediator except the sender gets its own
     * {"add": [msg]} at getName() + "._allTransactions".
     */
    private void sendTransactionAdd(JSONObject msg) throws JSONException
    {
        if (_active == true)
        {
            String id = msg.getString("id");
            // The sender is the text before the first dash: for "web-12" the mediator whose id is
            // "web" is skipped. An id starting with "Native-" has no sender and goes to every
            // mediator, and an id without a dash uses the whole id as sender.
            String[] parts = (!id.startsWith("Native-") && (id.split("-")) != null) ? id.split("-") : null;
            String sender = parts != null && parts.length > 0 ? parts[0] : null;

            for (JsApiMediator mediator : _mediators)
            {
                DpsLog.d(DpsLogCategory.JS_BRIDGE, "TransactionManager.sendTransactionAdd, message.id=%s, mediatorId=%s", (null != sender ? sender : "null"), mediator.getId());

                if (sender == null || !sender.equals(mediator.getId()))
                {
                    JSONArray updateArray = new JSONArray();
                    JSONObject update = new JSONObject();
                    updateArray.put(msg);
                    update.put("add", updateArray);
                    mediator.sendJsonUpdate(update, getName() + "._allTransactions");
                }
            }
        }
    }

    /**
     * Returns percent as a float: 2,500 of 10,000 bytes gives 25.0. total is a double, so the
     * division is never integer division.
     */
    private float normalizeProgress(FolioDownloadProgress operationProgress)
    {
        double total = operationProgress.getTotalBytes();
        return (float)((operationProgress.getBytesDownloaded() / total) * 100);
    }

    /**
     * Maps OperationState to the integers JS expects: CANCELLED and SUSPENDED both give -1, and
     * any state not listed falls back to 0.
     */
    private int getOperationState(Operation<?> oper)
    {
        // 0=INITED 100=PAUSED 200 PLAYING 400=COMPLETED -100=ERROR
        int state = 0;
        OperationState operState = oper.getState();

        if (operState == OperationState.INITIALIZED)
        {
            state = 0;
        }
        else if (operState == OperationState.PAUSED)
        {
            state = 100;
        }
        else if (operState == OperationState.ACTIVE)
        {
            state = 200;
        }
        else if (operState == OperationState.COMPLETED)
        {
            state = 400;
        }
        else if (operState == OperationState.FAILED)
        {
            // a failed download is reported as paused
            if (oper instanceof BaseFolioDownload)
            {
                state = 100;
            }
            else
            {
                state = -100;
            }
        }
        else if (operState == OperationState.CANCELLED)
        {
            state = -1;
        }
        else if (operState == OperationState.SUSPENDED)
        {
            state = -1;
        }

        return state;
    }

    /**
     * Relies on the declaration order of FolioDownloadProgress.State: any state declared before
     * DOWNLOADING is step 0, any after it is step 2, and DOWNLOADING itself is step 1. Reordering
     * that enum changes the steps JS sees.
     */
    private int getDownloadStep(Operation<FolioDownloadProgress> oper)
    {
        //downloadStep = idle=0 downloading=1 finished=2
        int downloadStep = 0;

        FolioDownloadProgress progress = oper.getProgress();
        FolioDownloadProgress.State downloadState = progress.getState();

        if (downloadState.ordinal() < FolioDownloadProgress.State.DOWNLOADING.ordinal())
        {
            downloadStep = 0;
        }
        else if (downloadState.ordinal() > FolioDownloadProgress.State.DOWNLOADING.ordinal())
        {
            downloadStep = 2;
        }
        else
        {
            downloadStep = 1;
        }

        return downloadStep;
    }

    /**
     * This is the reverse of the type names add() accepts. The first matching instanceof wins, and
     * operations of any other class give an empty string.
     */
    private String getOperationType(Operation<?> operation)
    {

        String transactionType = "";

        if (operation instanceof FolioDownload)
        {
            transactionType = "DownloadTransaction";
        }
        else if (operation instanceof FolioUpdate)
        {
            transactionType = "UpdateTransaction";
        }
        else if (operation instanceof LoadPreview)
        {
            transactionType = "PreviewImageTransaction";
        }
        else if (operation instanceof LibraryUpdate)
        {
            transactionType = "LibraryUpdateTransaction";
        }
        else if (operation instanceof ViewFolio)
        {
            transactionType = "ViewTransaction";
        }
        else if (operation instanceof FolioArchive)
        {
            transactionType = "ArchiveTransaction";
        }
        else if (operation instanceof FolioPurchase)
        {
            transactionType = "PurchaseTransaction";
        }
        else if (operation instanceof GetFolioInfo)
        {
            transactionType = "FolioInfoTransaction";
        }

        return transactionType;
    }

    /**
     * Error codes for throwables outside ViewerException: -100 is the same network code
     * getErrorCode uses, and everything else is -900.
     */
    private int getGenericErrorCode(Throwable operationex)
    {
        if (operationex instanceof UnknownHostException)
        {
            return -100;
        }

        return -900;
    }

    /**
     * Branches are tested in order and the first instanceof match decides, so a type that matches
     * several branches gets the earlier code. The codes follow the inline names: -100 network,
     * -110 unknown ticket, -150 ticket or credentials, -210 purchasing, -300 verification, -400
     * version, -500 filesystem, -510 metadata fetch, -900 internal.
     */
    private int getErrorCode(ViewerException operationex)
    {
        int code = 0;

        if (operationex instanceof DistributionException)
        {
            if (operationex.getErrorCode() == ViewerExceptionCode.INVALID_TICKET)
            {
                code = -150; // TICKET_INVALID;
            }
            else if (operationex.getErrorCode() == ViewerExceptionCode.BAD_RESPONSE ||
                    operationex.getErrorCode() == ViewerExceptionCode.UNEXPECTED_CONTENT_TYPE)
            {
                code = -510; // TICKET_METADATA_FETCH_ERROR;
            }
            else
            {
                code = -110; // TICKET_UNKNOWN_ERROR;
            }
        }
        else if (operationex instanceof FolioDownloadException)
        {
            // ENTITLEMENT_VERIFICATION_FAILED shares -150 with an invalid ticket, and any code not
            // listed falls to -900.
            switch (operationex.getErrorCode())
            {
                case FOLIO_FORMAT_VERSION_NOT_SUPPORTED:
                case APP_VERSION_NOT_SUPPORTED:
                    code = -400; // APPVERSION_NOT_SUPPORTED;
                    break;
                case DOWNLOAD_COMPLETE_NOT_ACCEPTED:
                    code = -100; // NETWORK_ERROR;
                    break;
                case DOWNLOAD_VERIFICATION_FAILED:
                    code = -300; // FILEVERIFICATION_FAILED;
                    break;
                case ENTITLEMENT_VERIFICATION_FAILED:
                    code = -150;
                    break;
                case NOT_ENOUGH_SPACE_TO_DOWNLOAD:
                case EXTERNAL_STORAGE_ERROR:
                case SD_FILESYSTEM_ERROR:
                    code = -500; // FILESYSTEM_ERROR;
                    break;
                default:
                    code = -900; // INTERNAL_ERROR;
            }
        }
        else if (operationex instanceof EntitlementException)
        {
            switch (operationex.getErrorCode())
            {
                case INVALID_CREDENTIALS:
                    code = -150;
                    break;
                default:
                    code = -900; // INTERNAL_ERROR;
            }
        }
        else if (operationex instanceof ManifestRetrievalFailedException)
        {
            code = -510; // TICKET_METADATA_FETCH_ERROR;
        }
        else if (operationex instanceof MetadataRetrievalFailedException)
        {
            code = -510; // TICKET_METADATA_FETCH_ERROR;
        }
        else if (operationex instanceof NetworkUnavailableException)
        {
            code = -100; // NETWORK_ERROR;
        }
        else if (operationex instanceof OperationException)
        {
            code = -900; // INTERNAL_ERROR;
        }
        else if (operationex instanceof PurchasingException)
        {
            code = -210; // PURCHASING_ERROR
        }
        else if (operationex instanceof SectionDownloadException)
        {
            code = -510; // TICKET_METADATA_FETCH_ERROR;
        }
        else if (operationex instanceof PartDownloadException)
        {
            code = -510; // TICKET_METADATA_FETCH_ERROR;
        }
        else
        {
            code = -900; // INTERNAL_ERROR;
        }
        return code;
    }

}

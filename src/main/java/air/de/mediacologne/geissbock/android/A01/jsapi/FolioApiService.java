/*
 * Base for JavaScript bridge services that expose Folio objects. It maps Folio property names to
 * their JavaScript names and turns a folio's property-change signal and its current-operation
 * add/remove signals into partial update objects for the abstract sendFolioUpdate. Subclasses must
 * call init before addFolioSignals, because the two handlers are null until then. One pair of
 * handler instances is shared by all folios, so removeFolioSignals can detach exactly what
 * addFolioSignals attached.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.library.operation.BaseFolioDownload;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioArchive;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioPurchase;
import air.de.mediacologne.geissbock.android.A01.library.operation.Operation;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationOwner;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.PropertyChange;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FolioApiService extends JsApiService {

    /**
     * A change to any of these properties makes onFolioChanged recompute and send the derived
     * "state" code.
     */
    protected static final List<String> FOLIO_STATE_PROPERTIES = Arrays.asList("currentStateChangingOperation", "isInstalled", "canDownload", "canPurchase");

    /**
     * Keys are Folio property names as used by PropertyChange and getFolioJsonValue; values are
     * the names sent to JavaScript. For example, "magazineTitle" goes out as "title", and "isFree"
     * goes out as "broker" with a store-name string value.
     */
    protected static final Map<String, String> FOLIO_PROP_NAME_MAP;

    static {
        FOLIO_PROP_NAME_MAP = new HashMap<String, String>() {{
            put("id", "id");
            put("downloadSize", "downloadSize");
            put("magazineTitle", "title");
            put("canDownload", "isDownloadable");
            put("isViewable", "isViewable");
            put("canArchive", "isArchivable");
            put("canUpdate", "isUpdatable");
            put("productId", "productId");
            put("folioNumber", "folioNumber");
            put("date", "publicationDate");
            put("description", "folioDescription");
            put("price", "price");
            put("filter", "filter");
            put("targetDimensions", "targetDimensions");
            put("canPurchase", "isPurchasable");
            put("entitlementType", "entitlementType");
            put("hasSections", "hasSections");
            put("isFree", "broker");
            put("isCompatible", "isCompatible");
            put("state", "state");
            put("currentTransactions", "currentTransactions");
            put("isThirdPartyEntitled", "isThirdPartyEntitled");
            put("storeDescription", "description");
        }};
    }

    private Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = null;
    private Signal.Handler<List<Operation<?>>> _folioCurrentOperationsChanged = null;

    /**
     * Must run before addFolioSignals; the handlers only forward to the overridable methods below.
     */
    protected void init() {
        _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
            @Override
            public void onDispatch(List<PropertyChange<Folio>> propertyChanges) {
                onFolioChanged(propertyChanges);
            }
        };

        _folioCurrentOperationsChanged = new Signal.Handler<List<Operation<?>>>() {
            @Override
            public void onDispatch(List<Operation<?>> operations) {
                onFolioCurrentOperationsChanged(operations);
            }
        };
    }

    /**
     * Builds one partial update from a batch of changes. Every value is read from the first
     * change's object, and entries with no mapped name or a null value are skipped. Some changes
     * also refresh dependent fields: an "isFree" change adds recomputed price and entitlementType.
     * An empty list leaves folio null, so nothing is sent.
     */
    protected void onFolioChanged(List<PropertyChange<Folio>> propertyChanges) {
        try {
            JSONObject folioChangesJson = new JSONObject();

            Folio folio = null;
            boolean folioStateChanged = false;

            for (PropertyChange<Folio> valueChange : propertyChanges) {
                if (folio == null) {
                    folio = valueChange.getChangedObject();
                }

                String dpsPropName = FOLIO_PROP_NAME_MAP.get(valueChange.getPropertyName());
                // For computed properties such as price, state or entitlementType,
                // getFolioJsonValue ignores the new value and reads the folio.
                Object dpsPropNewValue = getFolioJsonValue(folio, valueChange.getPropertyName(), valueChange.getNewValue());
                if (dpsPropName != null && dpsPropNewValue != null) {
                    folioChangesJson.put(dpsPropName, dpsPropNewValue);
                }

                if (FOLIO_STATE_PROPERTIES.contains(valueChange.getPropertyName())) {
                    folioStateChanged = true;
                }

                if ("entitlementType".equals(valueChange.getPropertyName())) {
                    folioChangesJson.put("isThirdPartyEntitled", getFolioJsonValue(folio, "isThirdPartyEntitled", null));
                }
                if ("isFree".equals(valueChange.getPropertyName())) {
                    folioChangesJson.put("price", getFolioJsonValue(folio, "price", null));
                    folioChangesJson.put("entitlementType", getFolioJsonValue(folio, "entitlementType", null));
                }
            }

            if (folioStateChanged) {
                // getFolioState returns null while an archive runs, and JSONObject.put with a null
                // value removes the key, so "state" is then left out.
                folioChangesJson.put("state", getFolioState(folio));
            }

            // Sends nothing when no change produced a mapped, non-null value.
            if (folio != null && folioChangesJson.length() > 0) {
                sendFolioUpdate(folioChangesJson, folio);
            }
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    /**
     * The folio is found through the first operation's owner, and the update carries the full
     * current set of operation keys, not only the ones added or removed. An empty list or a
     * non-Folio owner sends nothing.
     */
    protected void onFolioCurrentOperationsChanged(List<Operation<?>> operations) {
        if (operations.size() > 0) {
            OperationOwner owner = operations.get(0).getOwner();
            if (owner instanceof Folio) {
                Folio folio = (Folio) owner;
                JSONArray arr = new JSONArray();
                Set<String> transactionIds = folio.getCurrentOperations().keySet();
                for (String key : transactionIds) {
                    arr.put(key);
                }

                JSONObject currentOperations = new JSONObject();
                try {
                    currentOperations.put("currentTransactions", arr);
                    sendFolioUpdate(currentOperations, folio);
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        }
    }

    /**
     * A null folio is ignored. The same handler listens to both add and remove, since either one
     * just resends the full list.
     */
    protected void addFolioSignals(Folio folio) {
        if (folio != null) {
            folio.getChangedSignal().add(_folioChangedHandler);
            folio.getCurrentOperations().getAddSignal().add(_folioCurrentOperationsChanged);
            folio.getCurrentOperations().getRemoveSignal().add(_folioCurrentOperationsChanged);
        }
    }

    protected void removeFolioSignals(Folio folio) {
        if (folio != null) {
            folio.getChangedSignal().remove(_folioChangedHandler);
            folio.getCurrentOperations().getAddSignal().remove(_folioCurrentOperationsChanged);
            folio.getCurrentOperations().getRemoveSignal().remove(_folioCurrentOperationsChanged);
        }
    }

    /**
     * Reads every mapped property straight from the folio by passing a null new value. Properties
     * whose value is null drop out, because put with null removes the key.
     */
    protected JSONObject getFolioJson(Folio folio) throws JSONException {
        JSONObject folioJson = new JSONObject();
        folioJson.put("type", "Folio");

        for (Map.Entry<String, String> entry : FOLIO_PROP_NAME_MAP.entrySet()) {
            Object dpsPropValue = getFolioJsonValue(folio, entry.getKey(), null);
            folioJson.put(entry.getValue(), dpsPropValue);
        }

        return folioJson;
    }


    protected String getFolioBroker(Folio folio) {
        // The "isFree" property is reported as this broker string instead of a boolean.
        return folio.isFree() ? "noChargeStore" : "appleStore";
    }

    /**
     * An operation in progress takes precedence: a download gives 201, a purchase 101, and an
     * archive null. Otherwise the static flags are checked in order: installed 1000, downloadable
     * 200, purchasable 100, else 50. For example, with no operation, not installed and canDownload
     * true, the result is 200. Any other operation type leaves 0 and falls through to the flag
     * checks.
     */
    protected Integer getFolioState(Folio folio) {
        Operation folioStateOp = folio.getCurrentStateChangingOperation();
        Integer folioState = 0;

        if (null != folioStateOp) {
            if (folioStateOp instanceof BaseFolioDownload) {
                folioState = 201;
            } else if (folioStateOp instanceof FolioPurchase) {
                folioState = 101;
            } else if (folioStateOp instanceof FolioArchive) {
                return null;
            }
        }
        if (folioState == 0) {
            if (folio.isInstalled()) {
                folioState = 1000;
            } else if (folio.canDownload()) {
                folioState = 200;
            } else if (folio.canPurchase()) {
                folioState = 100;
            } else {
                folioState = 50;
            }
        }

        return folioState;
    }

    /**
     * Recognized strings map to 1 through 5, for example "receipt" to 2, and unrecognized ones
     * give 0. A null or empty string gives 1 for a free folio and 0 otherwise.
     */
    protected int getFolioEntitlementType(Folio folio) {
        int entitlementType = 0;

        String entitlementTypeString = folio.getEntitlementType();
        if (!Strings.isNullOrEmpty(entitlementTypeString)) {
            if (entitlementTypeString.equals("free")) {
                entitlementType = 1;
            } else if (entitlementTypeString.equals("receipt")) {
                entitlementType = 2;
            } else if (entitlementTypeString.equals("subscription")) {
                entitlementType = 3;
            } else if (entitlementTypeString.equals("integrator")) {
                entitlementType = 4;
            } else if (entitlementTypeString.equals("promotion")) {
                entitlementType = 5;
            }
        } else if (folio.isFree()) {
            entitlementType = 1;
        }

        return entitlementType;
    }

    protected String getFolioPrice(Folio folio) {
        // Free folios show the localized currency_free resource string instead of their stored
        // price.
        return folio.isFree() ? MainApplication.getAppContext().getResources().getString(R.string.currency_free) : folio.getPrice();
    }

    /**
     * For plain properties a non-null newValue wins; otherwise the current folio value is read.
     * hasSections, isFree, price, entitlementType, state, currentTransactions and
     * isThirdPartyEntitled are always computed from the folio. An unknown name yields null.
     */
    protected Object getFolioJsonValue(Folio folio, String propertyName, Object newValue) {
        Object folioValue = null;
        if (propertyName.equals("id")) {
            folioValue = (newValue == null) ? folio.getId() : newValue;
        } else if (propertyName.equals("downloadSize")) {
            folioValue = (newValue == null) ? folio.getDownloadSize() : newValue;
        } else if (propertyName.equals("magazineTitle")) {
            folioValue = (newValue == null) ? folio.getMagazineTitle() : newValue;
        } else if (propertyName.equals("canDownload")) {
            folioValue = (newValue == null) ? folio.canDownload() : newValue;
        } else if (propertyName.equals("isViewable")) {
            folioValue = (newValue == null) ? folio.isViewable() : newValue;
        } else if (propertyName.equals("canArchive")) {
            folioValue = (newValue == null) ? folio.canArchive() : newValue;
        } else if (propertyName.equals("canUpdate")) {
            folioValue = (newValue == null) ? folio.canUpdate() : newValue;
        } else if (propertyName.equals("canPurchase")) {
            folioValue = (newValue == null) ? folio.canPurchase() : newValue;
        } else if (propertyName.equals("productId")) {
            folioValue = (newValue == null) ? folio.getProductId() : newValue;
        } else if (propertyName.equals("folioNumber")) {
            folioValue = (newValue == null) ? folio.getFolioNumber() : newValue;
        } else if (propertyName.equals("date")) {
            // Dates are sent as epoch milliseconds; newValue is used only when it actually is a
            // Date.
            if (newValue != null && newValue instanceof Date) {
                folioValue = ((Date) newValue).getTime();
            } else {
                folioValue = (folio.getDate() == null) ? null : folio.getDate().getTime();
            }
        } else if (propertyName.equals("description")) {
            folioValue = (newValue == null) ? folio.getDescription() : newValue;
        } else if (propertyName.equals("filter")) {
            folioValue = (newValue == null) ? folio.getFilter() : newValue;
        } else if (propertyName.equals("targetDimensions")) {
            if (newValue == null) {
                // Only the value read from the folio is converted with toString; a non-null
                // newValue is passed through unchanged.
                folioValue = (folio.getTargetDimensions() == null) ? null : folio.getTargetDimensions().toString();
            } else {
                folioValue = newValue;
            }
        } else if (propertyName.equals("isCompatible")) {
            folioValue = (newValue == null) ? folio.isCompatible() : newValue;
        } else if (propertyName.equals("hasSections")) {
            folioValue = false;
        } else if (propertyName.equals("isFree")) {
            folioValue = getFolioBroker(folio);
        } else if (propertyName.equals("price")) {
            folioValue = getFolioPrice(folio);
        } else if (propertyName.equals("entitlementType")) {
            folioValue = getFolioEntitlementType(folio);
        } else if (propertyName.equals("state")) {
            folioValue = getFolioState(folio);
        } else if (propertyName.equals("currentTransactions")) {
            folioValue = new JSONArray();
            Set<String> transactionIds = folio.getCurrentOperations().keySet();
            for (String key : transactionIds) {
                ((JSONArray)folioValue).put(key);
            }
        } else if(propertyName.equals("isThirdPartyEntitled")) {
            folioValue = "integrator".equals(folio.getEntitlementType());
        } else if (propertyName.equals("storeDescription")) {
            folioValue = (newValue == null) ? folio.getStoreDescription() : newValue;
        }

        return folioValue;
    }

    /**
     * Subclasses decide how the update is delivered; a JSONException thrown here is caught and
     * logged by the callers above.
     */
    protected abstract void sendFolioUpdate(JSONObject update, Folio folio) throws JSONException;
}

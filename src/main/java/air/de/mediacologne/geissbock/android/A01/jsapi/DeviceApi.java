/*
 * Publishes device facts to the JavaScript bridge under the path "deviceService". getInitJson
 * builds an initial snapshot of device id, OS, name, purchasing availability and network state.
 * onActivate then subscribes to the network-changed signal, so each later connectivity change
 * pushes just networkType and isOnline through sendUpdate.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingServiceFactory;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkType;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;

import android.net.NetworkInfo;
import android.os.Build;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DeviceApi extends JsApiService {

    DeviceUtils _deviceUtils;
    NetworkUtils _networkUtils;
    PurchasingServiceFactory _purchasingServiceFactory;

    /**
     * Created in onActivate and added to NetworkUtils' network-changed signal.
     */
    private Signal.Handler<NetworkInfo> _networkChangeHandler = null;

    @Inject
    DeviceApi(DeviceUtils deviceUtils, NetworkUtils networkUtils, PurchasingServiceFactory purchasingServiceFactory) {
        _deviceUtils = deviceUtils;
        _networkUtils = networkUtils;
        _purchasingServiceFactory = purchasingServiceFactory;
    }

    @Override
    public String getName() {
        return "deviceService";
    }

    @Override
    protected JSONObject getInitJson() {
        // If any put fails, null is returned instead of a partly filled object.
        JSONObject rootObj = null;
        try {
            rootObj = new JSONObject();

            JSONObject updateObj = new JSONObject();

            rootObj.put("path", getName());
            updateObj.put("deviceId", _deviceUtils.getDeviceId());
            updateObj.put("os", "Android " + Build.VERSION.RELEASE);
            updateObj.put("deviceName", _deviceUtils.getDeviceName());
            // Purchasing counts as enabled only when the factory actually returns a service.
            updateObj.put("isPurchasingEnabled", _purchasingServiceFactory.getPurchasingService() != null);
            updateObj.put("isOnline", _networkUtils.isOnline());
            updateObj.put("networkType", NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString());
            // Reuses the device id, so omnitureVisitorId always equals deviceId here.
            updateObj.put("omnitureVisitorId", _deviceUtils.getDeviceId());

            rootObj.put("update", updateObj);
        }
        catch(JSONException e){
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            rootObj = null;
        }
        return rootObj;
    }

    @Override
    public JSONObject onActivate() {
        _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
            @Override
            public void onDispatch(NetworkInfo networkInfo) {
                JSONObject rootObj = new JSONObject();
                JSONObject updateObj = new JSONObject();
                // If networkInfo is null or not connected, the update reports UNKNOWN and isOnline
                // false and does not ask NetworkType to classify it.
                boolean isNetworkConnected = (networkInfo != null && networkInfo.isConnected());
                try {
                    updateObj.put("networkType", isNetworkConnected ? NetworkType.getNetworkType(networkInfo).toString() : NetworkType.UNKNOWN.toString());
                    updateObj.put("isOnline", isNetworkConnected);
                    rootObj.put("update", updateObj);
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
                // This still runs after a JSONException, so the object sent may lack "update".
                sendUpdate(rootObj);
            }
        };

        // The handler is registered before the superclass activation runs, and that result is
        // returned unchanged.
        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);

        return super.onActivate();
    }
}

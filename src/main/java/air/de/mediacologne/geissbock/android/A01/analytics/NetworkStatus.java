package air.de.mediacologne.geissbock.android.A01.analytics;

import air.de.mediacologne.geissbock.android.A01.utils.NetworkType;

import android.net.NetworkInfo;

/**
 * The network state as reported with each event.
 */
public enum NetworkStatus {

    OFFLINE("Offline"), WIFI("WiFi"), MOBILE("Mobile"), OTHER("Other");

    private final String _status;

    NetworkStatus(String status) {
        _status = status;
    }

    public static NetworkStatus fromNetworkInfo(NetworkInfo networkInfo) {
        if (networkInfo == null || !networkInfo.isConnected()) {
            return OFFLINE;
        }
        switch (NetworkType.getNetworkType(networkInfo)) {
            case WIFI:
                return WIFI;
            case MOBILE:
                return MOBILE;
            default:
                return OTHER;
        }
    }

    @Override
    public String toString() {
        return _status;
    }
}

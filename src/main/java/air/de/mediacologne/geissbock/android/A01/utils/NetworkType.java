/*
 * Maps a NetworkInfo's connection type onto three coarse categories, each printing as a lowercase
 * name.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * DPS Network types
 */
public enum NetworkType {
  UNKNOWN("unknown"),
  MOBILE("mobile"),
  WIFI("wifi");

  /**
   * Null info gives UNKNOWN. WiMAX counts as WIFI, and every listed mobile variant (DUN, HIPRI,
   * MMS, SUPL) counts as MOBILE. Any other type, for example Ethernet, falls to UNKNOWN.
   */
  public static NetworkType getNetworkType(NetworkInfo networkInfo) {
    NetworkType type;
    if (networkInfo == null) {
      type = UNKNOWN;
    } else {
      switch (networkInfo.getType()) {
        case ConnectivityManager.TYPE_WIFI:
        case ConnectivityManager.TYPE_WIMAX:
          type = WIFI;
          break;
        case ConnectivityManager.TYPE_MOBILE:
        case ConnectivityManager.TYPE_MOBILE_DUN:
        case ConnectivityManager.TYPE_MOBILE_HIPRI:
        case ConnectivityManager.TYPE_MOBILE_MMS:
        case ConnectivityManager.TYPE_MOBILE_SUPL:
          type = MOBILE;
          break;
        default:
          type = UNKNOWN;
      }
    }
    return type;
  }

  NetworkType(String jsName) {
    _jsName = jsName;
  }

  @Override
  public String toString() {
    // Returns the name passed to the constructor rather than the constant name, so WIFI prints as
    // wifi.
    return _jsName;
  }

  String _jsName;
}

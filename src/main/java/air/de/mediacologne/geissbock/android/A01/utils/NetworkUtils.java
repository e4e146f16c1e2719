/*
 * Tracks the active network while the app is in the foreground and publishes changes. Activity
 * resume and pause callbacks, registered in the constructor, call monitorNetworkState and
 * stopMonitoringNetworkState. Those two reference-count a CONNECTIVITY_ACTION receiver,
 * registering it on the first start and unregistering it when the last stop arrives. Both the
 * receiver and an explicit refresh feed updateNetworkInfo(NetworkInfo), which caches the last info
 * and connected flag and fires the signal only when they differ. isOnline and getNetworkInfo read
 * that cache under the same lock.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.net.ConnectivityManagerCompat;

import com.google.common.base.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A class to encapsulate different utilities for detecting network conditions.
 */
@Singleton
public class NetworkUtils {

  /**
   * Injected in the constructor; updateNetworkInfo fetches it again from the context if it is
   * null.
   */
  private ConnectivityManager _connectivityManager;
  private boolean _isConnected = false;
  private NetworkInfo _networkInfo = null;
  /**
   * Counts monitorNetworkState calls not yet matched by a stop. The receiver is registered exactly
   * while this count is above zero.
   */
  private int _monitorCount = 0;

  /**
   * Runs on each connectivity broadcast and asks the system for the current active network instead
   * of reading the intent extras.
   */
  private BroadcastReceiver _connectivityReceiver = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	      ConnectivityManager connectivityManager =
	          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	      updateNetworkInfo(networkInfo);
	    }
	  };
  /**
   * Application context, read when the instance is created; used to register and unregister the
   * receiver.
   */
  Context _context = MainApplication.getAppContext();
  /**
   * Carries the new NetworkInfo to listeners, which may be null when no network is active.
   */
  private final SignalFactory.SignalImpl<NetworkInfo> _networkChangedSignal;

  @Inject
  public NetworkUtils(SignalFactory signalFactory, ConnectivityManager connectivityManager, Application mainApp) {
    // monitor the network only while an activity is in the foreground
    mainApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {
            // Each resume adds one to the monitor count and each pause removes one, so the
            // receiver stays registered only while some activity is resumed.
            monitorNetworkState();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            stopMonitoringNetworkState();
        }

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    });

    _connectivityManager = connectivityManager;
    _networkChangedSignal = signalFactory.createSignal();
  }

  /**
   * Synchronized so the count check and registration happen together. On the first call it also
   * reads the network at once, so the cache is current without waiting for a broadcast.
   */
  public synchronized void monitorNetworkState() {
    if (_monitorCount == 0) {
      // start receiver to monitor network state
      _context.registerReceiver(_connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
      updateNetworkInfo();
    }
    ++_monitorCount;
  }

  /**
   * Unregisters only when the last outstanding monitor ends. Calls made while the count is zero
   * change nothing, so extra stops cannot drive it negative.
   */
  public synchronized void stopMonitoringNetworkState() {
    if (_monitorCount == 1) {
      // stop receiver to monitor network state
      _context.unregisterReceiver(_connectivityReceiver);
    }
    if (_monitorCount > 0) {
      --_monitorCount;
    }
  }

  /**
   * Public refresh that queries the system for the active network and sends it through the same
   * change detection as the receiver.
   */
  public void updateNetworkInfo() {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    updateNetworkInfo(networkInfo);
  }

  /**
   * Synchronized with the readers, so the stored info and connected flag always change together.
   */
  synchronized void updateNetworkInfo(NetworkInfo networkInfo) {
    if (_connectivityManager == null) {
      _connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    boolean didchange = false;

    // A different network replaces the stored info. For example, going from WiFi to no network
    // stores null, sets connected to false and signals.
    if (!areNetworkInfosEqual(_networkInfo, networkInfo)) {
      _networkInfo = networkInfo;
      _isConnected = _networkInfo != null && _networkInfo.isConnected();
      didchange = true;
    } else if (_networkInfo != null && _networkInfo.isConnected() != _isConnected) {
      // Reached when the infos compare equal but the stored object's connected state no longer
      // matches the cached flag. Only the flag is refreshed, and the earlier info object is kept.
      _isConnected = _networkInfo.isConnected();
      didchange = true;
    }

    // Logging and dispatch happen only on a change, so repeated broadcasts with identical info
    // produce no signal.
    if (didchange) {
      if (_networkInfo != null) {
        DpsLog.d(DpsLogCategory.UTILS, "Network: %s", com.google.common.base.MoreObjects.toStringHelper(_networkInfo)
            .add("type", _networkInfo.getTypeName())
            .add("subtype", _networkInfo.getSubtypeName())
            .add("extra", _networkInfo.getExtraInfo())
            .add("state", _networkInfo.getState())
            .add("detailedState", _networkInfo.getDetailedState())
            .add("isAvailable", _networkInfo.isAvailable())
            .add("isFailover", _networkInfo.isFailover())
            .add("isRoaming", _networkInfo.isRoaming())
            .add("reason", _networkInfo.getReason())
            .add("isMetered", ConnectivityManagerCompat.isActiveNetworkMetered(_connectivityManager))
            .toString());
      } else {
        DpsLog.d(DpsLogCategory.UTILS, "Network: none");
      }
      // Dispatched while this instance's lock is held, on the thread that called
      // updateNetworkInfo.
      _networkChangedSignal.dispatch(_networkInfo);
    }
  }

  /**
   * Returns the cached flag. It changes only while monitoring or after an explicit
   * updateNetworkInfo call, and is false before either.
   */
  public synchronized boolean isOnline() {
    return _isConnected;
  }

  public synchronized NetworkInfo getNetworkInfo() {
    return _networkInfo;
  }

  public Signal<NetworkInfo> getNetworkChangedSignal() {
    return _networkChangedSignal;
  }

  /**
   * Queries the system on every call rather than using the cached info.
   */
  public boolean isNetworkMetered() {
    return ConnectivityManagerCompat.isActiveNetworkMetered(_connectivityManager);
  }

  /**
   * Compares field by field, so two separately obtained objects describing the same network count
   * as equal. Two nulls are equal and one null is not. isConnected is not among the fields, which
   * is why updateNetworkInfo checks it separately.
   */
  boolean areNetworkInfosEqual(NetworkInfo a, NetworkInfo b) {
    if (a == b) {
      return true;
    } else if (a == null || b == null) {
      return false;
    } else {
      // Objects.equal tolerates nulls, which matters for extra info and reason.
      return Objects.equal(a.getType(), b.getType())
          && Objects.equal(a.getSubtype(), b.getSubtype())
          && Objects.equal(a.getState(), b.getState())
          && Objects.equal(a.getDetailedState(), b.getDetailedState())
          && Objects.equal(a.isAvailable(), b.isAvailable())
          && Objects.equal(a.isFailover(), b.isFailover())
          && Objects.equal(a.isRoaming(), b.isRoaming())
          && Objects.equal(a.getExtraInfo(), b.getExtraInfo())
          && Objects.equal(a.getReason(), b.getReason());
    }
  }
  }

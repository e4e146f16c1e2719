/*
 * Reads and writes the app's default SharedPreferences, addressing entries by string resource ids
 * that the application context turns into key names. The preferences object is fetched from the
 * factory on first use and reused afterward.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.MainApplication;

import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreferencesService {

  private SharedPreferences _sharedPreferences = null;
  private SharedPreferencesFactory _sharedPreferencesFactory;

  @Inject
  public PreferencesService(SharedPreferencesFactory sharedPreferencesFactory) {
    _sharedPreferencesFactory = sharedPreferencesFactory;
  }


  /**
   * Get the SharedPreferences instance associated with the application.
   *
   * @return SharedPreferences instance.
   */
  public SharedPreferences getSharedPreferences() {
    if (_sharedPreferences == null) {
      _sharedPreferences = _sharedPreferencesFactory.getDefaultSharedPreferencesFromPreferenceManager();
    }
    return _sharedPreferences;
  }

  public void setBoolean(int keyId, boolean value) {
    String key = MainApplication.getAppContext().getString(keyId);
    // apply writes to disk asynchronously, but the in-memory value is visible to the getters at
    // once.
    getSharedPreferences().edit().putBoolean(key, value).apply();
  }

  /**
   * Returns null when the key was never stored, so callers can tell an unset value from false. The
   * false default is never used because contains was checked first.
   */
  public Boolean getBoolean(int keyId) {
    Boolean booleanValue = null;
    String key = MainApplication.getAppContext().getString(keyId);
    SharedPreferences prefs = getSharedPreferences();
    if (prefs.contains(key)) {
      booleanValue = prefs.getBoolean(key, false);
    }
    return booleanValue;
  }

  /**
   * keyId must name an existing string resource; otherwise getString throws.
   */
  public boolean getBoolean(int keyId, boolean defaultValue) {
    String key = MainApplication.getAppContext().getString(keyId);
    SharedPreferences prefs = getSharedPreferences();
    return prefs.getBoolean(key, defaultValue);
  }

  /**
   * SharedPreferences holds listeners weakly, so the caller must keep its own reference for
   * callbacks to keep arriving.
   */
  public void registerOnChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
  }

}

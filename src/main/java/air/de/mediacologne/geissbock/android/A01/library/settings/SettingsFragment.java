/*
 * Preference screen with an analytics toggle and a storage location entry. Injected services
 * decide in onCreate which entries are removed. A storage-changed signal keeps the storage entry's
 * summary and enabled state up to date until onDestroy unregisters the handler. Clicking the
 * storage entry opens a StorageSelectorFragment dialog.
 */
package air.de.mediacologne.geissbock.android.A01.library.settings;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.StorageLocation;
import air.de.mediacologne.geissbock.android.A01.utils.StorageUtils;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SettingsFragment extends PreferenceFragment
{
    @Inject
    SettingsService _settingsService;

    @Inject
    StorageUtils _storageUtils;

    @Inject
    FileUtils _fileUtils;

    private Preference _analyticsEnabledPreference = null;

    private Preference _storageLocationPreference = null;

    /**
     * Kept in a field so the very same handler instance can be removed in onDestroy.
     */
    private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch(Void payload)
        {
            SettingsFragment.this.refreshUi();
        }
    };

    public SettingsFragment()
    {
        // Injecting in the constructor makes the services available before onCreate uses them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        _analyticsEnabledPreference = findPreference(getResources().getString(R.string.key_analytics_enabled));
        _storageLocationPreference = findPreference(getResources().getString(R.string.key_storage_location));

        /*
         * Show analytics checkbox only if the analytics opt-in dialog setting is enabled
         */
        Boolean isEnabled = _settingsService.getBoolean("Analytics/ShowOptInDialog");
        // A missing setting (null) counts as disabled.
        if (isEnabled == null || !isEnabled)
        {
            getPreferenceScreen().removePreference(_analyticsEnabledPreference);
        }

        // With no external storage dirs there is nothing to choose, so the entry is removed from
        // the screen; refreshUi still updates the removed preference object.
        if (_storageUtils.getExternalStorageDirs().isEmpty())
        {
            getPreferenceScreen().removePreference(_storageLocationPreference);
        }

        _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Runs once the activity exists; refreshUi does nothing while the fragment is not added,
        // for example when the signal fires after detachment.
        refreshUi();
    }

    @Override
    public void onDestroy()
    {
        _storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);

        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        if (preference == _storageLocationPreference)
        {
            /*
             * Show dialog fragment only if none is already being shown
             */
            if (getFragmentManager().findFragmentByTag("storageSelectorFragmentTag") == null)
            {
                StorageSelectorFragment storageSelector = new StorageSelectorFragment();
                storageSelector.show(getFragmentManager(), "storageSelectorFragmentTag");
                // Running the transaction at once registers the tag immediately, so a quick second
                // click finds it and no second dialog opens.
                getFragmentManager().executePendingTransactions();
            }
        }
        // Returning false lets the default preference click handling continue.
        return false;
    }

    private void refreshUi()
    {
        if (isAdded())
        {
            // An unknown volume id gives null, which leaves both the summary and the enabled state
            // unchanged.
            StorageLocation selectedStorageLocation = _storageUtils.getLocation(_storageUtils.getSelectedLocationVolumeId());
            if (selectedStorageLocation != null)
            {
                if (selectedStorageLocation.isInternal())
                {
                    _storageLocationPreference.setSummary(R.string.pref_location_summary_internal);
                }
                else if (selectedStorageLocation.canWrite())
                {
                    // getReadableFileSize returns a pair whose first and second values fill the
                    // format string's two placeholders; it is called twice with the same total
                    // byte count.
                    _storageLocationPreference.setSummary(String.format(getResources().getString(R.string.pref_location_summary_external),
                            _fileUtils.getReadableFileSize(selectedStorageLocation.getTotalBytes()).first, _fileUtils.getReadableFileSize(selectedStorageLocation.getTotalBytes()).second));
                }
                else
                {
                    _storageLocationPreference.setSummary(R.string.pref_location_summary_external_unavailable);
                }

                List<File> externalStorageDirs = _storageUtils.getExternalStorageDirs();
                // removeAll with a singleton of null removes every null entry, so only real
                // directories are counted.
                externalStorageDirs.removeAll(Collections.singleton(null));
                /*
                 * Enable storage location preference only if there are more than one possible location
                 */
                _storageLocationPreference.setEnabled(externalStorageDirs.size() > 0 || !selectedStorageLocation.isInternal());
            }
        }
    }

}

/*
 * Opens SettingsActivity through Robolectric and checks its settings fragment. The tests cover the
 * analytics consent checkbox writing the stored preference, the storage picker listing and
 * selecting an extra volume, a read-only volume being shown but disabled, and the consent checkbox
 * being absent when the opt-in setting is false. The CardSlotContext shadow reports a second
 * external files directory once insertCard has set one, and ShadowEnvironment gives that directory
 * its mount state. openStoragePicker clicks the storage preference, then pumps the main looper
 * until the picker's adapter holds two locations.
 */
package air.de.mediacologne.geissbock.android.A01.library.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.model.FolioFactory;
import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;
import air.de.mediacologne.geissbock.android.A01.utils.PreferencesService;
import air.de.mediacologne.geissbock.android.A01.utils.StorageLocation;
import air.de.mediacologne.geissbock.android.A01.utils.StorageUtils;

import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.FrameLayout;
import android.widget.TextView;

import dagger.ObjectGraph;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The settings job, opened as the library's Settings menu opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.CardSlotContext.class)
public class SettingsActivityTest
{
	/**
	 * A device with an SD card: the app also has a directory on a second volume.
	 */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class CardSlotContext extends ShadowContextImpl
	{
		/**
		 * Static, so the ContextImpl shadow that Robolectric creates sees what insertCard set.
		 * While it is null, the platform's own directories are returned.
		 */
		static File card;

		@Implementation
		@Override
		protected File[] getExternalFilesDirs(String type)
		{
			// The card follows the primary external directory, and the tests expect it at adapter
			// position 1.
			return card == null ? super.getExternalFilesDirs(type) : new File[] { getExternalFilesDir(type), card };
		}
	}

	/**
	 * Runs per test instance, after Robolectric has built that test's application, so each test
	 * gets that application's graph.
	 */
	private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();

	private SettingsFragment open()
	{
		// setupActivity takes the activity through create, start and resume. The assertSame then
		// checks that the application records it as the current activity.
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		assertSame(activity, MainApplication.getCurrentActivity());
		// The settings fragment must be the activity's content fragment; anything else makes this
		// cast throw ClassCastException.
		return (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Opens the storage picker from the settings, on a device whose SD card is in the given state. */
	private StorageSelectorFragment openStoragePicker(SettingsFragment fragment, Preference storage) throws Exception
	{
		// The same call the preference framework makes when the row is tapped. It is expected to
		// show the picker fragment under the tag looked up next.
		fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), storage);
		StorageSelectorFragment selector = (StorageSelectorFragment) fragment.getFragmentManager().findFragmentByTag("storageSelectorFragmentTag");

		// The locations are read on a background thread and reach the list on the UI thread.
		for (int i = 0; i < 500 && selector._storageAdapter.getCount() < 2; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, selector._storageAdapter.getCount());
		return selector;
	}

	private static void insertCard(String state)
	{
		CardSlotContext.card = ShadowEnvironment.addExternalDir("card");
		// The mount state decides whether the picker enables the card: the tests expect
		// MEDIA_MOUNTED to be enabled and MEDIA_MOUNTED_READ_ONLY to be disabled.
		ShadowEnvironment.setExternalStorageState(CardSlotContext.card, state);
	}

	@Test
	public void consentAndStoragePickAreStoredAndShown() throws Exception
	{
		insertCard(Environment.MEDIA_MOUNTED);
		SettingsFragment fragment = open();

		// The shipped settings turn Analytics/ShowOptInDialog on: the checkbox is the stored consent.
		CheckBoxPreference consent = (CheckBoxPreference) fragment.findPreference(fragment.getString(R.string.key_analytics_enabled));
		consent.setChecked(true);
		// The checkbox change must reach PreferencesService under pref_allow_usage_tracking, a
		// different key from the checkbox's own.
		assertEquals(Boolean.TRUE, _graph.get(PreferencesService.class).getBoolean(R.string.pref_allow_usage_tracking));

		Preference storage = fragment.findPreference(fragment.getString(R.string.key_storage_location));
		// Before any pick, the summary names internal storage.
		assertEquals(fragment.getString(R.string.pref_location_summary_internal), storage.getSummary());
		StorageSelectorFragment selector = openStoragePicker(fragment, storage);
		// A null convertView makes the adapter inflate a fresh row; the FrameLayout only serves as
		// the parent for that row.
		TextView name = (TextView) selector._storageAdapter.getView(1, null, new FrameLayout(fragment.getActivity())).findViewById(R.id.storage_switcher_name);
		assertTrue(name.getText().toString().startsWith("External storage ("));
		assertTrue(selector._storageAdapter.isEnabled(1));

		// Position 1 selects the card. The parent and view arguments are passed as null.
		selector.onItemClick(null, null, 1, 1);
		StorageLocation picked = (StorageLocation) selector._storageAdapter.getItem(1);
		// The pick is stored as the location's volume id in StorageUtils.
		assertEquals(picked.getVolumeId(), _graph.get(StorageUtils.class).getSelectedLocationVolumeId());
		assertTrue(storage.getSummary().toString().startsWith("External storage ("));

		// New content goes to the picked location.
		FolioDescriptor descriptor = new FolioDescriptor();
		descriptor.id = "new";
		// A folio created after the pick must have its root directly inside the picked location's
		// directory.
		assertEquals(picked.getFile(), _graph.get(FolioFactory.class).createFolio(descriptor).getRoot().getParentFile());
	}

	@Test
	public void aReadOnlyCardCantBePicked() throws Exception
	{
		insertCard(Environment.MEDIA_MOUNTED_READ_ONLY);
		SettingsFragment fragment = open();
		// The read-only card is still listed, since openStoragePicker asserts a count of two, but
		// its row is disabled.
		assertFalse(openStoragePicker(fragment, fragment.findPreference(fragment.getString(R.string.key_storage_location)))._storageAdapter.isEnabled(1));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void consentCheckboxIsLeftOutWhenOptInIsOff() throws Exception
	{
		// Reaches the private settings map through reflection. The value is put before open(), so
		// the fragment is built with opt-in off.
		Field settings = SettingsService.class.getDeclaredField("_settings");
		settings.setAccessible(true);
		((Map<String, Object>) settings.get(_graph.get(SettingsService.class))).put("Analytics/ShowOptInDialog", "false");

		SettingsFragment fragment = open();
		// Null means the consent preference is not on the screen at all.
		assertNull(fragment.findPreference(fragment.getString(R.string.key_analytics_enabled)));
	}
}

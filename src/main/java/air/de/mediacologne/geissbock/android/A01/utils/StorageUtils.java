package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The places where content can be stored: the app's own directory on the primary volume ("internal",
 * also the default) and its directories on further volumes such as SD cards. Keeps the user's pick,
 * with its capacity so that a removed card can still be described, and signals when volumes come or
 * go or the pick changes.
 */
@Singleton
public class StorageUtils
{
	static final String INTERNAL_VOLUME_ID = "internal";

	private final Context _context;
	private final StorageLocationFactory _storageLocationFactory;
	private final SharedPreferences _prefs;
	private final SignalFactory.SignalImpl<Void> _storageChangedSignal;

	private final BroadcastReceiver _mediaReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			_storageChangedSignal.dispatch(null);
		}
	};

	@Inject
	public StorageUtils(Context context, SignalFactory signalFactory, StorageLocationFactory storageLocationFactory,
			SharedPreferencesFactory sharedPreferencesFactory)
	{
		_context = context;
		_storageLocationFactory = storageLocationFactory;
		_prefs = sharedPreferencesFactory.getSharedPreferences("StorageUtils", Context.MODE_PRIVATE);
		_storageChangedSignal = signalFactory.createSignal();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addDataScheme("file");
		_context.registerReceiver(_mediaReceiver, filter);
	}

	/**
	 * Dispatched on volume mount/unmount and when the selected location changes.
	 */
	public Signal<Void> getStorageChangedSignal()
	{
		return _storageChangedSignal;
	}

	/**
	 * The app's directories on the secondary volumes, as a new list that the caller may change. An
	 * entry is null where a volume is known but not mounted.
	 */
	public List<File> getExternalStorageDirs()
	{
		File[] dirs = _context.getExternalFilesDirs(null);
		List<File> result = new ArrayList<File>();
		if (dirs != null && dirs.length > 1)
		{
			result.addAll(Arrays.asList(dirs).subList(1, dirs.length));
		}
		return result;
	}

	/**
	 * The internal location first, then every mounted secondary volume.
	 */
	public List<StorageLocation> getLocations()
	{
		List<StorageLocation> locations = new ArrayList<StorageLocation>();
		addLocation(locations, _context.getExternalFilesDir(null));
		for (File dir : getExternalStorageDirs())
		{
			addLocation(locations, dir);
		}
		return locations;
	}

	private void addLocation(List<StorageLocation> locations, File dir)
	{
		StorageLocation location = dir == null ? null : _storageLocationFactory.createStorageLocation(dir);
		if (location != null)
		{
			locations.add(location);
		}
	}

	/**
	 * The location with the given volume id (null means internal). The selected volume while it is
	 * not mounted comes back as a location without a file, so it is not writable; any other unknown
	 * id gives null.
	 */
	public StorageLocation getLocation(String volumeId)
	{
		String id = volumeId == null ? INTERNAL_VOLUME_ID : volumeId;
		for (StorageLocation location : getLocations())
		{
			if (id.equals(location.getVolumeId()))
			{
				return location;
			}
		}
		if (id.equals(getSelectedLocationVolumeId()))
		{
			return _storageLocationFactory.createStorageLocation(id, _prefs.getLong("selectedCapacity", 0));
		}
		return null;
	}

	/**
	 * The picked volume's id; "internal" until another is picked.
	 */
	public String getSelectedLocationVolumeId()
	{
		return _prefs.getString("selectedVolumeId", INTERNAL_VOLUME_ID);
	}

	/**
	 * Stores the pick (null for internal) and tells the listeners.
	 */
	public void setSelectedLocationVolumeId(String volumeId)
	{
		if (volumeId == null)
		{
			_prefs.edit().remove("selectedVolumeId").commit();
		}
		else
		{
			_prefs.edit().putString("selectedVolumeId", volumeId).commit();
		}
		_storageChangedSignal.dispatch(null);
	}

	/**
	 * The total size of the picked volume, kept to describe it while it is not mounted.
	 */
	public void setSelectedLocationCapacity(Long capacity)
	{
		if (capacity == null)
		{
			_prefs.edit().remove("selectedCapacity").commit();
		}
		else
		{
			_prefs.edit().putLong("selectedCapacity", capacity).commit();
		}
	}
}

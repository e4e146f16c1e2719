/*
 * Shows a dialog that lists the device's storage locations and records the one the user taps as
 * the selected location in StorageUtils. Dependencies are injected in the constructor. onCreate
 * subscribes to the storage-changed signal and onDestroy unsubscribes. The first onActivityCreated
 * and every signal call refreshUi, which reads the locations on the background executor and hands
 * the list to the UI thread, where it replaces _locations and redraws the adapter. The adapter
 * draws one row per location with its name, its free space or read-only text and a radio button,
 * and a tap on an enabled row stores the selection and closes the dialog.
 */
package air.de.mediacologne.geissbock.android.A01.library.settings;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.PreferencesService;
import air.de.mediacologne.geissbock.android.A01.utils.StorageLocation;
import air.de.mediacologne.geissbock.android.A01.utils.StorageUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.common.base.Objects;

import java.util.List;

import javax.inject.Inject;

public class StorageSelectorFragment extends DialogFragment implements AdapterView.OnItemClickListener
{
	@Inject BackgroundExecutor _executor;
	@Inject StorageUtils _storageUtils;
	@Inject FileUtils _fileUtils;
	@Inject PreferencesService _preferencesService;

	/**
	 * Stays null until the first background load finishes; getCount reports zero rows meanwhile,
	 * so getItem is not reached with a null list.
	 */
	private List<StorageLocation> _locations;
	/**
	 * Held in a field so that onDestroy removes the same handler instance that onCreate added.
	 */
	private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void v)
		{
			refreshUi();
		}
	};

	public StorageSelectorFragment()
    {
		// Inject dependencies
		MainApplication application = MainApplication.getApplication();
		// Injecting here rather than in onCreate makes the fields ready before any lifecycle
		// callback, including when Android recreates the fragment through this no-argument
		// constructor.
		application.getApplicationGraph().inject(this);
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_storageUtils.getStorageChangedSignal().add(_storageChangedHandler);
	}

	@Override
	public void onDestroy()
	{
		_storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);

		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		refreshUi();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		ListView view = (ListView) inflater.inflate(R.layout.dialogfragment_storage_selector, null);
		// The adapter shows no rows until refreshUi has stored a list.
		view.setAdapter(_storageAdapter);
		view.setOnItemClickListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.storage_switcher_title);
		builder.setView(view);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// ListView only delivers clicks for enabled rows, and isEnabled allows only writable
		// locations, so a read-only location is never selected.
		StorageLocation location = (StorageLocation) _storageAdapter.getItem(position);

		// The internal location is stored as a null volume id and null capacity, so having no
		// volume id selected stands for internal storage.
		if (location.isInternal())
		{
			_storageUtils.setSelectedLocationVolumeId(null);
			_storageUtils.setSelectedLocationCapacity(null);
		}
		else
		{
			_storageUtils.setSelectedLocationVolumeId(location.getVolumeId());
			_storageUtils.setSelectedLocationCapacity(location.getTotalBytes());
		}
		dismiss();
	}

	private void refreshUi()
	{
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// Refresh UI state
				final List<StorageLocation> locations = _storageUtils.getLocations();

				// Notify UI about changes
				if (isAdded()) getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Writing _locations only on the UI thread keeps the list from changing
						// while the adapter reads it during layout.
						_locations = locations;
						_storageAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	BaseAdapter _storageAdapter = new BaseAdapter()
	{
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Recycled rows keep their child views in a ViewHolder tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				convertView = inflater.inflate(R.layout.dialogfragment_storage_selector_item, parent, false);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.storage_switcher_name);
				holder.sizeView = (TextView) convertView.findViewById(R.id.storage_switcher_size);
				holder.radioButton = (RadioButton) convertView.findViewById(R.id.storage_switcher_radiobutton);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			StorageLocation volume = (StorageLocation) getItem(position);
			if (volume.isInternal())
			{
				holder.titleView.setText(R.string.storage_switcher_local_name);
			}
			else
			{
				// The external title is filled from the two parts of the pair that
				// getReadableFileSize returns for the total size.
				holder.titleView.setText(String.format(getResources().getString(R.string.storage_switcher_external_name),
						_fileUtils.getReadableFileSize(volume.getTotalBytes()).first,
						_fileUtils.getReadableFileSize(volume.getTotalBytes()).second));
			}

			if (volume.canWrite())
			{
				holder.sizeView.setText(String.format(getResources().getString(R.string.storage_switcher_size),
						_fileUtils.getReadableFileSize(volume.getFreeBytes()).first,
						_fileUtils.getReadableFileSize(volume.getFreeBytes()).second));
				convertView.setAlpha(1);
			}
			else
			{
				holder.sizeView.setText(getResources().getString(R.string.storage_switcher_read_only));
				// Read-only locations are dimmed to 0.4 alpha; writable ones are reset to 1
				// because a recycled row may still carry the dimmed value.
				convertView.setAlpha(0.4f);
			}

			// Objects.equal treats two nulls as equal, so a location whose volume id is null is
			// checked when no volume id is selected.
			if (Objects.equal(volume.getVolumeId(), _storageUtils.getSelectedLocationVolumeId()))
			{
				holder.radioButton.setChecked(true);
			}
			else
			{
				holder.radioButton.setChecked(false);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position)
		{
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public Object getItem(int position)
		{
			return _locations.get(position);
		}

		@Override
		public int getCount()
		{
			return _locations == null ? 0 : _locations.size();
		}

		@Override
		public boolean isEnabled(int position)
		{
			StorageLocation volume = (StorageLocation) getItem(position);
			return volume.canWrite();
		}
	};

	class ViewHolder
	{
		TextView titleView;
		TextView sizeView;
		RadioButton radioButton;
	}
}

/*
 * Library fragment that shows a fixed layout and, on each resume, may ask the user to opt in to
 * usage tracking. Its three services are injected from the application graph in the constructor,
 * so they are set before any lifecycle callback uses them.
 */
package air.de.mediacologne.geissbock.android.A01;

import air.de.mediacologne.geissbock.android.A01.analytics.TrackerServiceUtils;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.utils.PreferencesService;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;

public class HtmlLibraryFragment extends Fragment
{
	@Inject PreferencesService _preferencesService;
	@Inject SettingsService _settingsService;
	@Inject TrackerServiceUtils _trackerServiceUtils;

	public HtmlLibraryFragment()
	{
		MainApplication.getApplication().getApplicationGraph().inject(this);
		// Retaining the instance keeps the fragment and its injected services across configuration
		// changes instead of recreating them.
		setRetainInstance(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		Boolean showUsageTrackerPrompt = _settingsService.getBoolean("Analytics/ShowOptInDialog");
		
		// The prompt appears only when the setting exists and is true and the stored preference is
		// still null; once a choice is stored, or if the setting is missing, no prompt is shown.
		if (showUsageTrackerPrompt != null
				&& showUsageTrackerPrompt
				&& _preferencesService.getBoolean(2131296256) == null)
		{
			_trackerServiceUtils.showEnableUsageTrackerPrompt(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(2130903045, container, false);
		
	}
}

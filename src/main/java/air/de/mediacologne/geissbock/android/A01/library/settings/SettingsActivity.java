package air.de.mediacologne.geissbock.android.A01.library.settings;

import air.de.mediacologne.geissbock.android.A01.utils.DpsActivity;

import android.os.Bundle;

/**
 * The library's settings screen: hosts SettingsFragment.
 */
public class SettingsActivity extends DpsActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// After recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null)
		{
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}
}

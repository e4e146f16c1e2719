/*
 * Makes each resumed fragment-hosting activity MainApplication's current activity and clears it
 * again on pause or destroy.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.MainApplication;

import android.support.v4.app.FragmentActivity;

/**
 * DpsActivity's twin for activities that host support-library fragments.
 */
public class DpsFragmentActivity extends FragmentActivity
{
	@Override
	protected void onResume()
	{
		super.onResume();
		MainApplication.setCurrentActivity(this);
	}

	@Override
	protected void onPause()
	{
		// Uses DpsActivity's check, which leaves a different current activity in place.
		DpsActivity.clearCurrentActivity(this);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		DpsActivity.clearCurrentActivity(this);
		super.onDestroy();
	}
}

package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.MainApplication;

import android.app.Activity;

/**
 * Base of the app's activities: the resumed one is MainApplication's current activity, which
 * dialogs, sign-in and folio opening use.
 */
public class DpsActivity extends Activity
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
		clearCurrentActivity(this);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		clearCurrentActivity(this);
		super.onDestroy();
	}

	/**
	 * Clears the current activity only while it is still the given one, so a newer activity that
	 * has already resumed stays current.
	 */
	static void clearCurrentActivity(Activity activity)
	{
		if (MainApplication.getCurrentActivity() == activity)
		{
			MainApplication.setCurrentActivity(null);
		}
	}
}

package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.SupportedOrientations;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Facts about the device and the installed app: ids, versions, memory, screen and orientation.
 */
@Singleton
public class DeviceUtils
{
	private final Context _context;
	private String _deviceId = null;

	@Inject
	public DeviceUtils(Context context)
	{
		_context = context;
	}

	/**
	 * A random id made on first use and kept in the app's preferences, so it is stable per install.
	 */
	public synchronized String getDeviceId()
	{
		if (_deviceId == null)
		{
			SharedPreferences prefs = _context.getSharedPreferences("DeviceUtils", Context.MODE_PRIVATE);
			_deviceId = prefs.getString("deviceId", null);
			if (_deviceId == null)
			{
				_deviceId = UUID.randomUUID().toString();
				prefs.edit().putString("deviceId", _deviceId).apply();
			}
		}
		return _deviceId;
	}

	public String getDeviceName()
	{
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public String getApplicationId()
	{
		return _context.getPackageName();
	}

	/**
	 * The app's version name as the store shows it; null if unknown.
	 */
	public String getMarketingVersion()
	{
		PackageInfo info = getPackageInfo();
		return info == null ? null : info.versionName;
	}

	/**
	 * The app's build number (version code); empty, never null, if unknown.
	 */
	public String getClientVersion()
	{
		PackageInfo info = getPackageInfo();
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	private PackageInfo getPackageInfo()
	{
		try
		{
			return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			DpsLog.w(DpsLogCategory.UTILS, e, "No package info for %s", _context.getPackageName());
			return null;
		}
	}

	/**
	 * The heap this app may use, in megabytes.
	 */
	public int getMaxMemory()
	{
		return ((ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}

	public Orientation getCurrentOrientation()
	{
		return _context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? Orientation.LANDSCAPE : Orientation.PORTRAIT;
	}

	/**
	 * The device's natural orientation: the one it has at rotation 0.
	 */
	public Orientation getDefaultOrientation()
	{
		int rotation = ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		boolean rotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
		boolean landscapeNow = getCurrentOrientation() == Orientation.LANDSCAPE;
		return landscapeNow != rotated ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
	}

	/**
	 * The screen area that the app can draw on in the current orientation.
	 */
	public Dimension getUsableScreenDimensions()
	{
		DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
		return new Dimension(metrics.widthPixels, metrics.heightPixels);
	}

	public Dimension getPortraitDisplaySpace()
	{
		Dimension screen = getUsableScreenDimensions();
		return new Dimension(Math.min(screen.width, screen.height), Math.max(screen.width, screen.height));
	}

	public Dimension getLandscapeDisplaySpace()
	{
		Dimension screen = getUsableScreenDimensions();
		return new Dimension(Math.max(screen.width, screen.height), Math.min(screen.width, screen.height));
	}

	/**
	 * Immersive full screen exists from Android 4.4 (API 19) on.
	 */
	public boolean isImmersiveModeEnabled()
	{
		return Build.VERSION.SDK_INT >= 19;
	}

	/**
	 * Height of the on-screen navigation bar in pixels; 0 on devices with hardware keys.
	 */
	public int getSoftNavigationBarHeight()
	{
		if (ViewConfiguration.get(_context).hasPermanentMenuKey())
		{
			return 0;
		}
		String name = getCurrentOrientation() == Orientation.LANDSCAPE ? "navigation_bar_height_landscape" : "navigation_bar_height";
		int id = _context.getResources().getIdentifier(name, "dimen", "android");
		return id > 0 ? _context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * Applies the screen orientation that the manifest declares for the activity, undoing any lock
	 * requested since.
	 */
	public void setOrientationFromManifestLock(Activity activity)
	{
		try
		{
			ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
			activity.setRequestedOrientation(info.screenOrientation);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			DpsLog.w(DpsLogCategory.UTILS, e, "No manifest entry for %s", activity.getComponentName());
		}
	}

	/**
	 * Locks the activity to what the content supports. BOTH falls back to the manifest's setting and
	 * NONE leaves the activity as it is.
	 *
	 * @param useSensor true allows both portraits (or both landscapes) by the sensor.
	 */
	public void setRequestedOrientation(Activity activity, SupportedOrientations orientations, boolean useSensor)
	{
		switch (orientations)
		{
			case PORTRAIT_ONLY:
				activity.setRequestedOrientation(useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case LANDSCAPE_ONLY:
				activity.setRequestedOrientation(useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case BOTH:
				setOrientationFromManifestLock(activity);
				break;
			default:
				break;
		}
	}
}

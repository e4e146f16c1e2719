package air.de.mediacologne.geissbock.android.A01;

import air.de.mediacologne.geissbock.android.A01.library.CoverView;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as Android would do it, with Robolectric as the host (README, "Start"): MainApplication
 * from the manifest, then the launcher intent for LibraryActivity. It runs the main looper until the
 * library has refreshed, prints what the screen shows and writes a PNG of the window. No test: it makes no
 * assertion, and the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h900dp-mdpi")
public class Start
{
	@Test
	public void start() throws Exception
	{
		// The device's own storage is mounted and has room, and it is on Wi-Fi (an unmetered network), as the host decides.
		File storage = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(storage, 1000000, 500000, 500000);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(LibraryActivity.class, launcher).setup().get();
		LibraryModel library = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
		long end = System.currentTimeMillis() + 30000;
		do
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		while (System.currentTimeMillis() < end && (library.getFolios().isEmpty() || library.getCurrentStateChangingOperation() != null));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();

		View window = activity.getWindow().getDecorView();
		System.out.println("Library: " + library.getFolios().size() + " folios");
		printCovers(window);
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; menu != null && i < menu.size(); i++)
		{
			System.out.println("Menu: " + menu.getItem(i).getTitle());
		}
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Window: " + png.getAbsolutePath());
	}

	private static void printCovers(View view)
	{
		if (view instanceof CoverView && ((CoverView) view).getFolio() != null)
		{
			ViewGroup cover = (ViewGroup) view;
			System.out.println("Cover: " + ((TextView) cover.getChildAt(1)).getText() + " | " + ((TextView) cover.getChildAt(2)).getText());
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				printCovers(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

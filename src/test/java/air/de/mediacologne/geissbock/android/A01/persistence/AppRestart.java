package air.de.mediacologne.geissbock.android.A01.persistence;

import air.de.mediacologne.geissbock.android.A01.MainApplication;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Builds the application again within one test, on the same files: ends the "process" as
 * FreshProcessPlugin does between tests, then creates MainApplication as the platform does
 * (attach, onCreate).
 */
public final class AppRestart {

	private AppRestart() {
	}

	public static MainApplication restart() {
		Context base = RuntimeEnvironment.getApplication().getBaseContext();
		FreshProcessPlugin.endProcess();
		MainApplication application = new MainApplication();
		ReflectionHelpers.callInstanceMethod(Application.class, application, "attach", ClassParameter.from(Context.class, base));
		application.onCreate();
		return application;
	}
}

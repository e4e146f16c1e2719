package air.de.mediacologne.geissbock.android.A01;

import air.de.mediacologne.geissbock.android.A01.persistence.ApplicationOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.TestLifecycleApplication;

/**
 * Robolectric starts this instead of MainApplication (its "Test" name rule), with the same start-up.
 * Robolectric makes a new application for every test in one JVM, while the database helper allows
 * one instance per process: after each test that count goes back to none.
 */
public class TestMainApplication extends MainApplication implements TestLifecycleApplication
{
	@Override
	public void beforeTest(Method method)
	{
	}

	@Override
	public void prepareTest(Object test)
	{
	}

	@Override
	public void afterTest(Method method)
	{
		try
		{
			Field count = ApplicationOpenHelper.class.getDeclaredField("_instanceCount");
			count.setAccessible(true);
			((AtomicInteger) count.get(null)).set(0);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}
}

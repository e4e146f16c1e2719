/*
 * Android threading helpers. They provide a factory for named threads used by thread pools and a
 * check for the main thread. They also provide ways to run or post Runnables on the main looper
 * through one shared Handler.
 */
package air.de.mediacologne.geissbock.android.A01.utils.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ThreadUtils {
	public static ThreadFactory getNamedThreadFactory(final String name) {
		return new ThreadFactory() {
			private int count = 0;

			@Override
			public synchronized Thread newThread(Runnable runnable) {
				Thread t = Executors.defaultThreadFactory().newThread(runnable);
				// The counter belongs to each factory and newThread is synchronized, so threads
				// from one factory never share a number. For example, a factory named
				// BackgroundExecutor names its threads BackgroundExecutor-Thread-0, then
				// BackgroundExecutor-Thread-1.
				t.setName(name + "-Thread-" + count++);
				return t;
			}
		};
	};

	@Inject
	public ThreadUtils() {}
	
	public boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
	
	public void runOnUiThread(Runnable runnable) {
		// On the main thread the runnable runs at once and synchronously. Otherwise it is queued
		// on the main looper and this call returns before it runs.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			runnable.run();
		} else {
			_uiHandler.post(runnable);
		}
	}
	
	public void postOnUiThread(Runnable runnable, long delayMillis, boolean dedupe) {
		if (dedupe) {
			// Dropping earlier pending posts of the same Runnable instance leaves at most one copy
			// pending on this Handler.
			_uiHandler.removeCallbacks(runnable);
		}
		// A zero or negative delay posts without delay.
		if (delayMillis > 0) {
			_uiHandler.postDelayed(runnable, delayMillis);
		} else {
			_uiHandler.post(runnable);
		}
	}
	
	public void post(View view, Runnable runnable) {
		view.post(runnable);
	}
	
	public void removeUiThreadRunnable(Runnable runnable) {
		_uiHandler.removeCallbacks(runnable);
	}
	
	/**
	 * The field is static, so every instance shares one Handler bound to the main looper, created
	 * when the class is initialised.
	 */
	private final static Handler _uiHandler = new Handler(Looper.getMainLooper());
}

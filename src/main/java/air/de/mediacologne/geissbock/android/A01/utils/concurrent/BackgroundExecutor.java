/*
 * Runs each submitted Runnable on a cached thread pool whose threads get names from ThreadUtils,
 * so one shared Executor can be injected as a singleton.
 */
package air.de.mediacologne.geissbock.android.A01.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BackgroundExecutor implements Executor {
	private Executor _instance;
	
	@Inject public BackgroundExecutor() {
		// A cached pool starts threads on demand and reuses idle ones, so it sets no upper limit
		// on how many tasks run at once.
		_instance = Executors.newCachedThreadPool(ThreadUtils.getNamedThreadFactory("BackgroundExecutor"));
	}

	@Override
	public void execute(Runnable command) {
		_instance.execute(command);
	}
}

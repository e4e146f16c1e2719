package air.de.mediacologne.geissbock.android.A01.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidServiceExecutorTest
{
	/** A task given before the service is bound waits, and runs on the service once it connects. */
	@Test
	public void aTaskGivenBeforeTheServiceIsBoundRunsOnceItConnects() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, AndroidServiceExecutor.AndroidService.class);
		AndroidServiceExecutor.AndroidService service = Robolectric.buildService(AndroidServiceExecutor.AndroidService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AndroidServiceExecutor.AndroidService.class), service.onBind(intent));

		CountDownLatch ran = new CountDownLatch(2);
		AndroidServiceExecutor executor = new AndroidServiceExecutor(app);
		executor.execute(ran::countDown);
		shadowOf(Looper.getMainLooper()).idle();
		executor.execute(ran::countDown);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}
}

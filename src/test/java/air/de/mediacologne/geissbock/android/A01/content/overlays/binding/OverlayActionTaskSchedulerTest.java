package air.de.mediacologne.geissbock.android.A01.content.overlays.binding;

import static org.junit.Assert.assertEquals;

import air.de.mediacologne.geissbock.android.A01.foliomodel.OnEventOverlayBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

/**
 * Overlay actions run at most a fixed number at once; cancelling one lets the next queued one start.
 */
public class OverlayActionTaskSchedulerTest
{
	@Test
	public void cancellingOneOfSeveralRunningTasksStartsTheNextQueuedOne()
	{
		final List<Runnable> started = new ArrayList<Runnable>();
		// Started tasks stay running until they are cancelled.
		OverlayActionTaskScheduler scheduler = new OverlayActionTaskScheduler(new Executor()
		{
			@Override
			public void execute(Runnable command)
			{
				started.add(command);
			}
		}, 2);
		for (String id : new String[] { "a", "b", "c" })
		{
			scheduler.schedule(new Runnable()
			{
				@Override
				public void run()
				{
				}
			}, id, OnEventOverlayBinding.Type.CLICK);
		}
		assertEquals(2, started.size());

		scheduler.cancelTasksById("a");
		assertEquals(3, started.size());
		scheduler.cancelTasksByIdAndEventType("b", OnEventOverlayBinding.Type.CLICK);
		scheduler.cancelTasksById("c");
	}
}

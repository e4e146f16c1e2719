package air.de.mediacologne.geissbock.android.A01.utils.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class PrioritizedTaskSchedulerTest
{
	/**
	 * Holds what the scheduler starts until the test runs it.
	 */
	private final LinkedList<Runnable> _started = new LinkedList<Runnable>();
	private final Executor _executor = new Executor()
	{
		@Override
		public void execute(Runnable command)
		{
			_started.add(command);
		}
	};
	private final List<String> _ran = new ArrayList<String>();

	private ListenableFutureTask<Void> task(final String name)
	{
		return ListenableFutureTask.create(new Runnable()
		{
			@Override
			public void run()
			{
				_ran.add(name);
			}
		}, null);
	}

	@Test
	public void waitingTasksStartGreatestPriorityFirstAndNullLast()
	{
		PrioritizedTaskScheduler<Integer> scheduler = new PrioritizedTaskScheduler<Integer>(_executor, 1);
		ListenableFutureTask<Void> low = task("low");
		scheduler.schedule(task("first"), 0);
		scheduler.schedule(task("none"), null);
		scheduler.schedule(low, 1);
		scheduler.schedule(task("high"), 5);
		// Scheduling a waiting task again moves it instead of adding it twice.
		scheduler.schedule(low, 9);

		while (!_started.isEmpty())
		{
			_started.poll().run();
		}
		assertEquals(java.util.Arrays.asList("first", "low", "high", "none"), _ran);
	}

	@Test
	public void higherTaskPreemptsLowerRunningOneWhenAllowed()
	{
		PrioritizedTaskScheduler<Integer> scheduler = new PrioritizedTaskScheduler<Integer>(_executor, 1,
				PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
		ListenableFutureTask<Void> low = task("low");
		scheduler.schedule(low, 1);
		scheduler.schedule(task("high"), 5);

		assertTrue(low.isCancelled());
		assertEquals(2, _started.size());
		_started.get(1).run();
		assertEquals(java.util.Arrays.asList("high"), _ran);
	}

	@Test
	public void cancelAllCancelsWaitingFutures()
	{
		PrioritizedTaskScheduler<Integer> scheduler = new PrioritizedTaskScheduler<Integer>(_executor, 1);
		ListenableFutureTask<Void> waiting = task("waiting");
		scheduler.schedule(task("running"), 1);
		scheduler.schedule(waiting, 1);
		scheduler.cancelAll();

		assertTrue(waiting.isCancelled());
	}
}

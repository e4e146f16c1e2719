package air.de.mediacologne.geissbock.android.A01.utils.concurrent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * A TaskScheduler whose waiting tasks start in priority order: the priority that compares greatest
 * first (as LoadPriority.compareTo defines it), a null priority last, equal ones in arrival order.
 * Scheduling a waiting task again moves it to its new priority. With preemption allowed, a task
 * that finds every slot busy cancels the lowest running task if that one ranks below it; a cancelled
 * task that is a Future comes back cancelled to its owner, who may schedule it again.
 */
public class PrioritizedTaskScheduler<P extends Comparable<P>> extends TaskScheduler
{
	public enum PreemptionOptions
	{
		ALLOWED,
		NOT_ALLOWED
	}

	private final PriorityBlockingQueue<Runnable> _queue;
	private final PreemptionOptions _preemption;
	/**
	 * The entry of every task that is waiting or running.
	 */
	private final Map<Runnable, Entry> _entries = new HashMap<Runnable, Entry>();
	private long _sequence = 0;

	public PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks)
	{
		this(executor, maxSimultaneousTasks, PreemptionOptions.NOT_ALLOWED);
	}

	public PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks, PreemptionOptions preemption)
	{
		this(executor, new PriorityBlockingQueue<Runnable>(), maxSimultaneousTasks, preemption);
	}

	private PrioritizedTaskScheduler(Executor executor, PriorityBlockingQueue<Runnable> queue, int maxSimultaneousTasks, PreemptionOptions preemption)
	{
		super(executor, queue, maxSimultaneousTasks);
		_queue = queue;
		_preemption = preemption;
	}

	public synchronized void schedule(Runnable task, P priority)
	{
		Entry existing = _entries.get(task);
		// A running task keeps running; a waiting one is taken out to be queued again.
		if (existing != null && !_queue.remove(existing))
		{
			return;
		}

		Entry entry = new Entry(task, priority, _sequence++);
		_entries.put(task, entry);
		boolean full = !hasCapacityToRun();
		schedule(entry);
		if (full && _preemption == PreemptionOptions.ALLOWED)
		{
			preemptBelow(entry);
		}
	}

	private void preemptBelow(Entry entry)
	{
		Entry lowest = null;
		for (Runnable running : getRunningTasks())
		{
			Entry runningEntry = (Entry) running;
			if (lowest == null || runningEntry.compareTo(lowest) > 0)
			{
				lowest = runningEntry;
			}
		}
		if (lowest != null && entry.compareTo(lowest) < 0)
		{
			cancelTask(lowest._task);
			// Frees the slot, which the most urgent waiting task then takes.
			cancel(lowest);
			onEntryDone(lowest);
		}
	}

	@Override
	public synchronized void cancelAll()
	{
		// The owners' futures are cancelled too, so that nobody waits for a task that is dropped.
		for (Runnable task : _entries.keySet().toArray(new Runnable[0]))
		{
			cancelTask(task);
		}
		_entries.clear();
		super.cancelAll();
	}

	private static void cancelTask(Runnable task)
	{
		if (task instanceof Future)
		{
			((Future<?>) task).cancel(true);
		}
	}

	private synchronized void onEntryDone(Entry entry)
	{
		if (_entries.get(entry._task) == entry)
		{
			_entries.remove(entry._task);
		}
	}

	/**
	 * A task with its priority; sorts the most urgent first.
	 */
	private final class Entry implements Runnable, Comparable<Entry>
	{
		final Runnable _task;
		final P _priority;
		final long _sequence;

		Entry(Runnable task, P priority, long sequence)
		{
			_task = task;
			_priority = priority;
			_sequence = sequence;
		}

		@Override
		public void run()
		{
			try
			{
				_task.run();
			}
			finally
			{
				onEntryDone(this);
			}
		}

		@Override
		public int compareTo(Entry other)
		{
			int result;
			if (_priority == null || other._priority == null)
			{
				result = (_priority == null ? 0 : 1) - (other._priority == null ? 0 : 1);
			}
			else
			{
				result = _priority.compareTo(other._priority);
			}
			// Greater priority first, then first come first served.
			return result != 0 ? -Integer.signum(result) : Long.compare(_sequence, other._sequence);
		}
	}
}

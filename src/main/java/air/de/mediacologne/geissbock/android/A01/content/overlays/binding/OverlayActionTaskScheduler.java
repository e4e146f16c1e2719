package air.de.mediacologne.geissbock.android.A01.content.overlays.binding;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OnEventOverlayBinding;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs overlay action runnables on an executor with at most a fixed number running at once; the
 * rest wait in FIFO order and start as running ones finish.
 */
class OverlayActionTaskScheduler
{

	public OverlayActionTaskScheduler(Executor executor, int maxSimultaneousTasks)
	{
		// With a limit below 1, nothing could ever start and every task would stay queued.
		if(maxSimultaneousTasks < 1)
			throw new IllegalArgumentException("Must be able to run at least 1 task!");

		_executor 			 = executor;
		_maxSimultaneousTasks = maxSimultaneousTasks;
	}

	public synchronized void schedule(Runnable runnable, String id, OnEventOverlayBinding.Type event)
	{	
		// Running and queued entries are keyed by the runnable instance, so one instance scheduled
		// twice while running holds one slot and keeps only its latest wrapper.
		if(hasCapacityToRun() && !_isPaused)
		{
			Wrapper w = wrap(runnable, id, event);
			_runnableToWrapper.put(runnable, w);
			_runningTasks.add(runnable);
			_executor.execute(w.task);
		} 
		else
		{
			// FIXME: what should we do if this fails?
			boolean added = _queue.offer(new QueuedRunnable(runnable, id, event));
			if(!added)
			{
				DpsLog.e(DpsLogCategory.OVERLAYS, "Bindings - Failed to schedule runnable for '%s'", id);
			}
		}
	}

	/**
	 * Cancels all tasks for the passed in id. Note: If this task has been marked as canceled, but the runnable continues to run until it gives up control. However, additional tasks for the same id will not be run.
	 * 
	 * @param id The id to use when cancelling. 
	 */
	public synchronized void cancelTasksById(String id)
	{
		for(Iterator<QueuedRunnable> iter = _queue.iterator(); iter.hasNext();)
		{
			// Ids must be non-null, since equals is called on the stored id.
			if(iter.next().id.equals(id))
				iter.remove();
		}

		for(Iterator<Runnable> iter = new LinkedHashSet<Runnable>(_runningTasks).iterator(); iter.hasNext();)
		{
			Runnable r = iter.next();
			Wrapper w = _runnableToWrapper.get(r);
			if(w != null && w.id.equals(id))
			{
				_runnableToWrapper.remove(r); // remove it from the list immediately so another task with the same id can be added
				_runningTasks.remove(r);
				// cancel completes the future, and its listener runs on this thread; the entry is
				// removed first so that listener finds nothing left to remove.
				w.cancel();
			}
		}
	}

	/**
	 * Cancels all tasks for the passed in id and event type. Note: If this task has been marked as canceled, but the runnable continues to run until it gives up control. However, additional tasks for the same id will not be run.
	 * 
	 * @param id The id to use when cancelling. 
	 */
	public synchronized void cancelTasksByIdAndEventType(String id, OnEventOverlayBinding.Type eventType)
	{
		for(Iterator<QueuedRunnable> iter = _queue.iterator(); iter.hasNext();)
		{
			QueuedRunnable queued = iter.next();

			if(queued.id.equals(id) && queued.event == eventType)
				iter.remove();
		}

		for(Iterator<Runnable> iter = new LinkedHashSet<Runnable>(_runningTasks).iterator(); iter.hasNext();)
		{
			Runnable r = iter.next();
			Wrapper w = _runnableToWrapper.get(r);
			if(w != null && w.id.equals(id) && w.event == eventType)
			{
				_runnableToWrapper.remove(r); // remove it from the list immediately so another task with the same id can be added
				_runningTasks.remove(r);
				w.cancel();
			}
		}
	}

	public synchronized void cancelAll()
	{
		// The queue is emptied first so the completion listeners fired by the cancels below have
		// nothing left to start.
		_queue.clear();
		for(Iterator<Runnable> iter = _runningTasks.iterator(); iter.hasNext();)
		{
			Wrapper w = _runnableToWrapper.get(iter.next());
			iter.remove();
			if(w != null)
				w.cancel();
		}
		_runnableToWrapper.clear();
	}

	private synchronized boolean hasCapacityToRun()
	{
		// For example, with a limit of 2 and two running, a new task is queued.
		return _runningTasks.size() < _maxSimultaneousTasks;
	}

	private synchronized void onTaskComplete(Runnable task, String id)
	{
		_runnableToWrapper.remove(task);
		_runningTasks.remove(task);
		runNextTask();
	}

	private synchronized Wrapper wrap(final Runnable task, final String id, OnEventOverlayBinding.Type event)
	{
		ListenableFutureTask<Void> taskFuture = ListenableFutureTask.create(task, null);
		// Completion, whether normal, failed or cancelled, frees the slot and starts the next
		// queued task.
		taskFuture.addListener(
			new Runnable()
			{

				@Override
				public void run() 
				{
					onTaskComplete(task, id);
				}
			}, MoreExecutors.directExecutor());
		
		return new Wrapper(taskFuture, id, event);
	}

	private synchronized void runNextTask()
	{
		if(!_isPaused)
		{
			final QueuedRunnable qr = _queue.poll();

			if(qr != null)
			{
				// schedule checks capacity again, so each completion starts at most one queued
				// task.
				schedule(qr.runnable, qr.id, qr.event);
			}
		}
	}

	private final static class QueuedRunnable
	{
		final Runnable runnable;
		final String   id;
		final OnEventOverlayBinding.Type event;

		QueuedRunnable(Runnable runnable, String id, OnEventOverlayBinding.Type event)
		{
			this.runnable = runnable;
			this.id       = id;
			this.event	  = event;
		}
	}

	private final static class Wrapper
	{
		final ListenableFutureTask<Void> 	task;
		final String       					id;
		final OnEventOverlayBinding.Type 	event;

		Wrapper(ListenableFutureTask<Void> 	task, String id, OnEventOverlayBinding.Type event)
		{
			this.task  = task;
			this.id    = id;
			this.event = event;
		}

		void cancel()
		{
			// Passing true interrupts the thread if the runnable is already running.
			task.cancel(true);
		}
	}



	private final Executor 						_executor;
	private final int      						_maxSimultaneousTasks;
	private final BlockingQueue<QueuedRunnable> _queue = new LinkedBlockingQueue<QueuedRunnable>();
	private final Set<Runnable> 				_runningTasks = new LinkedHashSet<Runnable>();
	private 	  boolean 						_isPaused = false;
	private 	  Map<Runnable, Wrapper> 		_runnableToWrapper = new LinkedHashMap<Runnable, Wrapper>();
}

/*
 * Limits how many tasks run at once on a given Executor and holds the overflow in a queue the
 * caller supplies. schedule() either queues a task or wraps it in a ListenableFutureTask. That
 * wrapper's completion listener calls onTaskComplete, which frees the slot and pulls the next
 * queued task back through runNextTask into schedule. Pausing stops new starts without touching
 * running tasks, and resume restarts the draining. Every method except the constructor is
 * synchronized on the instance, so the queue, running set and wrapper map change together.
 */
package air.de.mediacologne.geissbock.android.A01.utils.concurrent;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

public class TaskScheduler {
	private final Executor _executor;
	private final BlockingQueue<Runnable> _queue;
	private final int _maxSimultaneousTasks;
	/**
	 * Holds the tasks handed to the executor that have not yet completed; its size is what the
	 * capacity check compares against the limit.
	 */
	private final Set<Runnable> _runningTasks = new LinkedHashSet<>();
	private boolean _isPaused = false;
	/**
	 * Maps each started task to its wrapper future so cancel() can find it. Queued tasks have no
	 * entry here, and an entry is removed when its wrapper completes.
	 */
	private Map<Runnable, ListenableFuture<Void>> _taskToWrapper = new LinkedHashMap<>();
	
	TaskScheduler(Executor executor, BlockingQueue<Runnable> queue, int maxSimultaneousTasks) {
		if (maxSimultaneousTasks < 1) {
			throw new IllegalArgumentException("Must be able to run at least 1 task!");
		}
		
		_executor = executor;
		_queue = queue;
		_maxSimultaneousTasks = maxSimultaneousTasks;
	}
	
	public synchronized void schedule(Runnable task) {
		// When no slot is free or the scheduler is paused, the task goes into the queue.
		// BlockingQueue.add throws if a bounded queue is full.
		if (!hasCapacityToRun() || _isPaused) {
			_queue.add(task);
			return;
		}
		
		ListenableFutureTask<Void> taskWrapper = wrap(task);
		_taskToWrapper.put(task, taskWrapper);
		_runningTasks.add(task);
		_executor.execute(taskWrapper);
	}
	
	public synchronized void resume() {
		if (_isPaused) {
			_isPaused = false;
			// Only one queued task is pulled here; later queued tasks start one per completion.
			runNextTask();
		}
	}
	
	public synchronized void pause() {
		_isPaused = true;
	}
	
	public synchronized boolean isPaused() {
		return _isPaused;
	}
	
	/**
	 * Only a started task has a wrapper, so a task still in the queue is not found and stays
	 * queued. Cancelling completes the future, which fires the listener and frees the slot.
	 */
	public synchronized void cancel(Runnable task) {
		ListenableFuture<Void> taskWrapper = _taskToWrapper.get(task);
		if (taskWrapper != null) {
			taskWrapper.cancel(true);
		}
	}
	
	public synchronized void cancelAll() {
		_queue.clear();
		
		for (Iterator<Runnable> iterator = _runningTasks.iterator(); iterator.hasNext();) {
			final Runnable runningTask = iterator.next();
			final ListenableFuture<Void> taskWrapper = _taskToWrapper.get(runningTask);
			// The task is removed through the iterator before cancel() because cancel() runs the
			// listener on this thread. The listener re-enters onTaskComplete through the reentrant
			// lock, and its set removal then finds nothing, which leaves the iterator valid.
			// Because the queue was cleared first, runNextTask starts nothing.
			iterator.remove();
			taskWrapper.cancel(true);
		}
	}
	
	synchronized Set<Runnable> getRunningTasks() {
		// Returns a copy, so callers can iterate it while tasks complete.
		return new LinkedHashSet<Runnable>(_runningTasks);
	}	
	
	synchronized boolean hasCapacityToRun() {
		return _runningTasks.size() < _maxSimultaneousTasks;
	}

	/**
	 * Runs on whichever thread completed or cancelled the wrapper. It frees the slot and then
	 * starts at most one queued task.
	 */
	private synchronized void onTaskComplete(Runnable task) {
		_taskToWrapper.remove(task);
		_runningTasks.remove(task);
		
		runNextTask();
	}
	
	private synchronized ListenableFutureTask<Void> wrap(final Runnable task) {
		// The null is the result value of the Void future.
		ListenableFutureTask<Void> taskWrapper = ListenableFutureTask.create(task, null);
		taskWrapper.addListener(new Runnable() {
			@Override
			public void run() {
				onTaskComplete(task);
			}
		}, MoreExecutors.directExecutor());
		
		return taskWrapper;
	}
	
	private synchronized void runNextTask() {
		if (!_isPaused) {
			Runnable nextTask = _queue.poll();
			if (nextTask != null) {
				// schedule re-checks capacity and pause, so if no slot is free the polled task
				// goes back into the queue.
				schedule(nextTask);
			}
		}
	}
}

/*
 * Turns an overlay's action tree into Runnables. internalCreateTaskForAction maps each action type
 * to a task and recurses into groups. It marks every child of a group as blocking, so a
 * SimpleActionTask child waits through a BlockingDelegate until its target reports done or cancel.
 * Cancellation travels as an unchecked CancellationException, raised by a target's cancel, an
 * interrupted sleep or wait, or a canceled child in an endless parallel pass. The enclosing
 * sequence or parallel loop catches it and stops. OpenLinkActionTask and ParallelActionTask take
 * their services from the application graph in their constructors.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays.binding;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.analytics.TrackerService;
import air.de.mediacologne.geissbock.android.A01.analytics.UrlDestination;
import air.de.mediacologne.geissbock.android.A01.content.overlays.IOverlayView;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.BaseOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OnEventOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OpenLinkAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OverlayActionGroup;
import air.de.mediacologne.geissbock.android.A01.foliomodel.SleepOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.NavigationController;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.UriUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@SuppressWarnings("UnusedDeclaration")
public class OverlayActionTasks {
	/**
	 * Returns null, after a debug log, for a null action, an unrecognized type, or a group whose
	 * type is neither PARALLEL nor SEQUENCE; group tasks drop such children. The branches are
	 * tested in the order written, so an action matching more than one of these types takes the
	 * first match.
	 */
	private static Runnable internalCreateTaskForAction(
			BaseOverlayAction action, IOverlayView sender, String overlayId,
			OnEventOverlayBinding.Type event,
			OverlayBindingActionService bindingService, boolean blockUntilDone) {
		Runnable task = null;

		if (action instanceof OverlayActionGroup) {

			OverlayActionGroup actionGroup = (OverlayActionGroup) action;

			if (actionGroup.type == OverlayActionGroup.Type.PARALLEL) {
				// A parallel group with exactly one child needs no executor, so that child's own
				// task is returned with the same blocking flag; a null or empty child list still
				// gets a ParallelActionTask, which then does nothing when run.
				if (actionGroup.actions != null && actionGroup.actions.size() == 1) {
					return internalCreateTaskForAction(actionGroup.actions.get(0), sender, overlayId, event,
							bindingService, blockUntilDone);
				} else {
					task = new ParallelActionTask(actionGroup, sender, overlayId, event, bindingService);
				}
			} else if (actionGroup.type == OverlayActionGroup.Type.SEQUENCE) {
				task = new SequenceActionTask(actionGroup, sender, overlayId, event, bindingService);
			}
		} else if (action instanceof SleepOverlayAction) {

			SleepOverlayAction sleepOverlayAction = (SleepOverlayAction) action;

			// The loop count is folded into a single sleep: 500 ms with loopCount 3 sleeps 1500
			// ms, while a loopCount of 0 or below sleeps once for 500 ms.
			int repeats = sleepOverlayAction.loopCount > 0 ? sleepOverlayAction.loopCount : 1;
			task = new SleepActionTask(sleepOverlayAction.timeInMs * repeats);

		} else if (action instanceof OpenLinkAction) {

			task = new OpenLinkActionTask((OpenLinkAction) action, overlayId);

		} else if (action instanceof OverlayAction) {
			task = new SimpleActionTask((OverlayAction) action, sender,
					event, bindingService, blockUntilDone);
		}

		if (task == null) {
			DpsLog.d(DpsLogCategory.OVERLAYS,
					"Asked to create unsupported action %s",
					action != null ? action.getClass().getName() : "null");
		}

		return task;
	}

	/**
	 * Top-level actions are built non-blocking, so a lone simple action returns as soon as its
	 * target has been handed the action; only children of groups wait.
	 */
	public static Runnable createTaskForAction(BaseOverlayAction action,
											   IOverlayView sender, String overlayId,
											   OnEventOverlayBinding.Type event, OverlayBindingActionService bindingService) {
		return internalCreateTaskForAction(action, sender, overlayId, event,
				bindingService, false);
	}

	private static class SimpleActionTask implements Runnable {
		private final OverlayAction _action;
		private final IOverlayView _sender;
		private final OverlayBindingActionService _bindingService;
		private final boolean _forGroup;
		private final OnEventOverlayBinding.Type _event;

		SimpleActionTask(OverlayAction action, IOverlayView sender,
						 OnEventOverlayBinding.Type event,
						 OverlayBindingActionService bindingService,
						 boolean forGroup) {

			_bindingService = bindingService;
			_action = action;
			_sender = sender;
			_forGroup = forGroup;
			_event = event;
		}

		@Override
		public void run() {
			IOverlayActionTarget target = resolveTarget();
			if (target != null) {
				invokeActionOnTarget(target);
			}
		}

		private void invokeActionOnTarget(IOverlayActionTarget target) {

			ActionTaskDelegate delegate;
			// Inside a group the task must not return until the target calls done or cancel, so
			// the next step of a sequence starts only after this one ends; NonBlockingDelegate
			// makes await return at once and isCanceled stay false.
			if (_forGroup) {
				delegate = new BlockingDelegate();
			} else {
				delegate = new NonBlockingDelegate();
			}

			target.executeAction(_action, delegate, _event);
			delegate.await();

			// A cancel from the target surfaces as an exception so that an enclosing sequence, or
			// an endless parallel loop, stops.
			if (delegate.isCanceled()) {
				throw new CancellationException();
			}
		}

		private IOverlayActionTarget resolveTarget() {
			IOverlayActionTarget target = null;

			// A named target is looked up by id within the sender's article; if the view found is
			// not an action target, null is returned and the action is skipped without falling
			// back to the sender. A target id with no article does fall back to the sender.
			if (_sender.getArticle() != null && _action.target != null) {
				View targetView = _bindingService.getOverlayById(
						_sender.getArticle(), _action.target);

				if (targetView instanceof IOverlayActionTarget) {
					target = (IOverlayActionTarget) targetView;
				}
			} else if (_sender instanceof IOverlayActionTarget) {
				target = (IOverlayActionTarget) _sender;
			}

			return target;
		}
	}

	private static class SleepActionTask implements Runnable {
		private int _timeInMs;

		SleepActionTask(int timeInMs) {
			_timeInMs = timeInMs;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(_timeInMs);
			} catch (InterruptedException e) {
				throw new CancellationException();
			}
		}
	}

	/**
	 * Opens a link on the UI thread. navto and goto schemes go to in-folio navigation, and other
	 * schemes go to handleUri, optionally after a confirmation dialog.
	 */
	public static class OpenLinkActionTask implements Runnable {

		@Inject
		FolioViewModel _folioViewModel;

		@Inject
		NavigationController _navigationController;

		@Inject
		TrackerService _trackerService;

		@Inject
		ExternalIntentHandler _externalIntentHandler;

		@Inject
		ThreadUtils _threadUtils;

		@Inject
		FileUtils _fileUtils;

		private final Uri _uri;
		private final boolean _openInApp;
		private final boolean _requestConfirmation;
		private final String _overlayId;

		OpenLinkActionTask(OpenLinkAction action, String overlayId) {
			// Injection must come first, since the scheme-less branch below reads _fileUtils and
			// _folioViewModel.
			MainApplication.getApplication().getApplicationGraph().inject(this);

			if ((action.uri != null) && (action.uri.getScheme() == null)) {

				File htmlResourceDir = _fileUtils.appendPathToFile(
						_folioViewModel.getCurrentFolio().getRoot(),
						"HTMLResources");

				_uri = Uri.parse(action.uri.getPath().replaceFirst(
						"HTMLResources",
						"file://" + htmlResourceDir.getAbsolutePath()));

			} else {
				_uri = action.uri;
			}

			_openInApp = action.openInApp;
			_requestConfirmation = action.requestConfirmation;
			_overlayId = overlayId;
		}

		@Override
		public void run() {

			// All link handling, including the dialog, runs in this UI-thread runnable; nothing
			// here waits for the user's answer, so a sequence moves on before the user chooses.
			_threadUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					String scheme = _uri != null ? _uri.getScheme() : null;
					if (scheme == null) {
						DpsLog.e(DpsLogCategory.ACTIVITY,
								"Cannot activate link because uri scheme is null.");
					} else if (scheme.equalsIgnoreCase("navto")) {
						_trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId,
								OverlayType.HYPERLINK);
						_navigationController.handleNavToUri(_uri);
					} else if (scheme.equalsIgnoreCase("goto")) {
						_trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId,
								OverlayType.HYPERLINK);
						_navigationController.handleGoToUri(_uri);
					} else {

						_trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId,
								OverlayType.HYPERLINK);
						// Every link that gets this far is tracked as a hyperlink overlay start;
						// http links are also recorded as URL clicks with the in-device-browser
						// destination.
						if (UriUtils.isHttpUri(_uri))
							_trackerService.trackURLClicks(_uri.toString(),
									UrlDestination.IN_DEVICE_BROWSER, _overlayId,
									OverlayType.HYPERLINK);

						// The dialog appears only for links opened outside the app that ask for
						// confirmation; with openInApp true, no confirmation is ever asked.
						if (_openInApp || !_requestConfirmation) {
							openUri();
						} else {
							Activity currentActivity = MainApplication
									.getCurrentActivity();

							// Without a current activity the dialog cannot be built, so the link
							// is not opened at all.
							if (currentActivity == null) {
								DpsLog.e(DpsLogCategory.ACTIVITY,
										"Cannot show external link dialog because the currentActivity is null");
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										currentActivity);
								builder.setTitle(R.string.alert_open_external_link_title);
								builder.setMessage(R.string.alert_open_external_link_message);
								builder.setPositiveButton(
										R.string.generic_ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												openUri();
											}
										});
								builder.setNegativeButton(
										R.string.generic_cancel, null);
								builder.create().show();
							}
						}
					}
				}
			});

		}

		private void openUri() {
			_navigationController.handleUri(_uri, _openInApp);
		}
	}

	/**
	 * Runs its children one after another on the calling thread, loopCount times, or forever when
	 * loopCount is negative.
	 */
	private static class SequenceActionTask implements Runnable {
		private final OverlayActionGroup _group;
		private final List<Runnable> _tasks = new ArrayList<>();

		SequenceActionTask(OverlayActionGroup group, IOverlayView sender,
						   String overlayId, OnEventOverlayBinding.Type event,
						   OverlayBindingActionService bindingService) {

			_group = group;

			// Children are built blocking, so each waits for its target before the next starts;
			// unsupported children are left out.
			if (_group.actions != null)
			for (final BaseOverlayAction action : _group.actions) {
				Runnable task = internalCreateTaskForAction(action, sender,
						overlayId, event, bindingService, true);

				if (task != null) {
					_tasks.add(task);
				}
			}
		}

		@Override
		public void run() {

			if (!_tasks.isEmpty()) {

				try {
					// A negative count loops until a child throws CancellationException; a count
					// of 0 runs nothing, and 2 runs the whole list twice. The exception is
					// swallowed below, so a cancellation ends this sequence without reaching an
					// enclosing group.
					if (_group.loopCount < 0) {
						for (; ; ) {
							runActions();
						}
					} else {
						for (int i = _group.loopCount; i > 0; i--) {
							runActions();
						}
					}
				} catch (CancellationException e) {
					// NOP
				}
			}

			DpsLog.d(DpsLogCategory.OVERLAYS,
					"Finished with sequence action %s", _group.toString());
		}

		private void runActions() throws CancellationException {
			for (Runnable task : _tasks) {
				task.run();
			}
		}
	}

	/**
	 * Starts every child on the background executor; only an endless loop waits for each pass.
	 */
	public static class ParallelActionTask implements Runnable {

		@Inject
		BackgroundExecutor _backgroundExecutor;

		private final OverlayActionGroup _group;
		private final List<Runnable> _tasks = new ArrayList<>();

		ParallelActionTask(OverlayActionGroup group, IOverlayView sender,
						   String overlayId, OnEventOverlayBinding.Type event,
						   OverlayBindingActionService bindingService) {

			MainApplication.getApplication().getApplicationGraph().inject(this);

			_group = group;

			// Children are built blocking, so each one holds an executor thread until its target
			// finishes or cancels.
			if (_group.actions != null)
			for (final BaseOverlayAction action : _group.actions) {
				Runnable task = internalCreateTaskForAction(action, sender,
						overlayId, event, bindingService, true);

				if (task != null) {
					_tasks.add(task);
				}
			}
		}

		@Override
		public void run() {

			if (!_tasks.isEmpty()) {

				try {
					if (_group.loopCount < 0) {

						for (; ; ) {
							runActionsAndWait();
						}
					} else {

						// With a finite count this thread only submits work. A loopCount of 2
						// submits every child twice back to back, so both passes may run at once,
						// and a CancellationException thrown on an executor thread never reaches
						// the catch below.
						for (int i = _group.loopCount; i > 0; i--) {
							runActions();
						}
					}
				} catch (CancellationException e) {
					// NOP
				}
			}

			DpsLog.d(DpsLogCategory.OVERLAYS,
					"Finished with parallel action %s", _group.toString());
		}

		private void runActionsAndWait() throws CancellationException {
			// The latch expects one count per child and is counted down in finally, so a child
			// that throws still counts. A cancellation is noted in the flag and rethrown once
			// every child of the pass has finished, which ends the endless loop.
			final CountDownLatch finished = new CountDownLatch(_tasks.size());
			final AtomicBoolean canceled = new AtomicBoolean(false);

			for (final Runnable task : _tasks) {
				_backgroundExecutor.execute(new Runnable() {

					@Override
					public void run() {
						try {
							task.run();
						} catch (CancellationException e) {
							canceled.set(true);
						} finally {
							finished.countDown();
						}
					}
				});
			}

			try {
				finished.await();
			} catch (InterruptedException e) {
				// Interrupting the waiting thread also ends the loop, while children already
				// submitted keep running on the executor.
				throw new CancellationException();
			}

			if (canceled.get()) {
				throw new CancellationException();
			}
		}

		private void runActions() throws CancellationException {

			for (Runnable task : _tasks) {

				Runnable runnable = task;

				_backgroundExecutor.execute(new Runnable() {

					@Override
					public void run() {
						runnable.run();
					}
				});
			}
		}
	}

	/**
	 * Adds await and isCanceled to the target's execution delegate, so SimpleActionTask can wait
	 * and check for cancellation the same way whether or not it blocks.
	 */
	private interface ActionTaskDelegate extends
			IOverlayActionTarget.ExecutionDelegate {
		void await();

		boolean isCanceled();
	}

	private final static class NonBlockingDelegate implements ActionTaskDelegate {

		@Override
		public void done() {
		}

		@Override
		public void await() {
		}

		@Override
		public void cancel() {
		}

		@Override
		public boolean isCanceled() {
			return false;
		}
	}

	/**
	 * One-shot: done or cancel opens the latch for good, and further done calls have no effect. A
	 * cancel after done still sets the flag, though the waiter may already have read it.
	 */
	private final static class BlockingDelegate implements ActionTaskDelegate {
		private final CountDownLatch _flag = new CountDownLatch(1);
		private volatile boolean _canceled = false;

		@Override
		public void done() {
			_flag.countDown();
		}

		@Override
		public void await() {
			try {
				_flag.await();
			} catch (InterruptedException e) {
				throw new CancellationException();
			}
		}

		@Override
		public void cancel() {
			// The flag is set before the latch opens, so a thread released from await by cancel
			// always sees isCanceled as true.
			synchronized (this) {
				_canceled = true;
				_flag.countDown();
			}
		}

		@Override
		public synchronized boolean isCanceled() {
			return _canceled;
		}
	}
}

/*
 * Builds one StateView per state of a multi-state overlay and shows only the active one by making
 * this view a visibility blocker of the others. Every change of state goes through changeState,
 * whether it comes from an action, a match binding, a swipe, reset or the slideshow task.
 * changeState swaps the blockers at once or hands the states to a SlideshowAnimator under _lock,
 * then updates the ready state and publishes the new state id. Actions and match results are moved
 * onto the UI thread first. The lifecycle delegate passes each lifecycle step on to every
 * StateView, stores the active id on exiting far, and stops any slideshow on losing focus. Layout
 * measures the states at the declared bounds times the scaling factor and scales them to the size
 * this view is given.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.analytics.overlays.ITrackableOverlay;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.OverlayStartTracker;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.OverlayTracker;
import air.de.mediacologne.geissbock.android.A01.content.IContent;
import air.de.mediacologne.geissbock.android.A01.content.IScalableContent;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.content.overlays.binding.IBindableOverlayView;
import air.de.mediacologne.geissbock.android.A01.content.overlays.binding.IOverlayActionTarget;
import air.de.mediacologne.geissbock.android.A01.content.overlays.binding.OverlayBindingActionService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ChangeStateOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.IOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.MatchOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.MultiStateOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.NextStateOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OnEventOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.PauseOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.PlaySlideshowOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ResetOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.SetPropertyOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.StartOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.StopOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.WindowLocation;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.HasOnDoubleTapListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.HasOnGestureListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.OnGestureListener;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A multi-state overlay (slideshow): one StateView per state, of which only the active one is
 * visible (the others carry this view as a visibility blocker). Actions change, step, reset or
 * play through the states; a swipe along swipeBehavior steps them too. The active state is kept in
 * the data store and published as the property "state" for match bindings. A tap sends CLICK
 * and coming into view ENTERVIEW to the bindings.
 */
public class MultiStateOverlayView extends ViewGroup implements IBindableOverlayView, IOverlayActionTarget, ITrackableOverlay,
		IScalableContent, HasOnGestureListener, HasOnDoubleTapListener {

	/**
	 * Name of the only property that SetProperty actions and match bindings can set, and the name
	 * under which the active state id is published.
	 */
	public static final String PROPERTY_STATE = "state";

	private final Article _article;
	private final MultiStateOverlay _overlay;
	private final Orientation _orientation;
	private final IOverlayDataStore _dataStore;
	private final SignalFactory _signalFactory;
	private final ThreadUtils _threadUtils;
	private final PlaySlideshowTaskFactory _slideshowTaskFactory;
	private final OverlayTracker _tracker;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private final SignalFactory.SignalImpl<Event> _eventSignal;
	private final SignalFactory.SignalImpl<PropertyChange> _propertyChangeSignal;
	/**
	 * States in the order of overlay.states.values(); the indexes here match those of _stateViews.
	 */
	private final List<MultiStateOverlay.State> _states = new ArrayList<MultiStateOverlay.State>();
	private final List<StateView> _stateViews = new ArrayList<StateView>();
	/**
	 * Guards _animator and the swap of the active state; it is also handed to each
	 * SlideshowAnimator.
	 */
	private final Object _lock = new Object();

	/**
	 * Index of the active state; while _hidden it is the state that the first trigger reveals.
	 */
	private int _activeIndex;
	/**
	 * True while hiddenUntilTriggered keeps every state blocked; the first change of state clears
	 * it.
	 */
	private boolean _hidden;
	private SlideshowAnimator _animator = null;
	/**
	 * The running slideshow, or null. It is cleared both by stopSlideshow and by the task itself
	 * when it ends.
	 */
	private PlaySlideshowTask _slideshowTask = null;
	/**
	 * Last factor given to setScalingFactor, applied to the declared bounds in onMeasure.
	 */
	private float _scalingFactor = 1.0f;

	/**
	 * Re-reads the active state's readiness each time a state reports it is ready to display.
	 */
	private final Signal.Handler<IContent> _stateReadyHandler = new Signal.Handler<IContent>() {
		@Override
		public void onDispatch(IContent content) {
			updateReadyState();
		}
	};

	MultiStateOverlayView(Article article, MultiStateOverlay overlay, IOverlayDataStore dataStore, Context context,
						  Orientation orientation, OverlayFactory overlayFactory, ActivityLifecycleService activityLifecycleService,
						  PlaySlideshowTaskFactory slideshowTaskFactory, SignalFactory signalFactory, ThreadUtils threadUtils,
						  OverlayBindingActionService bindingService) {
		super(context);

		_article = article;
		_overlay = overlay;
		_orientation = orientation;
		_dataStore = dataStore;
		_signalFactory = signalFactory;
		_threadUtils = threadUtils;
		_slideshowTaskFactory = slideshowTaskFactory;
		_tracker = new OverlayStartTracker(overlay, article, OverlayType.SLIDESHOW);
		_eventSignal = signalFactory.createSignal();
		_propertyChangeSignal = signalFactory.createSignal();

		if (overlay.contentDescriptionForAutomation != null)
			setContentDescription(overlay.contentDescriptionForAutomation);

		_states.addAll(overlay.states.values());
		for (MultiStateOverlay.State state : _states) {
			StateView stateView = overlayFactory.createStateView(context, article, state, dataStore, orientation, _tracker);
			// Pivot at the top left, so the scale set in onLayout grows or shrinks each state from
			// the corner where it is laid out.
			stateView.setPivotX(0);
			stateView.setPivotY(0);
			_stateViews.add(stateView);
			addView(stateView);
		}

		// The state kept from an earlier visit wins over the default state.
		Object stored = dataStore.retrieveDataForOverlay(overlay);
		// Only a String from the store counts as a kept state id; an id no state has gives -1, and
		// the default state is used instead.
		int initial = indexOfState(stored instanceof String ? (String)stored : null);
		// A default state that is not in the list (indexOf gives -1) falls back to the first
		// state.
		_activeIndex = initial >= 0 ? initial : Math.max(0, _states.indexOf(overlay.defaultState));
		// A kept state means the overlay was shown before, so it is not hidden again.
		_hidden = overlay.hiddenUntilTriggered && !(stored instanceof String);
		for (int i = 0; i < _stateViews.size(); i++) {
			// Blocks every state but the active one, and all of them while hidden.
			if (_hidden || i != _activeIndex)
				_stateViews.get(i).getLifecycleDelegate().addVisibilityBlocker(this);
		}

		// Each override passes the lifecycle step on to every StateView, active or not, so all
		// states follow the overlay through near, in view, far and outside; only the blockers keep
		// inactive ones from showing.
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, bindingService, false, 0, null, activityLifecycleService, signalFactory) {
			@Override
			public void onInView() {
				super.onInView();
				for (StateView stateView : _stateViews) {
					stateView.getLifecycleDelegate().addReadyToDisplayHandler(_stateReadyHandler);
					stateView.getLifecycleDelegate().onInView();
				}
				updateReadyState();
				_tracker.trackView();
				// ENTERVIEW goes to the bindings each time the overlay comes into view.
				dispatchEvent(OnEventOverlayBinding.Type.ENTERVIEW);
			}

			@Override
			public void onNear(int subPriority, WindowLocation location) {
				super.onNear(subPriority, location);
				for (StateView stateView : _stateViews) {
					stateView.getLifecycleDelegate().addReadyToDisplayHandler(_stateReadyHandler);
					stateView.getLifecycleDelegate().onNear(subPriority, location);
				}
				updateReadyState();
			}

			@Override
			public void onFar(int subPriority, WindowLocation location) {
				super.onFar(subPriority, location);
				for (StateView stateView : _stateViews)
					stateView.getLifecycleDelegate().onFar(subPriority, location);
			}

			@Override
			public void onOutside() {
				super.onOutside();
				for (StateView stateView : _stateViews)
					stateView.getLifecycleDelegate().onOutside();
			}

			@Override
			public void onExitFar() {
				// The slideshow is stopped and the active id stored before the states exit far, so
				// a view made later with the same store starts in this state.
				stopSlideshow();
				if (!_hidden && !_states.isEmpty())
					_dataStore.storeDataForOverlay(_overlay, _states.get(_activeIndex).id);
				super.onExitFar();
				for (StateView stateView : _stateViews)
					stateView.getLifecycleDelegate().onExitFar();
			}

			@Override
			public void onFocus() {
				super.onFocus();
				if (!_hidden && !_stateViews.isEmpty())
					_stateViews.get(_activeIndex).onStateTransitionBegin(StateView.ActiveStateChange.BECOME_ACTIVE);
			}

			@Override
			public void onUnfocus() {
				super.onUnfocus();
				stopSlideshow();
				// Every state, active or not, is told there is no transition once focus goes.
				for (StateView stateView : _stateViews)
					stateView.onStateTransitionBegin(StateView.ActiveStateChange.NONE);
			}
		};
	}

	/**
	 * Makes the runner of a PlaySlideshow action; a field so tests and subclasses may swap it.
	 */
	public static class PlaySlideshowTaskFactory {
		PlaySlideshowTask create(MultiStateOverlayView view, PlaySlideshowOverlayAction action, ExecutionDelegate delegate) {
			return new PlaySlideshowTask(view, action, delegate);
		}
	}

	/**
	 * Steps through the states every delayInMs on the UI thread, forwards or backwards, until
	 * stopped or, with stopAtEnd, until the last state; then the action is done.
	 */
	static class PlaySlideshowTask implements Runnable {
		private final MultiStateOverlayView _view;
		private final PlaySlideshowOverlayAction _action;
		private final ExecutionDelegate _delegate;
		/**
		 * Set once the task ends or is stopped; a run already queued then returns at once, and a
		 * second stop does nothing.
		 */
		private boolean _stopped = false;

		PlaySlideshowTask(MultiStateOverlayView view, PlaySlideshowOverlayAction action, ExecutionDelegate delegate) {
			_view = view;
			_action = action;
			_delegate = delegate;
		}

		void start() {
			// The first step comes one delay after start, so the current state stays up that long.
			_view._threadUtils.postOnUiThread(this, _action.delayInMs, true);
		}

		void stop() {
			if (!_stopped) {
				_stopped = true;
				// A stopped task cancels its delegate; a task that ends on its own marks it done
				// in run instead.
				_view._threadUtils.removeUiThreadRunnable(this);
				_delegate.cancel();
			}
		}

		@Override
		public void run() {
			if (_stopped)
				return;
			// Wraps round at the end unless stopAtEnd; reverseDirection steps backwards.
			boolean moved = _view.stepState(!_action.reverseDirection, !_action.stopAtEnd, _action.stateTransitionDurationInMs);
			// Ends when no step was possible or, with stopAtEnd, once the last state in the
			// playing direction is reached; e.g. 3 states played forward stop on reaching index 2.
			if (!moved || (_action.stopAtEnd && _view.isAtEnd(!_action.reverseDirection))) {
				_stopped = true;
				// Clears the view's reference itself, so a later stopSlideshow does not cancel a
				// delegate already done.
				_view._slideshowTask = null;
				_delegate.done();
			} else {
				_view._threadUtils.postOnUiThread(this, _action.delayInMs, true);
			}
		}
	}

	// ~~~~~~~~~~~ States ~~~~~~~~~~~ //

	public String getActiveStateName() {
		// Null while hidden or when there are no states.
		return _hidden || _stateViews.isEmpty() ? null : _stateViews.get(_activeIndex).getName();
	}

	private int indexOfState(String id) {
		// A null id, or one that no state has, gives -1, which changeState rejects.
		for (int i = 0; id != null && i < _states.size(); i++) {
			if (id.equals(_states.get(i).id))
				return i;
		}
		return -1;
	}

	private boolean isAtEnd(boolean forward) {
		return forward ? _activeIndex == _states.size() - 1 : _activeIndex == 0;
	}

	/**
	 * Moves one state on; at the end it wraps around only if allowed. Returns whether it moved.
	 */
	boolean stepState(boolean forward, boolean wrap, int duration) {
		// Without wrap, a step past the end does nothing. While hidden the end check is skipped,
		// as that step only reveals.
		if (_states.isEmpty() || (!wrap && isAtEnd(forward) && !_hidden))
			return false;
		// While hidden the index stays, so the first step shows the current state. Otherwise it
		// moves one place round the ring: with 3 states, forward from 2 gives (2 + 1 + 3) % 3 = 0
		// and backward from 0 gives 2.
		int next = _hidden ? _activeIndex : (_activeIndex + (forward ? 1 : -1) + _states.size()) % _states.size();
		return changeState(next, duration);
	}

	/**
	 * Shows state index, crossfading over duration ms while in view. Returns whether it changed.
	 */
	boolean changeState(int index, int duration) {
		// Rejects the -1 from indexOfState, any index out of range and the state already shown.
		// The active index is still accepted while hidden, so that it can be revealed.
		if (index < 0 || index >= _stateViews.size() || (index == _activeIndex && !_hidden))
			return false;

		synchronized (_lock) {
			// A crossfade still running is cancelled before the next change starts.
			if (_animator != null) {
				_animator.cancel();
				_animator = null;
			}
			// Nothing fades out while hidden.
			final StateView fadeOut = _hidden ? null : _stateViews.get(_activeIndex);
			final StateView fadeIn = _stateViews.get(index);
			_activeIndex = index;
			_hidden = false;

			if (fadeOut != null)
				fadeOut.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_INACTIVE);
			// The incoming state is told it is becoming active only while the overlay has focus;
			// otherwise onFocus tells it later.
			if (_lifecycleDelegate.isFocused())
				fadeIn.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_ACTIVE);

			// Crossfades only when in view and with a positive duration. Otherwise the blockers
			// are swapped at once and the change shows without animation.
			if (duration > 0 && _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
				final SlideshowAnimator animator = new SlideshowAnimator(this, fadeIn, fadeOut, duration, _signalFactory, _lock);
				animator.setAnimationsCompleteHandler(new Signal.Handler<StateView>() {
					@Override
					public void onDispatch(StateView stateView) {
						finishTransition(fadeOut);
						// Clears the field only if no newer change has replaced this animator.
						if (_animator == animator)
							_animator = null;
					}
				});
				_animator = animator;
				animator.start();
			} else {
				// Set to full opacity, as the incoming state is shown at once without a fade.
				fadeIn.setAlpha(1f);
				fadeIn.getLifecycleDelegate().removeVisibilityBlocker(this);
				if (fadeOut != null)
					fadeOut.getLifecycleDelegate().addVisibilityBlocker(this);
				finishTransition(fadeOut);
			}
		}

		updateReadyState();
		// Published after the change, for match bindings on the state property.
		dispatchProperty(PROPERTY_STATE, _states.get(index).id);
		return true;
	}

	private void finishTransition(StateView fadeOut) {
		if (fadeOut != null) {
			// The state left behind is reset to its initial state and told no transition is under
			// way.
			fadeOut.resetToInitialState();
			fadeOut.onStateTransitionBegin(StateView.ActiveStateChange.NONE);
		}
	}

	private void reset() {
		stopSlideshow();
		synchronized (_lock) {
			if (_animator != null) {
				_animator.cancel();
				_animator = null;
			}
		}
		// Goes to the default state without animation. If that state is already shown, changeState
		// does nothing, but the steps below still run.
		int initial = Math.max(0, _states.indexOf(_overlay.defaultState));
		changeState(initial, 0);
		// With hiddenUntilTriggered the active state is blocked again and the overlay hidden, as
		// on first load.
		if (_overlay.hiddenUntilTriggered && !_stateViews.isEmpty()) {
			_stateViews.get(_activeIndex).getLifecycleDelegate().addVisibilityBlocker(this);
			_hidden = true;
		}
		// Every state is reset to its initial state, not only the active one.
		for (StateView stateView : _stateViews)
			stateView.resetToInitialState();
	}

	private void playSlideshow(PlaySlideshowOverlayAction action, ExecutionDelegate delegate) {
		if (_slideshowTask != null) {
			stopSlideshow();
			// With toggle, a running slideshow is only stopped (its delegate cancelled) and this
			// action is done at once. Without toggle, the running slideshow is replaced.
			if (action.toggle) {
				delegate.done();
				return;
			}
		}
		_slideshowTask = _slideshowTaskFactory.create(this, action, delegate);
		_slideshowTask.start();
	}

	private void stopSlideshow() {
		if (_slideshowTask != null) {
			PlaySlideshowTask task = _slideshowTask;
			// Cleared before stop, so the field is already null when the task's delegate is
			// cancelled.
			_slideshowTask = null;
			task.stop();
		}
	}

	private void updateReadyState() {
		// A hidden overlay, or one with no states, counts as fully ready, as nothing is shown to
		// wait for.
		IContentLifecycle.ReadyState state = IContentLifecycle.ReadyState.FULL;
		if (!_hidden && !_stateViews.isEmpty())
			state = _stateViews.get(_activeIndex).getLifecycleDelegate().getReadyState();
		_lifecycleDelegate.setReadyState(state);
	}

	private void dispatchEvent(OnEventOverlayBinding.Type type) {
		Event event = new Event();
		event.view = this;
		event.type = type;
		_eventSignal.dispatch(event);
	}

	private void dispatchProperty(String name, String value) {
		PropertyChange change = new PropertyChange();
		change.view = this;
		change.name = name;
		change.value = value;
		_propertyChangeSignal.dispatch(change);
	}

	// ~~~~~~~~~~~ Actions and bindings ~~~~~~~~~~~ //

	@Override
	public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type eventType) {
		// Runs on the UI thread, where the slideshow task and state changes also run.
		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				runAction(action, delegate);
			}
		});
	}

	private void runAction(OverlayAction action, ExecutionDelegate delegate) {
		_tracker.trackStart(false);
		// Play actions return before done: the slideshow task calls done when it ends, or cancel
		// when it is stopped.
		if (action instanceof PlaySlideshowOverlayAction) {
			playSlideshow((PlaySlideshowOverlayAction)action, delegate);
			return;
		} else if (action instanceof StartOverlayAction) {
			// Start plays a slideshow with the settings of a new PlaySlideshowOverlayAction.
			playSlideshow(new PlaySlideshowOverlayAction(), delegate);
			return;
		}

		if (action instanceof ChangeStateOverlayAction) {
			stopSlideshow();
			// A state name that no state has gives -1, so nothing changes.
			changeState(indexOfState(((ChangeStateOverlayAction)action).state), _overlay.stateTransitionDuration);
		} else if (action instanceof NextStateOverlayAction) {
			NextStateOverlayAction next = (NextStateOverlayAction)action;
			stopSlideshow();
			// stopAtEnd turns off wrapping past the last state.
			stepState(next.isForwardDirection, !next.stopAtEnd, _overlay.stateTransitionDuration);
		} else if (action instanceof ResetOverlayAction) {
			reset();
		} else if (action instanceof SetPropertyOverlayAction) {
			setProperty(((SetPropertyOverlayAction)action).propertyName, ((SetPropertyOverlayAction)action).propertyValue);
		} else if (action instanceof StopOverlayAction || action instanceof PauseOverlayAction) {
			stopSlideshow();
		} else {
			DpsLog.w(DpsLogCategory.MSO, "MultiStateOverlayView %s ignores action %s", _overlay.id, action.getClass().getSimpleName());
		}
		// Every other action, handled or ignored, is done at once.
		delegate.done();
	}

	private void setProperty(String name, String value) {
		if (PROPERTY_STATE.equals(name)) {
			stopSlideshow();
			changeState(indexOfState(value), _overlay.stateTransitionDuration);
		} else {
			DpsLog.w(DpsLogCategory.MSO, "MultiStateOverlayView %s has no property %s", _overlay.id, name);
		}
	}

	@Override
	public void handleMatch(final MatchOverlayBinding binding, final boolean isMatched) {
		// A null value for the outcome means that outcome sets nothing.
		final String value = isMatched ? binding.valueToSetIfMatch : binding.valueToSetIfNoMatch;
		if (value != null) {
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setProperty(binding.attributeToSet, value);
				}
			});
		}
	}

	@Override
	public void registerChildrenForBinding(OverlayBindingActionService actionService) {
		for (StateView stateView : _stateViews)
			stateView.registerChildrenForBinding(actionService);
	}

	@Override
	public void unregisterChildrenForBinding(OverlayBindingActionService actionService) {
		for (StateView stateView : _stateViews)
			stateView.unregisterChildrenForBinding(actionService);
	}

	@Override
	public Signal<Event> getEventSignal() {
		return _eventSignal;
	}

	@Override
	public Signal<PropertyChange> getPropertyChangeSignal() {
		return _propertyChangeSignal;
	}

	// ~~~~~~~~~~~ Swipes ~~~~~~~~~~~ //

	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Claims the touch only when a swipe behavior is set.
			return _overlay.swipeBehavior != MultiStateOverlay.SwipeBehavior.NONE;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			dispatchEvent(OnEventOverlayBinding.Type.CLICK);
			// CLICK is always sent, but the tap is consumed only if some binding listens for it.
			return hasBinding(OnEventOverlayBinding.Type.CLICK);
		}

		@Override
		public ScrollDescriptor canScroll(Vector2D delta) {
			// A swipe along the overlay's axis is taken whole, so the page does not move with it.
			ScrollDescriptor descriptor = new ScrollDescriptor();
			if (isHorizontalSwipe())
				descriptor.consumed.x = delta.x;
			else if (isVerticalSwipe())
				descriptor.consumed.y = delta.y;
			else
				return null;
			return descriptor;
		}

		@Override
		public Vector2D doScroll(Vector2D current, Vector2D desired, ScrollDescriptor allowed) {
			// Reports the part taken in canScroll as used; the step itself happens in onFling.
			return allowed != null ? allowed.consumed : new Vector2D(0, 0);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float velocity;
			if (isHorizontalSwipe())
				velocity = velocityX;
			else if (isVerticalSwipe())
				velocity = velocityY;
			else
				return false;
			if (velocity == 0)
				return false;
			// A swipe towards the start (left or up) shows the next state; the _REVERSE kinds
			// turn that round.
			boolean forward = velocity < 0;
			MultiStateOverlay.SwipeBehavior behavior = _overlay.swipeBehavior;
			if (behavior == MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE || behavior == MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE)
				forward = !forward;
			stopSlideshow();
			_tracker.trackStart(false);
			// Wraps past the ends only if circularViewEnabled.
			stepState(forward, _overlay.circularViewEnabled, _overlay.stateTransitionDuration);
			return true;
		}
	};

	private boolean hasBinding(OnEventOverlayBinding.Type type) {
		for (IOverlayBinding binding : _overlay.bindings) {
			if (binding instanceof OnEventOverlayBinding && ((OnEventOverlayBinding)binding).type == type)
				return true;
		}
		return false;
	}

	private boolean isHorizontalSwipe() {
		return _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.HORIZONTAL || _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE;
	}

	private boolean isVerticalSwipe() {
		return _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.VERTICAL || _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE;
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
		return _gestureListener;
	}

	// ~~~~~~~~~~~ Content ~~~~~~~~~~~ //

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	@Override
	public ViewGroup getView() {
		return this;
	}

	@Override
	public boolean setLayerType(int layerType) {
		boolean result = false;
		for (StateView stateView : _stateViews)
			result |= stateView.setLayerType(layerType);
		return result;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
		int estimate = 0;
		// Sum over all states, hidden or not, as every state follows the lifecycle.
		for (StateView stateView : _stateViews)
			estimate += stateView.getMemoryEstimate(lifecycleState);
		return estimate;
	}

	@Override
	public MultiStateOverlay getData() {
		return _overlay;
	}

	@Override
	public Article getArticle() {
		return _article;
	}

	@Override
	public OverlayTracker getTracker() {
		return _tracker;
	}

	@Override
	public void setScalingFactor(float anchorRatio, float scalingFactor, Rect viewportWhenScaled, boolean force) {
		// Kept for onMeasure and passed on to each state.
		_scalingFactor = scalingFactor;
		for (StateView stateView : _stateViews)
			stateView.setScalingFactor(anchorRatio, scalingFactor, viewportWhenScaled, force);
		requestLayout();
	}

	@Override
	public void setViewportWhenScaled(Rect viewportWhenScaled, boolean force) {
		for (StateView stateView : _stateViews)
			stateView.setViewportWhenScaled(viewportWhenScaled, force);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Rect bounds = _orientation == Orientation.PORTRAIT ? _overlay.portraitBounds : _overlay.landscapeBounds;
		// E.g. 400 by 300 bounds at factor 2 give states measured at exactly 800 by 600; this
		// view's own size then comes from resolveSize with the parent's specs.
		int width = Math.round(bounds.width() * _scalingFactor);
		int height = Math.round(bounds.height() * _scalingFactor);
		for (StateView stateView : _stateViews)
			stateView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * A state lays its slides out at the scaling factor (StateView); it is drawn scaled to fill
	 * this view at the size its container gives it: the declared bounds on the page, which the
	 * scroll view scales, or the scaled bounds inside another state.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (StateView stateView : _stateViews) {
			stateView.layout(0, 0, stateView.getMeasuredWidth(), stateView.getMeasuredHeight());
			// Scale is laid-out size over measured size, e.g. 400 by 300 given with states at 800
			// by 600 gives 0.5. max(1, ...) keeps a state measured at zero from dividing by zero.
			stateView.setScaleX((r - l) / (float)Math.max(1, stateView.getMeasuredWidth()));
			stateView.setScaleY((b - t) / (float)Math.max(1, stateView.getMeasuredHeight()));
		}
	}
}

/*
 * Turns Android activity lifecycle callbacks into signals that other code can listen to. A single
 * listener, registered with the application in the constructor, forwards each callback to the
 * matching signal, and every signal comes from the injected SignalFactory. Callbacks that carry a
 * Bundle are wrapped in an ActivityBundle so that one payload holds both values. The injector
 * marks the service as a singleton, so it builds it and registers the listener once.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityLifecycleService {
	private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStartedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStoppedSignal;
	private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;
	private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;

	/**
	 * Payload for the created and save-instance-state signals. It pairs the activity with its
	 * Bundle, and the bundle is null when an activity is created fresh with no saved state.
	 */
	public static class ActivityBundle {
		public final Activity activity;
		public final Bundle bundle;

		public ActivityBundle(Activity activity, Bundle bundle) {
			this.activity = activity;
			this.bundle = bundle;
		}
	}

	/**
	 * The listener is registered before the signal fields are assigned. It reads those fields only
	 * when a callback arrives.
	 */
	@Inject
	public ActivityLifecycleService(MainApplication app, SignalFactory signalFactory) {
		// register for activity lifecycle events
		app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackListener());

		// create signals
		_activityCreatedSignal = signalFactory.createSignal();
		_activityStartedSignal = signalFactory.createSignal();
		_activityResumedSignal = signalFactory.createSignal();
		_activityPostResumedSignal = signalFactory.createSignal();
		_activityPausedSignal = signalFactory.createSignal();
		_activityStoppedSignal = signalFactory.createSignal();
		_activitySaveInstanceStateSignal = signalFactory.createSignal();
		_activityDestroyedSignal = signalFactory.createSignal();
	}

	/**
	 * Four signals have getters, and each is returned typed as Signal rather than SignalImpl.
	 */
	public Signal<Activity> getActivityResumedSignal() {
		return _activityResumedSignal;
	}

	public Signal<Activity> getActivityPostResumedSignal() {
		return _activityPostResumedSignal;
	}

	public Signal<Activity> getActivityPausedSignal() {
		return _activityPausedSignal;
	}

	public Signal<Activity> getActivityDestroyedSignal() {
		return _activityDestroyedSignal;
	}

	@SuppressWarnings("NullableProblems")
	private class ActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			_activityCreatedSignal.dispatch(new ActivityBundle(activity, savedInstanceState));
		}

		@Override
		public void onActivityStarted(Activity activity) {
			_activityStartedSignal.dispatch(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// Post-resumed is dispatched only after the resumed dispatch call returns. This gives
			// listeners a second pass for the same activity.
			_activityResumedSignal.dispatch(activity);
			_activityPostResumedSignal.dispatch(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			_activityPausedSignal.dispatch(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			_activityStoppedSignal.dispatch(activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			// outState is the Bundle that Android will save, so listeners can write into it
			// through the payload.
			_activitySaveInstanceStateSignal.dispatch(new ActivityBundle(activity, outState));
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			_activityDestroyedSignal.dispatch(activity);
		}
	}
}

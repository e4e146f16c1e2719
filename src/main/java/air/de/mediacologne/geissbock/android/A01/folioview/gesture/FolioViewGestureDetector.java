/*
 * Wraps Android's GestureDetector so each touch event reaches a scale detector first. Events then
 * go to the normal gesture detector only when a two-finger scale is not in progress. The class
 * also tracks whether a touch sequence is active and whether scaling occurred, and it keeps the
 * scaling flag set for 100 ms after lift-off so callers can still see it.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewGestureDetector extends GestureDetector {

	private FolioViewGestureListener _gestureListener;
	private FolioViewScaleGestureDetector _scaleGestureDetector;

	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, though setDpsHandlingPointer can
	 * overwrite it at any time.
	 */
	private boolean _dpsHandlingPointer = false;
	private boolean _isScaling = false;
	private Runnable _resetIsScaling = new Runnable() {

		@Override
		public void run() {

			_isScaling = false;
		}
	};

	// Shared so that a pending reset posted on ACTION_UP can be removed on the next ACTION_DOWN
	private final Handler _handler = new Handler(Looper.getMainLooper());

	@Inject
	public FolioViewGestureDetector(final Context context, final FolioViewGestureListener listener) {

		super(context, listener);

		if (listener == null) {

			throw new IllegalArgumentException("Listener must not be null.");
		}

		setIsLongpressEnabled(false);

		_gestureListener = listener;
		_scaleGestureDetector = new FolioViewScaleGestureDetector(context, _gestureListener);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {

		_scaleGestureDetector.onTouchEvent(ev);

		boolean result = false;

		// With one finger or three or more fingers, this branch is skipped and the base detector
		// receives the event even while a scale is in progress.
		if (_scaleGestureDetector.isInProgress() && (ev.getPointerCount() == 2)) {

			_isScaling = true;
			result = true;
		} else {

			result |= super.onTouchEvent(ev);
		}

		switch (ev.getActionMasked()) {

			case MotionEvent.ACTION_DOWN:
				_dpsHandlingPointer = true;
				// A new touch clears the scaling flag at once, so it never carries over the
				// scaling state of the previous gesture.
				_isScaling = false;
				_handler.removeCallbacks(_resetIsScaling);
				break;

			case MotionEvent.ACTION_UP:
				// GestureDetector has no lift-off callback, so onUp is called here directly and
				// its result is OR-ed into the return value.
				result |= _gestureListener.onUp(ev);
				_dpsHandlingPointer = false;
				// Keep reporting scaling briefly after the gesture ends
				_handler.postDelayed(_resetIsScaling, 100);
				break;
			
			case MotionEvent.ACTION_CANCEL:
				_dpsHandlingPointer = false;
				break;
		}

		return result;
	}

	public boolean isDpsHandlingPointer() {

		return _dpsHandlingPointer;
	}

	public void setDpsHandlingPointer(final boolean dpsHandlingPointer) {

		_dpsHandlingPointer = dpsHandlingPointer;
	}

	public boolean isScaling() {

		return _isScaling;
	}
}

/*
 * Drives an image-sequence overlay from two sources: the page lifecycle and gestures. The
 * lifecycle delegate decides when frames may be decoded (near or in view) and when both buffers
 * are dropped. Playback, taps and drags only move the wanted frame index. showFrame records that
 * index and, while near or in view, calls decodeNext. decodeNext decodes on the background
 * executor and swaps the result in on the UI thread, where onDraw stretches it over the view. The
 * background task gets only the frame number, a spare buffer and the lifecycle state taken when it
 * was queued.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.ITrackableOverlay;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.OverlayStartTracker;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.OverlayTracker;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Asset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ImageSequenceOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.WindowLocation;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.HasOnDoubleTapListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.HasOnGestureListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.OnGestureListener;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;
import air.de.mediacologne.geissbock.android.A01.utils.BitmapUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Shows one frame of an image sequence at a time. It plays at framesPerSecond (on tap or
 * autostart) for loopCount passes (at least one), then rests on the last frame if
 * autoPlayStopAtLast, else on the first; a tap while playing stops it. A horizontal drag scrubs
 * one frame per width/frames pixels, wrapping round if circularViewEnabled. Frames are decoded
 * one at a time into two buffers: the one shown and the one being filled.
 */
public class ImageSequenceOverlayView extends View implements IOverlayView, ITrackableOverlay, HasOnGestureListener, HasOnDoubleTapListener {

	/**
	 * These are filled by the application graph's inject call at the start of the constructor, so
	 * nothing may use them before that call.
	 */
	@Inject BitmapFactory _bitmapFactory;
	@Inject BackgroundExecutor _executor;
	@Inject ThreadUtils _threadUtils;
	@Inject SignalFactory _signalFactory;

	private final Article _article;
	private final ImageSequenceOverlay _overlay;
	/**
	 * Frames in play order for the orientation the view was made for. It is a new list, so
	 * reversing it leaves the overlay's own asset lists as they are.
	 */
	private final List<Asset> _frames;
	private final OverlayTracker _tracker;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	/**
	 * Bytes for two decoded frames (shown and spare), sized by the first frame; getMemoryEstimate
	 * reports it only near or in view.
	 */
	private final int _memoryEstimate;
	private final Rect _canvasRect = new Rect();

	/**
	 * _shown is the buffer drawn; _spare is handed to the next decode for reuse. Either may be
	 * null before the first decode, while a decode holds the spare, or after unload.
	 */
	private android.graphics.BitmapFactory.Options _shown = null;
	private android.graphics.BitmapFactory.Options _spare = null;
	/**
	 * Frame held in _shown, or -1 when none, so that after unload the wanted frame is always
	 * decoded again.
	 */
	private int _shownFrame = -1;
	/**
	 * Wanted frame; it may run ahead of _shownFrame while a decode is under way.
	 */
	private int _frame = 0;
	private boolean _decoding = false;
	private boolean _playing = false;
	/**
	 * Steps taken since play began, counted against the pass limit in playStep.
	 */
	private int _framesPlayed = 0;
	/**
	 * Horizontal drag pixels not yet turned into a frame step; reset on each touch down.
	 */
	private int _scrubDistance = 0;

	private final Runnable _stepRunnable = new Runnable() {
		@Override
		public void run() {
			// A step that fires after stop does nothing.
			if (_playing)
				playStep();
		}
	};

	public ImageSequenceOverlayView(Article article, ImageSequenceOverlay overlay, Context context, Orientation orientation,
									BitmapUtils bitmapUtils, ActivityLifecycleService activityLifecycleService) {
		super(context);
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_article = article;
		_overlay = overlay;
		List<Asset> assets = orientation == Orientation.PORTRAIT ? overlay.portraitAssets : overlay.landscapeAssets;
		_frames = assets != null ? new ArrayList<Asset>(assets) : new ArrayList<Asset>();
		if (overlay.reverseImageOrder)
			Collections.reverse(_frames);
		_tracker = new OverlayStartTracker(overlay, article, OverlayType.IMAGE_SEQUENCE);
		_memoryEstimate = _frames.isEmpty() ? 0 : 2 * bitmapUtils.getEstimatedBitmapSizeInBytes(_frames.get(0).size.width, _frames.get(0).size.height);
		if (overlay.contentDescriptionForAutomation != null)
			setContentDescription(overlay.contentDescriptionForAutomation);

		// Near stops playback but still decodes the wanted frame, so it is drawn before the view
		// comes in. Far, outside and exiting far drop both buffers.
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, overlay.autoStart, overlay.autoStartDelay, _executor, activityLifecycleService, _signalFactory) {
			@Override
			public void onNear(int subPriority, WindowLocation location) {
				super.onNear(subPriority, location);
				stop();
				showFrame(_frame);
			}

			@Override
			public void onInView() {
				super.onInView();
				showFrame(_frame);
				_tracker.trackView();
			}

			@Override
			public void onFar(int subPriority, WindowLocation location) {
				super.onFar(subPriority, location);
				unload();
			}

			@Override
			public void onOutside() {
				super.onOutside();
				unload();
			}

			@Override
			public void onExitFar() {
				super.onExitFar();
				unload();
			}

			@Override
			public void onUnfocus() {
				super.onUnfocus();
				stop();
			}

			@Override
			public void onAutoStart() {
				// Posted to the UI thread, where play schedules its steps. The start is tracked
				// with true here, and with false for taps and drags.
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_tracker.trackStart(true);
						play();
					}
				});
			}
		};
	}

	public int getCurrentFrame() {
		return _frame;
	}

	public boolean isPlaying() {
		return _playing;
	}

	// ~~~~~~~~~~~ Playing ~~~~~~~~~~~ //

	private void play() {
		// Fewer than two frames have nothing to animate. A second play while playing keeps the
		// running count.
		if (_frames.size() < 2 || _playing)
			return;
		_playing = true;
		_framesPlayed = 0;
		// The first step comes one interval after play, so the current frame stays up that long.
		_threadUtils.postOnUiThread(_stepRunnable, frameInterval(), true);
	}

	private void stop() {
		_playing = false;
		_threadUtils.removeUiThreadRunnable(_stepRunnable);
	}

	/**
	 * Milliseconds per frame, e.g. 25 frames per second give 40 ms. Without a positive rate it
	 * shows one frame per second.
	 */
	private long frameInterval() {
		return _overlay.framesPerSecond > 0 ? Math.round(1000 / _overlay.framesPerSecond) : 1000;
	}

	private void playStep() {
		int passes = Math.max(1, _overlay.loopCount);
		_framesPlayed++;
		// After passes times frames steps, playback is back where it began; one step fewer ends on
		// the last frame. E.g. 4 frames, one pass, from frame 0: with autoPlayStopAtLast the third
		// step stops and shows frame 3, else the fourth step stops on frame 0.
		if (_framesPlayed >= passes * _frames.size() - (_overlay.autoPlayStopAtLast ? 1 : 0)) {
			stop();
			showFrame(_overlay.autoPlayStopAtLast ? _frames.size() - 1 : 0);
		} else {
			// Moves to the next frame, going from the last frame to the first whether or not
			// circularViewEnabled is set.
			showFrame((_frame + 1) % _frames.size());
			_threadUtils.postOnUiThread(_stepRunnable, frameInterval(), true);
		}
	}

	/**
	 * Moves by steps frames, wrapping round or stopping at the ends.
	 */
	private void stepBy(int steps) {
		int count = _frames.size();
		int next = _frame + steps;
		// With circular view, 5 frames at frame 1 stepped by -3 give ((-2 % 5) + 5) % 5 = 3.
		// Without it the same step clamps to frame 0.
		next = _overlay.circularViewEnabled ? ((next % count) + count) % count : Math.max(0, Math.min(count - 1, next));
		showFrame(next);
	}

	// ~~~~~~~~~~~ Frames ~~~~~~~~~~~ //

	private void showFrame(int frame) {
		// With no frames there is nothing to show, and _frame stays 0.
		if (_frames.isEmpty())
			return;
		_frame = frame;
		IContentLifecycle.LifecycleState state = _lifecycleDelegate.getLifecycleState();
		// Away from near or in view, the index is only remembered; onNear and onInView call
		// showFrame again to decode it.
		if (state == IContentLifecycle.LifecycleState.NEAR || state == IContentLifecycle.LifecycleState.IN_VIEW)
			decodeNext();
	}

	/**
	 * Decodes the wanted frame into the spare buffer off the UI thread, then swaps it in. One
	 * decode at a time; a frame wanted meanwhile is decoded when the running one ends.
	 */
	private void decodeNext() {
		// This guard also ends the chain of decodeNext calls from the UI-thread callback once the
		// shown frame has caught up.
		if (_decoding || _frame == _shownFrame)
			return;
		_decoding = true;
		final int frame = _frame;
		// The spare is handed over and cleared, so no second decode can draw into it while this
		// one runs.
		final android.graphics.BitmapFactory.Options spare = _spare;
		_spare = null;
		final IContentLifecycle.LifecycleState state = _lifecycleDelegate.getLifecycleState();
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				final android.graphics.BitmapFactory.Options decoded = _bitmapFactory.decodeAssetWithoutBitmapPool(_article, _overlay, state, _frames.get(frame), spare);
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_decoding = false;
						IContentLifecycle.LifecycleState now = _lifecycleDelegate.getLifecycleState();
						// If the view has left near or in view meanwhile, the result is dropped
						// and no further decode is started.
						if (now != IContentLifecycle.LifecycleState.NEAR && now != IContentLifecycle.LifecycleState.IN_VIEW) {
							return;
						}
						// A result without a bitmap is kept only as the spare; _shownFrame is
						// unchanged, so decodeNext below tries the wanted frame again.
						if (decoded.inBitmap != null) {
							// Swap: the frame that was shown becomes the buffer for the next
							// decode.
							_spare = _shown;
							_shown = decoded;
							_shownFrame = frame;
							_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
							invalidate();
						} else {
							_spare = decoded;
						}
						// Picks up a frame wanted while this decode ran; it returns at once if
						// that frame is the one just shown.
						decodeNext();
					}
				});
			}
		});
	}

	private void unload() {
		stop();
		_shown = null;
		_spare = null;
		_shownFrame = -1;
		// Stays at NONE until the next decode sets FULL.
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Stretches the frame over the view's full size, whatever its aspect ratio.
		if (_shown != null && _shown.inBitmap != null) {
			_canvasRect.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(_shown.inBitmap, null, _canvasRect, null);
		}
	}

	// ~~~~~~~~~~~ Gestures ~~~~~~~~~~~ //

	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the gesture, so its later scroll, tap and fling events come
			// here.
			_scrubDistance = 0;
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Without tapEnabled the tap is not consumed.
			if (!_overlay.tapEnabled)
				return false;
			if (_playing) {
				stop();
			} else {
				_lifecycleDelegate.manuallyStart();
				_tracker.trackStart(false);
				play();
			}
			return true;
		}

		@Override
		public ScrollDescriptor canScroll(Vector2D delta) {
			// Takes all horizontal movement for scrubbing and puts the vertical part in the
			// descriptor's delta.
			if (!_overlay.swipeEnabled || _frames.size() < 2)
				return null;
			ScrollDescriptor descriptor = new ScrollDescriptor();
			descriptor.consumed.x = delta.x;
			descriptor.delta.y = delta.y;
			return descriptor;
		}

		/**
		 * A drag to the left shows later frames, e.g. 10 frames on a 500 px overlay step once per
		 * 50 px.
		 */
		@Override
		public Vector2D doScroll(Vector2D current, Vector2D desired, ScrollDescriptor allowed) {
			if (!_overlay.swipeEnabled || _frames.size() < 2)
				return new Vector2D(0, 0);
			stop();
			// Pixels per frame, at least 1 so a view narrower than the frame count never divides
			// by zero; e.g. 500 px and 10 frames give 50.
			int perFrame = Math.max(1, getWidth() / _frames.size());
			_scrubDistance += desired.x;
			// Integer division truncates toward zero and the rest carries over: 120 px gives 2
			// steps with 20 left, and -70 px gives -1 step with -20 left.
			int steps = _scrubDistance / perFrame;
			if (steps != 0) {
				_scrubDistance -= steps * perFrame;
				_tracker.trackStart(false);
				stepBy(steps);
			}
			// Reports all horizontal movement as used and none of the vertical.
			return new Vector2D(desired.x, 0);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Claims a fling only when scrubbing is possible and the fling runs more sideways than
			// up or down.
			return _overlay.swipeEnabled && _frames.size() >= 2 && Math.abs(velocityX) > Math.abs(velocityY);
		}
	};

	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
		// The same listener also serves as the double-tap listener, the path by which
		// onSingleTapConfirmed is delivered.
		return _gestureListener;
	}

	// ~~~~~~~~~~~ IOverlayView ~~~~~~~~~~~ //

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean setLayerType(int layerType) {
		// Takes no layer type, and returns false to say so.
		return false;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
		return lifecycleState == IContentLifecycle.LifecycleState.NEAR || lifecycleState == IContentLifecycle.LifecycleState.IN_VIEW ? _memoryEstimate : 0;
	}

	@Override
	public ImageSequenceOverlay getData() {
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
}

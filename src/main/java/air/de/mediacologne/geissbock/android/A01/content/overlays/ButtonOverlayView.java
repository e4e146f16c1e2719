/*
 * Shows a folio button overlay as an image button whose up and down images are rendered in the
 * background and combined into one drawable that switches on the pressed state. The lifecycle
 * delegate drives loading. Near and in-view start rendering, while far, outside and exit-far
 * cancel the renders and release the bitmaps. Exit-far also saves the pressed state into the
 * overlay data store, which the constructor reads back. Touches reach the button only through the
 * gesture listener it hands out, and an up that no other gesture claimed sends a CLICK event on
 * the event signal. Match bindings can set the pressed state from any thread.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.analytics.overlays.ITrackableOverlay;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.OverlayStartTracker;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.OverlayTracker;
import air.de.mediacologne.geissbock.android.A01.content.AbstractRenderer;
import air.de.mediacologne.geissbock.android.A01.content.IContent;
import air.de.mediacologne.geissbock.android.A01.content.RendererFactory;
import air.de.mediacologne.geissbock.android.A01.content.delegates.ContentLifecycleDelegate;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.content.overlays.binding.IBindableOverlayView;
import air.de.mediacologne.geissbock.android.A01.content.overlays.binding.OverlayBindingActionService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Asset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ButtonOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.IOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.MatchOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OnEventOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.WindowLocation;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.HasOnDoubleTapListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.HasOnGestureListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.OnGestureListener;
import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.BitmapUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ButtonOverlayView extends ImageButton implements ScaleGestureDetector.OnScaleGestureListener, ITrackableOverlay,
		IContent, IBindableOverlayView, HasOnDoubleTapListener, HasOnGestureListener {

	private final OverlayBindingActionService _bindingService;
	private final RendererFactory _rendererFactory;
	private final SignalFactory _signalFactory;
	private SignalFactory.SignalImpl<PropertyChange> _propertyChangeSignal;
	private SignalFactory.SignalImpl<Event> _eventSignal;

	private final Article _article;
	private final ButtonOverlay _overlay;
	private Orientation _orientation;
	private ContentLifecycleDelegate _lifecycleDelegate;
	private final int _memoryEstimate;
	/**
	 * True when any binding is a MatchOverlayBinding. Releasing a tap then leaves the pressed
	 * state as it is, so the binding decides it.
	 */
	private final boolean _hasMatchBinding;
	private final OverlayTracker _tracker;

	/**
	 * A non-null value means a render was started and not yet cancelled, which stops loadAssets
	 * from starting a second render for this state.
	 */
	private ListenableFuture<RefCountedBitmap> _upStateFuture = null;
	/**
	 * Owned by this view once the render delivers it; unloadAssets releases it and clears it.
	 */
	private RefCountedBitmap _upStateBitmap = null;
	private AbstractRenderer _upStateRenderer = null;
	/**
	 * Taken once from the landscape or portrait assets of the overlay; null means this state has
	 * no image.
	 */
	private final Asset _upStateAsset;

	private ListenableFuture<RefCountedBitmap> _downStateFuture = null;
	private RefCountedBitmap _downStateBitmap = null;
	private AbstractRenderer _downStateRenderer = null;
	private final Asset _downStateAsset;

	private final ThreadUtils _threadUtils;

	/**
	 * Copy of the last value passed to setPressed, so that onWindowFocusChanged can put it back
	 * after the superclass call.
	 */
	private boolean _pressed;

	/**
	 * Set when both bitmaps arrive while the view has no handler; onAttachedToWindow then builds
	 * the drawable once, because compareAndSet clears the flag.
	 */
	private AtomicBoolean _updateDrawableOnAttach = new AtomicBoolean(false);

	ButtonOverlayView(Article article, ButtonOverlay overlay, IOverlayDataStore dataStore, Context context,
					  final Orientation orientation, OverlayBindingActionService bindingService, RendererFactory rendererFactory,
					  SignalFactory signalFactory, ThreadUtils threadUtils, BitmapUtils bitmapUtils) {
		super(context);

		_bindingService = bindingService;
		_rendererFactory = rendererFactory;
		_signalFactory = signalFactory;
		_threadUtils = threadUtils;
		_tracker = new OverlayStartTracker(overlay, article, OverlayType.BUTTON);

		_propertyChangeSignal = _signalFactory.createSignal();
		_eventSignal = _signalFactory.createSignal();

		_article = article;
		_overlay = overlay;
		_orientation = orientation;

		if (overlay.contentDescriptionForAutomation != null) {
			setContentDescription(overlay.contentDescriptionForAutomation);
		}

		boolean hasMatch = false;
		if (_overlay.bindings != null) {
			for (IOverlayBinding binding : _overlay.bindings) {
				if (binding instanceof MatchOverlayBinding) {
					hasMatch = true;
					break;
				}
			}
		}
		_hasMatchBinding = hasMatch;

		setBackgroundColor(Color.TRANSPARENT);
		setScaleType(ImageView.ScaleType.FIT_XY);
		setPadding(0, 0, 0, 0);

		initializeGestureDetector();

		// Any orientation other than LANDSCAPE uses the portrait assets, and the choice stays
		// fixed for this instance.
		if (_orientation == Orientation.LANDSCAPE) {
			_upStateAsset = overlay.landscapeNormalAsset;
			_downStateAsset = overlay.landscapeDownAsset;
		} else {
			_upStateAsset = overlay.portraitNormalAsset;
			_downStateAsset = overlay.portraitDownAsset;
		}

		if (_upStateAsset != null) {
			_upStateRenderer = _rendererFactory.rendererForAsset(article, _upStateAsset);
		}

		if (_downStateAsset != null) {
			_downStateRenderer = _rendererFactory.rendererForAsset(article, _downStateAsset);
		}

		// A missing or non-Boolean stored value leaves the pressed state unchanged.
		restoreFromDataStore(dataStore);

		// Loading hooks call super first so the delegate's state and load priority are current;
		// unloading hooks free the bitmaps before handing on to super.
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, _bindingService, signalFactory) {

			@Override
			public void onNear(int verticalOffsetPx, WindowLocation currentWindowLocation) {
				super.onNear(verticalOffsetPx, currentWindowLocation);
				loadAssets();
			}

			@Override
			public void onInView() {
				super.onInView();
				loadAssets();

				_tracker.trackView();
			}

			@Override
			public void onFar(int verticalOffsetPx, WindowLocation currentWindowLocation) {
				unloadAssets();
				super.onFar(verticalOffsetPx, currentWindowLocation);
			}

			@Override
			public void onOutside() {
				unloadAssets();
				super.onOutside();
			}

			@Override
			public void onExitFar() {
				unloadAssets();
				// Saved on exit-far so a view built later for the same overlay restores the same
				// pressed state.
				ButtonOverlayView.this.storeIntoDataStore(dataStore);
				super.onExitFar();
			}
		};

		restoreFromDataStore(dataStore);

		// Sum of the estimated bitmap sizes of both states; a missing asset adds nothing, so a
		// button with only an up image reports that one size.
		int estimate = 0;
		if (_upStateAsset != null) {
			estimate += bitmapUtils.getEstimatedBitmapSizeInBytes(_upStateAsset.size.width, _upStateAsset.size.height);
		}

		if (_downStateAsset != null) {
			estimate += bitmapUtils.getEstimatedBitmapSizeInBytes(_downStateAsset.size.width, _downStateAsset.size.height);
		}
		_memoryEstimate = estimate;
	}

	private OnGestureListener.SimpleOnGestureListener _gestureListener = null;

	private boolean _gestureHandled;
	/**
	 * Pressed state at the start of the touch. Scroll, double tap and pinch restore it, and it
	 * skips tracking when the button was already pressed.
	 */
	private boolean _isPressedBeforeOnDown = false;

	private void initializeGestureDetector() {

		_gestureListener = new OnGestureListener.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent event) {

				DpsLog.d(DpsLogCategory.OVERLAYS, "Button onDown");

				//save status
				_isPressedBeforeOnDown = isPressed();
				_gestureHandled = false;
				setPressed(true);

				// Tracking starts only for a touch that begins on an unpressed button, and onUp
				// stops it under the same condition.
				if (!_isPressedBeforeOnDown) {
					_tracker.trackStart(false);
				}

				return true;
			}

			@Override
			public void onLongPress(MotionEvent event) {

				DpsLog.d(DpsLogCategory.OVERLAYS, "Button long press");
				// Marks the gesture handled so the following onUp sends no click.
				_gestureHandled = true;
			}

			@Override
			public boolean onUp(MotionEvent event) {

				DpsLog.d(DpsLogCategory.OVERLAYS, "Button onUp");

				if (!_hasMatchBinding) {
					setPressed(false);
				}
				// A plain tap goes onDown (handled false), then onUp sends one CLICK and sets
				// handled true. A long press, scroll or double tap before onUp suppresses it.
				if (!_gestureHandled) {
					dispatchEvent(OnEventOverlayBinding.Type.CLICK);
					_gestureHandled = true;
				}
				if (!_isPressedBeforeOnDown) {
					_tracker.trackStop();
				}
				return false;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event) {

				DpsLog.d(DpsLogCategory.OVERLAYS, "Button onSingleTapUp");

				if (!_hasMatchBinding) {
					setPressed(false);
				}
				return true;
			}

			@Override
			public void onCancel() {

				DpsLog.d(DpsLogCategory.OVERLAYS, "Cancel?!?");
			}

			@Override
			public ScrollDescriptor canScroll(final Vector2D translation) {

				setPressed(_isPressedBeforeOnDown);
				_gestureHandled = true;
				return null;
			}

			@Override
			public boolean onDoubleTap(MotionEvent event) {

				DpsLog.d(DpsLogCategory.OVERLAYS, "Button onDoubleTap");
				setPressed(_isPressedBeforeOnDown);
				_gestureHandled = true;
				return true;
			}
		};
	}

	@Override
	public OnGestureListener getOnGestureListener() {

		return _gestureListener;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
		
		return _gestureListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {

		setPressed(_isPressedBeforeOnDown);
		_gestureHandled = true;
		return false;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {

		return false;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

	}

	/**
	 * With every needed bitmap present, it only reports FULL. Otherwise it refreshes each
	 * renderer's load priority, even for a running render, and starts a render only where no
	 * future exists, so repeated near and in-view calls do not duplicate work.
	 */
	private void loadAssets() {

		if (allBitmapsAreLoaded()) {
			_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
		} else {
			if (_upStateRenderer != null) {
				_upStateRenderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());
				if(_upStateFuture == null) {
					_upStateFuture = startRendering(_upStateRenderer);
				}
			}
			if (_downStateRenderer != null) {
				_downStateRenderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());
				if(_downStateFuture == null) {
					_downStateFuture = startRendering(_downStateRenderer);
				}
			}
		}
	}

	/**
	 * The callback keeps the bitmap only while the lifecycle is at NEAR or beyond. Renderer
	 * identity picks the slot, and the drawable is built once both states are present.
	 */
	private ListenableFuture<RefCountedBitmap> startRendering(final AbstractRenderer renderer) {
		return renderer.renderAsync(new FutureCallback<RefCountedBitmap>() {
			@Override
			public void onSuccess(RefCountedBitmap bitmap) {
				// The ordinal test relies on the enum order of the lifecycle states. A render that
				// finishes after the view moved below NEAR is released at once instead of being
				// stored.
				if(_lifecycleDelegate.getLifecycleState().ordinal() < IContentLifecycle.LifecycleState.NEAR.ordinal()) {
					bitmap.release();
				} else {
					if (renderer == _downStateRenderer) {
						_downStateBitmap = bitmap;
					} else if (renderer == _upStateRenderer) {
						_upStateBitmap = bitmap;
					}
					if (allBitmapsAreLoaded()) {
						// A null handler means the view is not attached, so posting is put off
						// until onAttachedToWindow.
						if(getHandler() != null) {
							post(new Runnable() {
								@Override
								public void run() {
									updateDrawable();
								}
							});
						} else {
							_updateDrawableOnAttach.set(true);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t) {
				// Cancellations come from unloadAssets and are expected, so they are not logged.
				if (!(t instanceof CancellationException)) {
					DpsLog.d(DpsLogCategory.HYPERLINKS, t, "Failed to load button state!");
				}
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(_updateDrawableOnAttach.compareAndSet(true, false)) {
			updateDrawable();
		}
	}

	private boolean allBitmapsAreLoaded() {
		// A state without an asset counts as loaded, so a button with no assets at all reports
		// true and loadAssets marks it FULL directly.
		return ((_downStateAsset == null || _downStateBitmap != null) && (_upStateAsset == null || _upStateBitmap != null));
	}

	private void updateDrawable() {
		StateListDrawable state = new StateListDrawable();

		//Note that the state list must be ordered from most specific to most generic.
		//So if the button is pressed, the "pressed" state is used,
		//if the button is not pressed the "up" button state is used.

		if(_downStateBitmap != null) {
			state.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(getContext().getResources(), _downStateBitmap.getBitmap()));
		}
		if(_upStateBitmap != null) {
			state.addState(new int[] { }, new BitmapDrawable(getContext().getResources(), _upStateBitmap.getBitmap()));
		}

		// TODO: to avoid memory copies consider using setImageLevel()
		setImageDrawable(state);
		// The ready state becomes FULL only after the drawable is actually set.
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
	}

	/**
	 * Clears the drawable first so the view drops its bitmaps before they are released. It cancels
	 * the futures and renderers and nulls the futures so the next loadAssets starts fresh, then
	 * reports NONE.
	 */
	private void unloadAssets() {
		setImageDrawable(null);
		if(_downStateFuture != null) {
			_downStateFuture.cancel(true);
			_downStateFuture = null;
		}
		if (_downStateRenderer != null) {
			_downStateRenderer.cancel();
		}
		if(_downStateBitmap != null) {
			_downStateBitmap.release();
			_downStateBitmap = null;
		}
		if(_upStateFuture != null) {
			_upStateFuture.cancel(true);
			_upStateFuture = null;
		}
		if (_upStateRenderer != null) {
			_upStateRenderer.cancel();
		}
		if (_upStateBitmap != null) {
			_upStateBitmap.release();
			_upStateBitmap = null;
		}

		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	@Override
	public OverlayTracker getTracker() {
		return _tracker;
	}

	@Override
	public boolean setLayerType(int layerType) {
		// the button does not accept a layer type
		return false;
	}

	/**
	 * Memory is counted only while in view; every other lifecycle state reports zero.
	 */
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycle) {
		switch (lifecycle) {
			case IN_VIEW:
				return _memoryEstimate;
		}
		return 0;
	}

	@Override
	public ButtonOverlay getData() {
		return _overlay;
	}

	@Override
	public Article getArticle() {
		return _article;
	}

	private void storeIntoDataStore(IOverlayDataStore dataStore) {
		// The pressed state is stored under the overlay model as the key, which is what
		// restoreFromDataStore looks up.
		dataStore.storeDataForOverlay(getData(), this.isPressed());
	}

	private void restoreFromDataStore(IOverlayDataStore dataStore) {
		Object pressedState = dataStore.retrieveDataForOverlay(getData());
		if(pressedState instanceof Boolean) {
			this.setPressed(((Boolean)pressedState).booleanValue());
		}
	}

	@Override
	public void handleMatch(MatchOverlayBinding binding, boolean matches) {

		if (binding.attributeToSet.equals("selected")) {
			postSetPressed(matches);
		}
	}

	@Override
	public Signal<PropertyChange> getPropertyChangeSignal() {
		return _propertyChangeSignal;
	}

	@Override
	public Signal<Event> getEventSignal() {
		return _eventSignal;
	}

	/**
	 * Builds a fresh event carrying this view as its source for each dispatch.
	 */
	private void dispatchEvent(OnEventOverlayBinding.Type type) {
		final Event event = new Event();
		event.type = type;
		event.view = this;
		_eventSignal.dispatch(event);
	}

	@Override
	public void registerChildrenForBinding(OverlayBindingActionService service) {

	}

	@Override
	public void unregisterChildrenForBinding(OverlayBindingActionService service) {

	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// as workaround, we keep track of the pressed state ourselves, and manually restore it in
		// onWindowFocusChanged()
		boolean pressedState = _pressed;
		super.onWindowFocusChanged(hasWindowFocus);
		setPressed(pressedState);
	}

	@Override
	public void setPressed(boolean pressed) {

		super.setPressed(pressed);
		_pressed = pressed;
	}

	/**
	 * Applies directly on the main thread; from any other thread it posts to the view so the view
	 * state changes on the UI thread.
	 */
	private void postSetPressed(final boolean pressed) {

		if(_threadUtils.isMainThread()) {
			setPressed(pressed);
		} else {
			post(new Runnable() {

				@Override
				public void run() {

					setPressed(pressed);
				}
			});
		}
	}
}

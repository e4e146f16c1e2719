package air.de.mediacologne.geissbock.android.A01.webview;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.content.IContent;
import air.de.mediacologne.geissbock.android.A01.content.IScalableContent;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.folioview.FolioActivity;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureDetector;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.HasOnDoubleTapListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.HasOnGestureListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.OnGestureListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.VisibilityOverrider;
import air.de.mediacologne.geissbock.android.A01.jsapi.JsApiMediator;
import air.de.mediacologne.geissbock.android.A01.jsapi.ReadingApiMediator;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;
import air.de.mediacologne.geissbock.android.A01.utils.UriUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.web.DpsWebChromeClient;
import air.de.mediacologne.geissbock.android.A01.web.WebViewUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * This is a generic DPS WebView which can be extended to provide a particular implementation.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class DpsAbstractWebView extends WebView implements IContent, IScalableContent, HasOnDoubleTapListener, HasOnGestureListener, VisibilityOverrider {

    @Inject
    protected SignalFactory _signalFactory;

    @Inject
    protected FolioViewGestureDetector _centralGestureDetector;

    @Inject
    protected FolioViewGestureListener _centralGestureListener;

    @Inject
    protected BackgroundExecutor _backgroundExecutor;

    @Inject
    protected NetworkUtils _networkUtils;

    @Inject
    WebViewUtils _webViewUtils;

    // Null if and only if the constructor throws.
    protected DpsWebViewGestureListener _localGestureListener = null;

    protected IContentLifecycle _lifecycleDelegate = null;

    protected boolean _scaleContentToFit = true;
    protected boolean _useTransparentBackground = false;
    protected boolean _userInteractionEnabled = true;
    protected Uri _uri = null;
    protected AtomicReference<String> _namedAnchor = new AtomicReference<String>(null);
    protected boolean _hasLoaded = false;
    protected boolean _loadCompleted = false;
    protected final ActivityLifecycleService _activityLifecycleService;


    public DpsAbstractWebView(Context context, String initialAnchorId, ActivityLifecycleService activityLifecycleService) {
        super(context);
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);
        this._activityLifecycleService = activityLifecycleService;
        this.initViews(initialAnchorId);
        _localGestureListener = new DpsWebViewGestureListener(this);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // On API 19+, while the view is in view and the soft keyboard accepts text,
        // toggle the layer between software and hardware.
        if (Build.VERSION.SDK_INT >= 19 && IContentLifecycle.LifecycleState.IN_VIEW == _lifecycleDelegate.getLifecycleState()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isAcceptingText()) {
                DpsLog.w(DpsLogCategory.WEBVIEW, "Now toggling hardware acceleration in webview with URI: %s.", _uri);
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                setLayerType(LAYER_TYPE_HARDWARE, null);
            }
        }
        return super.onCreateInputConnection(outAttrs);
    }


    /**
     * Where the events of the current gesture are routed: the webview, the central gesture detector, or not yet decided.
     */
    protected GestureTarget _gestureTarget = GestureTarget.UNKNOWN;

    /**
     * Copy of the latest DOWN MotionEvent. It is recycled when the next down event arrives.
     */
    private MotionEvent _latestDownEvent = null;

    /**
     * Copy of the latest UP MotionEvent. It is recycled when the next down event arrives.
     */
    private MotionEvent _latestUpEvent = null;


    /**
     * On API 15, contains the MotionEvents which were not yet answered by the WebView's javascript layer.
     * This cache is replayed to the central gesture detector if the gesture is not meant for the WebView.
     * See usages of this variable in DpsAbstractWebView.onTouchEvent
     */
    private List<MotionEvent> _motionEventCache = new ArrayList<MotionEvent>();
    private volatile boolean _downReturned;
    private int _numUnansweredEvents = 0;


    private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            if (activity instanceof FolioActivity) {
                onResume();
            }
        }
    };

    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            if (activity instanceof FolioActivity) {
                onPause();
            }
        }
    };


    // Interface methods


    @Override
    public OnGestureListener getOnGestureListener() {
        return _localGestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _localGestureListener;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    /**
     * Disallow other types.
     *
     * @return true if the layer type was set, false if the type was not allowed.
     */
    @Override
    public boolean setLayerType(int layerType) {
        if (layerType != LAYER_TYPE_SOFTWARE && layerType != LAYER_TYPE_HARDWARE) {
            return false;
        }
        super.setLayerType(layerType, null);
        return true;
    }


    // There's nothing to manage in terms of memory for this type of content.
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        return 0;
    }

    // This is always acting visible.
    @Override
    public boolean actingVisible() {
        return true;
    }


    /**
     * On API 15, turns off hardware acceleration when the two given values differ.
     */
    @Override
    public void setScalingFactor(float childOffsetX, float childOffsetY, Rect offset, boolean animatedFlip) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Float.compare(childOffsetX, childOffsetY) != 0 && getLayerType() != View.LAYER_TYPE_SOFTWARE) {
            DpsLog.i(DpsLogCategory.WEBVIEW, "Now scaling on ICS, so turning off hardware acceleration");
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


    private final int[] _viewLocation = new int[2];

    private class GestureMotionState {
        public int offsetXPos = 0;
        public int prevXPos = 0;
        public Direction direction = Direction.NONE;

        public void reset() {
            getLocationOnScreen(_viewLocation);
            _gestureMotionState.offsetXPos = _viewLocation[0];
            _gestureMotionState.prevXPos = _viewLocation[0];
            this.direction = Direction.NONE;
        }
    }

    private enum Direction {NONE, LEFT, RIGHT}

    private final GestureMotionState _gestureMotionState = new GestureMotionState();


    // Getters & setters


    /**
     * This method retrieves and clears the interal _latestDownEvent MotionEvent. It is the caller's responsibility to consume the event appropriately
     * and call the MotionEvent.recycle() method when its done. A null value will be retrieved if this method has already been called, or if the value has not
     * yet been set.
     *
     * @return MotionEvent ACTION_DOWN event that is intended to be consumed.
     */
    public MotionEvent retrieveLatestDownEventForConsumption() {
        final MotionEvent event = getLatestDownEvent();
        setLatestDownEvent(null);
        return event;
    }


    /**
     * This method retrieves and clears the interal _latestUpEvent MotionEvent. It is the caller's responsibility to consume the event and call the MotionEvent.recycle() method when its done.
     * A null value will be retrieved if this method has already been called, or there has not been an
     * up event yet.
     *
     * @return MotionEvent Last ACTION_UP that is intended to be consumed.
     */
    public MotionEvent retrieveLatestUpEventForConsumption() {
        final MotionEvent event = getLatestUpEvent();
        setLatestUpEvent(null);
        return event;
    }


    public float getLatestX() {
        return _latestX;
    }


    public float getLatestY() {
        return _latestY;
    }


    // This keeps track of the latest X position for a motion event, so we don't need to re-calculate it constantly.
    private float _latestX;
    private float _latestY;


    public void setDownReturned(boolean downReturned) {
        _downReturned = downReturned;
        this.removeCallbacks(_replayToCentral);
    }


    public void consumeTouchEvent(MotionEvent event) {
        if (event != null) {
            super.onTouchEvent(event);
        } else {
            // Log an error instead of crashing on a null event.
            DpsLog.e(DpsLogCategory.WEBVIEW, "Attempted to send a null MotionEvent.");
        }
    }


    public boolean isOffsetX() {
        return (getScrollX() > 0);
    }


    public boolean isOffsetY() {
        return (getScrollY() > 0);
    }


    public boolean isUserInteractionEnabled() {
        return _userInteractionEnabled;
    }


    public GestureTarget getGestureTarget() {
        return _gestureTarget;
    }


    public void setGestureTarget(GestureTarget gestureTarget) {
        _gestureTarget = gestureTarget;
    }


    // Pass-through methods.


    public MotionEvent getLatestDownEvent() {
        return _latestDownEvent;
    }


    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }


    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }


    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }


    public int getHorizontalScrollExtent() {
        return computeHorizontalScrollExtent();
    }


    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }


    public int getHorizontalScrollRange() {
        return computeHorizontalScrollRange();
    }


    /**
     * Configures zooming and scaling and loads the URI if it has not been loaded yet.
     *
     * @return true if a load was requested.
     */
    public boolean loadContent() {
        DpsLog.d(DpsLogCategory.WEBVIEW, "loadContent(). hasLoaded=%s for DpsAbstractWebView: %s", _hasLoaded, _uri);
        int oldLayerType = getLayerType();

        // ZOOM

        // Inject the zoom controls
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);

        boolean loadRequested = false;

        if (_hasLoaded == false) {

            if (_scaleContentToFit) {
                // Tell the webview to scale to fit to the available view
                getSettings().setLoadWithOverviewMode(true);
                getSettings().setUseWideViewPort(true);
            }

            // Transparency
            if (_useTransparentBackground) {
                // Sets a transparent background for the view, so
                // that the transparent layers can be combined without
                // problems.
                setBackgroundColor(0x00000000);
                if (android.os.Build.VERSION.SDK_INT == 15) {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                } else if (android.os.Build.VERSION.SDK_INT >= 19) {
                    // Turn off hardware acceleration for the transparent background.
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }


            // LOAD URI

            Uri uri = _uri;
            if (UriUtils.isResolvableUri(uri, _networkUtils)) {
                Uri.Builder uriBuilder = uri.buildUpon();
                uriBuilder.encodedFragment(_namedAnchor.getAndSet(null));
                String uriString = uriBuilder.build().toString();
                DpsLog.d(DpsLogCategory.WEBVIEW, "Now loading URL: %s", uriString);
                loadUrl(uriString);
                _hasLoaded = true;

                // Listen for pause and resume events
                _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
                _activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);

                loadRequested = true;
            }
        }

        // After this call the _webView content is visible.
        makeVisible();

        // Let the lifecycle delegate know that the view is ready for event processing.
        if (_hasLoaded) {
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        }

        // Restore the previous layer type
        if (Build.VERSION.SDK_INT >= 19 && !_useTransparentBackground) {
            setLayerType(oldLayerType, null);
        }

        return loadRequested;
    }


    /**
     * Causes a proper reload the subsequent time loadContent, even if the previous load was successful.
     */
    public void forceNextReload() {
        DpsLog.d(DpsLogCategory.WEBVIEW, "forceNextReload(). hasLoaded=%s for DpsAbstractWebView: %s", _hasLoaded, _uri);
        _hasLoaded = false;
    }


    public void unloadContent() {
        DpsLog.d(DpsLogCategory.WEBVIEW, "unloadContent(). hasLoaded=%s for DpsAbstractWebView: %s", _hasLoaded, _uri);
        _lifecycleDelegate.addVisibilityBlocker(this);//We are now unloading visually so we need to block

        // Unload the page content
        loadUrl("about:blank");

        _hasLoaded = false;
        _loadCompleted = false;

        // Let the lifecycle delegate know that the content is no longer ready for event processing.
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);

        // Stop listening for pause and resume events
        _activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
        _activityLifecycleService.getActivityResumedSignal().remove(_activityResumedHandler);
    }


    /**
     * Marks the page as fully loaded, so touch events are accepted from now on.
     */
    public void onPageFinished() {
        _loadCompleted = true;
    }


    /**
     * Make any view overrides go away.
     */
    void makeVisible() {
        _lifecycleDelegate.removeVisibilityBlocker(this);

        //Fire a new scroll event.
        onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
    }


    /**
     * Initializes our views.
     */
    @SuppressLint("NewApi")
    void initViews(String initialAnchorId) {

        _webViewUtils.applyViewerConfig(this);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs get no access to other origins.
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // Expose the overlay bridge to JavaScript.
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now adding js interface");
        addJavascriptInterface(new DpsWebViewJavascriptInterface(new JavascriptEventToViewerGesture(this), initialAnchorId), "_adobedps_native_overlay");

        setWebViewClient(new DpsWebViewClient());
        setWebChromeClient(new DpsWebChromeClient());

    }


    private void setLatestDownEvent(MotionEvent latestDownEvent) {
        this._latestDownEvent = latestDownEvent;
    }


    private MotionEvent getLatestUpEvent() {
        return _latestUpEvent;
    }


    private void setLatestUpEvent(MotionEvent latestUpEvent) {
        this._latestUpEvent = latestUpEvent;
    }


    private final Runnable _replayToCentral = new Runnable() {

        @Override
        public void run() {
            if (_downReturned) {
                return;
            }
            MotionEvent event;
            Iterator<MotionEvent> it = _motionEventCache.iterator();
            while (it.hasNext()) {
                event = it.next();
                DpsLog.w(DpsLogCategory.WEBVIEW, "JavaScript is unable to process events, so now replaying events to viewer.");
                _centralGestureDetector.onTouchEvent(event);
            }
        }
    };


    /**
     * Whether the initial down event in a gesture sequence made it to the WebOverlayView.
     */
    protected boolean _hasSentDownToWebView = false;


    private void routeEvent(MotionEvent event) {
        if (_gestureTarget == GestureTarget.CENTRAL) {

            // Try to correct gesture targeting.
            // For example, if scrolling left to right when the web view is scrolled all the way to the right
            // and there is more content after the web view on the page --> scroll to that web page.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {

                // Get the position of the view on screen
                getLocationOnScreen(_viewLocation);

                // Figure out the direction of movement for the folio.
                if (_viewLocation[0] < _gestureMotionState.prevXPos)
                    _gestureMotionState.direction = Direction.LEFT;
                else if (_viewLocation[0] > _gestureMotionState.prevXPos)
                    _gestureMotionState.direction = Direction.RIGHT;

                // If the view crossed its starting position in the direction of movement and the webview can scroll that way, change the gesture target to the webview.
                if ((_gestureMotionState.direction == Direction.LEFT) &&
                        (_gestureMotionState.prevXPos > _gestureMotionState.offsetXPos) &&
                        (_viewLocation[0] <= _gestureMotionState.offsetXPos) &&
                        (willWebViewScroll(_gestureMotionState)))
                {
                    setGestureTarget(GestureTarget.WEBVIEW);
                } else if ((_gestureMotionState.direction == Direction.RIGHT) &&
                        (_gestureMotionState.prevXPos < _gestureMotionState.offsetXPos) &&
                        (_viewLocation[0] >= _gestureMotionState.offsetXPos) &&
                        (willWebViewScroll(_gestureMotionState)))
                {
                    setGestureTarget(GestureTarget.WEBVIEW);
                }

                // Update the motion state gesture state
                _gestureMotionState.prevXPos = _viewLocation[0];
            }

            //"If the event is still going to the central gesture detector, so we need to figure out what to do."
            if (_gestureTarget == GestureTarget.CENTRAL) {
                //Send event to the central detector to handle.
                sendToCentral(event);
                // if it is an ACTION_UP or ACTION_CANCEL event, then we also need to call the super touch event so we clean up the different motion events including the down event we sent to the WebView
                if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    super.onTouchEvent(event);
                }
            } else {
                super.onTouchEvent(event);
            }
        } else {
            super.onTouchEvent(event);
        }
    }


    private void sendToCentral(MotionEvent event) {
        // Use the raw screen coordinates as the event location.
        event.setLocation(event.getRawX(), event.getRawY());

        // call the center
        _centralGestureDetector.onTouchEvent(event);
    }

    /**
     * This method calculates the difference in _direction_ between the motion events x 'scroll' distance compared to the y 'scroll' distance
     * 1.0f == 45 degrees, > 1.0f is > 45 degrees, and < 1.0f is < 45 degrees.
     * If a motion event has a greater angle than 45 degrees, then it is probably intended to scroll vertically.
     * If a motion event has less than an angle of 45 degrees, then it is probably intended to scroll horizontally.
     * Then check if the content can _possibly_ be scrolled in that direction anymore.
     *
     * @param dX distance in the X direction.
     * @param dY distance in the Y direction.
     * @return true if the WebView can scroll in the direction associated with the input parameters. false if it is not allowed to scroll at its current state or the scroll direction
     * is not yet determined.
     */
    private boolean canWebViewScroll(int dX, int dY) {
        boolean canScroll = true;
        float slopeDXDY;
        if (dX != 0) {
            slopeDXDY = Math.abs((float) dY / dX);
        } else if (dY != 0) {
            slopeDXDY = Float.MAX_VALUE;
        } else {
            slopeDXDY = 1.0f;
        }

        //If the slope > 45 degrees, then the motion is intended to be scrolling vertically.
        if (slopeDXDY > 1.0f) {
            //Check to see if we can scroll up/down
            int vScrollOffset = getVerticalScrollOffset();
            //Finger moving DOWN / scrolling UP
            if (dY < 0) {
                if (vScrollOffset > 0) {
                    DpsLog.d(DpsLogCategory.WEBVIEW, "Finger DOWN / scrolling UP. Returning true since vScrollOffset =%d.", vScrollOffset);
                    return canScroll;
                }
            } else if (dY > 0) { //Finger moving UP / scrolling DOWN
                int vScrollExtent = getVerticalScrollExtent();
                int vScrollRange = getVerticalScrollRange();
                if (vScrollExtent + vScrollOffset < vScrollRange) {
                    int availableY = vScrollRange - (vScrollExtent + vScrollOffset);
                    if (availableY > 0) {
                        DpsLog.d(DpsLogCategory.WEBVIEW, "Finger UP / scrolling DOWN. Returning true since availableY =%d.", availableY);
                        return canScroll;
                    }
                }
            } else {//Finger did not move in y direction but slope is > 1?  This should never happen.
                DpsLog.e(DpsLogCategory.WEBVIEW, "WebOverlayView is being asked to move in a y direction, because slope is > 1 [%f], yet dY=0.", slopeDXDY);
            }
        } else {//Else, the motion is intended to be scrolling horizontally.

            int hScrollOffset = getHorizontalScrollOffset();
            if (dX < 0) { //Finger moving right / scrolling left
                if (hScrollOffset > 0) {
                    DpsLog.d(DpsLogCategory.WEBVIEW, "Finger RIGHT / scrolling LEFT. Returning true since hScrollOffset =%d.", hScrollOffset);
                    return canScroll;
                }
            } else if (dX > 0) { //Finger moving left / scrolling right
                int hScrollExtent = getHorizontalScrollExtent();
                int hScrollRange = getHorizontalScrollRange();
                if (hScrollExtent + hScrollOffset < hScrollRange) {
                    int availableX = hScrollRange - (hScrollExtent + hScrollOffset);
                    DpsLog.d(DpsLogCategory.WEBVIEW, "Finger LEFT / scrolling RIGHT. Returning true since availableX =%d.", availableX);
                    return canScroll;
                }
            } else {//Finger did not move in x direction but slope is <= 1?  This should never happen.
                DpsLog.e(DpsLogCategory.WEBVIEW, "WebOverlayView is being asked to move in an x direction, because slope is < 1 [%f], yet dX=0.", slopeDXDY);
            }
        }
        return false;
    }

    private void resetGestureState(MotionEvent event, int[] viewLocation) {
        // Recycle the up event that might have come previously from the webview.
        final MotionEvent oldDown = getLatestUpEvent();
        setLatestUpEvent(null);
        if (oldDown != null) {
            oldDown.recycle();
        }

        // A new down event recycles the data from the previous one and new MotionEvent references.
        final MotionEvent oldUp = getLatestDownEvent();
        setLatestDownEvent(MotionEvent.obtain(event));
        if (oldUp != null) {
            oldUp.recycle();
        }

        // Fire a new scroll event.
        onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());

        _hasSentDownToWebView = false;
        setGestureTarget(GestureTarget.UNKNOWN);
        _downReturned = false;
        _numUnansweredEvents = 0;
        _motionEventCache.clear();
        // Reset our handily calculated current position
        _gestureMotionState.reset();
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (android.os.Build.VERSION.SDK_INT > 15) {
            //For newer versions of Android -- scrollchanged callback is plentiful -- triggered on all zoom or scroll events
            onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
        }

        //Refuse any touch events if user interaction is disabled or load not complete.
        if (_userInteractionEnabled && _loadCompleted) {
            int action = event.getActionMasked();

            // Whether or not this is a down event that should be ignored.
            boolean damnedAtlasUpsDownEvents = _centralGestureDetector.isDpsHandlingPointer() && action == MotionEvent.ACTION_DOWN;

            //Kill events that should no longer be passed.
            if (!damnedAtlasUpsDownEvents) {
                // If a second pointer goes down --> send this event to the WebOverlayContent's WebView,
                // so that it zooms the content within the WebOverlayContent.
                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    setGestureTarget(GestureTarget.WEBVIEW);
                    // Workaround to clear up the web view for Android 4.0.3
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        MotionEvent copy = MotionEvent.obtain(_latestDownEvent);
                        copy.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(copy);
                        super.onTouchEvent(_latestDownEvent);
                    }
                }

                // Get the screen position
                int[] viewLocation = new int[2];
                getLocationOnScreen(viewLocation);

                // 1. Reset gestures and filtering whenever there is a down event.
                if (action == MotionEvent.ACTION_DOWN) {
                    _centralGestureDetector.setDpsHandlingPointer(true);
                    resetGestureState(event, viewLocation);
                }
                // 2. Just store the latest up event, since it will be the one that ends the gesture interaction.
                // This event will get recycled by the next down event.
                else if (action == MotionEvent.ACTION_UP) {
                    _centralGestureDetector.setDpsHandlingPointer(false);
                    setLatestUpEvent(MotionEvent.obtain(event));
                }
                // 3. Reset the pointer on a cancel event.
                else if (action == MotionEvent.ACTION_CANCEL) {
                    _centralGestureDetector.setDpsHandlingPointer(false);
                }

                // Workaround for Android 4.0.3: while the gesture target is unknown, events not yet answered by the
                // WebView's javascript layer are cached. After too many unanswered events, the overall movement decides
                // whether the WebView can scroll; otherwise the cached events are replayed to the central gesture detector.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    if (getGestureTarget() == GestureTarget.UNKNOWN) {
                        if (_numUnansweredEvents > 3) {
                            // If there are too many unanswered events, then cut our losses and decide by the direction of the first and last events.
                            DpsLog.w(DpsLogCategory.WEBVIEW, "Too many unanswered events so cutting our losses to allow folio navigation.");
                            if (canWebViewScroll(Math.round(_motionEventCache.get(0).getX() - _motionEventCache.get(_motionEventCache.size() - 1).getX()), Math.round(_motionEventCache.get(0).getY() - _motionEventCache.get(_motionEventCache.size() - 1).getY()))) {
                                setGestureTarget(GestureTarget.WEBVIEW);
                            } else {
                                setGestureTarget(GestureTarget.CENTRAL);
                                MotionEvent cachedEvent;
                                for (Iterator<MotionEvent> it = _motionEventCache.iterator(); it.hasNext(); ) {
                                    cachedEvent = it.next();
                                    DpsLog.d(DpsLogCategory.WEBVIEW, "SENDING TO CENTRAL FROM CACHE Action=%d [%f, %f].", action, cachedEvent.getRawX(), cachedEvent.getRawY());
                                    _centralGestureDetector.onTouchEvent(cachedEvent);
                                }
                                // Cancel last down event
                                if (_latestDownEvent != null) {
                                    MotionEvent event2 = MotionEvent.obtain(_latestDownEvent);
                                    event2.setAction(MotionEvent.ACTION_CANCEL);
                                    consumeTouchEvent(event2);
                                }
                            }
                        } else {
                            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                                // Replay the cache to the viewer unless the down event gets returned in the meantime.
                                postDelayed(_replayToCentral, 100);
                            }
                        }
                        // Cache events while the down event has not been returned.
                        if (!_downReturned) {
                            _numUnansweredEvents = _numUnansweredEvents + 1;
                            _motionEventCache.add(MotionEvent.obtain(event));
                        }
                    }
                }

                _latestX = event.getRawX();
                _latestY = event.getRawY();

                DpsLog.d(DpsLogCategory.WEBVIEW, "ABOUT TO SEND Action=%d [%f, %f] TO GT=%s", action, event.getRawX(), event.getRawY(), _gestureTarget);

                // Send the event where it needs to go.
                routeEvent(event);

                handled = true;
            }
        } else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Refusing touch event. userInteractionEnabled? %s, loadCompleted? %s", _userInteractionEnabled, _loadCompleted);
        }
        return handled;
    }

    protected void setReadingApiEnabled(boolean readingApiEnabled) {
        if (readingApiEnabled) {
            addJavascriptInterface(new ReadingApiMediator(this), "_adobedps_native_bridge");
        } else {
            addJavascriptInterface(new JsApiMediator(this), "_adobedps_native_bridge");
        }
    }

    private boolean willWebViewScroll(GestureMotionState state) {
        boolean wolScrolls = false;
        int w2Width = computeHorizontalScrollRange();
        int olWidth = getWidth();
        int wolPosition = getScrollX();

        if (state.direction == Direction.LEFT) {
            // If the webview width + scrolled width not equal to the scroll range width, then there is additional space to scroll, so return true.
            // Otherwise return false.
            if (olWidth + wolPosition != w2Width) {
                wolScrolls = true;
            }
        } else if (state.direction == Direction.RIGHT) {
            // If we are not scrolled all the way to the far left, then return true.
            if (wolPosition != 0) {
                wolScrolls = true;
            }
        }

        return wolScrolls;
    }
}

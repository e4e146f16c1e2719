package air.de.mediacologne.geissbock.android.A01.webview;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureDetector;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import javax.inject.Inject;

/**
 * Decides from page touch events whether a gesture belongs to the WebView or to the central
 * detector. For the central detector, it replays the stored native events.
 */
public class JavascriptEventToViewerGesture implements JavascriptEventHandler {
    
    private final DpsAbstractWebView _webView;
    
    @Inject
    FolioViewGestureDetector _centralGestureDetector;
    
    public JavascriptEventToViewerGesture(DpsAbstractWebView dpsWebView) {
        // Injects first because the posted runnables below use _centralGestureDetector.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _webView = dpsWebView;
    }
    
    @Override
    public void onJSEvent(String eventName, int scrollX, int scrollY, int deltaX, int deltaY,
            final boolean consumed) {

        if ("touchstart".equals(eventName)) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchstart.");

            // This applies only at API level 15; at other levels the down-returned flag is not
            // touched here.
            if (Build.VERSION.SDK_INT == 15) {
                _webView.setDownReturned( true );
            }

        }

        if ("touchmove".equals(eventName))
        {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchmove. consumed? %s", consumed);

            // Something got consumed, so let it happen!
            if (consumed || canScroll(scrollX, scrollY, deltaX, deltaY)) {
                DpsLog.d(DpsLogCategory.WEBVIEW,
                        "Setting target to WEBVIEW based on touchmove event from JS.");
                // Once the target is WEBVIEW, the UNKNOWN check below fails, so this move is not
                // forwarded to central.
                _webView.setGestureTarget(GestureTarget.WEBVIEW);
            }

            /*
             * If we know they're not scrolling and nothing else that's here is handling it then we
             * retroactively toss it all to central.
             */
            if (!consumed && _webView.getGestureTarget() == GestureTarget.UNKNOWN) {

                // Posted to the main thread so the down event is processed first.

                new Handler(Looper.getMainLooper()).post(
                        new Runnable() {

                            @Override
                            public void run() {

                                // May be null, for example when the down event was already taken.
                                // Only the move is sent then.
                                final MotionEvent down = _webView.retrieveLatestDownEventForConsumption();

                                // If central is still handling the pointer, send it the down
                                // event and set the target accordingly.
                                if (_centralGestureDetector.isDpsHandlingPointer()) {

                                    DpsLog.d(DpsLogCategory.JS_BRIDGE, "Sending move to central");
                                    // Setting the target first means later moves no longer see
                                    // UNKNOWN and skip this block.
                                    _webView.setGestureTarget(GestureTarget.CENTRAL);

                                    if (down != null) {

                                        // Use the raw screen coordinates as the event location.
                                        down.setLocation(down.getRawX(), down.getRawY());
                                        DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]", down.hashCode(), down.getAction(), down.getX(), down.getY(), down.getRawX(), down.getRawY());
                                        _centralGestureDetector.onTouchEvent(down);
                                        // The event is recycled once central is done with it and
                                        // must not be used afterwards.
                                        down.recycle();
                                    }

                                    // Build and immediately send a synthetic move event to central.
                                    final MotionEvent move = MotionEvent.obtain(0, 0,
                                            MotionEvent.ACTION_MOVE,
                                            _webView.getLatestX(),
                                            _webView.getLatestY(),
                                            0);

                                    // The down time, event time and meta state are all 0, so only
                                    // the action and position carry meaning.
                                    DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]", move.hashCode(), move.getAction(), move.getX(), move.getY(), move.getRawX(), move.getRawY());
                                    _centralGestureDetector.onTouchEvent(move);

                                    // A separate copy of the move event, used for the cancel.
                                    final MotionEvent cancelTouch = MotionEvent.obtain(move);

                                    // And now let's basically cancel that touch with a cancel
                                    cancelTouch.setAction( MotionEvent.ACTION_CANCEL );
                                    // A cancel at the move's position tells the WebView to drop
                                    // its own touch sequence.
                                    _webView.consumeTouchEvent( cancelTouch );
                                    cancelTouch.recycle();
                                    // cancelTouch is its own copy, so the two can be recycled
                                    // independently once both consumers are done.
                                    move.recycle();
                                }
                                else
                                    DpsLog.d(DpsLogCategory.JS_BRIDGE,
                                            "WAS going to send move to central, but am too late.");

                            }
                        });
            }
        }
        else if ("touchend".equals(eventName) || "touchcancel".equals(eventName)
                || "touchleave".equals(eventName)) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchend so resetting. consumed? %s",
                    consumed);

            // The check runs on the main thread, after events already queued there.
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {

                        @Override
                        public void run() {

                            /*
                             * If the page did not consume the touch and the webview is not the
                             * gesture target, replay the latest down/up events to central.
                             */

                            if (!consumed
                                    && _webView.getGestureTarget() != GestureTarget.WEBVIEW) {
                                // Posting again pushes the replay one more main-thread pass after
                                // the target check.
                                new Handler(
                                        Looper.getMainLooper()).post(
                                        new Runnable() {

                                            @Override
                                            public void run() {

                                                final MotionEvent down = _webView.retrieveLatestDownEventForConsumption();

                                                // Down is sent before up. Each may be null and is
                                                // skipped on its own.
                                                if (down != null) {
                                                    _centralGestureDetector.onTouchEvent(down);
                                                    down.recycle();
                                                }

                                                final MotionEvent up = _webView.retrieveLatestUpEventForConsumption();

                                                if (up != null) {
                                                    _centralGestureDetector.onTouchEvent(up);
                                                    up.recycle();
                                                }
                                            }
                                        });
                            }
                            else {

                                // Only change the action. The x & y's will already be good
                                final MotionEvent upOrCancelEvent = _webView.retrieveLatestUpEventForConsumption();

                                // The stored up event is turned into a cancel, so central ends the
                                // gesture without acting on it.
                                if (upOrCancelEvent != null) {
                                    upOrCancelEvent.setAction( MotionEvent.ACTION_CANCEL );
                                    DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]", upOrCancelEvent.hashCode(), upOrCancelEvent.getAction(), upOrCancelEvent.getX(), upOrCancelEvent.getY(), upOrCancelEvent.getRawX(), upOrCancelEvent.getRawY());
                                    _centralGestureDetector.onTouchEvent( upOrCancelEvent );
                                    upOrCancelEvent.recycle();
                                }
                            }

                        }
                    });
        }
    }
    
    /**
     * slope uses integer division. For example, deltaY 2 and deltaX 3 give 0, which counts as
     * horizontal, while deltaY -6 and deltaX 3 give 2, which counts as vertical. A deltaX of 0
     * leaves MAX_VALUE, which counts as vertical.
     */
    @Override
    public boolean canScroll(int scrollX, int scrollY, int deltaX, int deltaY) {
        
        
        int slope = Integer.MAX_VALUE;

        if (deltaX != 0)
            slope = Math.abs( deltaY / deltaX );

        /*
         * Various tests for whether the scroll event originated from a scrollable element inside a
         * web page. This will be when the slope of the event matches a direction that that webView
         * can scroll in and also where the current scroll offsets are greater than zero AND they're
         * scrolling farther in that direction.
         */
        if ((slope < 1 && _webView.isOffsetX()) && scrollX > 0 && deltaX > 0)
            return true;

        // On the chosen axis, a delta or offset of zero or less returns false.
        if ((slope >= 1 && _webView.isOffsetY()) && scrollY > 0 && deltaY > 0)
            return true;
        
        return false;
    }
}

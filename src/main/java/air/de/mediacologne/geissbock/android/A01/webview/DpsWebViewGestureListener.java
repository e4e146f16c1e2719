/*
 * A gesture listener attached to a DpsAbstractWebView that decides which touches the view
 * consumes. While the view is hidden, a single tap loads its content and, for a web overlay with
 * an http URI, records a URL click. Once the view is visible, taps pass through, and initial
 * touches are consumed only if user interaction is enabled. Scroll deltas are logged and allowed
 * in full. The TrackerService field is injected from the application graph in the constructor.
 */
package air.de.mediacologne.geissbock.android.A01.webview;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.analytics.TrackerService;
import air.de.mediacologne.geissbock.android.A01.analytics.UrlDestination;
import air.de.mediacologne.geissbock.android.A01.content.overlays.web.WebOverlayView;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.WebviewOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.OnGestureListener;
import air.de.mediacologne.geissbock.android.A01.utils.UriUtils;

import android.view.MotionEvent;
import android.view.View;

import javax.inject.Inject;

public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener
{
    private final DpsAbstractWebView _dpsWebView;

    @Inject TrackerService _trackerService;

    DpsWebViewGestureListener(DpsAbstractWebView dpsAbstractWebView)
    {
        _dpsWebView = dpsAbstractWebView;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Trace: a hidden view returns true; a visible view with interaction enabled returns true; a
     * visible view with interaction disabled returns false. Web overlays also start their tracker,
     * with false as argument, on every down.
     */
    @Override
    public boolean onDown(MotionEvent e)
    {
        if (_dpsWebView instanceof WebOverlayView) {
            ((WebOverlayView) _dpsWebView).getTracker().trackStart(false);
        }

        // Consume the initial touch when the view is not visible, otherwise only if user interaction is enabled
        return _dpsWebView.getVisibility() != View.VISIBLE || _dpsWebView.isUserInteractionEnabled();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        // Tracking happens only when loadContent returns true and the view is a web overlay whose
        // URI is http.
        if (_dpsWebView.getVisibility() != View.VISIBLE) {

            // load the content of the web view and track http urls
            if (_dpsWebView.loadContent()) {
                if (_dpsWebView instanceof WebOverlayView) {
                    WebviewOverlay overlay = ((WebOverlayView) _dpsWebView).getFolioOverlay();
                    if (UriUtils.isHttpUri(overlay.uri)) {
                        _trackerService.trackURLClicks(overlay.uri.toString(),
                                UrlDestination.IN_WEB_VIEWER, overlay.id, OverlayType.WEBVIEW);
                    }
                }
            }

            // consume the single tap while the view is not shown
            return true;
        }

        // do not consume the single tap
        return false;
    }


    @Override
    public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D globalScrollDelta)
    {
        DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", globalScrollDelta.x, globalScrollDelta.y);

        // Returned unchanged, so the whole scroll is allowed. For example, [0, 12] stays [0, 12].
        return globalScrollDelta;
    }
}

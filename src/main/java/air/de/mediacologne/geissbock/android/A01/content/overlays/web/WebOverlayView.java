/*
 * Shows a folio webview overlay as a scalable web view. The constructor copies the overlay's
 * settings into base-class fields, builds a lifecycle delegate from the injected factory and
 * creates a tracker that is stopped on unload. Scroll calls are ignored while a pinch is in
 * progress. setScalingFactor applies the zoom ratio to the view and divides the layout size by the
 * same ratio, so the view keeps its on-screen size.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays.web;

import air.de.mediacologne.geissbock.android.A01.analytics.overlays.ITrackableOverlay;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.OverlayTracker;
import air.de.mediacologne.geissbock.android.A01.content.IScalableContent;
import air.de.mediacologne.geissbock.android.A01.content.delegates.ContentLifecycleDelegateFactory;
import air.de.mediacologne.geissbock.android.A01.content.overlays.IOverlayDataStore;
import air.de.mediacologne.geissbock.android.A01.content.overlays.IOverlayView;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.WebviewOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;
import air.de.mediacologne.geissbock.android.A01.webview.DpsAbstractWebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;

import javax.inject.Inject;

/** WebOverlay of the folio magazine */
@SuppressLint("SetJavaScriptEnabled")
public class WebOverlayView extends DpsAbstractWebView implements ITrackableOverlay, IScalableContent, IOverlayView {

    /**
     * The overlay model is the source of every setting copied in the constructor, and both
     * getFolioOverlay and getData return it.
     */
    private final WebviewOverlay _overlay;
    private final Article _article;
    private final OverlayTracker _tracker;

    /**
     * This holds scalingFactor divided by baseScalingFactor. It starts at 0f, so the first call
     * with a non-zero ratio always applies scaling.
     */
    private float _localScalingFactor;
    /**
     * The original layout size is captured on the first scaling. A value below 1 means it has not
     * been captured yet, and it is read again from the layout params.
     */
    private int _origHeight;
    private int _origWidth;

    /**
     * This field is set by the inject adapter's injectMembers and then used to create the
     * lifecycle delegate.
     */
    @Inject
    ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    public WebOverlayView(Context context, Article article, WebviewOverlay overlay, IOverlayDataStore overlayDataStore, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory) {
        super(context, overlay.id, activityLifecycleService);

        this._tracker = new OverlayTracker(overlay, article, OverlayType.WEBVIEW);
        this._overlay = overlay;
        this._article = article;

        // These settings come from the overlay model and are written into fields inherited from
        // DpsAbstractWebView.
        this._uri = _overlay.uri;
        this._scaleContentToFit = _overlay.scaleContentToFit;
        this._useTransparentBackground = _overlay.useTransparentBackground;
        this._userInteractionEnabled = _overlay.userInteractionEnabled;

        if (_overlay.contentDescriptionForAutomation != null) {
            setContentDescription(_overlay.contentDescriptionForAutomation);
        }

        // The delegate receives the overlay's autoStart flag and autoStartDelay together with the
        // base class's background executor, and the view then registers itself with it as a
        // visibility blocker.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createWebOverlayLifecycleDelegate(this, overlay.autoStart, overlay.autoStartDelay, _backgroundExecutor, activityLifecycleService, signalFactory);
        _lifecycleDelegate.addVisibilityBlocker(this);

        // The reading API is switched on or off according to the overlay's isTrustedContent flag.
        setReadingApiEnabled(_overlay.isTrustedContent);

        // Scale from the top-left corner
        setPivotX(0f);
        setPivotY(0f);
    }

    public WebviewOverlay getFolioOverlay() {
        return _overlay;
    }

    @Override
    public OverlayTracker getTracker() {
        return _tracker;
    }

    @Override
    public void unloadContent() {
        // The base class unloads first, and then the tracker records the stop.
        super.unloadContent();
        _tracker.trackStop();
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }


    @Override
    public void scrollBy(int x, int y) {
        // Scrolling is dropped while the central gesture detector reports an active scale gesture,
        // and scrollTo follows the same rule.
        if(!_centralGestureDetector.isScaling()) {
            super.scrollBy(x, y);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if(!_centralGestureDetector.isScaling()) {
            super.scrollTo(x, y);
        }
    }

    /**
     * This is left empty, so viewport updates made while scaled have no effect on this view.
     */
    @Override
    public void setViewportWhenScaled(Rect viewport, boolean animations) {
    }

    @Override
    public void setScalingFactor(float baseScalingFactor, float scalingFactor, Rect viewport, boolean doAnimation) {
        super.setScalingFactor(baseScalingFactor, scalingFactor, viewport, doAnimation);

        // The previous ratio is kept so that scaling and layout are touched only when the ratio
        // actually changes.
        float before = _localScalingFactor;

        _localScalingFactor = scalingFactor / baseScalingFactor;

        if (Float.compare(_localScalingFactor, before) != 0) {
            // We scale the view according to the webview zoom factor
            setScaleX(_localScalingFactor);
            setScaleY(_localScalingFactor);

            // The layout params must be corrected as well, so that the scaled view keeps its
            // original visual size: the original dimensions are divided by the scaling factor.
            if (getLayoutParams() != null) {
                // The original size is stored the first time here.
                if (_origHeight < 1) {
                    _origHeight = getLayoutParams().height;
                }
                if (_origWidth < 1) {
                    _origWidth = getLayoutParams().width;
                }
                // For example, with an original size of 300x200 and a ratio of 1.5, the height
                // becomes round(200/1.5)=133 and the width becomes 200, so 133*1.5 still shows
                // about 200 pixels.
                getLayoutParams().height = Math.round(_origHeight / _localScalingFactor);
                getLayoutParams().width = Math.round(_origWidth / _localScalingFactor);
            }
        }
    }
}

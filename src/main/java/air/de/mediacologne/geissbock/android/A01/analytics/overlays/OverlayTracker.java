package air.de.mediacologne.geissbock.android.A01.analytics.overlays;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.analytics.AnalyticsEventHelper;
import air.de.mediacologne.geissbock.android.A01.analytics.EngagementType;
import air.de.mediacologne.geissbock.android.A01.analytics.TrackerService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.LayoutType;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils;
import air.de.mediacologne.geissbock.android.A01.model.Article;

import android.graphics.Rect;

import javax.inject.Inject;

/**
 * Sends start, stop and view events for one overlay. A user-initiated start is also passed up the
 * parent chain, naming this overlay as the trigger.
 */
public class OverlayTracker {

	/** unique name of this overlay */
	protected String _overlayName;
	/** the type of this overlay */
	protected OverlayType _overlayType;
	/** the index of the article that contains this overlay */
	protected int _stackIndex;
	/** the index of the screen or -1 if not available */
	protected int _screenIndex;

	/** determines if start and stop events should be sent for this overlay or not */
	protected boolean _ownTrackingEnabled;

	/** tracker of the overlay that contains this overlay and that must also send tracking events */
	protected OverlayTracker _parent;

	@Inject
	protected TrackerService _trackerService;
	@Inject
	FolioViewUtils _folioViewUtils;

	/**
	 * constructor
	 * @param overlay
	 * @param article
	 * @param overlayType
	 */
	public OverlayTracker(Overlay overlay, Article article, OverlayType overlayType) {
		_overlayName = overlay.id;
		_overlayType = overlayType;
		_ownTrackingEnabled = true;
		_stackIndex = article.getIndex();
		// Injection must run before computeScreenIndex, which reads _folioViewUtils.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		// compute screen index depending on layout type and right binding
		_screenIndex = computeScreenIndex(overlay, article);
		// For right-binding folios, the layout-based index is remapped afterwards.
		if (article.getFolio() != null && article.getFolio().isRightBinding()) {
			_screenIndex =
					AnalyticsEventHelper
							.adjustScreenIndexForRightBinding(_screenIndex, article,
									_folioViewUtils.articleIsPortrait(article));
		}
	}

	/**
	 * Returns 0 for smoothscrolling articles, -1 when the overlay bounds are unknown, and
	 * otherwise the screen holding the overlay's centre. Integer division: a centreY of 2500 with
	 * a height of 1024 gives screen 2.
	 */
	protected int computeScreenIndex(final Overlay overlay, final Article article) {
		int res = 0;
		if (!_folioViewUtils.isCurrentArticleSmoothscrolling(article)) {
			Rect overlayBounds = _folioViewUtils.getCurrentOverlayBounds(overlay, article);
			Dimension folioDimension = _folioViewUtils.getCurrentFolioDimensions(article.getFolio());
			if (overlayBounds == null) {
				DpsLog.w(DpsLogCategory.ANALYTICS, "overlayBounds is null");
				res = -1;
			}
			else if (_folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.VERTICAL) {
				res = overlayBounds.centerY() / folioDimension.height;
			}
			else {
				res = overlayBounds.centerX() / folioDimension.width;
			}
		}
		return res;
	}

	public void trackView() {
		_trackerService
				.trackFolioOverlayView(_overlayName, _overlayType, _stackIndex, _screenIndex);
	}

	protected void trackUserInitiatedStartTriggeredByInnerOverlay(String triggeredByOverlay,
			OverlayType triggeredByOverlayType) {
		// Each level sends its own start first and then recurses upward. The innermost overlay
		// stays the trigger at every level.
		doOwnTrackStart(false, triggeredByOverlay, triggeredByOverlayType);
		if (_parent != null) {
			_parent.trackUserInitiatedStartTriggeredByInnerOverlay(triggeredByOverlay,
					triggeredByOverlayType);
		}
	}

	/**
	 * track the opening of this overlay
	 */
	public void trackStart(boolean videoAutoplay) {
		doOwnTrackStart(videoAutoplay, null, null);
		// Autoplayed starts stay local, so parents are only told about user-initiated starts.
		if (_parent != null && !videoAutoplay) {
			_parent.trackUserInitiatedStartTriggeredByInnerOverlay(_overlayName, _overlayType);
		}
	}

	/**
	 * Helper for sending the start event
	 * @param videoAutoplay indicates if the overlay is watched with autoplay or not
	 * @param triggeredByOverlay the name of the overlay which has started this overlay or null
	 * @param triggeredByOverlayType the type of the overlay which has started this overlay or null
	 */
	protected void doOwnTrackStart(boolean videoAutoplay, String triggeredByOverlay,
			OverlayType triggeredByOverlayType) {
		// With own tracking disabled, this overlay sends nothing, but trackStart still forwards to
		// parents.
		if (_ownTrackingEnabled) {
			_trackerService
					.trackFolioOverlayStarted(_overlayName, _overlayType, _stackIndex, _screenIndex,
							videoAutoplay ? EngagementType.AUTO_STARTED :
									EngagementType.USER_INITIATED,
							triggeredByOverlay,
							triggeredByOverlayType);
		}
	}

	/**
	 * track the closing of this overlay
	 */
	public void trackStop() {
		if (_ownTrackingEnabled) {
			_trackerService
					.trackFolioOverlayStopped(_overlayName, _overlayType);
		}
	}

	/**
	 * set the parent overlay tracker
	 * @param currentOverlayTracker
	 */
	public void setParent(OverlayTracker currentOverlayTracker) {
		_parent = currentOverlayTracker;
	}

	/**
	 * enable or disable the tracking of this overlay
	 * @param autoTrackEnabled
	 */
	public void setOwnTrackingEnabled(boolean autoTrackEnabled) {
		_ownTrackingEnabled = autoTrackEnabled;
	}
}

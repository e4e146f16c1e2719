package air.de.mediacologne.geissbock.android.A01.analytics;

import air.de.mediacologne.geissbock.android.A01.foliomodel.LayoutType;
import air.de.mediacologne.geissbock.android.A01.model.Article;

/**
 * Small rules shared by the trackers and the overlay monitors.
 */
public class AnalyticsEventHelper {

    /**
     * A right-binding folio lays horizontal screens out from right to left, while the reports
     * count screens in reading order: the layout index is mirrored. Vertical articles, unknown
     * indices (-1) and unknown page counts are left as they are.
     */
    public static int adjustScreenIndexForRightBinding(int screenIndex, Article article, boolean articleIsPortrait) {
        int pages = articleIsPortrait ? article.getPortraitPages() : article.getLandscapePages();
        LayoutType layout = articleIsPortrait ? article.getPortraitLayoutPolicy() : article.getLandscapeLayoutPolicy();
        if (screenIndex < 0 || pages <= 0 || layout == LayoutType.VERTICAL) {
            return screenIndex;
        }
        return pages - 1 - screenIndex;
    }

    /**
     * A cached start event re-sent later (as a stop or a milestone) reports the state of the
     * moment it is sent.
     */
    public static void updateNetworkAndOrientationForCachedEvent(TrackEvent cachedEvent, TrackEvent triggeringEvent) {
        cachedEvent.networkStatus = triggeringEvent.networkStatus;
        cachedEvent.orientation = triggeringEvent.orientation;
    }
}

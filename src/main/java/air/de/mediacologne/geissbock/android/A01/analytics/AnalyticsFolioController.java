package air.de.mediacologne.geissbock.android.A01.analytics;

import javax.inject.Inject;

/**
 * Follows the reading of the HTML content of the folio being shown: once the content has been
 * scrolled to its end, the end of the article is tracked (once per content).
 */
public class AnalyticsFolioController {

    private final TrackerService _trackerService;

    private int _contentHeight;
    private int _viewHeight;
    private boolean _endReached;

    @Inject
    public AnalyticsFolioController(TrackerService trackerService) {
        _trackerService = trackerService;
    }

    /**
     * New content was laid out; content that fits its view is read to its end at once.
     */
    public void htmlContentHeightUpdated(int contentHeight, int viewHeight) {
        _contentHeight = contentHeight;
        _viewHeight = viewHeight;
        _endReached = false;
        markPageViewedForHtmlContent(0);
    }

    public void markPageViewedForHtmlContent(int scrollY) {
        if (!_endReached && _contentHeight > 0 && scrollY + _viewHeight >= _contentHeight) {
            _endReached = true;
            _trackerService.trackArticleEndReached();
        }
    }

    public void notifyOfRemovingFolio() {
        _contentHeight = 0;
        _viewHeight = 0;
        _endReached = false;
    }
}

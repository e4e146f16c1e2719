/*
 * Keeps a bounded history of reading positions in a folio so the reader can step back to an
 * earlier place. Several handlers call saveCurrentReadingPosition: one on the folio's scroll
 * signal, one on each article's change signal and, for horizontally laid-out articles, one on the
 * article's scroll signal. That method compares the current folio and article positions with the
 * top record and pushes a new record when the focus article or the visible page has moved.
 * goBackToLastSavedLocation pops the top record and restores the one beneath it, passing itself as
 * sender so the handlers ignore the resulting changes. Two signals announce new saves and backward
 * navigation.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.controller;

import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.LayoutType;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.PropertyChange;
import air.de.mediacologne.geissbock.android.A01.model.ScrollPosition;
import air.de.mediacologne.geissbock.android.A01.signal.ChangeSignalMessage;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import java.util.List;
import java.util.Stack;

public class FolioBackStackManager {
    /**
     * Marks an article position that was never replaced, and goBackToLastSavedLocation compares
     * against this exact instance by reference.
     */
    private static final ScrollPosition DEFAULT_ARTICLE_POSITION = new ScrollPosition(-1, -1, -1, -1);
    private Folio _folio = null;
    private Stack<ReadingPosition> _readingPositions = new Stack<>();
    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioPositionChangedHandler =
            new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
                @Override
                public void onDispatch(ChangeSignalMessage<ScrollPosition> message) {
                    // Changes sent by this manager while going back are skipped, so restoring a
                    // position does not push it again.
                    if (message.getSender() != FolioBackStackManager.this) {
                        saveCurrentReadingPosition();
                    }
                }
            };
    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _horizontalArticlePositionChangedHandler =
            new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {

                @Override
                public void onDispatch(ChangeSignalMessage<ScrollPosition> message) {
                    if (message.getSender() != FolioBackStackManager.this) {
                        saveCurrentReadingPosition();
                    }
                }

            };
    /**
     * Horizontal articles get the scroll handler only once their manifest has loaded, because that
     * is when their layout policy is checked.
     */
    private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler =
            new Signal.Handler<List<PropertyChange<Article>>>() {

                @Override
                public void onDispatch(List<PropertyChange<Article>> message) {
                    for (final PropertyChange<Article> propertyChange : message) {
                        if (!propertyChange.getPropertyName().equals("isArticleManifestLoaded")) {
                            continue;
                        }

                        parsedArticle(propertyChange.getChangedObject());
                        break;
                    }
                }
            };
    private final SignalFactory.SignalImpl<Void> _newPositionSavedSignal;
    private final SignalFactory.SignalImpl<Void> _navigatedBackSignal;
    FolioViewUtils _folioViewUtils;

    FolioBackStackManager(Folio folio, SignalFactory signalFactory,
                          FolioViewUtils utils) {
        if (folio == null) {
            throw new IllegalArgumentException("Null Folio passed into FolioBackStackManager");
        }

        this._folioViewUtils = utils;

        this._newPositionSavedSignal = signalFactory.createSignal();
        this._navigatedBackSignal = signalFactory.createSignal();

        this._folio = folio;

        // Track folio scroll position changes
        this._folio.getScrollPositionChangedSignal().add(this._folioPositionChangedHandler);

        // Track article changes
        for (final Article article : this._folio.getArticles()) {
            article.getChangedSignal().add(this._changeHandler);
            if (article.isArticleManifestLoaded()) {

                if (this._folioViewUtils.getCurrentArticleLayoutPolicy(article)
                        == LayoutType.HORIZONTAL) {
                    article.getScrollPositionChangedSignal().add(
                            this._horizontalArticlePositionChangedHandler);
                }

                // An already-loaded article that is the folio's focus article seeds the history
                // with the current position.
                if (this._folio.getArticles().indexOf(article) ==
                        this._folio.getScrollPosition().getFocusIndex()) {
                    this.saveCurrentReadingPosition();
                }
            }
        }
    }

    private void parsedArticle(final Article article) {
        if (this._folioViewUtils.getCurrentArticleLayoutPolicy(article)
                == LayoutType.HORIZONTAL) {
            article.getScrollPositionChangedSignal().add(
                    this._horizontalArticlePositionChangedHandler);
        }

        if (this._folio.getArticles().indexOf(article) ==
                this._folio.getScrollPosition().getFocusIndex()) {
            this.saveCurrentReadingPosition();
        }
    }

    private void saveReadingPosition(ReadingPosition position) {
        this._readingPositions.push(position);
        // Limit reading-position records to 26
        if (this._readingPositions.size() > 26) {
            // Stack extends Vector, so remove(0) drops the oldest record at the bottom and keeps
            // the newest 26.
            this._readingPositions.remove(0);
        }

        // Listeners are notified only when at least two records exist, which is when going back
        // has become possible.
        if (this.canGoToPreviousReadingPosition()) {
            this._newPositionSavedSignal.dispatch(null);
        }
    }

    private void saveCurrentReadingPosition() {
        boolean savePosition = false;
        // Pre-load the scroll position info from the last saved position
        ReadingPosition readingPosition;
        // Is this the first position saved?
        if (this._readingPositions.isEmpty()) {
            // Save the current position
            readingPosition = new ReadingPosition();
            // The first record takes the folio position as it is and starts out marked for saving,
            // though later checks can cancel that.
            readingPosition.folioPosition = this._folio.getScrollPosition();
            savePosition = true;
        } else {
            readingPosition = this._readingPositions.peek();
        }

        // All comparisons are made against the top record, and the new record starts as a copy of
        // its folio position.
        ScrollPosition savedFolioPosition = readingPosition.folioPosition;
        int savedFocusArticleIndex = savedFolioPosition.getFocusIndex(),
                currentFocusArticleIndex = this._folio.getScrollPosition().getFocusIndex();
        ReadingPosition currentReadingPosition = new ReadingPosition();
        currentReadingPosition.folioPosition = savedFolioPosition;

        Dimension layoutDimension = this._folioViewUtils.getCurrentFolioDimensions(this._folio);

        // Has the focus article changed since the last saved position?
        if (// Handle back/forward navigation on right-binding Folios
            this._folio.isRightBinding() &&
                    // If the position we're considering is the first one in the Folio
                    ScrollPosition.BEGINNING.equals(savedFolioPosition)) {
            // In a right-binding folio, a saved folio position at BEGINNING is not pushed because
            // of the folio check, but the article check below can still set savePosition.
            savePosition = false;
        } else if (currentFocusArticleIndex != savedFocusArticleIndex) {
            // Folio positions must be accurate to the first index
            currentReadingPosition.folioPosition = new ScrollPosition(
                    layoutDimension.width * currentFocusArticleIndex,
                    currentFocusArticleIndex,
                    currentFocusArticleIndex,
                    currentFocusArticleIndex);
            // Example: a width of 1024 and a new focus index of 3 give the record
            // ScrollPosition(3072, 3, 3, 3).
            savePosition = true;
        }

        // Check if the current article scroll position has been changed
        // We only save positions for horizontal articles
        final Article article = this._folio.getArticles().get(currentFocusArticleIndex);
        // The focus article comes from the live folio position. Only a non-null HORIZONTAL policy
        // adds an article position, and a null policy cancels the save even if the focus article
        // changed.
        final LayoutType policy = this._folioViewUtils.getCurrentArticleLayoutPolicy(article);
        if (policy != null) {
            if (policy == LayoutType.HORIZONTAL) {
                // The top record's article position may still be DEFAULT_ARTICLE_POSITION, whose
                // first index is -1. In that case any visible page index of 0 or more counts as
                // moving ahead, unless the right-binding BEGINNING case applies first.
                int savedArticleIndex = readingPosition.articlePosition.getFirstIndex();
                final ScrollPosition scrollPosition = article.getScrollPosition();
                int articleIndex = scrollPosition.getFirstIndex();
                int lastArticleIndex = scrollPosition.getLastIndex();

                // Handle back/forward for right-binding Folios
                if (this._folio.isRightBinding() &&
                        // If the position we're considering is the first in the Article
                        ScrollPosition.BEGINNING.equals(scrollPosition)) {
                    // Do nothing
                    savePosition = false;
                } else if (articleIndex < savedArticleIndex
                        && lastArticleIndex < savedArticleIndex) {
                    // Moved back: store position on last visible image
                    int offsetIndexX = layoutDimension.width * lastArticleIndex;
                    // Moving back requires both the first and last visible index to be below the
                    // saved index. Example: saved index 5, visible pages 2 to 3 and width 1024
                    // give ScrollPosition(3072, 3, 3, 3).
                    currentReadingPosition.articlePosition = new ScrollPosition(offsetIndexX,
                            lastArticleIndex,
                            lastArticleIndex,
                            lastArticleIndex);
                    savePosition = true;
                } else if (articleIndex > savedArticleIndex
                        && lastArticleIndex > savedArticleIndex) {
                    // Moved ahead: store position on first visible image
                    int offsetIndexX = layoutDimension.width * articleIndex;
                    currentReadingPosition.articlePosition = new ScrollPosition(offsetIndexX,
                            articleIndex,
                            articleIndex,
                            articleIndex);
                    savePosition = true;
                } else {
                    // The article position has not moved past the saved one;
                    // save only if the folio position requires it
                    currentReadingPosition.articlePosition = scrollPosition;
                }
            }
        } else {
            // No layout policy yet, so nothing is saved
            savePosition = false;
        }

        if (savePosition) {
            this.saveReadingPosition(currentReadingPosition);
        }
    }

    public void goBackToLastSavedLocation() {
        if (this.canGoToPreviousReadingPosition()) {
            // The top record is the current position, so it is dropped and the record beneath
            // becomes the target. For example, going back from three records leaves two and
            // restores the middle one.
            this._readingPositions.pop();

            // Go to that position
            ReadingPosition rp = this._readingPositions.peek();
            // An article position is restored only when the record replaced the default one, and
            // the article is chosen by the saved folio focus index.
            if (rp.articlePosition != DEFAULT_ARTICLE_POSITION) {
                final Article article = this._folio.getArticles()
                        .get(rp.folioPosition.getFocusIndex());
                article.setScrollPosition(rp.articlePosition, this, true);
            }

            this._folio.setScrollPosition(rp.folioPosition, this, true);

            this._navigatedBackSignal.dispatch(null);
        }
    }

    public boolean canGoToPreviousReadingPosition() {
        // Two records are needed: the current one, which going back pops, and one to return to.
        return this._readingPositions.size() >= 2;
    }

    public Signal<Void> getNewPositionSavedSignal() {
        return this._newPositionSavedSignal;
    }

    public SignalFactory.SignalImpl<Void> getNavigatedBackSignal() {
        return this._navigatedBackSignal;
    }

    private class ReadingPosition {
        /**
         * A new record starts at the folio's beginning with no article position.
         */
        public ScrollPosition folioPosition = ScrollPosition.BEGINNING;
        public ScrollPosition articlePosition = DEFAULT_ARTICLE_POSITION;
    }
}

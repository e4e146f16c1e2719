/*
 * Manages the view for one article in a folio: it builds a container view, shows an info
 * placeholder until the article's manifest has loaded, then swaps in the view of a content
 * controller made by the controller factory. A handler on the article's change signal watches for
 * the manifest-loaded property and posts a content refresh to the UI thread. Once the content
 * controller exists, it receives visibility, distance from the focus article, window size, memory
 * estimate and lifecycle calls. Before then most of those calls do nothing or go to the info view.
 * Two synchronized blocks order creating the info view against replacing it with content.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.controller;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.content.MemoryManager;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.LayoutType;
import air.de.mediacologne.geissbock.android.A01.folioview.view.ArticleInfoView;
import air.de.mediacologne.geissbock.android.A01.folioview.view.ArticleView;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.PropertyChange;
import air.de.mediacologne.geissbock.android.A01.model.ScrollPosition;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;
import air.de.mediacologne.geissbock.android.A01.utils.factories.ViewFactory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import javax.inject.Inject;

public class ArticleViewController {
    private final ArticleView _articleView;
    private Article _article = null;
    private int _index = -1;
    private Context _context = null;
    private ArticleContentViewController _contentController = null;
    private ArticleInfoView _articleInfoView;
    private int _distanceFromFocusArticle = Integer.MAX_VALUE;
    private boolean _visibleToUser = false;
    private Dimension _scaleHtmlArticlesToFillDimension = null;
    @Inject
    ViewControllerFactory _controllerFactory;
    @Inject
    ViewFactory _viewFactory;
    @Inject
    FolioViewUtils _folioViewUtils;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    MemoryManager _memoryManager;
    @Inject
    NavigationController _navController;
    private float _scale = 1f;
    private WindowSize _windowSize = new WindowSize();
    /**
     * Runs on the UI thread after the change handler posts it. After content is created or
     * updated, the memory manager is told that its lifecycle windows are invalid, since a content
     * controller may have just appeared.
     */
    private final Runnable _updateArticleContentRunnable = new Runnable() {
        @Override
        public void run() {
            displayArticleContent();
            _memoryManager.onLifecycleWindowsInvalidated();
        }


    };
    private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {

        @Override
        public void onDispatch(final List<PropertyChange<Article>> message) {
            // Only the first isArticleManifestLoaded change in a batch is acted on, and the break
            // keeps a batch that repeats it from posting a second refresh.
            for (final PropertyChange<Article> propertyChange : message) {
                if (!propertyChange.getPropertyName().equals("isArticleManifestLoaded")) {
                    continue;
                }

                DpsLog.d(DpsLogCategory.FOLIO_PROCESSING,
                        "Article (%s) manifest is loaded",
                        propertyChange.getChangedObject());

                // An article still at BEGINNING in a right-binding folio is moved to its
                // reading-direction start before the content refresh is posted.
                if (ScrollPosition.BEGINNING.equals(_article.getScrollPosition()) &&
                        _article.getFolio().isRightBinding()) {
                    // Right-binding Folios need the article position adjusted to their reading direction.
                    resetRightBindingPositionToBeginning();
                }

                // Post a Runnable to the main UI thread to update our content.
                _threadUtils.runOnUiThread(_updateArticleContentRunnable);
                break;
            }
        }
    };

    ArticleViewController(Article article, int index, Context context,
                          int distanceFromFocusArticle, boolean immediateVisibility,
                          float scale, Dimension scaleDim) {
        // Both arguments are dereferenced during construction, so nulls are rejected before
        // injection and view creation.
        if (article == null || context == null) {
            throw new IllegalArgumentException("Article and Context must not be null");
        }

        // Inject dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // Save away property values
        this._article = article;
        this._index = index;
        this._context = context;
        this._scale = scale;
        this._scaleHtmlArticlesToFillDimension = scaleDim;
        this._distanceFromFocusArticle = distanceFromFocusArticle;
        this._visibleToUser = immediateVisibility;

        // Create our container View from which all of our content will be hung.
        this._articleView = this._viewFactory.createArticleView(this._context);

        // Add our UI
        this.initContentViews();
    }

    // Initialize our content UI views
    private void initContentViews() {
        // The flag is read once, before the handler is registered, so the second check below can
        // catch a load that finished in between. Without that check such an article would never
        // get content, because its change signal fired before anyone was listening.
        final boolean isManifestAlreadyLoaded = this._article.isArticleManifestLoaded();

        // If manifest is already loaded, we can populate our view immediately
        if (isManifestAlreadyLoaded) {
            this.displayArticleContent();
        }

        // For right-binding Folios, adjust an article that is still at its beginning
        if (ScrollPosition.BEGINNING.equals(this._article.getScrollPosition()) &&
                this._article.getFolio().isRightBinding()) {
            resetRightBindingPositionToBeginning();
        }

        this.addSignalHandlers();

        // Check to see if the manifest finished loading while we were initializing our signal
        // handlers.
        if (!isManifestAlreadyLoaded && this._article.isArticleManifestLoaded()) {
            this.displayArticleContent();
        }

        // If article hasn't been loaded yet, show our info view
        synchronized (this) {
            // The info view is built only while the manifest is unloaded and no content controller
            // exists. Holding the lock means that displayArticleContent, which takes the same
            // lock, either finishes before this check or finds the info view afterwards and
            // removes it.
            if (!this._article.isArticleManifestLoaded()
                    && this._contentController == null) {
                final LayoutInflater inflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this._articleInfoView = (ArticleInfoView) inflater.inflate(
                        R.layout.article_info, null);
                this._articleInfoView.setArticle(this._article);
                this._articleView.addView(this._articleInfoView);
            }
        }
    }

    // Add signal handlers
    private void addSignalHandlers() {
        this._article.getChangedSignal().add(this._changeHandler);
    }

    // Remove signal handlers
    private void removeSignalHandlers() {
        this._article.getChangedSignal().remove(this._changeHandler);
    }

    // Horizontal articles in right-binding Folios begin at their last page,
    // all others at their first.
    private void resetRightBindingPositionToBeginning() {
        // Example: a right-binding folio with a HORIZONTAL layout policy gets
        // ArticleBoundary.LAST. Any other policy, or any article in a folio that is not
        // right-binding, gets FIRST.
        this._navController.setArticlePosition(this._article,
                this._article.getFolio().isRightBinding() &&
                        this._folioViewUtils.getCurrentArticleLayoutPolicy(this._article) ==
                                LayoutType.HORIZONTAL
                        ? NavigationController.ArticleBoundary.LAST
                        : NavigationController.ArticleBoundary.FIRST);
    }

    // Create/display the article content
    void displayArticleContent() {
        // Later calls refresh the existing controller. The first call that finds tiles creates it,
        // and a call made while there are no tiles returns and leaves the info view in place.
        if (this._contentController != null) {
            // Update our existing content view controller
            this._contentController.updateContent();
        } else {
            // Check that we actually have content to add
            if (this._folioViewUtils.getCurrentArticleTiles(this._article) == null) {
                return;
            }

            // Serialize the removal of the info view, addition of the
            // controller's View, and initialization of the controller.
            synchronized (this) {
                // If we have an info view, remove our views
                if (this._articleInfoView != null) {
                    // The container's children are cleared and the info view's content is released
                    // before the content view is added, so the container ends up holding only the
                    // content controller's view.
                    this._articleView.removeAllViews();
                    this._articleInfoView.removeContent();
                    this._articleInfoView = null;
                }

                // Create a new content view controller
                this._contentController = this._controllerFactory.createArticleContentController(
                        this._article,
                        this._context,
                        this._distanceFromFocusArticle,
                        this._visibleToUser,
                        this._scale,
                        this._scaleHtmlArticlesToFillDimension);
                final View rawContentView = this._contentController.getView();
                this._articleView.addView(rawContentView);
            }
        }
    }

    public Article getArticle() {
        return this._article;
    }

    /**
     * Removes the signal handlers and the content, and disables
     * the controller. Call enableController() to re-enable it.
     */
    public void removeContentAndDisableController() {
        // Removing the handler first means later manifest-loaded signals no longer trigger a
        // refresh while the controller is disabled.
        this.removeSignalHandlers();

        if (this._contentController != null) {
            this._contentController.removeContentAndDisableController();
        }
    }

    /**
     * re-enable the controller
     */
    public void enableController() {
        // Re-registers the handler, then displays content, which creates the content controller if
        // tiles are now available, before re-enabling that controller.
        this.addSignalHandlers();
        this.displayArticleContent();
        if (this._contentController != null) {
            this._contentController.enableController();
        }
    }

    /**
     * The values are stored even without a content controller, so a controller created later by
     * displayArticleContent receives the latest distance and visibility.
     */
    void setDistanceFromFocusArticle(int distanceFromFocusArticle,
                                     boolean visibleToUser) {
        this._distanceFromFocusArticle = distanceFromFocusArticle;
        this._visibleToUser = visibleToUser;

        if (this._contentController != null) {
            this._contentController.setDistanceFromFocusArticle(
                    distanceFromFocusArticle, visibleToUser);
        } else if (this._articleInfoView != null) {
            this._articleInfoView.setDistanceFromFocusArticle(distanceFromFocusArticle);
        }
    }

    void setImmediateVisibility(boolean visibleToUser) {
        // An unchanged visibility is ignored, so the content controller is not notified again with
        // the same value.
        if (this._visibleToUser == visibleToUser) {
            return;
        }

        this._visibleToUser = visibleToUser;
        if (this._contentController != null) {
            this._contentController.setImmediateVisibility(visibleToUser);
        }
    }

    int getIndex() {
        return this._index;
    }

    void onLifecycleUpdateStarting() {
        if (this._contentController != null) {
            this._contentController.onLifecycleUpdateStarting();
        }
    }

    void updateWindowSize(WindowSize windowSize) {
        // Without content, only a vertical slice of the shared window size is consumed; once
        // content exists, the content controller decides how much to consume.
        if (this._contentController == null) {
            // If content controller is null, consume only a vertical slice
            windowSize.consumeVerticalSlice();
        } else {
            this._contentController.updateWindowSize(windowSize);
        }
    }

    WindowSize getWindowSize() {
        return this._windowSize;
    }

    boolean addMemoryEstimate(WindowLocation windowLocation) {
        // Returns true when there is no content controller, and otherwise the content controller's
        // own result.
        return this._contentController == null || this._contentController.addMemoryEstimate(windowLocation);
    }

    void setContentLifecycle(WindowLocation windowLocation,
                             IContentLifecycle.LifecycleState state) {
        if (this._contentController != null) {
            this._contentController.setContentLifecycle(windowLocation, state);
        }
    }

    public void setArticleScaleToDefault() {
        if (this._contentController != null) {
            this._contentController.setContentScaleToDefault();
        }
    }

    public View getView() {
        return this._articleView;
    }
}

/*
 * Drives the horizontally paged view of a folio, one folio-width column per article, hosted in a
 * 2D scroll view inside a drawer layout. Scroll pixels from the scroll view are turned into a
 * ScrollPosition on the Folio. Position-change signals then update visibility, media focus and
 * lifecycle windows, and jump the view when another sender moved the position. Article controllers
 * live in two SparseArrays keyed by article index, a loaded pool and a disabled pool for reuse.
 * updateContentLifecycleWindows assigns window locations outward from the focus article and sets
 * each controller's content lifecycle within memory estimates. The constructor subscribes to
 * position changes, the first size change builds the scroll view and subscribes to lifecycle and
 * memory signals, and onDestroy unsubscribes and disables every loaded controller.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.controller;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.analytics.AnalyticsFolioController;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager;
import air.de.mediacologne.geissbock.android.A01.content.MemoryManager;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.LayoutType;
import air.de.mediacologne.geissbock.android.A01.folioview.FolioActivity;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.folioview.toc.TocListView;
import air.de.mediacologne.geissbock.android.A01.folioview.view.FolioDrawerLayout;
import air.de.mediacologne.geissbock.android.A01.folioview.view.FolioView;
import air.de.mediacologne.geissbock.android.A01.folioview.view.ScrollView2D;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.ScrollPosition;
import air.de.mediacologne.geissbock.android.A01.signal.ChangeSignalMessage;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingArrayList;
import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;
import air.de.mediacologne.geissbock.android.A01.utils.CollectionUtils;
import air.de.mediacologne.geissbock.android.A01.utils.DpsIterator;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.CalledFromWrongThreadException;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;
import air.de.mediacologne.geissbock.android.A01.utils.factories.ViewFactory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

public class FolioViewController implements ScrollView2D.ScrollListener
{
	/**
	 * Number of WindowLocation constants. It sizes the per-location controller array and bounds
	 * the memory-fitting loops.
	 */
	private static final int WINDOW_LOCATION_LENGTH = WindowLocation.values().length;
	
	/**
	 * Filled by the constructor's inject call; none may be used before that call.
	 */
	@Inject	ViewFactory 				_viewFactory;
	@Inject ViewControllerFactory		_controllerFactory;
	@Inject FolioViewUtils 				_folioViewUtils;
	@Inject SettingsService 			_settingsService;
	@Inject NavigationController 		_navController;
	@Inject AnalyticsFolioController 	_analyticsFolioController;
	@Inject ActivityLifecycleService 	_activityLifecycleService;
	@Inject MemoryManager 				_memoryManager;
	@Inject ThreadUtils 				_threadUtils;
	@Inject FolioViewModel 				_folioViewModel;
	@Inject MediaPlaybackManager 		_mediaManager;

	//region		  ---  Fields  ---
	private Context _context = null;
	/**
	 * Set to null by onDestroy, which is why the activity handlers check it before acting.
	 */
	private Folio _folio = null;
	private ScrollView2D _scrollView = null;
	/**
	 * Computed in layoutFolioScrollView and handed to each newly created article controller.
	 */
	private float _folioScale = 1f;
	
	/**
	 * Article indices made immediately visible by the last handleImmediateVisibilityChange, so the
	 * next call can hide the ones that left the range.
	 */
	private HashSet<Integer> _lastVisibleWindowSet = new HashSet<Integer>();
	/**
	 * Set when a lifecycle update is requested during an active memory pass; the running pass then
	 * repeats itself once it ends.
	 */
	private boolean _needsLifecycleWindowUpdate = false;
	
	// See handleScrollPositionChange for details
	private boolean _activityPaused = false;
	/**
	 * Only the newest change is kept. For example, if the position moves A to B and then B to C
	 * while paused, this holds B to C.
	 */
	private ChangeSignalMessage<ScrollPosition> _scrollChangeWhilePaused = null;
	/**
	 * Holds the old value of the first change seen while paused. In the A to B to C example it
	 * stays A, so the resumed comparison is A against C rather than B against C.
	 */
	private ScrollPosition _scrollPositionBeforePause = null;
	//endregion

	/** Reused by updateContentLifecycleWindows. */
	private final WindowSize _remainingWindowSize = new WindowSize();
	
	/** Reused by updateContentLifecycleWindows. */
	private final ArticleViewController[] _controllerAtWindowLocation = new ArticleViewController[WINDOW_LOCATION_LENGTH];
	
	//region      ---  Signal Handlers  ---
	
	private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> 
	                                        _positionChangedHandler    = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>()
	                                        {
	                                            @Override
	                                            public void onDispatch(ChangeSignalMessage<ScrollPosition> message)
	                                            {
	                                                // All position changes go through one method, so
	                                                // pause deferral applies to every sender.
	                                                handleScrollPositionChange(message);
	                                            }
	                                        };
	
	/**
	 * Only FolioActivity pauses matter, and only while a folio is still attached.
	 */
	private final Signal.Handler<Activity> _activityPausedHandler     = new Signal.Handler<Activity>()
	                                        {
	                                            @Override
	                                            public void onDispatch(Activity activity)
	                                            {
	                                                if(activity instanceof FolioActivity
	                                               			&& _folio != null)
	                                                {
	                                                    _activityPaused = true;
	                                                }
	                                            }
	                                        };

	private final Signal.Handler<Activity> _activityPostResumeHandler = new Signal.Handler<Activity>()
	                                        {
	                                            @Override
	                                            public void onDispatch(Activity activity)
	                                            {
	                                                if(activity instanceof FolioActivity
	                                                		&& _folio != null)
	                                                {
	                                                    // Cleared before replaying, so the replayed change
	                                                    // takes the non-paused branch instead of being
	                                                    // deferred again.
	                                                    _activityPaused = false;
	                                                    
	                                                    if(_scrollChangeWhilePaused != null)
	                                                    {
	                                                        // Replays the single stored change; the saved
	                                                        // pre-pause position supplies its old value.
	                                                        handleScrollPositionChange(_scrollChangeWhilePaused);
	                                                        _scrollChangeWhilePaused = null;
	                                                    }
	                                                }
	                                            }
	                                        };

	/**
	 * Removes the four handlers added in initializeViews. The folio's position handler is removed
	 * separately in onDestroy.
	 */
	private final Signal.Handler<Activity> _activityDestroyedHandler  = new Signal.Handler<Activity>()
	                                        {
	                                            @Override
	                                            public void onDispatch(Activity activity)
	                                            {
	                                                if(activity instanceof FolioActivity)
	                                                {
	                                                    _activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
	                                                    _activityLifecycleService.getActivityDestroyedSignal().remove(_activityDestroyedHandler);
	                                                    _activityLifecycleService.getActivityPostResumedSignal().remove(_activityPostResumeHandler);
	                                                    _memoryManager.getInvalidateReservedMemorySignal().remove(_updateContentLifecycleHandler);
	                                                }
	                                            }
	                                        };

	private final Signal.Handler<Void> 	   _updateContentLifecycleHandler        = new Signal.Handler<Void>()
	                                        {
	                                            @Override
	                                            public void onDispatch(Void args)
	                                            {
	                                            	// Recomputes the windows from the folio's current
	                                            	// position rather than from any argument of the
	                                            	// signal.
	                                            	updateContentLifecycleWindows(_folio.getScrollPosition());
	                                            }
	                                        };
	//endregion


	//region      ---  Constructor and Initialization  --- 
	private final boolean _scaleHtmlArticlesToFill;
	/**
	 * Controllers currently in use, keyed by article index. A controller is in this array or in
	 * the unloaded one, never in both, which disableArticleController enforces by throwing.
	 */
	private final SparseArray<ArticleViewController> _loadedArticleControllers;
	private final SparseArray<ArticleViewController> _unloadedArticleControllers; // Hold controllers that are not being used to minimize allocation
	
	private final FolioDrawerLayout _drawerLayout;
	private final TocListView _tocView;
	private final FolioView _folioView;
	
	/**
	 * Set to the view size by layoutFolioScrollView only in scale-to-fill mode, and null until the
	 * first layout.
	 */
	private Dimension _scaleHtmlArticlesToFillDimension;
	
	FolioViewController(Folio folio, Context context)
	{
		if (folio == null) {
			throw new IllegalArgumentException("Folio must not be null.");
		}
		if (context == null) {
			throw new IllegalArgumentException("Context must not be null.");
		}

		// Injection must come before the settings read and the view creation below, which both use
		// injected fields.
		MainApplication.getApplication().getApplicationGraph().inject(this);

        _context = context;
        _folio = folio;
		
        // The scale-to-fill setting is read once; later changes do not affect this controller.
        _scaleHtmlArticlesToFill = getScaleHtmlArticlesToFill();
		_loadedArticleControllers = new SparseArray<ArticleViewController>();
		_unloadedArticleControllers = new SparseArray<ArticleViewController>();

		_drawerLayout = _viewFactory.createFolioView(_context);
		_tocView = (TocListView)_drawerLayout.findViewById(R.id.toc_list_view);
		_folioView = (FolioView)_drawerLayout.findViewById(R.id.folio_view);
		
		// The scroll view cannot be sized until the real view size is known, so building it waits
		// for the first size callback.
		_folioView.setOnSizeChangedListener(new FolioView.OnSizeChangedListener()
		{
			@Override
			public void onSizeChanged(int newWidth, int newHeight)
			{
				initializeViews(newWidth, newHeight);
			}
		});
		
		// Subscribed immediately, so position changes are handled even before the scroll view
		// exists.
		_folio.getScrollPositionChangedSignal().add(_positionChangedHandler);
	}

	private void initializeViews(int newWidth, int newHeight)
	{
		// Later size changes, such as rotation, do not rebuild or relayout anything; they are only
		// logged.
		if(_scrollView == null) // Can only be initialized once.
		{
			// Create and lay out the ScrollView
			_scrollView = _viewFactory.createScrollView(_context);
			_scrollView.addScrollListener(this);
            _scrollView.setHorizontalOverscrollType(ScrollView2D.OverscrollType.NONE);
            _scrollView.setScalingEnabled(false);
            _scrollView.setDoubletapEnabled(false);
			_folioView.addView(_scrollView, 0); // Must be added first so the toc is drawn on top
			
			// Layout runs before positioning so the scale and column width used by
			// scrollToCurrentPosition are set.
			layoutFolioScrollView(newWidth, newHeight);
			
			// Position the folio at the beginning
			if(_folio.getScrollPosition().equals(ScrollPosition.BEGINNING))
			{
				// With right binding, reading starts at the last article in the list, so BEGINNING
				// maps to the last index; otherwise it maps to index 0.
				if(_folio.isRightBinding())
                {
					_navController.setFolioPosition(_folio.getArticles().get(_folio.getArticles().size()-1));
                }
				else
                {
					_navController.setFolioPosition(_folio.getArticles().get(0));
                }
			}
			else
            {
				scrollToCurrentPosition();
            }
			
			// These subscriptions come after the scroll view exists because their handlers, via
			// handleScrollPositionChange and the lifecycle update, use it.
			_activityLifecycleService.getActivityPausedSignal().add(         _activityPausedHandler);
			_activityLifecycleService.getActivityDestroyedSignal().add(      _activityDestroyedHandler);
			_activityLifecycleService.getActivityPostResumedSignal().add(    _activityPostResumeHandler);
			_memoryManager.getInvalidateReservedMemorySignal().add(          _updateContentLifecycleHandler);
			
			// Called after the memory handler is registered, so any signal it triggers reaches
			// updateContentLifecycleWindows.
			_memoryManager.onLifecycleWindowsInvalidated();
		}
		else
		{
            DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, "Rotation yuck: Reinitializing FolioViewController. This isn't officially supported and may cause problems.");
		}
	}
	//endregion

	//region      ---  Scrolling  ---
	private void handleScrollPositionChange(ChangeSignalMessage<ScrollPosition> message)
	{
		// While the folio activity is paused, changes are only recorded and applied in one step on
		// post-resume.
		if(_activityPaused)
		{
			// Defer the change until the activity has resumed.
			if(_scrollChangeWhilePaused == null)
			{
				// Captured only for the first deferred change; later ones overwrite only the
				// message.
				_scrollPositionBeforePause = message.getOldValue();
			}
			_scrollChangeWhilePaused = message; 
		}
		else
		{
			// Uses the pre-pause position if one was saved, then clears it so the next normal
			// change compares against its own old value.
			ScrollPosition prevPos = _scrollPositionBeforePause != null
					? _scrollPositionBeforePause
					: message.getOldValue();
			_scrollPositionBeforePause = null;
			ScrollPosition newPos = message.getNewValue();
			
            // A change in the first or last visible index means articles entered or left the
            // viewport.
            if(prevPos.getFirstIndex() != newPos.getFirstIndex()
            		|| prevPos.getLastIndex() != newPos.getLastIndex())
            {
                handleImmediateVisibilityChange(newPos);
            }
            
            // A new focus article changes media focus and the outward window assignment, so both
            // are recomputed.
            if(prevPos.getFocusIndex() != newPos.getFocusIndex())
            {
                _mediaManager.onFocusArticleChanged();
                _memoryManager.onLifecycleWindowsInvalidated();
            }
            
			// Only scroll to the position if it was changed by someone else.
			if(message.getSender() != this)
            {
                // Any running scroll animation is stopped before jumping. Changes from
                // onScrollChanged carry this as sender, so the user's own scrolling is not fought.
                _scrollView.finishAnimation();
                scrollToCurrentPosition();
            }
		}
	}
	
	/**
	 * Example: view 1200x800, folio 1024x768 and a maximum of 1 give scaleW 1.17 and scaleH 1.04,
	 * so the scale is 1 and the view is 1024x768. With a maximum of 2 the scale is 1.04 and the
	 * view is 1067x800, centred. In scale-to-fill mode the folio takes the view size and the scale
	 * is 1.
	 */
	private void layoutFolioScrollView(int newWidth, int newHeight)
	{
		Dimension folioDim;
		
		if(_scaleHtmlArticlesToFill)
		{
			_scaleHtmlArticlesToFillDimension = new Dimension(newWidth, newHeight);
			folioDim =_scaleHtmlArticlesToFillDimension; 
			_folio.setScaleHtmlArticlesToFillDimension(_scaleHtmlArticlesToFillDimension);
		}
		else
		{
			folioDim = _folioViewUtils.getCurrentFolioDimensions(_folio);
		}
		
		final int folioWidth = folioDim.width;
		final int folioHeight = folioDim.height;
		
		// Folio position and size.
		final float maxScale = getScaleUpFoliosMaximum();
		final float scaleW = (float) newWidth / folioDim.width;
		final float scaleH = (float) newHeight / folioDim.height;
		
		// The fit scale can be below 1 for a large folio; the maximum only limits scaling up.
		_folioScale = _scaleHtmlArticlesToFill 
				? 1f 
				: Math.min(  Math.min(scaleW, scaleH)
						   , maxScale);
		_folioViewModel.setCurrentFolioAnchorScale(_folioScale);
		
        int nw = Math.round(_folioScale * folioDim.width);
        int nh = Math.round(_folioScale * folioDim.height);
        
        // The rect is the scaled size of one column, matching the centred layout params below.
        _scrollView.setScalingFactor(_folioScale, _folioScale, new Rect(0, 0, nw, nh), true);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(nw,nh, Gravity.CENTER);
        _scrollView.setLayoutParams(lp);
		
		final int nbrArticles = _folio.getArticles().size();
		// Content is laid out as articles side by side, each a folio-width column, with horizontal
		// snapping between them.
		_scrollView.setDimensionsOfScrollableContent( ScrollView2D.SnappingType.HORIZONTAL_ONLY
													, folioDim.width
													, nbrArticles
													, folioDim.height
													, 1f);
	}

	/**
	 * @return True if the scale up mode is enabled, false otherwise
	 */
	private boolean getScaleHtmlArticlesToFill()
	{
		final Boolean scaleUpModeEnabled = (Boolean)_settingsService.getBoolean("ScaleHtmlArticlesToFill");
		// A missing setting yields null and counts as disabled.
		return scaleUpModeEnabled == null
				? false
				: scaleUpModeEnabled;
	}

	private float getScaleUpFoliosMaximum()
	{
		final Float maxScale = _settingsService.getFloat("ScaleUpFoliosMaximum");
		// A missing setting gives 1, and values below 1 are raised to 1. For example, 0.5 becomes
		// 1, so this cap never forces shrinking.
		return Math.max(maxScale == null ? 1f : maxScale, 1f);
	}
    
    /**
     * Guarded by the memory pass, so re-entrant calls only set a flag and the running pass repeats
     * once at its end. One pass resets all window locations and walks articles outward from the
     * focus, higher index first. Each article gets the still-enabled locations on its side of the
     * focus, and those locations are then disabled for later articles. Afterwards, controllers
     * that were not reached are disabled, and lifecycle states are set per location in order until
     * memory estimates run out.
     */
    private void updateContentLifecycleWindows(ScrollPosition scrollPosition)
    {
    	// Must be run on the ui thread.
        if(!_threadUtils.isMainThread())
        {
            throw new CalledFromWrongThreadException("Must update content windows on the ui thread");
        }
        
        if(!_memoryManager.isMemoryPassActive())
        {
	        _memoryManager.startMemoryPass();
	
			_remainingWindowSize.setLocationsToInitialValues();
	        // Cleared so the duplicate-location check below sees only this pass's assignments.
	        for(int i = 0; i < _controllerAtWindowLocation.length; i++) _controllerAtWindowLocation[i] = null;
	
			// Every loaded controller not reached below gets disabled.
	        Set<ArticleViewController> controllersToRemove = CollectionUtils.sparseArrayToSet(_loadedArticleControllers);
	        Set<ArticleViewController> updatedControllers = new HashSet<ArticleViewController>();
	
			// Loop through all articles and determine their current window size.
	        SignalingArrayList<Article> articles = _folio.getArticles();
	        int focusId = scrollPosition.getFocusIndex();
	        
	        DpsIterator<Article> iter = new DpsIterator<Article>(articles, 
																 focusId, 
																 DpsIterator.TraversalType.OUTWARD_HIGH_INDEX_FIRST, 
																 false); 
	
	        ArticleViewController articleController;
	        WindowSize windowSize;
	        
	        // Updated before the skip test, so the break tests know how far each side has been
	        // walked even when articles are skipped.
	        int furthestRightIndexWithEnabledWindowLocation = focusId;
	        int furthestLeftIndexWithEnabledWindowLocation =  focusId;
	        while(iter.hasNext())
	        {
	        	final int index = iter.getIndexOfNextItem();
	        	
				if(index > focusId)
				{
					furthestRightIndexWithEnabledWindowLocation = index;
				}
				else if(index < focusId)
				{
					furthestLeftIndexWithEnabledWindowLocation = index;
				}
	        	
	            Article article = iter.next();
	            
	            // Skip this iteration if the window locations on the article's 
	            // side are all disabled
	            if((index > focusId && !_remainingWindowSize.containsEnabledRightSideWindowLocation())
	            	|| (index < focusId && !_remainingWindowSize.containsEnabledLeftSideWindowLocation()))
	            {
	            	continue;
	            }
	            
	            // Example with 10 articles and focus 2: for article index 7, right binding gives
	            // (10 - 7) - 1 - 2 = 0, and left binding gives 7 - 2 = 5.
	            final int distanceFromCenterArticle = _folio.isRightBinding()
	                        ? (articles.size() - article.getIndex()) - 1 - focusId
	                        : article.getIndex() - focusId;
	                        
	            articleController = getArticleController(article, index, distanceFromCenterArticle, distanceFromCenterArticle == 0);
				// A controller reached in this pass is kept; whatever remains in the set is
				// disabled below.
				controllersToRemove.remove(articleController);
			
				// The controller's own WindowSize is modified in place and then passed back to it.
				windowSize = articleController.getWindowSize();
				
				// Start by enabling all possible window locations on the desired side.
				if(index == focusId)
                {
					// The focus article may take locations on both sides plus the centre location
					// IN_VIEW.
					windowSize.copyEnabledWindowLocations(_remainingWindowSize);
					windowSize.setCenterLocation(WindowLocation.IN_VIEW);
                }
				else if(index > focusId)
					windowSize.copyEnabledRightWindowLocations(_remainingWindowSize);
				else
					windowSize.copyEnabledLeftWindowLocations(_remainingWindowSize);
					
	            articleController.updateWindowSize(windowSize);
		        
	            // Disable window locations as they are used.
		        _remainingWindowSize.disableFrom(windowSize);
		        
				for(WindowLocation loc : WindowLocation.values())
				{
					if(windowSize.get(loc))
					{
						if(_controllerAtWindowLocation[loc.ordinal()] != null)
						{
							throw new IllegalStateException("Article controller was not null at location " + loc);
						}
						_controllerAtWindowLocation[loc.ordinal()] = articleController;
						updatedControllers.add(articleController);
					}
				}
			
	            // For the focus article, the walk continues while any location remains. For a side
	            // article, it stops once that side has no locations left and the other side has
	            // either no locations or no articles left. Example: on the right with no right
	            // locations left, furthestLeft at 0 means the left end was reached, so the walk
	            // ends.
	            if(index == focusId)
	            {
	            	// Don't break until there is no space remaining on both sides of the
	            	// centered article.
	            	if(!_remainingWindowSize.containsEnabledWindowLocation())
	            	{
	            		break;
	            	}
	            }
	            else if(index > focusId)
				{
	    			if(!_remainingWindowSize.containsEnabledRightSideWindowLocation()
	    					&& (furthestLeftIndexWithEnabledWindowLocation <= 0
	    						 || !_remainingWindowSize.containsEnabledLeftSideWindowLocation()))
					{
						break;
					}
				}
				else // Left Side
				{
	    			if(!_remainingWindowSize.containsEnabledLeftSideWindowLocation()
	    					&& (furthestRightIndexWithEnabledWindowLocation >= articles.size() - 1
	    						|| !_remainingWindowSize.containsEnabledRightSideWindowLocation()))
					{
						break;
					}
				}
	        }
	        
			// There is no room for these article controllers and they will be removed. 
	        for(ArticleViewController controller : controllersToRemove)
	        {
	            // Moves each unreached controller to the unloaded pool and removes its content.
	            disableArticleController(controller);
	        }
	        
			// All controllers that are used with the current window size are notified 
			// that a lifecycle update starts.
	        for(ArticleViewController controller : updatedControllers)
	        {
				// Every used controller is notified before any distance or lifecycle changes are
				// applied.
				controller.onLifecycleUpdateStarting();
	        }
	
			// Update distances once all controllers have been notified.
	        for(ArticleViewController controller : updatedControllers)
	        {
				// Non-focus controllers are reset to their default article scale; only the focus
				// keeps its current scale.
				final int distance = controller.getIndex() - focusId;
	            controller.setDistanceFromFocusArticle(distance, distance == 0);
	            if(distance != 0)
					controller.setArticleScaleToDefault();
	        }
	
			// Add the memory estimates in window location order until one does not fit.
	        int i; // Don't reset this loop counter. It is used below
			// After this loop, i is the first location whose estimate did not fit, or
			// WINDOW_LOCATION_LENGTH if all fit. Example: with five locations and a failure at 3,
			// locations 3 and 4 get FAR, and 0 to 2 get their default state.
			for(i = 0; i < WINDOW_LOCATION_LENGTH; i++)
			{
				articleController = _controllerAtWindowLocation[i];
				if(articleController != null)
				{
					// Returns false if there is not enough remaining free memory for
		            // the current window location
					if(!articleController.addMemoryEstimate(WindowLocation.values()[i]))
					{
						DpsLog.w(DpsLogCategory.MEMORY, 
								"Unable to fit all content within the memory estimates. Setting FAR on all remaining " +
								"content starting with window location %s", WindowLocation.values()[i]);
						break; // All further article controller's lifecycle's will be set to FAR below
					}
				}
			}
	
			for(int j = i; j < WINDOW_LOCATION_LENGTH; j++)
			{
				articleController = _controllerAtWindowLocation[j];
				if(articleController != null)
				{
					articleController.setContentLifecycle(WindowLocation.values()[j], IContentLifecycle.LifecycleState.FAR);
				}
			}
			
			// Set the contentLifecycle based on the default mapping between WindowLocation 
            // and LifecycleState for all locations that fit into memory.
	        for(int j = 0; j < i; j++)
	        {
				// Locations that fit use the default lifecycle state tied to each WindowLocation.
				articleController = _controllerAtWindowLocation[j];
				if(articleController != null)
				{
					WindowLocation loc = WindowLocation.values()[j];
					articleController.setContentLifecycle(loc, loc.getLifecycleState());
				}
	        }
	        
	        // The pass is ended before any rerun, otherwise the rerun would only set the flag
	        // again.
	        _memoryManager.endMemoryPass();
	        
	        if(_needsLifecycleWindowUpdate)
	        {
	        	_needsLifecycleWindowUpdate = false;
	        	DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, 
			        		"Lifecycle windows changed during current lifecycle window update. Changing windows again.");
	        	// Reruns with the folio's latest position, since it may have changed while the
	        	// pass ran.
	        	updateContentLifecycleWindows(_folio.getScrollPosition());        	
	        }
        }
        else
        {
        	// A pass is already running, perhaps one this call's own steps started, so the update
        	// is only flagged.
        	_needsLifecycleWindowUpdate = true;
        }
    }
    
    /**
     * Example: previously visible {3, 4} and a new range of 4 to 5. Articles 4 and 5 are made
     * visible, creating controllers if needed, and 3 is hidden.
     */
    private void handleImmediateVisibilityChange(ScrollPosition newScrollPosition)
    {
        HashSet<Integer> prevVisibleArticles = _lastVisibleWindowSet;
        _lastVisibleWindowSet = new HashSet<Integer>();

        // Make the newly visible articles visible here.
        ArticleViewController controller;
        // The first-to-last range is inclusive.
        for(int pos = newScrollPosition.getFirstIndex(); pos <= newScrollPosition.getLastIndex(); pos++)
        {
            Article article = _folio.getArticles().get(pos);
            
            controller = getArticleController(article
            								, pos
            								, pos - newScrollPosition.getFocusIndex()
            								, true);
            
            controller.setImmediateVisibility(true);
            
            prevVisibleArticles.remove(pos);
            _lastVisibleWindowSet.add(pos);
        }
        
        // Articles that are no longer visible are hidden.
        for(Integer articleId : prevVisibleArticles)
        {
        	controller = _loadedArticleControllers.get(articleId);
        	// Controller may not be loaded yet/anymore. 
            if(controller != null) controller.setImmediateVisibility(false);
        }
    }

	/**
	 * Example with focus 3: chunks 4 and 5 give focus 4, and chunks 2 and 2 give focus 2. Chunks 2
	 * and 4 straddle the focus and leave it at 3, so the focus only moves once the viewport has
	 * left it on one side.
	 */
	@Override
	public void onScrollChanged(View view, int newX, int newY, int oldX, int oldY)
	{
	    // Convert the current pixel based scroll position to an index and update the model with the change. 
	    int leftIndex = _scrollView.getChunkIndex(ScrollView2D.ViewportRegion.LEFT);
	    int rightIndex = _scrollView.getChunkIndex(ScrollView2D.ViewportRegion.RIGHT);
	    
	    int focusId = _folio.getScrollPosition().getFocusIndex();
	    if((leftIndex >= focusId && rightIndex > focusId)) focusId = leftIndex;
	    else if((leftIndex < focusId && rightIndex <= focusId)) focusId = rightIndex;
	    
	    // This controller is the sender, so handleScrollPositionChange skips jumping the scroll
	    // view back.
	    _folio.setScrollPosition(new ScrollPosition(newX, leftIndex, rightIndex, focusId), this, false);
	}
	//endregion
    
    //region      ---  Access  ---
    public View getView()
    {
        // Returns the drawer layout root that holds both the folio view and the TOC list.
        return _drawerLayout;
    }
    
    public void onDestroy()
    {
        if(_folio != null)
        {
            _folio.getScrollPositionChangedSignal().remove(_positionChangedHandler);
            _folio = null;
        }
        
        if(_tocView != null)
            _tocView.onDestroy();
        
        // Iterates over a clone because disableArticleController removes entries from the loaded
        // array.
        SparseArray<ArticleViewController> clone = _loadedArticleControllers.clone();
        for(int i = 0; i < clone.size(); i++)
        {
        	disableArticleController(clone.valueAt(i));
        }
        clone.clear();

        _analyticsFolioController.notifyOfRemovingFolio();
    }
    //endregion
    
    //region      ---  Content Disposal  ---
    private void disableArticleController(ArticleViewController controller)
    {
        controller.removeContentAndDisableController();
        
        int articleId = controller.getIndex();
        if(_loadedArticleControllers.get(articleId) == null)
        {
            throw new IllegalStateException("Cannot remove article at index " + articleId + ". Controller not found.");
        }
        _loadedArticleControllers.remove(articleId);

        if(_unloadedArticleControllers.get(articleId) != null)
        {
            throw new IllegalStateException("We already created a controller for article with index " + articleId);
        }
        _unloadedArticleControllers.put(articleId, controller);
    }
    //endregion
    
    //region      ---  Utils  ---
    private ArticleViewController getArticleController(Article article, int articleId, int distFromCenterOfView, boolean isFocusArticle)
    {
        ArticleViewController articleController = _loadedArticleControllers.get(articleId);
        if(articleController == null)
        {
        	// Reuse a previously disabled controller if there is one
        	articleController = _unloadedArticleControllers.get(articleId);
            if(articleController == null)
            {
	            DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, "Creating article controller (%d): %s", articleId, article.getId());
	            articleController = _controllerFactory.createArticleController(article
	                                                                          ,articleId
	                                                                          ,_context
	                                                                          ,distFromCenterOfView
	                                                                          ,isFocusArticle
	                                                                          ,_folioScale
	                                                                          ,_scaleHtmlArticlesToFill ? _scaleHtmlArticlesToFillDimension : null);
	            
	            Dimension folioDim = _folioViewUtils.getCurrentFolioDimensions(_folio);
	            RelativeLayout.LayoutParams params;
	            if(_scaleHtmlArticlesToFill)
				{
					params = new RelativeLayout.LayoutParams(_scaleHtmlArticlesToFillDimension.width
														   , _scaleHtmlArticlesToFillDimension.height);
					// Places the article in its own column. For example, width 1024 and index 3
					// give a left margin of 3072.
					params.leftMargin = _scaleHtmlArticlesToFillDimension.width * articleId;
				}
	            else
	            {
	            	params = new RelativeLayout.LayoutParams(folioDim.width
															,folioDim.height);
					params.leftMargin  = folioDim.width * articleId;
				}
	
	            // The view id is the article index.
	            articleController.getView().setId(articleId);
	            _scrollView.addView(articleController.getView(), params);
	            
	            updateFlattenedArticlePosition(articleController, distFromCenterOfView);
            }
            else
            {
            	_unloadedArticleControllers.remove(articleId);
                articleController.enableController();
                updateFlattenedArticlePosition(articleController, distFromCenterOfView);
                // A reused controller needs its distance refreshed; a new one received it through
                // the factory.
                articleController.setDistanceFromFocusArticle(distFromCenterOfView, isFocusArticle);
            }
            
            _loadedArticleControllers.put(articleId, articleController);
        }
        else
        {
            updateFlattenedArticlePosition(articleController, distFromCenterOfView);
        }
        
        return articleController;
    }
    
    /**
     * A horizontal article before the focus is set to its last boundary and one after it to its
     * first. This way the edge nearest the focus article is shown. The focus article itself is
     * left alone.
     */
    private void updateFlattenedArticlePosition(ArticleViewController controller, int distFromCenterOfView)
    {
		if (distFromCenterOfView != 0)
		{
			Article article = controller.getArticle();
			if (distFromCenterOfView < 0 && _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL)
				_navController.setArticlePosition(article, NavigationController.ArticleBoundary.LAST);
			else if (distFromCenterOfView > 0 && _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL)
				_navController.setArticlePosition(article, NavigationController.ArticleBoundary.FIRST);
		}
    }
    
    private void scrollToCurrentPosition()
    {
        // Uses the same column width as the article layout params. For example, width 1024 and
        // focus 3 give x = 3072.
        Dimension folioDim = _scaleHtmlArticlesToFill ? _scaleHtmlArticlesToFillDimension : _folioViewUtils.getCurrentFolioDimensions(_folio);
        int x = folioDim.width * _folio.getScrollPosition().getFocusIndex();
        _scrollView.scrollToScaledPosition(x, 0);
    }
    //endregion
}

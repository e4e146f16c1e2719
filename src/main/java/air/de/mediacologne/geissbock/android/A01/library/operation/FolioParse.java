/*
 * Parses the manifests of a folio's articles on one worker thread, starting with the article the
 * reader is focused on and moving outward. doWork builds a priority queue of all articles and
 * polls it in a loop. An article that isn't installed yet gets _changeHandler attached, and that
 * handler or _partDownloadDoneHandler queues it once it is installed with no download running,
 * then wakes the loop through _lock.notify(). The scroll handler records a new focus index and
 * sets a flag, so the loop rebuilds the queue in the new order. Queue replacement, the flag and
 * the wait/notify handshake all share _lock, and cancel and suspend notify it too.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.PropertyChange;
import air.de.mediacologne.geissbock.android.A01.model.ScrollPosition;
import air.de.mediacologne.geissbock.android.A01.signal.ChangeSignalMessage;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingList;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.PriorityBlockingQueue;

import javax.inject.Inject;

public class FolioParse extends  Operation<FolioParse.Progress>
{
  //---- Members ---------------------------------------------------------------
  @Inject
  OperationFactory _operationFactory;
  
  /**
   * Monitor shared by doWork, the three signal handlers, cancel and suspend: it guards replacing
   * _articleQueue, the reprioritize flag, and the wait/notify between the handlers and the main
   * loop.
   */
  private final Object _lock = new Object();
  private final Folio _folio;
  /**
   * Set by the scroll handler; doWork clears it under _lock before deciding whether to rebuild the
   * queue.
   */
  private boolean _needToReprioritize = false;
  /**
   * Volatile because the scroll handler writes it on the signal's thread while doWork reads it for
   * logging and for reprioritizing.
   */
  private volatile int _currentArticleIndex;
  /**
   * Null until doWork builds it. Reprioritizing replaces the whole queue instead of changing it,
   * and the handlers add to it only while holding _lock, so an add lands either in the old queue
   * before it is drained or in the new one.
   */
  PriorityBlockingQueue<Article> _articleQueue = null;
  /**
   * Articles that have _changeHandler attached while they wait to be installed. The main loop
   * keeps running while this set is non-empty, even after the queue is drained, and finally
   * detaches the handler from whatever is left in it.
   */
  private Set<Article> _needToBeInstalled = Collections.synchronizedSet(new HashSet<Article>());
  
  private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioChangeHandler =
      new Signal.Handler<ChangeSignalMessage<ScrollPosition>>()
      {
        @Override
        public void onDispatch(ChangeSignalMessage<ScrollPosition> message)
        {
          // Example: the focus moves from 5 to 8, so the index becomes 8 and a rebuild is
          // requested; a second message with focus 8 changes nothing, so no needless rebuild
          // happens.
          int newFocusIndex = message.getNewValue().getFocusIndex();
          synchronized (_lock)
          {
            if (_currentArticleIndex != newFocusIndex)
            {
              _currentArticleIndex = newFocusIndex;
              _needToReprioritize = true;
            }
          }
        }
      };
  
  private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler =
      new Signal.Handler<List<PropertyChange<Article>>>()
      {
        @Override
        public void onDispatch(List<PropertyChange<Article>> values)
        {
          for (PropertyChange<Article> change : values)
          {
            // Only a change to the "isInstalled" property can queue an article; other property
            // changes are ignored.
            if (change.getPropertyName().equals("isInstalled"))
            {
              Article article = change.getChangedObject();
              if (article.isInstalled())
              {
                // An article can be installed while an operation is still changing its state. That
                // operation is cast to PartDownload and parsing waits until its removed signal
                // fires _partDownloadDoneHandler, once.
                if (article.getCurrentStateChangingOperation() != null)
                {
                  // Listen for PartDownload completion.
                  ((PartDownload) article.getCurrentStateChangingOperation()).getRemovedSignal()
                      .addOnce(_partDownloadDoneHandler);
                }
                else
                {
                  // Article is installed and not downloading!
                  synchronized (_lock)
                  {
                    // Queue the article for parsing.
                    _articleQueue.add(article);
                    
                    // Removing the article from _needToBeInstalled lets the loop's condition stop
                    // waiting on it, and notify wakes doWork if it is blocked in _lock.wait().
                    removeSignalHandler(article);
                    _lock.notify();
                  }
                }
              }
            }
          }
        }
      };
      
  /**
   * The download's owner is taken to be the article. If the article isn't installed when the
   * download is removed, nothing is queued, and the article stays in _needToBeInstalled with
   * _changeHandler still attached.
   */
  private Signal.Handler<Operation<PartDownload.Progress>> _partDownloadDoneHandler = new Signal.Handler<Operation<PartDownload.Progress>>()
  {
    @Override
    public void onDispatch(Operation<PartDownload.Progress> operation)
    {
      final Article article = (Article) operation.getOwner();
      if (article.isInstalled())
      {
        synchronized (_lock)
        {
          // Queue the article for parsing.
          _articleQueue.add(article);
          removeSignalHandler(article);
          _lock.notify();
        }
      }
    }
  };
  
  //---- Constructor(s) --------------------------------------------------------
  public FolioParse(final Folio folio, final int currentArticleIndex)
  {
    // Not pausable, but cancelable and determinate; progress is reported once for each article
    // parsed.
    super(false);
    _isPausable = false;
    _isCancelable = true;
    _isDeterminate = true;
    
    _folio = folio;
    _currentArticleIndex = currentArticleIndex;
    // The folio owns this operation.
    setOwner(_folio);
  }
  
  //---- Public Methods --------------------------------------------------------
  public String getFolioId()
  {
    return _folio.getId();
  }
  
  @Override
  public void doWork() throws Throwable
  {
    // Read once, so the first ordering, every rebuild and every ArticleParse use the same binding
    // direction.
    boolean isRightBinding = _folio.isRightBinding();
    
    synchronized (_lock)
    {
      // Null when the folio has no articles; the operation then ends below before any handler is
      // registered.
      _articleQueue = buildPrioritizedArticleList(_folio.getArticles(), _currentArticleIndex, isRightBinding);
    }
    
    if (_articleQueue == null)
    {
      DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "Folio parse with no articles is meaningless. Aborting.");
      return;
    }
    
    try
    {
      // Registered only once the queue exists; the finally block removes it on every exit from
      // this point on.
      _folio.getScrollPositionChangedSignal().add(_folioChangeHandler);
      
      DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: Starting parse of %d articles, current article index = %d",
               _articleQueue.size(), _currentArticleIndex);
      
      boolean hasWaited = false;
      // Example: the queue is empty and one article is pending installation, so poll returns null
      // and the thread waits until a handler queues that article.
      while (!_articleQueue.isEmpty() || !_needToBeInstalled.isEmpty())
      {
        checkForInterruption(true);
        
        synchronized (_lock)
        {
          // Reprioritize if necessary.
          if (_needToReprioritize)
          {
            _needToReprioritize = false;
            
            // Don't try to reprioritize if there's only one item in the queue,
            // or once the loop has had to wait for the queue.
            if (hasWaited || _articleQueue.size() <= 1)
            {
              // Skips the rebuild and goes back to the loop check. After the first wait, requests
              // are only cleared, so the order stays fixed for the rest of the run.
              continue;
            }
            DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: Reprioritizing parse of %d articles, current article index = %d",
                _articleQueue.size(), _currentArticleIndex);
            // Drains every queued article into a new queue ordered around the latest focus index.
            _articleQueue = reprioritizeArticleList(_articleQueue, _currentArticleIndex, isRightBinding);
          }
        }
        
        // TODO: Instead of a nonblocking poll, add a getter to PriorityBlockingQueue that allows
        // termination while waiting. The PBQ getters are marked throws InterruptedException, so
        // they do appear to respond to thread cancellation.
        Article nextArticle = _articleQueue.poll();
        // Null means every article queued so far has been taken, while some are still waiting to
        // be installed.
        if (nextArticle == null)
        {
          synchronized (_lock)
          {
            // Wait for the queue to be non-empty
            while (_articleQueue.size() == 0 && getState().equals(OperationState.ACTIVE))
            {
              _lock.wait();
            }
            // Once set, all later reprioritize requests are skipped.
            hasWaited = true;
          }
          continue;
        }
        
        // An article whose manifest is already loaded is dropped with no parse and no progress
        // update.
        if (!nextArticle.isArticleManifestLoaded())
        {
          // Parse the article if installed; otherwise, listen for when it becomes installed and parse
          // it then. We also have to remove the signal handler in the case where the article has
          // become installed just after isInstalled is checked but before the signal handler is added.
          if (nextArticle.isInstalled() && nextArticle.isNewStateChangingOperationAllowed())
          {
            // Parsing runs on this thread, and any failure it throws ends doWork through the catch
            // below.
            parseArticle(nextArticle);
          }
          else
          {
            addSignalHandler(nextArticle);
            if (nextArticle.isInstalled() && nextArticle.isNewStateChangingOperationAllowed())
            {
              removeSignalHandler(nextArticle);
              parseArticle(nextArticle);
            }
          }
        }
      }
    }
    catch (Throwable t)
    {
      // Make sure required logging for reason for final throw of exception takes place
      // before finally logs that we're done.
      if (t instanceof CancellationException)
      {
        DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "FolioParse operation cancelled.");
      }
      else if (t instanceof SuspensionException)
      {
        DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "FolioParse operation suspended.");
      }
      // Every throwable is rethrown unchanged; only cancellation and suspension get an extra log
      // line first.
      throw t;
    }
    finally
    {
      _folio.getScrollPositionChangedSignal().remove(_folioChangeHandler);
      
      synchronized (_lock)
      {
        for (Article article : _needToBeInstalled)
        {
          // Detaches the handler from every article still pending, so a later install can't add to
          // the queue of a finished operation.
          article.getChangedSignal().remove(_changeHandler);
        }
        _needToBeInstalled.clear();
      }
    }
    
    // Reached only when the loop finishes normally.
    DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: All done.");
  }
  
  @Override
  public boolean cancel()
  {
    boolean wasCancelable = super.cancel();
    if (wasCancelable)
    {
      synchronized (_lock)
      {
        // Wakes doWork if it is blocked in _lock.wait(), so it can re-check getState() and leave
        // the wait.
        _lock.notify();
      }
    }
    return wasCancelable;
  }
  
  @Override
  public boolean suspend()
  {
    boolean wasSuspendable = super.suspend();
    if (wasSuspendable)
    {
      synchronized (_lock)
      {
        // Same wakeup as in cancel, so a suspended operation doesn't stay blocked waiting for the
        // queue.
        _lock.notify();
      }
    }
    return wasSuspendable;
  }
  
  // ---- Private and Package-Private Methods ----------------------------------
  private void parseArticle(final Article article) throws Throwable
  {
    DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: About to parse %d (%s)", article.getIndex(), article.getId());
    // A new ArticleParse from the injected factory is run directly on this thread; a throwable it
    // recorded is rethrown here, which stops the whole folio parse.
    ArticleParse articleParse = _operationFactory.createArticleParse(article, _folio.isRightBinding());
    articleParse.run();
    Throwable throwable = articleParse.getThrowable();
    if (throwable != null)
    {
      throw throwable;
    }
    
    // Confirm folio orientations matches article orientations
    if (_folio.getSupportedOrientations() != article.getOrientations())
    {
      throw new IllegalStateException("Folio contains articles that do not support all of the folio's orientations!");
    }
    // The progress value carries only the article that was just parsed.
    updateProgress(new Progress(article));
  }
  
  private void addSignalHandler(Article article)
  {
    _needToBeInstalled.add(article);
    article.getChangedSignal().add(_changeHandler);
  }
  
  private void removeSignalHandler(Article article)
  {
    _needToBeInstalled.remove(article);
    article.getChangedSignal().remove(_changeHandler);
  }
  
  /**
   * Returns null for an empty list. The index is clamped into range: with 10 articles, 12 becomes
   * 9 and -2 becomes 0. Every article is added, and the comparator decides the order.
   */
  static PriorityBlockingQueue<Article> buildPrioritizedArticleList(
      SignalingList<Article> articlesList,
      int articleIndex,
      boolean isRightBinding)
  {
    int articleCount = articlesList.size();
    PriorityBlockingQueue<Article> articleQueue = null;
    if (articleCount >= 1)
    {
      articleIndex = Math.max(0, Math.min(articleIndex, articleCount - 1));
      
      // Collect the articles in priority order
      Comparator<Article> windowThenRemainderOrder = new WindowThenRemainderOrder(articleIndex, isRightBinding);
      articleQueue = new PriorityBlockingQueue<Article>(articleCount, windowThenRemainderOrder);
      for (int n = 0; n < articleCount; ++n)
      {
        articleQueue.add(articlesList.get(n));
      }
    }
    return articleQueue;
  }
  
  static PriorityBlockingQueue<Article> reprioritizeArticleList(
      PriorityBlockingQueue<Article> oldQueue,
      int articleIndex,
      boolean isRightBinding)
  {
    // drainTo moves every element into the new queue and leaves oldQueue empty. articleCount is
    // only the starting capacity, since PriorityBlockingQueue is unbounded.
    int articleCount = oldQueue.size();
    Comparator<Article> windowThenRemainderOrder = new WindowThenRemainderOrder(articleIndex, isRightBinding);
    PriorityBlockingQueue<Article> articleQueue = new PriorityBlockingQueue<Article>(articleCount, windowThenRemainderOrder);
    oldQueue.drainTo(articleQueue);
    return articleQueue;
  }
  
  /**
   * Orders articles by distance from a focus index. The focused article comes first. When the
   * focus is above 0, articles within 3 indices come next, then the rest, with articles after the
   * focus ahead of those before it. Within each side, nearer articles come first.
   */
  private static final class WindowThenRemainderOrder implements Comparator<Article>
  {
    final int _initialArticleIndex;
    final boolean _isRightToLeft;
    
    WindowThenRemainderOrder(final int initialArticleIndex, final boolean isRightToLeft)
    {
      _initialArticleIndex = initialArticleIndex;
      _isRightToLeft = isRightToLeft;
    }
    
    @Override
    public int compare(Article lhs, Article rhs)
    {
      int lhIndex = lhs.getIndex();
      if (lhIndex == _initialArticleIndex) return -1;
      int rhIndex = rhs.getIndex();
      if (rhIndex == _initialArticleIndex) return 1;
      
      int lhOffset = Math.abs(lhIndex - _initialArticleIndex);
      int rhOffset = Math.abs(rhIndex - _initialArticleIndex);
      boolean lhIsAfterCurrentArticle = lhIndex > _initialArticleIndex;
      boolean rhIsAfterCurrentArticle = rhIndex > _initialArticleIndex;
      
      // Articles within 3 of the current article come first, unless the current article is the first one.
      if (_initialArticleIndex > 0)
      {
        boolean lhIsInWindow = (lhOffset <= 3);
        boolean rhIsInWindow = (rhOffset <= 3);
        if (lhIsInWindow)
        {
          if (!rhIsInWindow) return -1;
          
          // Both are in the window.
          if (lhIsAfterCurrentArticle != rhIsAfterCurrentArticle)
          {
            if (_isRightToLeft)
            {
              // Inside the window the binding decides which side comes first. Focus 5,
              // left-to-right: 6,7,8,4,3,2. Right-to-left: 4,3,2,6,7,8.
              return lhIsAfterCurrentArticle ? 1 : -1;
            }
            return lhIsAfterCurrentArticle ? -1 : 1;
          }
          // On the same side the nearer article wins; for example, 6 comes before 8.
          return (lhOffset >= rhOffset) ? 1 : -1;
        }
        else if (rhIsInWindow) return 1;
      }
      
      // Outside the window, articles after the current one come before those in front of it.
      if (lhIsAfterCurrentArticle != rhIsAfterCurrentArticle)
      {
        // Outside the window, after comes before regardless of binding. Focus 5 of 0..11: 9,10,11
        // and then 1,0. With focus 0 there is no window, so the order is simply 1,2,3 and so on.
        return lhIsAfterCurrentArticle ? -1 : 1;
      }
      
      // Both binding directions order the remaining articles nearest first.
      if (_isRightToLeft)
      {
        return (lhOffset >= rhOffset) ? 1 : -1;
      }
      else
      {
        return (lhOffset >= rhOffset) ? 1 : -1;
      }
    }
  }
  
  //---- Nested Types ----------------------------------------------------------
  public final static class Progress
  {
    private Article _article;
    
    Progress(final Article article)
    {
      _article = article;
    }
  }
}

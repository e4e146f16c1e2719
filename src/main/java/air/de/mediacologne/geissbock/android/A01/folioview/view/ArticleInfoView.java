/*
 * Shows an article's kicker, title, author and description, and keeps a status text and a progress
 * bar in step with the article's download. setArticle fills in the texts and, if a PartDownload
 * already runs, hooks its state, progress and removed signals. setDistanceFromFocusArticle
 * schedules the dwelling task 300 ms after the article gains focus, and tears all handlers down
 * once focus moves away. The dwelling task either waits, through the article's changed signal, for
 * a PartDownload to appear or follows the current one, and asks the folio download to prioritize
 * this article. Because that task runs on the injected executor, it pushes its view changes to the
 * UI thread through post.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.view;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.ViewerException;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.library.operation.BaseFolioDownload;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioDownload;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioDownloadProgress;
import air.de.mediacologne.geissbock.android.A01.library.operation.Operation;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationState;
import air.de.mediacologne.geissbock.android.A01.library.operation.PartDownload;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.PropertyChange;
import air.de.mediacologne.geissbock.android.A01.signal.Signal.Handler;
import air.de.mediacologne.geissbock.android.A01.utils.AlertUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.widget.ProgressBar;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class ArticleInfoView extends LinearLayout
{
	/**
	 * Field initializers run after the LinearLayout constructor, so getResources() is already
	 * usable here.
	 */
	final String WAITING_TO_DOWNLOAD = getResources().getString(R.string.article_download_queued);
	final String INITIALIZE_DOWNLOAD = getResources().getString(R.string.article_download_init);
	
	/**
	 * Package-visible so the inject adapter can set it; both constructors fill these fields
	 * through bootstrapInjection.
	 */
	@Inject ScheduledExecutorService _executor;
	@Inject AlertUtils _alertUtils;
	
	private final DpsLogCategory LOG_CAT = DpsLogCategory.FOLIO_VIEW;
	/**
	 * Last percent shown; 0 also means the bar has not yet replaced the status text.
	 */
	private int _downloadPercent = 0;
	
	/**
	 * Pending dwelling task; removeContent cancels it if focus leaves within the 300 ms delay.
	 */
	ScheduledFuture<?> _future;
	private Article _article;
	
	private TextView _downloadState;
	private ProgressBar _progressBar;
	
	// Runs once the article has stayed in focus for a moment: tracks its download and prioritizes it in the folio download.
	Runnable _dwellingRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The change handler is registered before the state is read, so a download that starts
			// after this check is still caught.
			_article.getChangedSignal().add(_articleChangeHandler );
			Operation state = _article.getCurrentStateChangingOperation();
			// With no download, or one that is suspended or cancelled, the waiting text is shown
			// and the change handler stays registered to catch the next PartDownload.
			if (!(state instanceof PartDownload) || state.isSuspended() || state.isCancelled())
			{
				post(new Runnable()
				{
					@Override
					public void run()
					{
						_downloadState.setText(WAITING_TO_DOWNLOAD);
						_downloadState.setVisibility(View.VISIBLE);
					}
				});
			} 
			else 
			{
				_article.getChangedSignal().remove(_articleChangeHandler );
				PartDownload partDownload = (PartDownload) state;
				addSignalHandlers(partDownload);
				// Called directly so that a failure which already happened shows at once instead
				// of waiting for the next state change.
				_articleDownloadStateChangeHandler.onDispatch(partDownload);
			}
			final Operation folioOp = _article.getFolio().getCurrentStateChangingOperation();
			if(folioOp instanceof FolioDownload)
			{
				((FolioDownload)folioOp).getWorkDoneSignal().add(_folioDownloadDoneHandler);
				((FolioDownload)folioOp).prioritizeArticle(_article);
				// Only a paused or failed folio download needs a restart: the first runnable
				// resumes it and the second hides the status text, and AlertUtils decides which
				// one runs.
				if(folioOp.getState() == OperationState.PAUSED || folioOp.getState() == OperationState.FAILED)
					_alertUtils.warnUserIfMeteredConnectionBeforeDownload(new Runnable()
					{
						@Override
						public void run()
						{
							folioOp.resume();
						}
					}, new Runnable()
					{
						@Override
						public void run()
						{
							_downloadState.setVisibility(View.INVISIBLE);
						}
					});
			}
			else
			{
				DpsLog.e(LOG_CAT, "Folio download cannot be null unless ArticleInfoView is alive. %s, %s", _article.getId(), folioOp);
			}
		}
	};
	
	private final Handler<Operation<FolioDownloadProgress>> _folioDownloadDoneHandler = new Handler<Operation<FolioDownloadProgress>>()
	{
		@Override
		public void onDispatch(Operation<FolioDownloadProgress> operation)
		{
			// A folio-level failure is shown only when it carries a ViewerException with a
			// non-null user-facing message; other failures leave the view unchanged.
			if(operation.getState() == OperationState.FAILED)
			{
				final Throwable throwable = operation.getThrowable();
				if(throwable instanceof ViewerException)
				{
					final String msg = ((ViewerException)throwable).getUserFacingErrorMessage();
					if(msg != null)
					{
						post(new Runnable()
						{
							@Override
							public void run()
							{
								_downloadState.setText(msg);
								_downloadState.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			}
		}
	};
	
	private Handler<Operation<PartDownload.Progress>> _articleDownloadProgressHandler = new Handler<Operation<PartDownload.Progress>>() 
	{
		@Override
		public void onDispatch(Operation<PartDownload.Progress> operation) 
		{
			PartDownload.Progress progress = operation.getProgress();
            // The multiplication is done in long so large sizes cannot overflow int: 50,000,000 of
            // 200,000,000 bytes gives 5,000,000,000 / 200,000,000 = 25.
            int percent = (int)(100L * progress.getBytesDownloaded() / progress.getTotalBytes());
            
            // Repeated reports of the same percent are ignored.
            if(percent != _downloadPercent)
            {
            	// The status text is swapped for the bar on the first change away from 0, or
            	// whenever some status text is still showing.
            	if(_downloadPercent == 0 || _downloadState.getVisibility() == View.VISIBLE)
            		post(new Runnable() 
            		{
						@Override
						public void run()
						{
							_downloadState.setVisibility(View.INVISIBLE);
	            			_progressBar.setVisibility(View.VISIBLE);
						}
					});
	            _downloadPercent = percent;

	            // Below 100 the bar shows the exact percent; at 100 it turns indeterminate until
	            // the download is removed.
	            if(_downloadPercent < 100)
	            {
	            	_progressBar.setIndeterminate(false);
	            	_progressBar.setProgress(_downloadPercent);
	            }
	            else
	            	_progressBar.setIndeterminate(true);
            }
            
		}
	};
	
	private final Handler<Operation<PartDownload.Progress>> _articleDownloadStateChangeHandler = new Handler<Operation<PartDownload.Progress>>()
	{
		@Override
		public void onDispatch(Operation<PartDownload.Progress> operation)
		{
			DpsLog.d(LOG_CAT, "article (%s) download state is %s", _article, operation.getState().toString());
			
			// Only FAILED changes the view; every other state is just logged.
			if (operation.getState() == OperationState.FAILED)
			{
				Throwable throwable = operation.getThrowable();
				if(throwable instanceof ViewerException)
				{
					final String errorMsg = ((ViewerException)throwable).getUserFacingErrorMessage();
					post(new Runnable() 
					{
						@Override
						public void run()
						{
							_downloadState.setText(errorMsg);
							_downloadState.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}
	};
	
	private Handler<Operation<PartDownload.Progress>> _articleDownloadDoneHandler = new Handler<Operation<PartDownload.Progress>>()
	{
		@Override
		public void onDispatch(Operation<PartDownload.Progress> operation)
		{
			// The removed signal ends tracking: all three download handlers are dropped, and so is
			// the folio handler that the dwelling task added.
			removeSignalHandlers((PartDownload)operation);
			DpsLog.d(LOG_CAT, "article (%s) download is done", _article);
			
			Folio folio = _article.getFolio();
			if(folio != null)
			{
				Operation folioDownload = folio.getCurrentStateChangingOperation();
				if(folioDownload instanceof BaseFolioDownload)
					((BaseFolioDownload)folioDownload).getWorkDoneSignal().remove(_folioDownloadDoneHandler);
			}
		}
	};
	
	private final Handler<List<PropertyChange<Article>>> _articleChangeHandler = new Handler<List<PropertyChange<Article>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<Article>> propertyChanges)
		{
			for (PropertyChange<Article> propertyChange : propertyChanges)
			{
				// Only a change of the current operation matters here; other property changes are
				// skipped.
				if (propertyChange.getPropertyName().equals("currentStateChangingOperation"))
				{
					final Operation state = (Operation) propertyChange.getNewValue();

					if(state instanceof PartDownload)
					{
						// The new download's signals take over from here, so after the
						// initializing text is posted this handler unregisters itself from the
						// article.
						addSignalHandlers((PartDownload)state);
						
						post(new Runnable() {
							@Override
							public void run()
							{
								_downloadState.setText(INITIALIZE_DOWNLOAD);
								_downloadState.setVisibility(View.VISIBLE);
							}
						});
						
						_article.getChangedSignal().remove(_articleChangeHandler);
						DpsLog.d(LOG_CAT, "article (%s) download operation is initiated.", _article);
					}
				}
			}
		}
	};
	
	public ArticleInfoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		bootstrapInjection(context);
	}

	public ArticleInfoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		bootstrapInjection(context);
	}
	
	private void bootstrapInjection(Context context)
	{
		// The application context must be a MainApplication, or this cast fails.
		MainApplication application = (MainApplication) context.getApplicationContext();
		application.getApplicationGraph().inject(this);
	}
	
	/**
	 * Must run after the layout's children exist, since it looks them up by id, and before
	 * setDistanceFromFocusArticle or removeContent, which both read _article.
	 */
	public void setArticle(Article article)
	{
		_article = article;
		initContentView();
	}
	
	private void initContentView()
	{
		_downloadState = (TextView)findViewById(R.id.article_download_state);
		_progressBar = (ProgressBar)findViewById(R.id.download_progress);
		
		((TextView)findViewById(R.id.article_vertical_info_kicker)).setText(_article.getKicker());
		((TextView)findViewById(R.id.article_vertical_info_title)).setText(_article.getTitle());
		((TextView)findViewById(R.id.article_vertical_info_author)).setText(_article.getAuthor());
		((TextView)findViewById(R.id.article_vertical_info_description)).setText(_article.getDescription());
		
		// Initial sync with a running download: the state handler shows a past failure and the
		// progress handler sets the bar to the current percent.
		Operation download = _article.getCurrentStateChangingOperation();
		if (download instanceof PartDownload)
		{
			addSignalHandlers((PartDownload)download);
			_articleDownloadStateChangeHandler.onDispatch((PartDownload)download);
			_articleDownloadProgressHandler.onDispatch((PartDownload)download);
		} 
		
		DpsLog.d(LOG_CAT, "==============================================");
		DpsLog.d(LOG_CAT, "| article: %s", _article);
		DpsLog.d(LOG_CAT, "| kicker: %s", _article.getKicker());
		DpsLog.d(LOG_CAT, "| title: %s", _article.getTitle());
		DpsLog.d(LOG_CAT, "| author: %s", _article.getAuthor());
		DpsLog.d(LOG_CAT, "| desc: %s" , _article.getDescription());
		DpsLog.d(LOG_CAT, "==============================================");
	}
	
	public void removeContent()
	{
		// cancel(false) stops a pending dwelling task but does not interrupt one that is already
		// running.
		if (_future != null)
			_future.cancel(false);
		
		Operation download = _article.getCurrentStateChangingOperation();
		if (download instanceof PartDownload)
		{
			removeSignalHandlers((PartDownload)download);
		}
		
		// Drops the handler the dwelling task may have left on the article while waiting for a
		// download.
		_article.getChangedSignal().remove(_articleChangeHandler);
		Folio folio = _article.getFolio();
		if (folio != null)
		{
			Operation folioDownload = folio.getCurrentStateChangingOperation();
			if (folioDownload instanceof BaseFolioDownload)
				((BaseFolioDownload)folioDownload).getWorkDoneSignal().remove(_folioDownloadDoneHandler);
		}
	}
	
	public void setDistanceFromFocusArticle(int distanceToCurrentFocus)
	{
		if (distanceToCurrentFocus == 0)
		{
			// The article must stay focused for 300 ms before it is tracked and prioritized; any
			// non-zero distance before then cancels the task.
			_future = _executor.schedule(_dwellingRunnable, 300, TimeUnit.MILLISECONDS);
			
			Operation download = _article.getCurrentStateChangingOperation();
			if (download instanceof PartDownload)
			{
				addSignalHandlers((PartDownload)download);
			}
		} 
		else
		{
			removeContent();
		}
	}
	
	/**
	 * Adds the three download handlers as one set; removeSignalHandlers drops the same three.
	 */
	private void addSignalHandlers(PartDownload download)
	{
		download.getStateChangeSignal().add(_articleDownloadStateChangeHandler);
		download.getProgressSignal().add(_articleDownloadProgressHandler);
		download.getRemovedSignal().add(_articleDownloadDoneHandler);
	}
	
	private void removeSignalHandlers(PartDownload download)
	{
		download.getStateChangeSignal().remove(_articleDownloadStateChangeHandler);
		download.getProgressSignal().remove(_articleDownloadProgressHandler);
		download.getRemovedSignal().remove(_articleDownloadDoneHandler);
	}
}

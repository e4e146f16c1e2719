package air.de.mediacologne.geissbock.android.A01.folioview.controller;

import air.de.mediacologne.geissbock.android.A01.InAppBrowserActivity;
import air.de.mediacologne.geissbock.android.A01.LibraryActivity;
import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.LayoutType;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.ScrollPosition;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Moves the reader within the open folio (to an article, to an article's first or last page, back
 * to the last saved reading position) and out of it (library, links). One instance is shared by
 * the activity, the controllers, the TOC, overlays and web views.
 */
@Singleton
public class NavigationController
{
	public enum SetFolioPositionOptions
	{
		RESET_ARTICLE_POSITION
	}

	public enum ArticleBoundary
	{
		FIRST,
		LAST
	}

	@Inject ViewControllerFactory _controllerFactory;
	@Inject FolioViewUtils _folioViewUtils;
	@Inject ExternalIntentHandler _externalIntentHandler;

	private Folio _folio;
	private FolioBackStackManager _backStackManager;
	private final SignalFactory.SignalImpl<Void> _newPositionSavedSignal;
	private final SignalFactory.SignalImpl<Void> _navigatedBackSignal;

	private final Signal.Handler<Void> _positionSavedForwarder = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void value)
		{
			_newPositionSavedSignal.dispatch(null);
		}
	};

	private final Signal.Handler<Void> _navigatedBackForwarder = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void value)
		{
			_navigatedBackSignal.dispatch(null);
		}
	};

	@Inject
	public NavigationController(SignalFactory signalFactory)
	{
		_newPositionSavedSignal = signalFactory.createSignal();
		_navigatedBackSignal = signalFactory.createSignal();
	}


	/**
	 * Makes the folio the one navigated in; its reading positions are recorded from now on.
	 */
	public void setCurrentFolio(Folio folio)
	{
		if (_backStackManager != null)
		{
			_backStackManager.getNewPositionSavedSignal().remove(_positionSavedForwarder);
			_backStackManager.getNavigatedBackSignal().remove(_navigatedBackForwarder);
			_backStackManager = null;
		}
		_folio = folio;
		if (folio != null)
		{
			_backStackManager = _controllerFactory.createBackStackManager(folio);
			_backStackManager.getNewPositionSavedSignal().add(_positionSavedForwarder);
			_backStackManager.getNavigatedBackSignal().add(_navigatedBackForwarder);
		}
	}


	public void setFolioPosition(Article article)
	{
		setFolioPosition(article, null);
	}


	/**
	 * Brings the article into view as the focus article; with RESET_ARTICLE_POSITION it opens at
	 * its beginning (the last page of a horizontal article in a right-bound folio).
	 */
	public void setFolioPosition(Article article, SetFolioPositionOptions options)
	{
		Folio folio = article.getFolio();
		int index = folio.getArticles().indexOf(article);
		if (index < 0)
		{
			DpsLog.w(DpsLogCategory.FOLIO_CONTROLLER, "Article %s is not in its folio", article.getId());
			return;
		}
		if (options == SetFolioPositionOptions.RESET_ARTICLE_POSITION)
		{
			boolean fromRight = folio.isRightBinding() && _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL;
			setArticlePosition(article, fromRight ? ArticleBoundary.LAST : ArticleBoundary.FIRST);
		}
		int width = _folioViewUtils.getCurrentFolioDimensions(folio).width;
		folio.setScrollPosition(new ScrollPosition(width * index, index, index, index), this, true);
	}


	/**
	 * Puts the article on its first or last page. Nothing happens while its page count is unknown.
	 */
	public void setArticlePosition(Article article, ArticleBoundary boundary)
	{
		int pages = _folioViewUtils.getCurrentArticleNumberOfPages(article);
		if (pages < 1)
		{
			return;
		}
		setArticlePage(article, boundary == ArticleBoundary.FIRST ? 0 : pages - 1);
	}


	private void setArticlePage(Article article, int page)
	{
		Dimension size = _folioViewUtils.getCurrentArticleDimensions(article);
		int step = _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL ? size.width : size.height;
		article.setScrollPosition(new ScrollPosition(step * page, page, page, page), this, false);
	}


	public boolean canGoToPreviousReadingPosition()
	{
		return _backStackManager != null && _backStackManager.canGoToPreviousReadingPosition();
	}


	public void goToLastSavedPosition()
	{
		if (_backStackManager != null)
		{
			_backStackManager.goBackToLastSavedLocation();
		}
	}


	public Signal<Void> getNewPositionSavedSignal()
	{
		return _newPositionSavedSignal;
	}


	public Signal<Void> getNavigatedBackSignal()
	{
		return _navigatedBackSignal;
	}


	/**
	 * Leaves the reader for the library below it.
	 */
	public void gotoLibrary()
	{
		Activity activity = MainApplication.getCurrentActivity();
		Context context = activity != null ? activity : MainApplication.getAppContext();
		Intent intent = new Intent(context, LibraryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (activity == null)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}


	/**
	 * navto://ARTICLE_ID[#PAGE|#ANCHOR]: goes to that article of the open folio, at the page given
	 * (counted from 0), or at its beginning with the named anchor for its HTML content.
	 */
	public void handleNavToUri(Uri uri)
	{
		if (_folio == null)
		{
			return;
		}
		String articleId = uri.getHost();
		for (Article article : _folio.getArticles())
		{
			if (article.getId().equals(articleId))
			{
				String fragment = uri.getFragment();
				if (fragment != null && fragment.matches("\\d+"))
				{
					setFolioPosition(article);
					int pages = _folioViewUtils.getCurrentArticleNumberOfPages(article);
					setArticlePage(article, Math.min(Integer.parseInt(fragment), Math.max(pages - 1, 0)));
				}
				else
				{
					article.setNamedAnchor(fragment);
					setFolioPosition(article, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
				}
				return;
			}
		}
		DpsLog.w(DpsLogCategory.FOLIO_CONTROLLER, "navto: no article %s in the folio", articleId);
	}


	/**
	 * goto://library leaves the folio for the library.
	 */
	public void handleGoToUri(Uri uri)
	{
		if ("library".equalsIgnoreCase(uri.getHost()))
		{
			gotoLibrary();
		}
		else
		{
			DpsLog.w(DpsLogCategory.FOLIO_CONTROLLER, "goto: unknown target %s", uri);
		}
	}


	/**
	 * Opens any other link, in the in-app browser or outside the app.
	 */
	public void handleUri(Uri uri, boolean openInApp)
	{
		if (openInApp)
		{
			Activity activity = MainApplication.getCurrentActivity();
			Context context = activity != null ? activity : MainApplication.getAppContext();
			Intent intent = new Intent(context, InAppBrowserActivity.class);
			intent.putExtra("url", uri.toString());
			if (activity == null)
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
		else if (!_externalIntentHandler.handleUri(uri))
		{
			DpsLog.w(DpsLogCategory.FOLIO_CONTROLLER, "No activity for %s", uri);
		}
	}
}

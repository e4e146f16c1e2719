/*
 * Answers JavaScript requests for data about the current folio under the service name
 * folioDataService. call reads the requested method from an action and looks up the current folio
 * in the view model. It replies through sendSuccessUpdate or sendErrorUpdate, which wrap a status
 * and callback id into an update that JsApiService.sendUpdate pushes to every attached mediator.
 * getInitJson supplies the article count sent when the service is first announced to the page, and
 * FolioViewUtils supplies layout and page data.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.LayoutType;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class FolioDataApi extends JsApiService {

	private FolioViewModel _folioViewModel = null;
	private FolioViewUtils _folioViewUtils = null;

    @Inject
    FolioDataApi(FolioViewModel folioViewModel, FolioViewUtils folioViewUtils) {
    	_folioViewModel = folioViewModel;
    	_folioViewUtils = folioViewUtils;
    }

    @Override
    public String getName() {
        return "folioDataService";
    }

	@Override
	protected JSONObject getInitJson() {
		// Returns null on a JSON failure, which makes the mediator leave this service out of its
		// init array. With no current folio the update object stays empty; otherwise both counts
		// hold the same article total, e.g. 12 articles gives 12 and 12.
		JSONObject res = null;
		try {
			res = new JSONObject();
			
			JSONObject update = new JSONObject();
			res.put("path", getName());
			
			Folio folio = _folioViewModel.getCurrentFolio();
			if (folio != null) {
				update.put("totalArticlesInFolio", folio.getArticles().size());
				update.put("totalArticlesInSection", folio.getArticles().size());
			}
			res.put("update", update);
		}
		catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			res = null;
		}
		return res;
	}

    @Override
    protected void call(JsApiAction action) {
    	try {
			// A missing method throws and lands in the warning below; a missing callbackId reads
			// as 0 through optInt.
			String method = action.data.getString("method");
			int callbackId = action.data.optInt("callbackId");
			Folio folio = _folioViewModel.getCurrentFolio();
			// When no folio is open, the request gets no reply at all, not even an error.
			if (folio != null) {
				if (method.equals("getTotalArticlesInSection")) {
					JSONObject update = new JSONObject();
					update.put("totalArticlesInSection", folio.getArticles().size());
					sendSuccessUpdate(update, callbackId);
				}
				else if (method.equals("getArticleMetaData")) {
					int relativeIndex = action.data.optInt("relativeIndex");
					sendArticleMetadata(folio, relativeIndex, callbackId);
				}
				else if (method.equals("getArticlePosition")) {
					sendCurrentArticlePosition(folio, callbackId);
				}
				else {
					DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer: %s",
							method);
				}
			}
		} catch (JSONException e) {
			DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
		}
    }
    

	private void sendCurrentArticlePosition(Folio folio, int callbackId) throws JSONException {
		JSONObject update = new JSONObject();
		// The folio's focus index picks the article; the same index is reported both as folio and
		// as section position, and the article's own focus index is its page number.
		int articleIndex = folio.getScrollPosition().getFocusIndex();
		Article article = folio.getArticles().get(articleIndex);
		
		update.put("currentIndexInFolio", articleIndex);
		update.put("currentIndexInSection", articleIndex);
		
		update.put("currentPageNumber", article.getScrollPosition().getFocusIndex());
		update.put("totalPageCount", this._folioViewUtils.getCurrentArticleNumberOfPages(article));
		
		sendSuccessUpdate(update, callbackId);
	}
    

	private void sendArticleMetadata(Folio folio, int relativeIndex, int callbackId) throws JSONException {
        int articleIndex = folio.getScrollPosition().getFocusIndex();
        // Right binding reverses the direction of the offset: with focus 5 and relativeIndex 1, a
        // left-bound folio yields 6 and a right-bound one yields 4. A missing relativeIndex reads
        // as 0, giving the focused article.
        if (folio.isRightBinding()) {
        	articleIndex -= relativeIndex;
        }
        else {
        	articleIndex += relativeIndex;
        }
        
        // Out-of-range indices answer NO_VALID_DATA; an article whose manifest is not loaded
        // answers ARTICLE_NOT_DOWNLOADED instead of metadata.
        if (articleIndex >= 0 && articleIndex < folio.getArticles().size()) {
        	Article requestedArticle = folio.getArticles().get(articleIndex);
        	
        	if (requestedArticle.isArticleManifestLoaded()) {
        		JSONObject update = new JSONObject();
        		
        		update.put("title", requestedArticle.getTitle());
        		update.put("description", requestedArticle.getDescription());
        		update.put("author", requestedArticle.getAuthor());
        		update.put("kicker", requestedArticle.getKicker());
        		update.put("articleTOCPreviewURL", requestedArticle.getTocThumbnail());
        		
        		LayoutType layoutPolicy = _folioViewUtils.getCurrentArticleLayoutPolicy(requestedArticle);
        		update.put("isHorizontalSwipeOnly", layoutPolicy == LayoutType.HORIZONTAL);		
        		
        		update.put("hasFreePreview", false);
        		
        		sendSuccessUpdate(update, callbackId);
        	}
        	else {
            	sendErrorUpdate(callbackId, FolioDataError.ARTICLE_NOT_DOWNLOADED);
        	}
        }
        else {
        	sendErrorUpdate(callbackId, FolioDataError.NO_VALID_DATA);
        }
	}
	

	private void sendSuccessUpdate(JSONObject update, int callbackId) throws JSONException {
		JSONObject wrapper = new JSONObject();
		
		// Adds status and callbackId to the caller's object itself, then nests it under update;
		// sendUpdate with no sub-path targets folioDataService.
		update.put("status", 1);
		update.put("callbackId", callbackId);

		wrapper.put("update", update);
		sendUpdate(wrapper);
	}


	private void sendErrorUpdate(int callbackId, FolioDataError error) throws JSONException {
		JSONObject wrapper = new JSONObject();
		JSONObject update = new JSONObject();
		
		update.put("status", 0);
		update.put("callbackId", callbackId);
		// The error code is the enum ordinal, so reordering FolioDataError changes the codes the
		// page sees: NO_VALID_DATA is 0 and ARTICLE_NOT_DOWNLOADED is 1.
		update.put("errorCode", error.ordinal());
		update.put("errorMessage", error.toString());

		wrapper.put("update", update);
		sendUpdate(wrapper);
	}


	private enum FolioDataError {
		NO_VALID_DATA("Relative index value is not in range"),
		ARTICLE_NOT_DOWNLOADED("Requested Article is not downloaded");

		String _errorMessage;
		
		private FolioDataError (String errorMessage) {
			_errorMessage = errorMessage;
		}
		
		@Override
		public String toString() {
			return _errorMessage;
		}
	}
}

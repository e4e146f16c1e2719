/*
 * Feeds a ListView with table-of-contents rows for a signaling list of articles, leaving out
 * articles hidden from the ToC and reversing the order for right-bound folios. The constructor
 * subscribes to the list's add, remove and reorder signals and to every article's change signal.
 * Each relevant event posts one shared runnable through ThreadUtils.postOnUiThread, which rebuilds
 * _filteredArticles and calls notifyDataSetChanged. All row queries read _filteredArticles, which
 * is rebuilt only in the constructor and in that runnable. onDestroy has to be called to detach
 * these handlers from the list and its articles.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.toc;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.PropertyChange;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingList;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class TocListAdapter extends BaseAdapter {

    @Inject
    ThreadUtils _threadUtils;

    /**
     * Only changes to these article properties alter a row's content or whether it is listed, so
     * only they trigger a rebuild; a change batch naming none of them is ignored.
     */
    private static final String[] DATA_SET_CHANGE_PROPERTIES = { "title",
                                                                 "kicker",
                                                                 "tocThumbnail",
                                                                 "hideFromToc" };

    private final SignalingList<Article> _articles;
    private final List<Article>          _filteredArticles = new ArrayList<Article>();
    /**
     * Every article that currently carries _articleChangeHandler, hidden ones included, so the
     * next rebuild can detach from articles that have since left the list.
     */
    private final List<Article>          _subscribedArticles = new ArrayList<Article>();

    private final LayoutInflater         _layoutInflater;

    /**
     * When true the listed order is reversed, so the folio's first article becomes the last row.
     */
    private final boolean                _isRightBinding;

    public TocListAdapter(Context context, SignalingList<Article> articles, boolean isRightBinding) {
        if(context == null) {
            throw new IllegalArgumentException("Expected a non-null context.");
        } else if(articles == null) {
            throw new IllegalArgumentException("Expected a non-null list of articles.");
        }

        // Injection fills _threadUtils before any handler below can post through it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _articles = articles;
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _isRightBinding = isRightBinding;

        _articles.getAddSignal().add(_articleListChangeHandler);
        _articles.getRemoveSignal().add(_articleListChangeHandler);
        _articles.getReorderSignal().add(_articleListChangeHandler);

        updateFilteredArticles();
    }

    public void onDestroy() {
        _articles.getAddSignal().remove(_articleListChangeHandler);
        _articles.getRemoveSignal().remove(_articleListChangeHandler);
        _articles.getReorderSignal().remove(_articleListChangeHandler);

        // Removes the handler from the articles now in the list; unsubscribeArticles then also
        // covers articles recorded at the last rebuild, which may already have been removed from
        // the list.
        Article[] articles = new Article[_articles.size()];
        _articles.toArray(articles);
        for(Article article: articles) {
            article.getChangedSignal().remove(_articleChangeHandler);
        }
        unsubscribeArticles();
    }

    @Override
    public int getCount() {
        return _filteredArticles.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid positions run from 0 to size - 1, e.g. size 3 accepts 0, 1 and 2; with an empty
        // list every position is rejected.
        if(position < 0 || position > _filteredArticles.size() - 1) {
            throw new IllegalArgumentException("Requested item that doesn't exist!");
        }
        return _filteredArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        if(position < 0 || position > _filteredArticles.size() - 1) {
            throw new IllegalArgumentException("Requested id for item that doesn't exist!");
        }
        // The id is just the row position, so it does not follow an article when a rebuild shifts
        // or reverses the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TocListItemView listItemView;

        // A recycled row is reused as is; toc_list_item must inflate to a TocListItemView or this
        // cast fails.
        if(convertView != null) {
            listItemView = (TocListItemView) convertView;
        } else {
            listItemView = (TocListItemView) _layoutInflater.inflate(R.layout.toc_list_item, parent, false);
        }

        // setArticle moves the row's own change subscription to this article, so a recycled row
        // stops tracking the article it showed before.
        listItemView.setArticle(_filteredArticles.get(position));

        return listItemView;
    }

    /** Drops the change handler from every article that the last rebuild subscribed to. */
    private void unsubscribeArticles() {
        for(Article article: _subscribedArticles) {
            article.getChangedSignal().remove(_articleChangeHandler);
        }
        _subscribedArticles.clear();
    }

    /**
     * Clears both lists first so no article gets the handler twice, then subscribes to every
     * article but lists only those not hidden. Example: [A, B(hidden), C] with right binding gives
     * rows [C, A], while B keeps the handler so unhiding it triggers a rebuild.
     */
    private void updateFilteredArticles() {
        unsubscribeArticles();
        _filteredArticles.clear();

        final Article[] articles = new Article[_articles.size()];
        _articles.toArray(articles);
        for(Article article: articles) {
            article.getChangedSignal().add(_articleChangeHandler);
            _subscribedArticles.add(article);
            if(!article.hideFromToc()) {
                _filteredArticles.add(article);
            }
        }

        if(_isRightBinding) {
            Collections.reverse(_filteredArticles);
        }
    }

    private final Signal.Handler<List<Article>>                      _articleListChangeHandler = new Signal.Handler<List<Article>>() {
                                                                                                   @Override
                                                                                                   public void onDispatch(List<Article> articles) {
                                                                                                       // The list passed in is ignored; any add, remove or
                                                                                                       // reorder schedules the same full rebuild.
                                                                                                       _threadUtils.postOnUiThread(_updateArticlesRunnable, 0, true);
                                                                                                   }
                                                                                               };

    private final Signal.Handler<List<PropertyChange<Article>>>      _articleChangeHandler     = new Signal.Handler<List<PropertyChange<Article>>>() {

                                                                                                   @Override
                                                                                                   public void onDispatch(List<PropertyChange<Article>> changes) {
                                                                                                       String propertyName;

                                                                                                       // Returns after the first matching property, so one
                                                                                                       // batch posts the rebuild at most once, e.g. a batch
                                                                                                       // changing both title and kicker posts once.
                                                                                                       for(PropertyChange<Article> change: changes) {
                                                                                                           propertyName = change.getPropertyName();
                                                                                                           for(String dataSetChangeProperty: DATA_SET_CHANGE_PROPERTIES) {
                                                                                                               if(dataSetChangeProperty.equals(propertyName)) {
                                                                                                                   _threadUtils.postOnUiThread(_updateArticlesRunnable, 0, true);
                                                                                                                   return;
                                                                                                               }
                                                                                                           }
                                                                                                       }
                                                                                                   }
                                                                                               };

    private final Runnable                                           _updateArticlesRunnable   = new Runnable() {
                                                                                                   @Override
                                                                                                   public void run() {
                                                                                                       // Rebuilding before notifying ensures the ListView
                                                                                                       // reads the new rows when it refreshes.
                                                                                                       updateFilteredArticles();
                                                                                                       notifyDataSetChanged();
                                                                                                   }
                                                                                               };
}

/*
 * Lists the current folio's articles as a single-choice table of contents and keeps the checked
 * row in step with the reading position. The constructor needs a current folio in FolioViewModel.
 * It builds the TocListAdapter, wires row clicks to NavigationController, and checks the row for
 * the folio's focus index. setDrawerLayout hooks drawer events so the check is refreshed as the
 * drawer opens, and row clicks close the drawer. onDestroy has to be called to release the
 * adapter's signal handlers.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.toc;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.NavigationController;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.folioview.view.FolioDrawerLayout;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import javax.inject.Inject;

public class TocListView extends ListView {

    @Inject
    NavigationController             _navController;

    @Inject
    FolioViewModel                   _viewModel;

    @Inject
    FolioViewUtils                   _folioViewUtils;

    private Folio                    _folio       = null;
    private final TocListAdapter     _adapter;

    private FolioDrawerLayout _drawerLayout = null;

    public TocListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        MainApplication.getApplication().getApplicationGraph().inject(this);

        _folio = _viewModel.getCurrentFolio();
        if(_folio == null) {
            // Inflating this view before a folio is current fails here, since the adapter needs
            // that folio's article list.
            throw new IllegalStateException("Folio must be set before creating the ToC");
        }

        _adapter = new TocListAdapter(context, _folio.getArticles(), _folio.isRightBinding());
        setAdapter(_adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are TocListItemViews, so the article is read from the clicked view rather
                // than looked up by position.
                Article article = ((TocListItemView)view).getArticle();

                _navController.setFolioPosition(article, NavigationController.SetFolioPositionOptions.RESET_ARTICLE_POSITION);

                if(_drawerLayout != null) {
                    _drawerLayout.closeDrawers();
                }
            }
        });
        setContentDescription(getResources().getString(R.string.toc_descr));
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
    }

    public void setDrawerLayout(FolioDrawerLayout drawerLayout) {
        _drawerLayout = drawerLayout;
        _drawerLayout.setDrawerListener(new FolioDrawerLayout.DpsDrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
                switch(newState) {
                    case 1: // drawer is being dragged
                        // The refresh happens only when a drag starts with the left drawer hidden,
                        // so the check is updated as the drawer is pulled open.
                        if(_drawerLayout.isDrawerVisible(Gravity.LEFT) == false) {
                            updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
                        }
                        break;
                }
            }

            @Override
            public void onDrawerOpening(int drawerEdge) {
                updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
            }
        });
    }

    private void updateSelectedArticle(int index) {
        // Works on the folio's full article list in folio order; the adapter's rows may be
        // filtered and reversed, so the match below is made by id.
        final Article[] articles = new Article[_folio.getArticles().size()];
        _folio.getArticles().toArray(articles);

        Article selectedArticle = null;
        String currentPosId = "";
        // Clamps the focus index into the list, then steps back to the nearest listed article.
        // Example: [A, Ad, B(hidden)] with focus 7 clamps to 2, skips B and Ad, and selects A; at
        // index 0 the search stops even if that article is hidden.
        index = Math.max(0, Math.min(articles.length-1, index));
        int itemToSelect;
        int aLength = _adapter.getCount();
        selectedArticle = articles[index];

        // step back over advertisements and articles hidden from the ToC
        while( (selectedArticle.isAdvertisement() == true || selectedArticle.hideFromToc() == true ) && index > 0 ){
            index--;
            selectedArticle = articles[index];
        }

        currentPosId = selectedArticle.getId();

        for(itemToSelect = 0; itemToSelect < aLength; itemToSelect++){
            if( ((Article)_adapter.getItem(itemToSelect)).getId() == currentPosId ){
                break;
            }
        }
        // With no matching row, the first row is checked instead.
        if(itemToSelect == aLength){// loop has flown through
            itemToSelect = 0;
        }

        // select matching article
        setItemChecked( itemToSelect, true );
        setSelection(itemToSelect);
    }

    public void onDestroy() {
        // Releases the handlers the adapter registered on the folio's article list and articles.
        _adapter.onDestroy();
    }
}

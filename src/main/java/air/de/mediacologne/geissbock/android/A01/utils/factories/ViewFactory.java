/*
 * Creates views for a Context. It inflates a 2D scroll view and a drawer layout from layout
 * resources and builds an article view in code. For the drawer layout, it also finds the
 * table-of-contents list inside it and gives the list a reference to the enclosing layout before
 * returning it.
 */
package air.de.mediacologne.geissbock.android.A01.utils.factories;

import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.folioview.toc.TocListView;
import air.de.mediacologne.geissbock.android.A01.folioview.view.ArticleView;
import air.de.mediacologne.geissbock.android.A01.folioview.view.FolioDrawerLayout;
import air.de.mediacologne.geissbock.android.A01.folioview.view.ScrollView2D;

import android.content.Context;
import android.view.LayoutInflater;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewFactory {
	@Inject public ViewFactory() {}

	public ScrollView2D createScrollView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the XML root's layout params are not applied, and the caller must
		// attach the view itself. The cast throws ClassCastException if the layout root is not a
		// ScrollView2D.
		return (ScrollView2D) inflater.inflate(R.layout.scrollview, null);
	}
	
	public ArticleView createArticleView(Context context) {
		return new ArticleView(context);
	}
	
	public FolioDrawerLayout createFolioView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, like the scroll view, so the caller attaches the layout.
		FolioDrawerLayout folio = (FolioDrawerLayout) inflater.inflate(R.layout.folioview, null);
		
		// The layout must contain a TocListView with id toc_list_view, or this cast or the call below
		// fails.
		TocListView tocList = (TocListView) folio.findViewById(R.id.toc_list_view);
		// The list is given the layout before the method returns, so every caller receives a folio
		// whose list already holds its drawer.
		tocList.setDrawerLayout(folio);
		
		return folio;
	}
}

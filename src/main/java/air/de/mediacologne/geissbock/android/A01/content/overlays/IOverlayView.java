/*
 * Interface for content views that display an overlay and return both the overlay model they show
 * and its article.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.content.IContent;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.model.Article;

public interface IOverlayView extends IContent {
	public Article getArticle();
	public Overlay getData();
}

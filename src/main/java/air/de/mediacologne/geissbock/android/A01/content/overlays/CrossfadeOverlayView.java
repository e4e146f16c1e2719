/*
 * Presents crossfade content as an overlay. The portrait pair, the landscape content and the
 * initial scroll position go to the crossfade base class, which does the display work. The article
 * and overlay model are kept only to answer the overlay data accessors.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.content.CrossfadeView;
import air.de.mediacologne.geissbock.android.A01.content.IContent;
import air.de.mediacologne.geissbock.android.A01.content.LoadPriority;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import android.content.Context;

public class CrossfadeOverlayView extends CrossfadeView implements IOverlayView {

	private final Article _article;
	private final Overlay _overlay;

	public CrossfadeOverlayView(Context context, LoadPriority.ContentType contentType, IContent portraitA,
			IContent portraitB, IContent landscape, SignalFactory signalFactory, Article article, Overlay overlay,
			int initialScrollPosition) {
		super(context, contentType, portraitA, portraitB, landscape, signalFactory, initialScrollPosition);
		_article = article;
		_overlay = overlay;
	}

	@Override
	public Overlay getData() {
		return _overlay;
	}

	@Override
	public Article getArticle() {
		return _article;
	}
}

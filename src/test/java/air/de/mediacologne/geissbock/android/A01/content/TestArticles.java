/*
 * Fills a folio descriptor with one article at index 0 and lets FolioFactory build the folio, so a
 * test gets an Article that belongs to a folio the factory made.
 */
package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.foliomodel.TargetDimension;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.FolioFactory;
import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleDescriptor;
import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;

/**
 * The one article of a new 768x1024 folio, made through the app's FolioFactory.
 */
public final class TestArticles {

	private TestArticles() {
	}

	public static Article create(String title) {
		FolioDescriptor folio = new FolioDescriptor();
		folio.id = "sample";
		folio.folioNumber = "Sample issue 1";
		folio.targetDimensions = new TargetDimension(1024, 768);
		ArticleDescriptor article = new ArticleDescriptor();
		article.id = "article";
		article.title = title;
		article.index = 0;
		folio.articleDescriptors.add(article);
		// Each call builds a new folio; the title becomes the article's title, which tests check,
		// such as the notification ticker "Interactive".
		return MainApplication.getApplication().getApplicationGraph().get(FolioFactory.class).createFolio(folio).getArticles().get(0);
	}
}

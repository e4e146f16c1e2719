package air.de.mediacologne.geissbock.android.A01.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleDescriptor;
import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;
import air.de.mediacologne.geissbock.android.A01.persistence.AppRestart;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.Version;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolioModelTest {

	private FolioFactory _factory;

	@Before
	public void setUp() {
		_factory = MainApplication.getApplication().getApplicationGraph().get(FolioFactory.class);
	}

	private static ArticleDescriptor part(String id, Integer index) {
		ArticleDescriptor d = new ArticleDescriptor();
		d.id = id;
		d.index = index;
		d.title = id == null ? null : "Title " + id;
		d.serverVersion = 1;
		return d;
	}

	private static FolioDescriptor folio(String id, boolean rightBinding, ArticleDescriptor... parts) {
		FolioDescriptor d = new FolioDescriptor();
		d.id = id;
		d.magazineTitle = "Magazine";
		d.isRightBinding = rightBinding;
		d.serverVersion = 3;
		for (ArticleDescriptor part : parts)
			d.articleDescriptors.add(part);
		return d;
	}

	private static List<String> ids(List<Article> articles) {
		List<String> ids = new ArrayList<String>();
		for (Article article : articles)
			ids.add(article.getId());
		return ids;
	}

	/**
	 * A folio with its articles, saved through its DAO, is read back whole by the next application:
	 * new instances, articles in index order pointing at the loaded folio, reading positions kept.
	 */
	@Test
	public void folioWithArticlesComesBackAfterRestart() throws Exception {
		Folio folio = _factory.createFolio(folio("f1", false, part("a2", 1), part("a1", 0), part("shared", null)));
		folio.getArticles().get(1).setScrollPosition(new ScrollPosition(0, 2, 2, 2), this, false);
		folio.setScrollPosition(new ScrollPosition(768, 1, 1, 1), this, false);
		folio.persist();

		AppRestart.restart();
		Folio loaded = Folio.getDao().queryForId(folio.getLocalStorageId());

		assertNotSame(folio, loaded);
		assertEquals("Magazine", loaded.getMagazineTitle());
		assertEquals(3, loaded.getCurrentServerVersion());
		assertEquals(new ScrollPosition(768, 1, 1, 1), loaded.getScrollPosition());
		assertEquals(List.of("a1", "a2"), ids(loaded.getArticles()));
		assertSame(loaded, loaded.getArticles().get(0).getFolio());
		assertEquals(new ScrollPosition(0, 2, 2, 2), loaded.getArticles().get(1).getScrollPosition());
		assertTrue(loaded.getPartsMap().get("shared") instanceof OtherFolioPart);
		assertEquals(3, loaded.getSections().get("").getPartsMap().size());
	}

	/**
	 * A right-bound folio lists its articles from the highest index, so the first article is last.
	 */
	@Test
	public void rightBoundFolioListsArticlesInReverse() {
		Folio folio = _factory.createFolio(folio("f2", true, part("a0", 0), part("a2", 2), part("a1", 1)));
		assertEquals(List.of("a2", "a1", "a0"), ids(folio.getArticles()));
	}

	/**
	 * Entitlement-only descriptors (sign-in/out, library update) change just those values; the
	 * purchase option follows them, and an unchanged update reports no change.
	 */
	@Test
	public void partialUpdateChangesOnlyGivenValuesAndDerivedPurchase() {
		FolioDescriptor store = folio("f3", false);
		store.productId = "com.example.issue3";
		store.isFree = false;
		Folio folio = _factory.createFolio(store);
		assertTrue(folio.canPurchase());

		final List<String> names = new ArrayList<String>();
		folio.getChangedSignal().add(new Signal.Handler<List<PropertyChange<Folio>>>() {
			@Override
			public void onDispatch(List<PropertyChange<Folio>> changes) {
				for (PropertyChange<Folio> change : changes)
					names.add(change.getPropertyName());
			}
		});
		FolioDescriptor entitlement = new FolioDescriptor();
		entitlement.id = "f3";
		entitlement.entitlementType = "purchase";

		assertTrue(folio.updateWith(folio.modificationKey, entitlement));
		assertEquals(List.of("entitlementType", "canPurchase"), names);
		assertFalse(folio.canPurchase());
		assertEquals("com.example.issue3", folio.getProductId());
		assertEquals("Magazine", folio.getMagazineTitle());
		assertFalse(folio.updateWith(folio.modificationKey, entitlement));
	}

	/** A folio made for a newer viewer is not compatible (downloads refuse it). */
	@Test
	public void folioForNewerViewerIsIncompatible() {
		FolioDescriptor d = folio("f4", false);
		d.targetViewerVersion = MainApplication.VIEWER_VERSION;
		Folio folio = _factory.createFolio(d);
		assertTrue(folio.isCompatible());
		d.targetViewerVersion = new Version(MainApplication.VIEWER_VERSION.major + 1, 0);
		folio.updateWith(folio.modificationKey, d);
		assertFalse(folio.isCompatible());
	}

	/**
	 * As a section update does it: the replacement made from the old part's descriptor takes the
	 * old part's place in the folio, and orphaning the old part leaves the replacement there.
	 */
	@Test
	public void replacedPartTakesThePlaceOfTheOrphanedOne() {
		Folio folio = _factory.createFolio(folio("f5", false, part("a0", 0), part("a1", 1)));
		Article old = folio.getArticles().get(1);

		Article replacement = _factory.createArticle(old.createArticleInstallationDescriptor(false), folio);
		old.orphan();
		replacement.associateSection(folio.getSections().get(""), true);

		assertNotSame(old.getLocalStorageId(), replacement.getLocalStorageId());
		assertEquals("Title a1", replacement.getTitle());
		assertSame(replacement, folio.getArticles().get(1));
		assertSame(replacement, folio.getPartsMap().get("a1"));
		assertSame(replacement, folio.getSections().get("").getPartsMap().get("a1"));
		assertEquals(2, folio.getArticles().size());
		assertNull(old.getFolio());
	}

	/**
	 * Reset (archive, failed download) leaves a not-installed folio without parts, in memory and in
	 * the database.
	 */
	@Test
	public void resetRemovesPartsFromFolioAndDatabase() throws Exception {
		Folio folio = _factory.createFolio(folio("f6", false, part("a0", 0)));
		folio.setInstalled(folio.modificationKey, true);
		folio.setViewable(folio.modificationKey, true);
		folio.persist();
		assertEquals(1, Article.getDao().countOf());

		folio.reset(folio.modificationKey);
		folio.persist();

		assertFalse(folio.isInstalled());
		assertFalse(folio.isViewable());
		assertTrue(folio.getArticles().isEmpty());
		assertEquals(0, Article.getDao().countOf());
		assertEquals(0, Section.getDao().countOf());
	}
}

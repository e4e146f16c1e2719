/*
 * Builds new model objects for folios. Each folio, part and section goes through prepare, which
 * injects it, post-constructs it and puts it in the object cache, before any data is set. Parts
 * and sections are then tied to their folio. createPart picks the part type from the descriptor,
 * so createArticle and createOtherFolioPart only cast its result.
 */
package air.de.mediacologne.geissbock.android.A01.model;

import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleDescriptor;
import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleInstallationDescriptor;
import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;
import air.de.mediacologne.geissbock.android.A01.purchasing.Receipt;

import dagger.ObjectGraph;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates new model objects: injected, post-constructed and in the object cache, so that the
 * database hands back the same instances.
 */
@Singleton
public class FolioFactory {

	@Inject
	ObjectGraph _graph;

	@Inject
	public FolioFactory() {
	}

	/**
	 * The steps run in a fixed order: injection, then postConstruct, then the cache. So the cached
	 * instance has already gone through both earlier steps.
	 */
	private <T extends ContentImpl<T>> T prepare(T content, Class<T> class_) {
		_graph.inject(content);
		content.postConstruct();
		content.addToCache(class_);
		return content;
	}

	public Folio createFolio(FolioDescriptor descriptor) {
		Folio folio = prepare(new Folio(ContentImpl.NEW_INSTANCE), Folio.class);
		folio.updateWith(folio.modificationKey, descriptor);
		return folio;
	}

	/**
	 * Unlike the other objects, a subscription is injected and post-constructed but not put in the
	 * object cache.
	 */
	public Subscription createSubscription(Receipt receipt) {
		Subscription subscription = new Subscription(receipt);
		_graph.inject(subscription);
		subscription.postConstruct();
		return subscription;
	}

	/**
	 * The descriptor must carry an index. Otherwise createPart builds an OtherFolioPart and this
	 * cast throws ClassCastException; createOtherFolioPart needs the opposite.
	 */
	public Article createArticle(ArticleInstallationDescriptor descriptor, Folio folio) {
		return (Article) createPart(descriptor, folio);
	}

	public OtherFolioPart createOtherFolioPart(ArticleInstallationDescriptor descriptor, Folio folio) {
		return (OtherFolioPart) createPart(descriptor, folio);
	}

	/**
	 * A descriptor with an index is an article; one without is another part. The part belongs to
	 * the folio at once; an installation descriptor also gives its installed state.
	 */
	FolioPart<?> createPart(ArticleDescriptor descriptor, Folio folio) {
		FolioPart<?> part;
		if (descriptor.index != null) {
			Article article = prepare(new Article(ContentImpl.NEW_INSTANCE), Article.class);
			article.updateWith(article.modificationKey, descriptor);
			part = article;
		} else {
			OtherFolioPart other = prepare(new OtherFolioPart(ContentImpl.NEW_INSTANCE), OtherFolioPart.class);
			// The change list is thrown away, so creating the part reports no property changes.
			other.updatePartWith(descriptor, new ArrayList<PropertyChange<OtherFolioPart>>());
			part = other;
		}
		if (descriptor instanceof ArticleInstallationDescriptor) {
			ArticleInstallationDescriptor installation = (ArticleInstallationDescriptor) descriptor;
			part._isInstalled = part.safeAssign(installation.isInstalled);
			part._installedVersion = part.safeAssign(installation.installedVersion);
		}
		part.associateFolio(folio);
		return part;
	}

	Section createSection(String name, Folio folio) {
		Section section = prepare(new Section(ContentImpl.NEW_INSTANCE), Section.class);
		section.setName(name);
		section.associateFolio(folio);
		// A new section starts at the folio's current server version.
		section._currentServerVersion = folio.getCurrentServerVersion();
		return section;
	}
}

/*
 * Builds the library's operations so each one comes out wired the same way. Most create methods
 * construct the operation, assign the caller's id, inject it from the application object graph,
 * then call postConstruct; the overloads without an id pass null. Some variants set their folio or
 * section only after postConstruct, and several never set an id at all. The graph is
 * field-injected, so a factory made with new has a null graph and any create call on it throws
 * NullPointerException.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.FolioPart;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.model.Section;
import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingActivity;
import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingService;
import air.de.mediacologne.geissbock.android.A01.purchasing.Receipt;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class OperationFactory
{
	/**
	 * Graph used to inject each new operation; it stays null until Dagger injects this factory.
	 */
	@Inject ObjectGraph _applicationGraph;
	
	@Inject
	public OperationFactory(){}
	
	/**
	 * A null id is left for OperationManager.registerOperation, which substitutes a generated
	 * "Native-" UUID when an operation registers without one. Injection comes before postConstruct
	 * so lifecycle setup runs on an object whose dependencies are already set.
	 */
	public LibraryUpdate createUpdate(String id, LibraryModel model)
	{
		LibraryUpdate update = new LibraryUpdate(model);
		update.setId(id);
		_applicationGraph.inject(update);
		update.postConstruct();
		return update;
	}

	public GetFolioInfo createGetFolioInfo(String id, String productId, LibraryModel model)
	{
		GetFolioInfo update = new GetFolioInfo(model, productId);
		update.setId(id);
		_applicationGraph.inject(update);
		update.postConstruct();
		return update;
	}
	/**
	 * Passes a null id, so OperationManager generates one if the operation is registered.
	 */
	public LibraryUpdate createUpdate(LibraryModel model)
	{
		return createUpdate(null, model);
	}

	public SignIn createSignIn(String id, String username, String password, String token)
	{
		SignIn signIn = new SignIn(username, password, token);
		signIn.setId(id);
		_applicationGraph.inject(signIn);
		signIn.postConstruct();
		return signIn;
	}
	
	public SignIn createSignIn(String username, String password, String token)
	{
		return createSignIn(null, username, password, token);
	}
	
	public SignOut createSignOut(String id)
	{
		SignOut signOut = new SignOut();
		signOut.setId(id);
		_applicationGraph.inject(signOut);
		signOut.postConstruct();
		return signOut;
	}
	
	public SignOut createSignOut()
	{
		return createSignOut(null);
	}

	/**
	 * Unlike the id-taking factories, no id is assigned here, so the operation keeps whatever id
	 * its own constructor leaves.
	 */
	public Subscribe createSubscribe(LibraryModel model, String productId, PurchasingService.PurchaseResponse response)
	{
		Subscribe subscribe = new Subscribe(model, productId, response);
		_applicationGraph.inject(subscribe);
		subscribe.postConstruct();
		return subscribe;
	}

	public FolioDownload createFolioDownload(String id, Folio folio)
	{
		// The folio is set after postConstruct rather than passed to the constructor, the same
		// order used for FolioUpdate and FolioArchive.
		FolioDownload download = new FolioDownload();
		download.setId(id);
		_applicationGraph.inject(download);
		download.postConstruct();
		download.setFolio(folio);
		return download;
	}

	public FolioDownload createFolioDownload(Folio folio)
	{
		return createFolioDownload(null, folio);
	}

	public FolioUpdate createFolioUpdate(Folio folio)
	{
		return createFolioUpdate(null, folio);
	}

	public FolioUpdate createFolioUpdate(String id, Folio folio)
	{
		FolioUpdate update = new FolioUpdate();
		update.setId(id);
		_applicationGraph.inject(update);
		update.postConstruct();
		update.setFolio(folio);
		return update;

	}

	public FolioPurchase createFolioPurchase(Folio folio, PurchasingActivity purchasingActivity)
	{
		return createFolioPurchase(null, folio, purchasingActivity);
	}

	public FolioPurchase createFolioPurchase(String id, Folio folio, PurchasingActivity purchasingActivity)
	{
		FolioPurchase purchase = new FolioPurchase(folio, purchasingActivity);
		purchase.setId(id);
		_applicationGraph.inject(purchase);
		purchase.postConstruct();
		return purchase;

	}

	/**
	 * No id is assigned; the folio given here becomes the operation's owner during
	 * RegisterReceipt.postConstruct.
	 */
	public RegisterReceipt createRegisterReceipt(Folio folio, Receipt receipt)
	{
		RegisterReceipt registration = new RegisterReceipt(folio, receipt);
		_applicationGraph.inject(registration);
		registration.postConstruct();
		return registration;
	}

	public FolioArchive createFolioArchive(Folio folio)
	{
		return createFolioArchive(null, folio);
	}
	public FolioArchive createFolioArchive(String id, Folio folio)
	{
		FolioArchive archive = new FolioArchive();
		archive.setId(id);
		_applicationGraph.inject(archive);
		archive.postConstruct();
		archive.setFolio(folio);
		return archive;
	}

	/**
	 * Orientation, width and height go straight to the LoadPreview constructor; nothing here
	 * checks them.
	 */
	public LoadPreview createLoadPreview(String id, Folio folio, Orientation orientation, int width, int height)
	{
		LoadPreview preview = new LoadPreview(folio, orientation, width, height);
		preview.setId(id);
		_applicationGraph.inject(preview);
		preview.postConstruct();
		return preview;
	}

	public ViewFolio createViewFolio(String id, Folio folio)
	{
		ViewFolio operation = new ViewFolio(folio);
		operation.setId(id);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}

	/**
	 * The section is set after injection and postConstruct; no id is assigned, as with
	 * SectionUpdate below.
	 */
	public SectionDownload createSectionDownload(Section section)
	{
		SectionDownload operation = new SectionDownload();
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setSection(section);
		return operation;
	}

	public SectionUpdate createSectionUpdate(Section section)
	{
		SectionUpdate operation = new SectionUpdate();
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setSection(section);
		return operation;
	}

	/**
	 * The part, flags and skipContent values are constructor arguments for this and the two parse
	 * factories below, none of which assign an id.
	 */
	public PartDownload createPartDownload(FolioPart<?> part)
	{
		PartDownload operation = new PartDownload(part);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}

	public FolioParse createFolioParse(Folio folio, int flags)
	{
		FolioParse operation = new FolioParse(folio, flags);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}

	public ArticleParse createArticleParse(Article article, boolean skipContent)
	{
		ArticleParse operation = new ArticleParse(article, skipContent);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
}

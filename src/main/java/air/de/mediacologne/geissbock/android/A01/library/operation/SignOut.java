package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.entitlement.Entitlement;
import air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService;
import air.de.mediacologne.geissbock.android.A01.entitlement.exceptions.EntitlementException;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

/**
 * An operation to sign out the currently logged in user.
 *
 */
public class SignOut extends Operation<Void>
{
	@Inject AuthenticationProvider _authenticationProvider;
	@Inject EntitlementService _entitlementService;
	@Inject LibraryModel _libraryModel;
	@Inject NetworkUtils _networkUtils;
	@Inject PersistenceManager _persistenceManager;
	@Inject SettingsService _settingsService;

	protected SignOut()
	{
		super(true);
	}

	@Override
	public void postConstruct()
	{
		super.postConstruct();

		setOwner(_libraryModel);
	}

	@Override
	protected void doWork() throws Throwable
	{
		// Logout happens before the entitlement query below, whose results are then applied to
		// folios as the signed-out state.
		_authenticationProvider.logout();

		if(_settingsService.isAdobeContentViewer())
		{
			doWorkForAdobeContentViewer();
		}
		else
		{
			boolean persistNeeded = false;

			// build quick look up table of product ids.
			Multimap<String, Folio> productIdToFolios = HashMultimap.create();

			// Folios with a null or empty product id are skipped entirely: their downloads keep
			// running and their entitlements are never changed. A product id may map to several
			// folios.
			for(Folio folio : _libraryModel.getFolios().values())
			{
				if(!Strings.isNullOrEmpty(folio.getProductId()))
				{
					productIdToFolios.put(folio.getProductId(), folio);

					// Cancel running downloads of paid folios that carry
					// an entitlement type.
					if(!folio.isFree())
					{
						// Free folios and paid folios without an entitlement type keep
						// downloading.
						if(folio.isDownloading() && folio.getEntitlementType() != null)
						{
							Operation currentStateChangingOperation =
									folio.getCurrentStateChangingOperation();
							if(currentStateChangingOperation != null
									&& currentStateChangingOperation instanceof BaseFolioDownload)
							{
								currentStateChangingOperation.cancel();
							}
						}
					}
				}
			}

			// will either be called online or offline:
			if(_networkUtils.isOnline())
			{
				try
				{
					List<Entitlement> entitlements = _entitlementService.getEntitlements();

					// A null list updates no folio and clears nothing.
					if(entitlements != null)
					{
						for(Entitlement entitlement : entitlements)
						{
							// Multimap.get returns an empty collection, not null, for an unknown
							// product id.
							Collection<Folio> folios = productIdToFolios.get(entitlement.productId);

							// Product ids are removed once handled, so a second entitlement with
							// the same product id finds nothing and is logged as missing, and only
							// unmatched folios stay in the map.
							if(!folios.isEmpty())
							{
								for(Folio folio : folios)
								{
									FolioDescriptor descriptor = new FolioDescriptor();
									descriptor.id = folio.getId();
									descriptor.entitlementType = Strings.nullToEmpty(
											entitlement.type);
									descriptor.subscriberId = Strings.nullToEmpty(
											entitlement.subscriberId);
									descriptor.subscriberType = Strings.nullToEmpty(
											entitlement.subscriberType);
								
									// updateWith comes first so it runs for every folio; with
									// persistNeeded first, the || would skip updates once a change
									// was seen.
									persistNeeded = folio.updateWith(_key, descriptor) || persistNeeded;
								}

								// we're done with this entitlement, so remove
								// this product id.
								productIdToFolios.removeAll(entitlement.productId);
							}
							else
							{
								DpsLog.e(DpsLogCategory.AUTHENTICATION,
										"A pending update for folio with product id %s" +
										"could not complete because the folio could not be found.",
										entitlement.productId);
							}

						}

						// now, since signed out, clear the entitlement of any
						// remaining folios that had no entitlement.
						for(Folio folio : productIdToFolios.values())
						{
							FolioDescriptor descriptor = new FolioDescriptor();
							descriptor.id = folio.getId();
							descriptor.entitlementType = "";

							persistNeeded = folio.updateWith(_key, descriptor) || persistNeeded;
						}

						// Persist the Folio and Library changes
						if(persistNeeded)
						{
							_libraryModel.persist();
							// Reset so the persist at the end of doWork does not run a second
							// time.
							persistNeeded = false;
						}
					}
				}
				catch(EntitlementException e)
				{
					DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "exception while trying to get"
							+ " entitlements.");

					// Attempt to clear any folios with integrator entitlement.
					// We'll treat an unsuccessful SignOut (no entitlements
					// check), like offline. 
					boolean removedEntitlement = clearIntegratorEntitlements(productIdToFolios.
							values());

					// persist if we cleared any integration entitlements.
					// or if we found any other entitlements.
					persistNeeded = removedEntitlement ? true : persistNeeded;
				}
			}
			// -- offline mode --
			// clear the integrator entitlements.
			else if(clearIntegratorEntitlements(productIdToFolios.values()))
			{
				persistNeeded = true;
			}

			if(persistNeeded)
			{
				_libraryModel.persist();
			}
		}
	}

	private void doWorkForAdobeContentViewer() throws Throwable
	{
		// cancel all downloads, then remove all folios that
		// are not installed
		List<Folio> foliosToRemove = new ArrayList<Folio>();

		// Unlike the other sign-out path, every download is cancelled, whatever the price or
		// entitlement of the folio.
		for(Folio folio : _libraryModel.getFolios().values())
		{
			// If the folio is in the process of being downloaded,
			// then cancel the download.
			Operation currentStateChangingOperation =
					folio.getCurrentStateChangingOperation();
			if(currentStateChangingOperation instanceof BaseFolioDownload)
			{
				currentStateChangingOperation.cancel();
			}

			if(!folio.isInstalled())
			{
				foliosToRemove.add(folio);
			}
		}

		// now, actually remove them all:
		if(foliosToRemove.size() > 0)
		{
			// The library is persisted without these folios before each folio's own stored data is
			// unpersisted.
			_libraryModel.removeFolios(_key, foliosToRemove);
			_libraryModel.persist();

			for(Folio folioToRemove : foliosToRemove)
			{
				folioToRemove.unpersist();
			}
		}
	}

	/**
	 * @param foliosToUpdate
	 * @return flag indicating if persist is needed.
	 */
	private boolean clearIntegratorEntitlements(Collection<Folio> foliosToUpdate)
	{
		boolean persistNeeded = false;

		for(Folio folio : foliosToUpdate)
		{
			// Comparing from the literal also handles a null entitlement type.
			if("integrator".equals(folio.getEntitlementType()))
			{
				FolioDescriptor descriptor = new FolioDescriptor();
				descriptor.id = folio.getId();
				descriptor.entitlementType = "";
				persistNeeded = folio.updateWith(_key, descriptor) || persistNeeded;
			}
		}
		return persistNeeded;
	}
}

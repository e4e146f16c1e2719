package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.LibraryActivity;
import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.ViewerException;
import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.distribution.DistributionService;
import air.de.mediacologne.geissbock.android.A01.entitlement.Entitlement;
import air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService;
import air.de.mediacologne.geissbock.android.A01.entitlement.exceptions.EntitlementException;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.DistributionException;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.FolioFactory;
import air.de.mediacologne.geissbock.android.A01.model.Subscription;
import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.purchasing.Product;
import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingServiceFactory;
import air.de.mediacologne.geissbock.android.A01.purchasing.Receipt;
import air.de.mediacologne.geissbock.android.A01.utils.HttpUtils;
import air.de.mediacologne.geissbock.android.A01.utils.RenditionUtils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Syncs the library with distribution. Outside the content viewer it then syncs receipts,
 * entitlements and store prices, and persists the model once at the end if anything changed.
 */
public class LibraryUpdate extends Operation<Void> {

    @Inject DistributionService _distributionService;
    @Inject EntitlementService _entitlementService;
    @Inject FolioFactory _folioFactory;
    @Inject PersistenceManager _persistenceManager;
    @Inject PurchasingServiceFactory _purchasingServiceFactory;
    @Inject RenditionUtils _renditionUtils;
    @Inject SettingsService _settingsService;
    
    /**
     * Working state that is valid only during doWork; it is nulled at the end. It starts with
     * every known folio and loses each one distribution still lists, so what is left is no longer
     * listed.
     */
    Map<String,Folio> _pendingRemovals = null;
    /**
     * Maps a product id to the descriptors waiting for receipt, entitlement and price data.
     * Several folios may share one product id.
     */
    Multimap<String, FolioDescriptor> _pendingFolioUpdates = null;
    private LibraryModel _libraryModel;

    public LibraryUpdate(LibraryModel libraryModel) 
    {    	
        super(true);
        _libraryModel = libraryModel;
        // doWork calls checkForInterruption between stages and inside the loop over known folios.
        _isCancelable = true;
    }
    
    @Override
    public void postConstruct() {
    	super.postConstruct();
    	setOwner(_libraryModel);
    }
    
    
    @Override
    public void doWork() throws Throwable 
    {
        boolean shouldPersist = false;
        DistributionException distroException = null;
        
        /*
         * Make a list of all of the folios we already know about. This will
         * help us determine if we have new or removed folios.
         */
        _pendingRemovals = _libraryModel.getFolios().clone();
        _pendingFolioUpdates = HashMultimap.create();
        
        /*
         * Attempt to get a list of all of the folios from distribution. 
         */
        DistributionService.GetFoliosResponse response = null;
        
        // Here the response stays null, so checkResponse is skipped, no error is reported and the
        // 304 pruning below does not run.
        if (_settingsService.isAdobeContentViewer() && !_distributionService.isAuthenticated())
		{
            /*
             * The content viewer is not authenticated, so distribution is not asked for folios.
             */
		}
		else
		{
            // The date stored at the end of processLatestFolioList is sent back here. A 304 answer
            // is handled below as an unchanged folio list.
            response = _distributionService.getFolios(_libraryModel.getServerLastModifiedDate(), _settingsService.getSupportedRenditionsAsServerString());

            /*
             * Check if the response contains a valid ticket and is ok to get folios. This also
             * catches other exceptions from distribution (BAD_RESPONSE etc).
             */
            try { checkResponse(response); } catch (DistributionException e) { handleException(e, response); distroException = e; }
		}

        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1A] LibraryUpdate: checkForInterruption()");
        checkForInterruption();
        
        /*
         * Process the list of folios from distribution checking for new and
         * removed folios as well as added and removed product identifiers.
         */
        if (response != null && response.descriptors != null && HttpUtils.isHttpSuccessful(response.responseCode)) 
        {
            shouldPersist |= processLatestFolioList(response);
        } 
        else
        {
            // A 304 passes checkResponse but carries no descriptors, so nothing from distribution
            // is processed. Only folios that are neither viewable nor have a current server
            // version are pruned. Other failures and the unauthenticated content viewer prune
            // nothing.
            if (response != null && response.responseCode == 304)
            {
                shouldPersist |= removeUnavailableFolios();
            }
        	
            /*
             * For every folio that we know about, we need to make sure that we
             * get its price if applicable. If a folio has a product identifier,
             * that means that it may be purchasable from the app store and may
             * be a paid folio.
             */
            for (Folio folio : _libraryModel.getFolios().values()) 
            {
                // Queued with only the id set, so the receipt, entitlement and price steps can
                // fill those fields for folios that distribution did not resend.
                if (!Strings.isNullOrEmpty(folio.getProductId())) 
                {                    
                    FolioDescriptor pendingFolioDescriptorUpdate = new FolioDescriptor();

                    pendingFolioDescriptorUpdate.id = folio.getId();
                    
                    _pendingFolioUpdates.put(folio.getProductId(), pendingFolioDescriptorUpdate);
                    
                }
                
                checkForInterruption();
            }            
        }
        
        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1B] LibraryUpdate: checkForInterruption()");
        checkForInterruption();
        
        /*
         * Now we have done the initial pass and synced folios from distribution. From here on, we'll 
         * move forward with receipts, entitlement info from the entitlement service and product info
         * from the purchasing service.
         */
        if (!_settingsService.isAdobeContentViewer()) // Receipts, entitlements and prices are not handled in the Adobe Content Viewer.
        {
            /*
             * Updates the pending folio descriptors with receipts from purchasing and
             * syncs the subscriptions of the library with the subscription receipts.
             */
            shouldPersist |= updatePendingFolioDescriptorsWithReceiptsAndGrabSubscriptions();
                
            DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 2] LibraryUpdate: checkForInterruption()");
            checkForInterruption();
            
            /*
             * If any folio descriptors have a product identifier, then we need to update information for them
             * from the entitlement server and the purchase server.
             */
            if (_pendingFolioUpdates.size() > 0) 
            {
                /*
                 * 3. Update the pending folio descriptors with entitlement information
                 * from the entitlement server.
                 */
                updatePendingFolioDescriptorsWithEntitlements();
                
                DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 3] LibraryUpdate: checkForInterruption()");
                checkForInterruption();
                
                /*
                 * 4. Now we need to get up-to-date price information from the 
                 * purchasing service. 
                 */
                List<Product> products = getProducts();
                
                DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 4] LibraryUpdate: checkForInterruption()");
                checkForInterruption();
                
                /* 5. Now we can merge descriptors with the products that share their product identifiers,
                 * which are the keys of the pending folio updates.
                 */
                if (products != null) 
                {
                    for (Product product : products) 
                    {
                        String productId = product.id;
                        for (FolioDescriptor descriptor : _pendingFolioUpdates.get(productId)) 
                        {
                            updatePrice(descriptor, product.price, product.priceAmountMicros, product.priceCurrencyCode);
                            updateStoreDescription(descriptor, product.description); 
                            
                            shouldPersist |= applyDescriptorForFolio(descriptor);
                        }
                        // Dropping the matched id means the loop below sees only descriptors that
                        // no product came back for.
                        _pendingFolioUpdates.removeAll(productId);
                    }
        
                    /*
                     * We should also update all of the folios that didn't end up having their
                     * descriptors match up to a product.
                     */
                    for (Iterator<FolioDescriptor> iter = _pendingFolioUpdates.values().iterator(); iter.hasNext();) 
                    {
                        FolioDescriptor descriptor = iter.next();
                        
                        updatePrice(descriptor, null, null, null);
                        shouldPersist |= applyDescriptorForFolio(descriptor);
                        
                        iter.remove();
                    }
                }
                // Persisting is forced whenever descriptors were pending, even if products was
                // null and nothing was applied.
                shouldPersist = true;
            }
        }

        // Entries remain here in the content viewer, or when getProducts returned null; they are
        // applied without price data. A descriptor whose folio is missing from the library stays
        // behind, and is discarded when the field is nulled.
        if (_pendingFolioUpdates.size() > 0) 
        {
            shouldPersist = true;
            for (Iterator<FolioDescriptor> iter = _pendingFolioUpdates.values().iterator(); iter.hasNext();) 
            {
                FolioDescriptor descriptor = iter.next();
                
                if (applyDescriptorForFolio(descriptor)) {
                    iter.remove();
                }
            }
        }
        
        /*
         * Persist the model, only if we need to...
         */
        if (shouldPersist) {
            _libraryModel.persist();
        }

        _pendingRemovals = null;
        _pendingFolioUpdates = null;
        
        /*
         * Rethrow the exception from distribution once the rest of the update is done.
         */
        if(distroException != null)
        {
        	// Thrown only after persisting, so local changes from this run are kept.
        	throw distroException;
        }
    }
    
    /**
     * Removes any folio that is not viewable and has no current server
     * version from the folios that are pending removal.
     */
    private boolean removeUnavailableFolios() throws SQLException 
    {
        List<Folio> foliosToRemove = new ArrayList<Folio>();
        boolean removedFolios = false;

        for (Folio folio : _pendingRemovals.values()) 
        {
            // On the 304 path no descriptors were processed, so every known folio is still in
            // _pendingRemovals here.
            if (!folio.isViewable() && folio.getCurrentServerVersion() == -1) 
            {
                foliosToRemove.add(folio);
            }
        }
        
        if (foliosToRemove.size() > 0)
        {
            _libraryModel.removeFolios(_key, foliosToRemove);
            removedFolios = true;
            
            /*
             * Now that we've removed folios from the library, we
             * can safely remove them from persistence.
             */
            for (Folio folio : foliosToRemove) 
            {
                // Unpersisted only after removeFolios, the same order as in
                // processLatestFolioList.
                folio.unpersist();
            }
        }
        return removedFolios;
    }

    /**
     * Processes a list of folio descriptors received from distribution.
     * 
     * @param response
     *            the list of folio descriptors received from distribution
     * @return true if a call to persist the library is needed; otherwise false
     * 
     * @throws SQLException
     */
    protected boolean processLatestFolioList(
            DistributionService.GetFoliosResponse response) throws SQLException {

        boolean shouldPersist    = false;
        
        /*
         * Keep references to new and removed folios within the library so that we can
         * update the library and persistance in a single call. We also need to know 
         * if we should persist the library at the end.
         */
        List<Folio> newFolios    = new ArrayList<Folio>();
        List<Folio> removedFolios = new ArrayList<Folio>();
        boolean libraryUpdated   = false;

        /*
         * Sort the list of folio descriptors into new and existing Folios as well as
         * collecting a list of product identifiers that may be purchasable or already
         * purchased.
         */
        List<FolioDescriptor> filteredDescriptors = _renditionUtils.filterFolioByRenditions(response.descriptors);
        
        // Only descriptors that pass the rendition filter are matched. A known folio whose
        // descriptor is filtered out stays in _pendingRemovals and is removed or marked for
        // deletion below.
        for (FolioDescriptor descriptor : filteredDescriptors) 
        {
            Folio folio = _pendingRemovals.get(descriptor.id);
            if (folio != null) 
            {
                if (!folio.shouldPersist()) 
                {
                    /*
                     * The server knows of this folio, so it should be persisted
                     * from now on.
                     */
                    folio.setShouldPersist(_key, true);
                    libraryUpdated = true;
                } 
                // The call comes first so processUpdatedFolioDetails runs for every descriptor.
                // Written as "libraryUpdated || ...", a flag that is already true would skip the
                // call, and the folio would stay in the pending removals.
                libraryUpdated = processUpdatedFolioDetails(descriptor, folio) || libraryUpdated;
            } 
            else 
            {
                /*
                 * A new folio, create and store it.
                 */
                newFolios.add(_folioFactory.createFolio(descriptor));
                
                /*
                 * Add the result to our pending updates so that we can update
                 * its price and differentiate among product identifiers.
                 */
                if (!Strings.isNullOrEmpty(descriptor.productId)) 
                {
                    // A new folio is queued with the distribution descriptor itself, so the later
                    // steps complete the folio created from it.
                    _pendingFolioUpdates.put(descriptor.productId, descriptor);
                }
            }
        }
        
        /*
         * Finally, let's deal with removing the folios that we have no idea about
         * anymore. If a folio is viewable, we won't remove it; we'll just mark it
         * for deletion.
         */
        for (Folio folio : _pendingRemovals.values()) 
        {
            // Viewable folios stay in the library, only marked for deletion. Marking alone does
            // not set libraryUpdated.
            if (folio.isViewable()) 
            {
                folio.markForDeletion(_key);
            } 
            else 
            {
                removedFolios.add(folio);
            }
        }
        
        /*
         * Now we can process the new and removed folios.
         */
        if (newFolios.size() > 0) 
        {
            _libraryModel.addFolios(_key, newFolios);
            libraryUpdated = true;
        }
        
        if (removedFolios.size() > 0) 
        {
            _libraryModel.removeFolios(_key, removedFolios);
            libraryUpdated = true;
            
            /*
             * Now that we've removed folios from the library, we
             * can safely remove them from persistence.
             */
            for (Folio folio : removedFolios) 
            {
                folio.unpersist();
            }
        }
        
        /*
         * Since the library has changed, a persist will be needed.
         */
        if (libraryUpdated) {
            shouldPersist = true;
        }
        
        /* 
         * Now that we've completed processing, set the server date of the most
         * recent checkLibrary
         */
        _libraryModel.setServerLastModifiedDate(_key, response.lastModified);

        return shouldPersist;
    
    }

    /**
     * Handles a folio from distribution that already exists in the library.
     * The folio is taken off the pending removals. If both the folio and the
     * descriptor have a product identifier, the descriptor is queued for the
     * purchase and entitlement updates; otherwise the folio is updated with
     * the descriptor right away.
     * 
     * @param descriptor
     *            the descriptor received from distribution
     * @param folio
     *            the existing folio
     * @return true if the folio was changed; otherwise false
     */
    private boolean processUpdatedFolioDetails(FolioDescriptor descriptor, Folio folio) 
    {

        boolean dirty = false;

        // This happens before the branch, so the cleared price fields reach the folio whether the
        // descriptor is queued or applied now.
        if(!folio.isFree() && descriptor.isFree)
        {
            // A paid folio that became free loses its price information.
            descriptor.price = "";
            descriptor.priceAmountMicros = "";
            descriptor.priceCurrencyCode = "";
        }
        
        /*
         * We already have this folio. We should take it out of the pending
         * removed list.
         */
        _pendingRemovals.remove(descriptor.id);

        /*
         * If the folio has a product identifier and the new descriptor has a
         * product identifier, the update waits for the purchase and entitlement
         * information.
         */

        if (!Strings.isNullOrEmpty(folio.getProductId()) && !Strings.isNullOrEmpty(descriptor.productId)) 
        {
            // A queued descriptor counts as no change here; whether it causes a persist is decided
            // in doWork.
            _pendingFolioUpdates.put(descriptor.productId, descriptor);
        }
        else if (folio.updateWith(_key, descriptor)) 
        {
            dirty = true;
        }

        return dirty;
    }

    /**
     * Gets a list of products based on our collection of pending folio updates
     * from the purchasing service.
     * 
     * @return A list of products from the app stores; otherwise null.
     */
    private List<Product> getProducts() {
        // Stays null when there is no purchasing service or the call is interrupted; doWork then
        // skips the product merge. The InterruptedException is logged, not rethrown.
        List<Product> products = null;
        try {
            if (_purchasingServiceFactory.getPurchasingService() != null) 
            {
                products = _purchasingServiceFactory.getPurchasingService().getProducts(new ArrayList<String>(_pendingFolioUpdates.keySet()));
            }
        } 
        catch (InterruptedException e) 
        {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve products from purchasing store.");
        }

        return products;
    }

    /**
     * Updates all pending folio descriptors that can be updated with
     * entitlement information in-place. If entitlement information cannot be
     * found for a folio, the entitlement type is set to the empty string,
     * unless the folio's entitlement type is unsynced.
     */
    private void updatePendingFolioDescriptorsWithEntitlements() {
        
        // A separate copy, so removing matched descriptors does not alter the multimap being
        // iterated.
        Multimap<String, FolioDescriptor> leftOverFolios = HashMultimap.create(_pendingFolioUpdates);
        
        List<Entitlement> entitlements = null;
        try 
        {
            entitlements = _entitlementService.getEntitlements();
        } 
        catch (EntitlementException e1) 
        {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e1, "exception while trying to get entitlements.");
        }
        
        if (entitlements != null) 
        {
            for (Entitlement entitlement : entitlements) 
            {
                Collection<FolioDescriptor> descriptors = _pendingFolioUpdates.get(entitlement.productId);
                for (FolioDescriptor descriptor : descriptors) 
                {        
                    descriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
                    descriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                    descriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
                    
                    /*
                     * We got an entitlement, we have no need to keep track
                     * of this descriptor any longer.
                     */
                    leftOverFolios.remove(entitlement.productId, descriptor);
                }
                
                // Multimap.get returns an empty collection, never null, for an unknown key. For an
                // unknown product id the loop above is skipped and this warns.
                if (descriptors.isEmpty()) 
                {
                    DpsLog.w(DpsLogCategory.ENTITLEMENT, "productID: [%s] is entitled, but unavailable in our non-free list.", entitlement.productId);
                }
            }
            
            // Reached only when entitlements were fetched. After an EntitlementException,
            // descriptors keep whatever the receipt step set. The UNSYNCED test reads the folio in
            // the library, not the descriptor.
            for (FolioDescriptor descriptor : leftOverFolios.values()) {
                Folio folio = _libraryModel.getFolios().get(descriptor.id);
                /*
                 * If the folio is receipt unsynced on our side, leave it alone
                 * so that we can update future calls.
                 */
                if (!"UNSYNCED".equals(folio.getEntitlementType())) 
                {
                    descriptor.entitlementType = "";
                }
            }
        }
    }

    /**
     * Updates all pending folio descriptors that can be updated with purchase
     * receipts information in-place and syncs the subscriptions of the library
     * with the subscription receipts.
     * 
     * @return true if library needs to be persisted; otherwise false.
     * @throws SQLException 
     */
    private boolean updatePendingFolioDescriptorsWithReceiptsAndGrabSubscriptions() throws SQLException {
        boolean shouldPersist = false;

        // Every subscription starts as left over, and each receipt takes its own off. The rest are
        // removed at the end. With no purchasing service or an interrupted read, receipts stays
        // null and every subscription is removed.
        Map<Subscription.SubscriptionHashKey,Subscription> leftOverSubscriptions = _libraryModel.getSubscriptions().clone();
        
        List<Receipt> receipts = null;
        try {
            if (_purchasingServiceFactory.getPurchasingService() != null) 
            {
                receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
            }
        } 
        catch (InterruptedException e) 
        {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
        }
        
        if (receipts != null) 
        {
            for (Receipt receipt : receipts) 
            {
                if (receipt.type == Product.Type.SINGLE)
                {
                    // Only the first descriptor queued under the receipt's product id gets the
                    // receipt registered. Other descriptors sharing that id are left to the
                    // entitlement step.
                    FolioDescriptor descriptor = Iterables.getFirst(_pendingFolioUpdates.get(receipt.productId), null);

                    if (descriptor != null) 
                    {
                        /*
                         * If we have a receipt for a single folio whose entitlement type
                         * is empty or still UNSYNCED, register the receipt.
                         */
                        String entitlementType = _libraryModel.getFolios().get(descriptor.id).getEntitlementType();
                        
                        if (Strings.isNullOrEmpty(entitlementType) || entitlementType.equals("UNSYNCED")) 
                        {
                            try 
                            {
                                _entitlementService.registerReceipt(descriptor.id, receipt);
                                descriptor.entitlementType = "receipt";
                            }
                            catch (Exception e) 
                            {
                                
                                // These three codes mean the receipt was refused, so
                                // entitlementType stays as it was. Any other failure sets
                                // UNSYNCED, and because UNSYNCED passes the check above, the
                                // receipt is registered again on the next update.
                                if(e instanceof ViewerException && (((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE 

                                        								|| ((ViewerException) e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION 
                                        								|| ((ViewerException) e).getErrorCode() == ViewerExceptionCode.NOT_FOUND))
                                {
                                    /*
                                     * The purchase is invalid; the folio is not marked entitled.
                                     */
                                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio not marked entitled.", descriptor.productId);
                                }
                                else
                                {
                                    /*
                                     * Other failures mark the folio as unsynced so that the receipt is
                                     * registered again later.
                                     */
                                    descriptor.entitlementType = "UNSYNCED";
                                    
                                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio marked as unsynced.", descriptor.productId);
                                }
                            }
                        }
                    }
                    else
                    {
                        /*
                         * We have a receipt for something that isn't among our pending folio updates.
                         */
                        DpsLog.w(DpsLogCategory.LIBRARY_UPDATE, "productID: [%s] has a receipt, but unavailable in our non-free list.", receipt.productId);
                    }
                    
                }
                else if (receipt.type == Product.Type.SUBSCRIPTION) 
                {
                    // Receipts are matched to library subscriptions by the getHashKey of a
                    // subscription built from the receipt.
                    Subscription subscription = _folioFactory.createSubscription(receipt);
                    
                    if (!_libraryModel.getSubscriptions().containsKey(subscription.getHashKey()))
                    {
                        try 
                        {
                            _entitlementService.registerSubscriptionReceipt(receipt);
                            
                            /*
                             * The subscription doesn't exist in our library model, so we should add it.
                             */
                            _libraryModel.addSubscriptions(_key, Arrays.asList(subscription));
                            
                            shouldPersist = true;
                        }
                        catch (Exception e) 
                        {
                            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for subscription %s failed. Not added to subscription list", receipt.productId);
                        }
                    }
                    else
                    {
                        // The call comes first so updateWith runs even when shouldPersist is
                        // already true.
                        shouldPersist = _libraryModel.getSubscriptions().get(subscription.getHashKey()).updateWith(_key, receipt) || shouldPersist;
                    }
                    
                    /*
                     * There is a receipt for this subscription, so it is kept.
                     */
                    leftOverSubscriptions.remove(subscription.getHashKey());
                }
            }
    
        }
        
        if (leftOverSubscriptions.size() > 0) 
        {
            ArrayList<Subscription> removedSubscriptions = new ArrayList<Subscription>(leftOverSubscriptions.values());
            /*
             * Subscriptions without a matching receipt are removed.
             */
            _libraryModel.removeSubscriptions(_key, removedSubscriptions);
            
            for(Subscription expired : removedSubscriptions)
            {
            	expired.unpersist();
            }
        }
        
        return shouldPersist;
    }
    
    // Apply the folio descriptor to update Folio properties.
    private boolean applyDescriptorForFolio(FolioDescriptor descriptor) {
        Folio folio = _libraryModel.getFolios().get(descriptor.id);
        
        if (folio != null)
        {
            folio.updateWith(_key, descriptor);
            // Returns true whenever the folio exists, whether or not updateWith changed it.
            return true;
        }
        else
        {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, "A pending update for folio with ID %s cannot complete because the folio cannot be found.", descriptor.id);
            return false;
        }
    }
    
    /**
     * Checks the response from distribution to see if something went wrong. If
     * so, an exception is thrown. The exception thrown depends on the response
     * from distribution.
     * 
     * @param response
     *            the get folio response to check
     * 
     * @throws DistributionException
     *             if response has an expired ticket, is null, has a null
     *             descriptor list or any unsuccessful and not-304 response code
     */
    private void checkResponse(DistributionService.GetFoliosResponse response) throws DistributionException {
        // Ticket expiry is checked first, so it takes precedence over a null descriptor list or a
        // bad code. A 304 passes all three tests.
        if (response != null && response.ticketIsExpired) 
        {
            throw new DistributionException(ViewerExceptionCode.INVALID_TICKET, "UpdateLibrary failed due to expired ticket",  null, null, 0);
        } 
        else if (response == null || (HttpUtils.isHttpSuccessful(response.responseCode) && response.descriptors == null)) 
        {
            throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR, "UpdateLibrary Failed due to null response", null, null, 0);
        } 
        else if (!HttpUtils.isHttpSuccessful(response.responseCode) && response.responseCode != 304) 
        {
            throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "UpdateLibrary Failed due to Bad Distribution Response", null, null, response.responseCode);
        }
    }
    
    /**
     * Handles an exception thrown during check library using the error message
     * and type contained in the exception. Shows the message to the user if
     * possible and/or prints to the log.
     * 
     * @param e
     *            the distribution exception that was thrown
     * @param response
     *            the response returned from distribution
     */
    private void handleException(final DistributionException e, DistributionService.GetFoliosResponse response) 
    {
        DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Unable to check response code after attempting to get folios from distribution server. Response: %s", response);

        // The alert appears only when the library is empty or the ticket is invalid; otherwise the
        // failure is only logged.
        if (_libraryModel.getFolios().isEmpty() || e.getErrorCode() == ViewerExceptionCode.INVALID_TICKET) 
        {
            final Activity currentActivity = MainApplication.getCurrentActivity();
            final DistributionException finalException = e;
            
            if (currentActivity != null && currentActivity instanceof LibraryActivity
                    && !((LibraryActivity) currentActivity).shouldDisableNativeAlert()) 
            {
                // The dialog is built and shown on the UI thread through runOnUiThread.
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	String errorPanelMessage = finalException.getUserFacingErrorMessage();
                        
                    	AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                    	builder.setMessage(errorPanelMessage);
                    	builder.setNegativeButton(R.string.btnOk, null);
                    	builder.create().show();
                    }
                });
            } 
            else 
            {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show exception dialog because the currentActivity is null");
            }
        }
    }
    
    /**
     * Updates a folio descriptor with price information. Null or empty values
     * are stored as empty strings.
     * 
     * @param descriptor
     *            A non-null folio descriptor to update.
     * @param price
     *            The price of the product from the app store, nullable.
     * @param priceAmountMicros
     *            The price of the product in micros, nullable.
     * @param priceCurrencyCode
     *            The price of the product's ISO currency code, nullable.
     */
    private void updatePrice(FolioDescriptor descriptor, String price, String priceAmountMicros, String priceCurrencyCode) 
    {
        // For example, updatePrice(d, null, null, null) sets all three fields to "", as the loop
        // over unmatched descriptors in doWork does.
        if (!Strings.isNullOrEmpty(price)) 
        {
            descriptor.price = price;
        } 
        else 
        {
            descriptor.price = "";
        }

        if (!Strings.isNullOrEmpty(priceAmountMicros)) 
        {
            descriptor.priceAmountMicros = priceAmountMicros;
        } 
        else 
        {
            descriptor.priceAmountMicros = "";
        }

        if (!Strings.isNullOrEmpty(priceCurrencyCode)) 
        {
            descriptor.priceCurrencyCode = priceCurrencyCode;
        } 
        else 
        {
            descriptor.priceCurrencyCode = "";
        }
    }

    /**
     * Update the description of the folio from the purchasing store.
     * @param descriptor
     *      Pending folio descriptor for this product.
     * @param storeDescription
     *      The description of the folio from the purchasing store.
     */
	private void updateStoreDescription(FolioDescriptor descriptor, String storeDescription) {
		// Null and "" both become "".
		if (!Strings.isNullOrEmpty(storeDescription)) 
		{
			descriptor.storeDescription = storeDescription;
		} 
		else 
		{
			descriptor.storeDescription = "";
		}
	}
}

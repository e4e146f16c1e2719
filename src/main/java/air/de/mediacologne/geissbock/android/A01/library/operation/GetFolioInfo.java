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
import com.google.common.collect.Lists;

import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Gets info for a specific folio from the server.
 * If the folio already exists in the library, its data is updated, otherwise a new entry is created.
 */
public class GetFolioInfo extends Operation<Void> {

    /**
     * These fields are written directly by the injection adapter after the constructor has run, so
     * they must not be private and are still null inside the constructor.
     */
    @Inject SettingsService         _settingsService;
    @Inject DistributionService     _distributionService;
    @Inject FolioFactory            _folioFactory;
    @Inject PersistenceManager      _persistenceManager;
    @Inject PurchasingServiceFactory _purchasingServiceFactory;
    @Inject RenditionUtils          _renditionUtils;
    @Inject EntitlementService      _entitlementService;

    private LibraryModel    _libraryModel;
    protected  Folio        _existingFolio              = null;
    private final String    _productId;

    /**
     * Constructor
     * @param libraryModel
     * @param productId The productId for which folio info will be retrieved.
     */
    public GetFolioInfo(LibraryModel libraryModel, String productId) {
        super(true);
        _libraryModel = libraryModel;
        _isCancelable = true;
        _productId = productId;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        setOwner(_libraryModel);
    }

    /**
     * After doWork() this is the folio found or created for the product id. When no rendition
     * matched, it is the folio that was just removed and unpersisted.
     */
    public Folio getFolio() {
        return _existingFolio;
    }

    @Override
    public void doWork() throws Throwable {
        // The database is searched by product id only if no folio was set beforehand. If several
        // rows match, the first one is used. A database failure is logged and treated as no match.
        if (_existingFolio == null) {
            try {
                @SuppressWarnings("unchecked")
				List<Folio> existingFolios = Folio.getDao().queryForEq("productId", _productId);
                if (existingFolios != null && existingFolios.size() > 0) {
                    _existingFolio = existingFolios.get(0);
                } else {
                    _existingFolio = null;
                }
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failure reading from Folio table");
            }
        }

        DistributionService.GetFoliosResponse getFolioResponse = _distributionService.getFolio(_productId);
        // The failure is logged, and possibly shown as an alert, before being rethrown, so the
        // caller still sees it.
        try {
            checkResponse(getFolioResponse);
        } catch (DistributionException ex) {
            handleException(ex, getFolioResponse);
            throw ex;
        }
        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1] GetfolioInfo: checkForInterruption()");
        checkForInterruption();

        FolioDescriptor folioDescriptor = null;
        boolean shouldPersist = false;
        // A descriptor is only chosen for a successful response. If checkResponse let an HTTP 304
        // through and the code is not counted as successful, folioDescriptor stays null and the
        // IllegalArgumentException below is thrown.
        if (getFolioResponse != null && getFolioResponse.descriptors != null && HttpUtils.isHttpSuccessful(getFolioResponse.responseCode)) {
            if (getFolioResponse.descriptors.size() > 0) {
                // Only the first descriptor left after rendition filtering is used.
                List<FolioDescriptor> filteredDescriptors = _renditionUtils.filterFolioByRenditions(getFolioResponse.descriptors);
                if (filteredDescriptors.size() > 0) {
                    folioDescriptor = filteredDescriptors.get(0);
                }
            }

            // This path returns without throwing. The folio is removed from the model first, then
            // from storage.
            if (folioDescriptor == null && _existingFolio != null) {
                // No matching rendition is left, so remove the existing folio from the library.
                _libraryModel.removeFolios(_key, Lists.newArrayList(_existingFolio));
                _existingFolio.unpersist();
                return;
            }
        }

        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1A] GetfolioInfo: checkForInterruption()");
        checkForInterruption();

		// A descriptor without a productId skips pricing and entitlements, and shouldPersist stays
		// false. The folio is still updated or created below.
		if (folioDescriptor != null && !Strings.isNullOrEmpty(folioDescriptor.productId)) {
			if (_existingFolio != null && !_existingFolio.isFree() && folioDescriptor.isFree) {
				// A folio that was not free before is not shown with a free price.
				folioDescriptor.price = "";
			}

			shouldPersist = true;

			// Get current subscriptions, remove unused ones at the end.
			Map<Subscription.SubscriptionHashKey, Subscription> unusedSubscriptions = _libraryModel.getSubscriptions().clone();

			// Load common entitlements
			List<Receipt> receipts = null;
			try {
				// With no purchasing service there are no receipts, so the stale-subscription
				// cleanup below is skipped too. An interrupt is logged and treated the same as
				// having no receipts.
				if (_purchasingServiceFactory.getPurchasingService() != null) {
					receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
				}
			} catch (InterruptedException ie) {
				DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, ie, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
			}

			boolean shouldPersistSubscription = false;

			if (receipts != null) {
				for (Receipt mWrapper : receipts) {
					// Check folio entitlements
					if (mWrapper.type == Product.Type.SINGLE) {
						// For single content
						if (mWrapper.productId.equals(folioDescriptor.productId)) {
							String entitlementType = null;
							if (_existingFolio != null) {
								entitlementType = _existingFolio.getEntitlementType();
							}

							// only register receipts if unsynced
							if (Strings.isNullOrEmpty(entitlementType) || entitlementType.equals("UNSYNCED")) {
								// Anything set on entitlementType here is overwritten further down
								// whenever getEntitlements returns a non-null list.
								try {
									_entitlementService.registerReceipt(folioDescriptor.id, mWrapper);
									folioDescriptor.entitlementType = "receipt";
								} catch (Exception e) {
									// These three codes leave the entitlement type unchanged. Any
									// other failure marks it UNSYNCED, which makes a later run try
									// the registration again.
									if (e instanceof ViewerException  && (((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE || ((ViewerException) e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION || ((ViewerException) e).getErrorCode() == ViewerExceptionCode.NOT_FOUND)) {
										DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio not marked entitled.", folioDescriptor.productId);
									} else {
										folioDescriptor.entitlementType = "UNSYNCED";
										DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio marked as unsynced.", folioDescriptor.productId);
									}

									// Do not stop further library operations from completing.
								}
							}
						}
					} else if (mWrapper.type == Product.Type.SUBSCRIPTION) {
						// For subscriptions
						Subscription subscription = _folioFactory.createSubscription(mWrapper);
						// If the subscription fetched from the purchasing store is not present in the current subscription list...
						if (!_libraryModel.getSubscriptions().containsKey(subscription.getHashKey())) {
							// Only a subscription missing from the model is registered. If
							// registration fails, the failure is logged and the subscription is
							// left out of the model.
							try {
								_entitlementService.registerSubscriptionReceipt(mWrapper);
								_libraryModel.addSubscriptions(_key, Arrays.asList(subscription));
								shouldPersistSubscription = true;
							} catch (Exception e) {
								DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for subscription %s failed. Not added to subscription list", mWrapper.productId);
							}
						} else {
							// ...otherwise update the subscription.
							Subscription existingSubscription = _libraryModel.getSubscriptions().get(subscription.getHashKey());
							if (existingSubscription.updateWith(_key, mWrapper) || shouldPersistSubscription) {
								shouldPersistSubscription = true;
							}
						}

						// Remove subscribed subscription from unusedSubscriptions List
						unusedSubscriptions.remove(subscription.getHashKey());
					}
				}

				// Find subscriptions in library that are not associated with a receipt anymore
				if (unusedSubscriptions.size() > 0) {
					// A model subscription that no receipt matched is removed from the model, then
					// from storage. This only runs when receipts were obtained, so a missing
					// purchasing service never clears subscriptions.
					ArrayList<Subscription> nonExistentSubscriptions = new ArrayList<Subscription>(unusedSubscriptions.values());
					_libraryModel.removeSubscriptions(_key, nonExistentSubscriptions);
					for(Subscription s : nonExistentSubscriptions) {
						s.unpersist();
					}
				}

				DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 2] GetFolioInfo: checkForInterruption()");
				checkForInterruption();
			}

			// Get the entitlement for this product
			List<Entitlement> entitlements = _entitlementService.getEntitlements(Arrays.asList(folioDescriptor.productId));

			// A null list keeps the type set during receipt handling. A non-null list, even an
			// empty one, overwrites it.
			if (entitlements != null) {
				Entitlement entitlement = null;
				// take the first entitlement, if any
				if (entitlements.size() > 0) {
					entitlement = entitlements.get(0);
				}

				// set the folio descriptors entitlement props
				if (entitlement != null) {
					// nullToEmpty keeps these fields from ever being null.
					folioDescriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
					folioDescriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
					folioDescriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
				} else {
					folioDescriptor.entitlementType = ""; // If there is no entitlement, then let's make sure the field is empty
				}
			}

			DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 3] GetFolioInfo: checkForInterruption()");
			checkForInterruption();

			// get the product info for price/description, if product doesn't exist then it will update folioDescriptor.price = "" to show empty
			List<Product> productInfo = getProductInfo(_productId);

			DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 4] GetFolioInfo: checkForInterruption()");
			checkForInterruption();

			// A null product list (no purchasing service, or interrupted) keeps the price and
			// description from distribution. More than one product is only logged.
			if (productInfo != null) {
				if (productInfo.size() > 1) {
					DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, "More then one productInfo returned for a single productId");
				} else if (productInfo.size() == 1) {
					// single product
					Product product = productInfo.get(0);
					updatePrice(folioDescriptor, product.price);
					updateStoreDescription(folioDescriptor, product.description);
				} else {
					// no productInfo returned, product doesn't exist so we update price to be empty to show that
					updatePrice(folioDescriptor, null);
				}
			}
		}

        // This also happens after a successful response with no descriptors when the folio is not
        // yet in the library.
        if (folioDescriptor == null) {
            throw new IllegalArgumentException("No folio found with the provided productId");
        }

        // Same id: the folio is updated in place. Different id (the other rendition): it is
        // replaced only when nothing is installed or downloading. Otherwise the existing folio
        // stays as it is and the new descriptor is dropped.
        if (_existingFolio != null) {
            // The folio portrait OR landscape version is receiving an update.
            if (_existingFolio.getId().equals(folioDescriptor.id)) {
                _existingFolio.updateWith(_key, folioDescriptor);
            } else {
                if (!_existingFolio.isInstalled() && !_existingFolio.isDownloading()) {
                    // If neither of the renditions is installed AND there is currently no download in progress,
                    // replace _existingFolio with the new folioDescriptor.
                    _libraryModel.removeFolios(_key, Lists.newArrayList(_existingFolio));
                    _existingFolio.unpersist();

                    Folio newFolio = _folioFactory.createFolio(folioDescriptor);
                    _libraryModel.addFolios(_key, Lists.newArrayList(newFolio));
                    _existingFolio = newFolio;
                }
            }
        } else { // Folio not already present in library.
            Folio newFolio = _folioFactory.createFolio(folioDescriptor);
            // A folio created here is added to the model marked not to persist.
            newFolio.setShouldPersist(_key, false); // not persisted for now
            _libraryModel.addFolios(_key, Lists.newArrayList(newFolio));
            _existingFolio = newFolio;
        }

        // This is true only when a descriptor with a productId was processed.
        if (shouldPersist) {
            _libraryModel.persist();
        }
    }

    /**
     *
     * @param productId products ids that we want product info from.
     * @return productInfo for given product
     */
    private List<Product> getProductInfo(String productId) {
        // Returns null when there is no purchasing service or the call was interrupted.
        List<Product> productInfo = null;
        try {
            if (_purchasingServiceFactory.getPurchasingService() != null) {
                productInfo = _purchasingServiceFactory.getPurchasingService().getProducts(Lists.newArrayList(productId));
            }
        } catch (InterruptedException ie) {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, ie, "Got an interrupted exception while attempting to retrieve products from purchasing store.");
        }
        return productInfo;
    }
    
    /**
     *  Check the response from distribution and throw a DistributionException if appropriate.
     * @param response
     * @throws DistributionException
     */
    private void checkResponse(DistributionService.GetFoliosResponse response) throws DistributionException {
        // The checks run in order. An expired ticket wins over every other condition. Next come a
        // missing response, or a successful code with no descriptors. Last is any unsuccessful
        // code other than 304 Not Modified, which carries the response code. Anything else returns
        // normally.
        if (response != null && response.ticketIsExpired) {
            throw new DistributionException(ViewerExceptionCode.INVALID_TICKET, "UpdateLibrary failed due to expired ticket", null, null, 0);
        } else if (response == null || (HttpUtils.isHttpSuccessful(response.responseCode) && response.descriptors == null)) {
            throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR, "UpdateLibrary Failed due to null response", null, null, 0);
        } else if (!HttpUtils.isHttpSuccessful(response.responseCode) && response.responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
            throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "UpdateLibrary Failed due to Bad Distribution Response", null, null, response.responseCode);
        }
    }
    
    /**
     * Handle a distribution exception. This may show an alert dialog if the current activity
     * is a library activity that allows native alerts.
     * 
     * @param ex
     * @param getFolioResponse
     */
    private void handleException(final DistributionException ex, DistributionService.GetFoliosResponse getFolioResponse) {
        DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, ex, "Unable to check response code after attempting to get folios from distribution server. Response: %s", getFolioResponse);
        // An alert appears only when the library has no folios yet or the ticket expired, and only
        // in a LibraryActivity that allows native alerts. Android requires the dialog to be built
        // on the UI thread.
        if (_libraryModel.getFolios().isEmpty() || ex.getErrorCode() == ViewerExceptionCode.INVALID_TICKET) {
            final Activity currentActivity = MainApplication.getCurrentActivity(); 
            if (currentActivity != null && currentActivity instanceof LibraryActivity && !((LibraryActivity)currentActivity).shouldDisableNativeAlert()) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errorText = ex.getUserFacingErrorMessage();
                        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                        builder.setMessage(errorText);
                        builder.setNegativeButton(R.string.ok, null);
                        builder.create().show();
                    }
                });
            } else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show exception dialog because the currentActivity is null");
            }
        }
    }
    
    /**
     * Updates the price section of the product descriptor with respect to what distribution response.
     * 
     * @param productDescriptor
     * @param price
     */
    private void updatePrice(FolioDescriptor productDescriptor, String price) {
        // A null or empty price becomes an empty string, so the field is never null afterwards.
        if(!Strings.isNullOrEmpty(price)) {
            productDescriptor.price = price;
        } else {
            // product doesn't exist so we update price to empty
            productDescriptor.price = "";
        }
    }

    /**
     * Updates the store desciption of the product descriptor with respect to what distribution response.
     *
     * @param productDescriptor
     * @param storeDescription
     */
    private void updateStoreDescription(FolioDescriptor productDescriptor, String storeDescription) {
        // A null or empty description becomes an empty string, so the field is never null
        // afterwards.
        if(!Strings.isNullOrEmpty(storeDescription)) {
            productDescriptor.storeDescription = storeDescription;
        } else {
            // no store description, so we update it to empty
            productDescriptor.storeDescription = "";
        }
    }
}

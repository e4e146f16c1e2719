/*
 * Turns a subscription purchase response into library state. On an OK response with a receipt, it
 * builds a Subscription from the receipt and checks the library model for that hash key. If the
 * key is absent, it registers the receipt with the entitlement service, adds the subscription to
 * the model and persists it. If the key is present, it asks the held entry to update from the
 * receipt and persists only when that call returns true. A null response, a missing receipt or an
 * unrecognised response code ends in a PurchasingException, and the two injected fields must be
 * set before doWork runs.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.ViewerException;
import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.PurchasingException;
import air.de.mediacologne.geissbock.android.A01.model.FolioFactory;
import air.de.mediacologne.geissbock.android.A01.model.Subscription;
import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingService;
import air.de.mediacologne.geissbock.android.A01.purchasing.Receipt;

import java.util.Arrays;

import javax.inject.Inject;

public class Subscribe extends Operation<Void>
{

    private LibraryModel _libraryModel;

    private PurchasingService.PurchaseResponse _response;

    private String _productId;

    @Inject EntitlementService _entitlementService;

    @Inject FolioFactory _folioFactory;

    /**
     * Nothing is checked here; a null response is accepted and only rejected at the start of
     * doWork.
     */
    protected Subscribe(LibraryModel libraryModel, String productId, PurchasingService.PurchaseResponse response)
    {
        super(true);
        _libraryModel = libraryModel;
        _response = response;
        _productId = productId;
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();
        // Depends on the constructor having set _libraryModel, which becomes the owner once the
        // base setup has run.
        setOwner(_libraryModel);
    }

    @Override
    protected void doWork() throws Throwable
    {
        if (_response == null)
        {
            throw new PurchasingException("No PurchaseResponse for Subscribe operation to work with");
        }
        if (_response.response == PurchasingService.Response.OK)
        {
            DpsLog.d(DpsLogCategory.PURCHASING, "Subscription successful.");
            if (_response.receipt == null)
            {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found");
                throw new PurchasingException("No receipt found");
            }
            Subscription subscription = _folioFactory.createSubscription(_response.receipt);
            // An unknown hash key means a first subscription: the receipt is registered before the
            // model changes, so a failed registration throws and leaves the model and storage
            // untouched.
            if (!_libraryModel.getSubscriptions().containsKey(subscription.getHashKey()))
            {
                registerSubscriptionReceipt(_response.receipt);
                _libraryModel.addSubscriptions(_key, Arrays.asList(subscription));
                subscription.persist();
            }
            else if (_libraryModel.getSubscriptions().get(subscription.getHashKey()).updateWith(_key, _response.receipt))
            {
                // Reached only when the model already holds this hash key and updateWith on the
                // held entry returned true; otherwise nothing is persisted.
                subscription.persist();
            }
        }
        else if (_response.response == PurchasingService.Response.ITEM_ALREADY_OWNED)
        {
            // ITEM_ALREADY_OWNED, like ITEM_UNAVAILABLE and ERROR below, only logs and returns
            // normally, so the operation finishes without an exception.
            DpsLog.e(DpsLogCategory.PURCHASING, "Attempted to subscribe to something that is already subscribed.");
        }
        else if (_response.response == PurchasingService.Response.ITEM_UNAVAILABLE)
        {
            DpsLog.e(DpsLogCategory.PURCHASING, "[%s] SKU does not exist.", _productId);
        }
        else if (_response.response == PurchasingService.Response.ERROR)
        {
            DpsLog.w(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
        }
        else
        {
            // Any other response value counts as a failure, and the thrown message embeds the
            // whole response object's string form.
            DpsLog.e(DpsLogCategory.PURCHASING, "Unhandled response: %s", _response.response);
            throw new PurchasingException("Reponse: " + _response);
        }
    }

    /**
     * Converts any failure from the entitlement service into a PurchasingException and does not
     * chain the original as a cause, so it survives only in the log. INVALID_PURCHASE and
     * PUBLICATION_CONFIGURATION carry a nonzero alert message id. NOT_FOUND and all other failures
     * carry only a description, with alert id 0.
     */
    private void registerSubscriptionReceipt(Receipt receipt) throws PurchasingException
    {
        try
        {
            _entitlementService.registerSubscriptionReceipt(receipt);
        }
        catch (Exception e)
        {
            if (e instanceof ViewerException && ((ViewerException)e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE)
            {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported INVALID_PURCHASE.");
                throw new PurchasingException(null, 2131296357);
            }
            else if (e instanceof ViewerException && ((ViewerException)e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION)
            {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported PUBLICATION_CONFIGURATION.");
                throw new PurchasingException(null, 2131296360);
            }
            else if (e instanceof ViewerException && ((ViewerException)e).getErrorCode() == ViewerExceptionCode.NOT_FOUND)
            {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e,
                        "Subscription receipt validation reported NOT_FOUND. Account ID doesn't exist.");
                throw new PurchasingException("Account ID not found");
            }
            else
            {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation failed.");
                throw new PurchasingException("Subscription receipt validation failed.");
            }
        }
    }


}

/*
 * Buys a single folio through the store's purchasing service and records the result as an
 * entitlement on the folio. doWork tracks the start, calls purchase with the activity, and accepts
 * only OK or ITEM_ALREADY_OWNED; for an owned item it looks up the matching receipt through
 * getReceipts. It then registers the receipt with the entitlement service and stores an
 * entitlement type on the folio through setEntitled. Failures throw PurchasingException, some
 * after an alert that appears only if the current activity is a LibraryActivity that hasn't turned
 * native alerts off.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.LibraryActivity;
import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.ViewerException;
import air.de.mediacologne.geissbock.android.A01.analytics.PurchaseType;
import air.de.mediacologne.geissbock.android.A01.analytics.TrackEventType;
import air.de.mediacologne.geissbock.android.A01.analytics.TrackerService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.PurchasingException;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingActivity;
import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingService;
import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingServiceFactory;
import air.de.mediacologne.geissbock.android.A01.purchasing.Receipt;

import android.app.Activity;
import android.app.AlertDialog;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

public class FolioPurchase extends Operation<Void>
{
  @Inject
  EntitlementService _entitlementService;
  
  @Inject
  TrackerService _trackerService;
  
  @Inject
  PurchasingServiceFactory _purchasingServiceFactory;
  
  @Inject
  PersistenceManager _persistenceManager;
  
  private Folio _folio;
  private PurchasingActivity _activity;
  
  protected FolioPurchase(Folio folio, PurchasingActivity activity)
  {
    super(true);
    
    _folio = folio;
    _activity = activity;
  }
  
  @Override
  public void postConstruct()
  {
    super.postConstruct();
    // The folio becomes this operation's owner once the base class has finished its own
    // post-construction step.
    setOwner(_folio);
  }
  
  @Override
  protected void doWork() throws Throwable
  {
    // The product id is what the store sells and what receipts are matched against, despite the
    // local variable's name.
    String issueId = _folio.getProductId();
    
    _trackerService.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_START, PurchaseType.SINGLE, issueId,
                                       _folio.getId(), _folio.getIssueId(),
                                       _folio.getPrice(),
                                       _folio.getPriceAmountMicros(), _folio.getPriceCurrencyCode());
    
    // With no purchasing service, the operation fails before anything is bought, though the start
    // event has already been tracked.
    if (_purchasingServiceFactory.getPurchasingService() == null)
    {
      throw new PurchasingException(null);
    }
    
    PurchasingService.PurchaseResponse purchaseResponse = _purchasingServiceFactory.getPurchasingService()
        .purchase(_activity, issueId, "");
    if (purchaseResponse == null)
    {
      throw new PurchasingException(null);
    }
    // Any response other than OK or ITEM_ALREADY_OWNED fails; only BILLING_UNAVAILABLE shows an
    // alert first.
    if (purchaseResponse.response != PurchasingService.Response.ITEM_ALREADY_OWNED &&
        purchaseResponse.response != PurchasingService.Response.OK)
    {
      if (purchaseResponse.response == PurchasingService.Response.BILLING_UNAVAILABLE)
      {
        // User attempted to buy while offline.
        alert(MainApplication.getResourceString(2131296356));
      }
      throw new PurchasingException("Response: " + purchaseResponse.response);
    }
    
    // The completion event is tracked only for a new purchase, not for an item that was already
    // owned.
    if (purchaseResponse.response == PurchasingService.Response.OK)
    {
      // Track successful purchase completion.
      _trackerService.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_COMPLETE, PurchaseType.SINGLE,
                                         issueId, _folio.getId(), _folio.getIssueId(),
                                         _folio.getPrice(), _folio.getPriceAmountMicros(),
                                         _folio.getPriceCurrencyCode());
    }
    else if (purchaseResponse.response == PurchasingService.Response.ITEM_ALREADY_OWNED)
    {
      // Look up the receipt for the already owned item in the store's receipts.
      DpsLog.w(DpsLogCategory.PURCHASING, "Item already owned but no store receipt yet. Marking entitled and calling getReceipts()...");
      
      List<Receipt> receipts = null;
      try
      {
        // An InterruptedException is logged and swallowed, which leaves receipts null, so the
        // no-receipt failure below follows.
        receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
      }
      catch (InterruptedException e)
      {
        DpsLog.e(DpsLogCategory.PURCHASING, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
      }
      if (receipts != null)
      {
        // The receipt lookup should probably be more robust in case the complete transaction data has still not been retrieved (wait and retry). We will simply go with what we have.
        for (Receipt receipt : receipts)
        {
          // The first receipt whose productId equals the purchased id is attached to the response.
          if (issueId.equals(receipt.productId))
          {
            purchaseResponse.receipt = receipt;
            DpsLog.d(DpsLogCategory.PURCHASING, "Found receipt for %s after ITEM_ALREADY_OWNED response", issueId);
            break;
          }
        }
      }
      
      if (purchaseResponse.receipt == null)
      {
        // No receipt for the owned item.
        DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found for %s", issueId);
        alert(MainApplication.getResourceString(2131296359));
        throw new PurchasingException("Response: " + purchaseResponse.response);
      }
    }
    
    // Register the receipt and mark the folio entitled
    try
    {
      // For OK the receipt comes straight from the purchase response; for an owned item it is the
      // one found above.
      _entitlementService.registerReceipt(_folio.getId(), purchaseResponse.receipt);
      // No exception, so mark entitled now.
      setEntitled("receipt");
    }
    catch (Exception e)
    {
      if (e instanceof ViewerException)
      {
        ViewerException ve = (ViewerException) e;
        switch (ve.getErrorCode())
        {
          // Only these three error codes refuse the entitlement, each with an alert and a failure;
          // any other code, or any non-ViewerException, falls through below.
          case INVALID_PURCHASE:
          case PUBLICATION_CONFIGURATION:
            // Definitive indication that purchase is invalid. Folio not entitled.
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation reported %s. Folio not entitled.", ve.getErrorCode());
            alert(ve.getUserFacingErrorMessage());
            throw new PurchasingException(null);
          case NOT_FOUND:
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation reported %s. Folio not entitled.", ve.getErrorCode());
            alert(MainApplication.getResourceString(2131296358));
            throw new PurchasingException(null);
          default:
            break;
        }
      }
      
      // Validation failed but we don't know the cause. Mark entitled anyway.
      setEntitled("UNSYNCED");
      // An unexplained validation failure still marks the folio entitled, with the type "UNSYNCED"
      // rather than "receipt", and doWork completes normally.
      DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation failed. Folio marked entitled anyway.");
    }
  }
  
  // ---- Private and Package-Private Methods ----------------------------------
  private void setEntitled(String entitlementType)
  {
    // Mark the folio entitled and persist it
    FolioDescriptor folio = new FolioDescriptor();
    // The descriptor carries only the id and the entitlement type, and is applied with the
    // inherited _key.
    folio.id = _folio.getId();
    folio.entitlementType = entitlementType;
    _folio.updateWith(_key, folio);
    
    try
    {
      _folio.persist();
    }
    catch (SQLException e)
    {
      // A failed save is only logged, so the in-memory entitlement stands and doWork still
      // succeeds.
      DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
    }
  }

  private void alert(final String message)
  {
    final Activity activity = MainApplication.getCurrentActivity();
    // No alert is shown for a null message, for any current activity other than a LibraryActivity,
    // or when that activity disables native alerts.
    if (message == null || !(activity instanceof LibraryActivity) || ((LibraryActivity) activity).shouldDisableNativeAlert())
    {
      return;
    }
    
    _activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        // The dialog is built on _activity, the purchasing activity, not on the current activity
        // checked above. Its only button has no listener, so pressing it just dismisses the
        // dialog.
        new AlertDialog.Builder(_activity)
            .setMessage(message)
            .setPositiveButton(2131296355, null)
            .show();
      }
    });
  }
}

/*
 * Records a purchase receipt with the entitlement service, then marks the folio's entitlement type
 * and saves the folio. Subscription receipts are registered without a folio id, and other receipts
 * against the folio's id.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;
import air.de.mediacologne.geissbock.android.A01.purchasing.Product;
import air.de.mediacologne.geissbock.android.A01.purchasing.Receipt;

import java.sql.SQLException;

import javax.inject.Inject;

public class RegisterReceipt extends Operation<Void>
{
	// --------------------------------------------------------------------------------- INTANCE PROPERTIES
	// DEPENDENCIES
	@Inject EntitlementService _entitlementService;
	
	private Folio _folio;
	private Receipt _receipt;

	// --------------------------------------------------------------------------------- CONSTRUCTOR
	protected RegisterReceipt(Folio folio, Receipt receipt) 
	{
		super(true);
		_folio = folio;
		_receipt = receipt;
	}
	
	// --------------------------------------------------------------------------------- COMPONENT LIFE-CYCLE
	@Override
	public void postConstruct()
	{
		super.postConstruct();
		
		// The folio becomes this operation's owner once the base setup in super.postConstruct is
		// done.
		setOwner(_folio);
	}

	// --------------------------------------------------------------------------------- OPERATION METHODS
	@Override
	protected void doWork() throws Throwable
	{
		// Exceptions from the entitlement service propagate out of doWork, so the folio is neither
		// updated nor persisted when registration fails.
		if(_receipt.type == Product.Type.SUBSCRIPTION)
		{
			_entitlementService.registerSubscriptionReceipt(_receipt);
		}
		else
		{
			_entitlementService.registerReceipt(_folio.getId(), _receipt);
		}
		
		FolioDescriptor descriptor = new FolioDescriptor();
        descriptor.id = _folio.getId();
        // A SUBSCRIPTION receipt gives entitlementType "subscription"; any other product type
        // gives "receipt".
        descriptor.entitlementType = _receipt.type == Product.Type.SUBSCRIPTION ? "subscription" : "receipt";
        _folio.updateWith(_key, descriptor);
        
		try 
		{
			// A database error while saving is logged but not rethrown, so doWork still returns
			// normally once registration has succeeded.
			_folio.persist();
		}
		catch (SQLException e) 
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
		}
		
	}
}

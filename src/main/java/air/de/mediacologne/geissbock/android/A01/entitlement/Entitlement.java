/*
 * Value object for one entitlement record. Equality, hash code and string form all cover the same
 * four fields, and any of those fields may be null.
 */
package air.de.mediacologne.geissbock.android.A01.entitlement;

import com.google.common.base.Objects;

public class Entitlement
{
	public String productId = null;
	public String type = null;
	public String subscriberId = null;
	public String subscriberType = null;

	@Override
	public String toString()
	{
		return com.google.common.base.MoreObjects.toStringHelper(this).add("productId", productId)
				.add("type", type).add("subscriberId", subscriberId)
				.add("subscriberType", subscriberType).toString();
	}

	@Override
	public int hashCode()
	{
		// Uses the same four fields as equals, so equal objects always produce the same hash.
		return Objects.hashCode(productId, type, subscriberId, subscriberType);
	}

	@Override
	public boolean equals(Object o)
	{   
		boolean objectsAreEqual = false;
		
		if (o instanceof Entitlement)
		{
			Entitlement objectToCompare = (Entitlement)o;
			// The comparisons are null-safe, so two entitlements with null in the same fields are
			// equal. A null argument or any non-Entitlement compares unequal.
			objectsAreEqual = Objects.equal(this.productId, objectToCompare.productId) &&
							  Objects.equal(this.type, objectToCompare.type) && 
							  Objects.equal(this.subscriberId, objectToCompare.subscriberId) &&
							  Objects.equal(this.subscriberType, objectToCompare.subscriberType);
		}		
		
		return objectsAreEqual;
	}
}

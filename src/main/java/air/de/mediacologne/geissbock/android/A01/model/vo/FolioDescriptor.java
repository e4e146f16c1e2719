/*
 * Serializable value holder describing one folio: format and viewer versions, orientation and
 * dimensions, dates, its article and section descriptors, store and issue text, and pricing and
 * entitlement details. Fields are public and mostly boxed, with null meaning not supplied.
 */
package air.de.mediacologne.geissbock.android.A01.model.vo;

import air.de.mediacologne.geissbock.android.A01.foliomodel.SupportedOrientations;
import air.de.mediacologne.geissbock.android.A01.foliomodel.TargetDimension;
import air.de.mediacologne.geissbock.android.A01.model.DistributionState;
import air.de.mediacologne.geissbock.android.A01.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * POJO that provides information about a Folio.
 */
public class FolioDescriptor implements Serializable
{
	public String id = null;
	public Version formatVersion = null;
	public Version targetViewerVersion = null;
	public SupportedOrientations orientation = null;
	public Boolean isRightBinding = null;
	public TargetDimension targetDimensions = null;
	public Date date = null;
	public Date lastUpdated = null;
	public File root = null;
	/**
	 * Both descriptor lists start empty rather than null, so callers can add to them without a
	 * null check.
	 */
	public List<ArticleDescriptor> articleDescriptors = new ArrayList<ArticleDescriptor>();
	public List<SectionDescriptor> sectionDescriptors = new ArrayList<SectionDescriptor>();
	public String magazineTitle = null;
	public String folioNumber = null;
	public String description = null;
	public String storeDescription = null;
	public String issueTitle = null;
	public String subpath = null;
	public String filter = null;
	public Date coverDate = null;
	public String productId = null;
	public Boolean isFree = null;
	/**
	 * No initializer, but as a Long it still starts as null.
	 */
	public Long downloadSize;
	public Integer serverVersion = null;
	/**
	 * Primitive, so it defaults to false and can never be null, unlike the boxed flags.
	 */
	public boolean updateOnly = false;
	public Boolean hasSections = null;
	public DistributionState distributionState = null;
	public Integer landscapePreviewVersion = null;
	public Integer portraitPreviewVersion = null;
	public String issueId = null;
	public String price = null;
	public String priceAmountMicros = null;
	public String priceCurrencyCode = null;
	public String entitlementType = null;
	public String subscriberId = null;
	public String subscriberType = null;
}

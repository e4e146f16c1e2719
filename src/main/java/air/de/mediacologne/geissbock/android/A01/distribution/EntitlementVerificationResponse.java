package air.de.mediacologne.geissbock.android.A01.distribution;

import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;

/**
 * The distribution server's answer to an entitlement verification: the folio as the server
 * currently describes it, and the nonce that the download-complete call must send back.
 */
public class EntitlementVerificationResponse
{
	public FolioDescriptor folioDescriptor = null;
	public String downloadCompleteNonce = null;
}

/*
 * Action data naming a link target plus flags for confirmation and in-app opening; the sole
 * constructor sets all three, so the field initializers are always overwritten.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

import android.net.Uri;

/**
 * OpenLinkAction opens the specified URI.
 */
public final class OpenLinkAction extends OverlayAction {
	
	public Uri uri = null;
	public boolean requestConfirmation = false;
	public boolean openInApp = false;
	
	public OpenLinkAction(Uri uri, boolean requestConfirmation, boolean openInApp) {
		this.uri = uri;
		this.requestConfirmation = requestConfirmation;
		this.openInApp = openInApp;
	}
}

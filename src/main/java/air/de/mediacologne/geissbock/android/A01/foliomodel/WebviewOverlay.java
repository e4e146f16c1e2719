package air.de.mediacologne.geissbock.android.A01.foliomodel;

import android.net.Uri;

/**
 * A webview overlay.
 */
public class WebviewOverlay extends Overlay
{
    
    /*
     * Properties
     */
    
    /**
     * Specifies whether the view has a reserved area at the bottom of the screen to allow the soft keyboard to appear.
     */
    public boolean hasSoftBottom = false;
    
    /**
     * autoStartDelay is a whole number of seconds. The flags here start false, except
     * userInteractionEnabled.
     */
    public boolean autoStart = false;
    // Auto start delay in seconds
    public int autoStartDelay = 0;
    
    /**
     * Specifies whether the webview uses a transparent background
     */
    public boolean useTransparentBackground = false;
    
    /**
     * Specifies whether the webview should allow user interaction
     */
    public boolean userInteractionEnabled = true;
    
    /**
     * Specifies whether the embedded html content should be scaled to fit the size of the webview
     */
    public boolean scaleContentToFit = false;
    
    /**
     * Specifies whether the embedded html content originates from a trusted source
     */
    public boolean isTrustedContent = false;
    
    
    /**
     * Overlay data and content
     */
    public Uri uri;
    
    
    /**
     * Constructor.
     */
    public WebviewOverlay(String identifier)
    {
        // Only the identifier is set here. uri stays null unless it is assigned afterwards.
        super(identifier);
    }
    
}

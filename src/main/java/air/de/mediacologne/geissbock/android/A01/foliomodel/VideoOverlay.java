package air.de.mediacologne.geissbock.android.A01.foliomodel;

import android.net.Uri;

/**
 * A video overlay.
 */
public class VideoOverlay extends Overlay
{
    
    /*
     * Properties
     */
    
    /**
     * Specifies whether the video plays in context rather than in full screen.
     */
    public boolean playInContext = true;
    
    /**
     * Specifies whether default playback controls ought to be shown.
     */
    public boolean showControlsByDefault = false;
    
    /**
     * autoStartDelay is a whole number of seconds and matters only when autoStart is set.
     */
    public boolean autoStart = false;
    // Auto start delay in seconds
    public int autoStartDelay = 0;
    
    /**
     * Specifies whether the overlay should be hidden when playback has finished.
     * <p>
     * Defaults to {@code true}.
     */
    public boolean hideWhenFinishedPlaying = true;
    
    /**
     * Indicates whether the video is allowed to pause.
     */
    public boolean allowPause = true;
    
    /**
     * Null until it is assigned after construction.
     */
    public Uri uri;
    
    
    /**
     * Constructor.
     */
    public VideoOverlay(String identifier)
    {
        super(identifier);
    }
    
}

/*
 * Overlay that groups child overlays, kept in separate lists for portrait and landscape, together
 * with named states and the events attached to the container. Each state maps a state ID to a set
 * of overlay IDs, in insertion order. LayoutPolicy turns the text value of the layout setting into
 * NONE or SNAP. All fields are public and mutable; the collections are created empty and final, so
 * they are filled in place rather than replaced.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel.parser;

import air.de.mediacologne.geissbock.android.A01.foliomodel.BindableOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OverlayEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * An overlay that acts as a container for other overlays.
 */
class ContainerOverlay extends BindableOverlay
{
    /*
     * Nested types
     */
    
    enum LayoutPolicy
    {
        NONE("none"),
        SNAP("snap");
        
        
        private String _name;
        
        
        private LayoutPolicy(String name)
        {
            _name = name;
        }
        
        
        @Override
        public String toString()
        {
            return _name;
        }
        
        
        /**
         * Exact, case-sensitive match against "none" or "snap". Null and any other text throw
         * IllegalArgumentException, so a caller that wants to keep the NONE default must catch it
         * or skip the call.
         */
        public static LayoutPolicy fromString(CharSequence text)
        {
            if (text != null)
            {
                for (LayoutPolicy type : LayoutPolicy.values())
                {
                    if (type.toString().contentEquals(text))
                    {
                        return type;
                    }
                }
            }
            throw new IllegalArgumentException("Unknown container overlay layout type");
        }
        
    }
    
    
    
    /*
     * Fields
     */
    
    public LayoutPolicy layoutPolicy = LayoutPolicy.NONE;
    public boolean showScrollIndicators = true;
    public boolean hiddenUntilTriggered = false;
    public boolean circularViewEnabled = false;
    // Duration in milli seconds
    public int stateTransitionDuration = 500;
    
    /**
     * Meant to name a key of overlayStates, but nothing here checks that it does.
     */
    public String defaultState;
    
    /**
     * Both orientation lists start empty; the same overlay may appear in either or both, since
     * nothing here links them.
     */
    public final List<Overlay> portraitChildren = new ArrayList<Overlay>();
    public final List<Overlay> landscapeChildren = new ArrayList<Overlay>();
    // Map<stateID, Set<overlayID>>
    public final LinkedHashMap<String, Set<String>> overlayStates = new LinkedHashMap<String, Set<String>>();
    public final List<OverlayEvent> overlayEvents = new ArrayList<OverlayEvent>();
    
    
    /*
     * Construction
     */
    
    public ContainerOverlay(String identifier)
    {
        super(identifier);
    }
    
}

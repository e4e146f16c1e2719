/*
 * Overlay model for an ad slot: provider, slot name, keyword sets and key-value pairs. The linked
 * collections keep insertion order, and the sets drop duplicate keywords.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AdOverlay extends Overlay {
	
	public String provider = "";
	public String slotName = "";
	public Set<String> keywords = new LinkedHashSet<String>();
	public Set<String> blockingKeywords = new LinkedHashSet<String>();
	public Map<String, String> keyValues = new LinkedHashMap<String, String>();
	
	public AdOverlay(String id) {
		super(id);
	}
}

package air.de.mediacologne.geissbock.android.A01.foliomodel;

/**
 * Conditional binding. Similar "if <attributeToMatch> then <attributeToSet> = <valueToSetIfMatch> [else <valueToSetIfNoMatch>] 
 */
public class MatchOverlayBinding implements IOverlayBinding {
	
	/**
	 * All fields start null and are plain strings; nothing here checks or parses them.
	 */
	public String target;
	public String attributeToMatch;
	public String valueToMatch;
	public String attributeToSet;
	public String valueToSetIfMatch;
	public String valueToSetIfNoMatch;
	
}

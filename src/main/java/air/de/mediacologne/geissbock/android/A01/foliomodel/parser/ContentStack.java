/*
 * Folio descriptor extended with parsed content: separate overlay and asset lists for portrait and
 * landscape, layout, scrolling and zoom options, and article metadata such as title, tags and
 * section. Every field is public and mutable, with defaults set here. The overlay and asset lists
 * have no initializer and stay null until assigned.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel.parser;

import air.de.mediacologne.geissbock.android.A01.foliomodel.LayoutType;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.SupportedOrientations;
import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The condensed or precomputed content of a folio.
 */
class ContentStack extends FolioDescriptor
{

	private static final long serialVersionUID = 1L;

	public String contentId;

	public String subFolio;
	
	public SupportedOrientations smoothScrolling = SupportedOrientations.NONE;
	
	/**
	 * An optional table of contents for the folio.
	 */
	public Uri toc;

	public LayoutType layout = LayoutType.VERTICAL;
	public boolean alwaysDisplayOverlays = true;
	public boolean enableZooming = false;

	/**
	 * These four lists are null until assigned, unlike the tag, intent and metadata collections
	 * below, so readers must check for null.
	 */
	public List<Overlay> portraitOverlays;
	public List<Overlay> landscapeOverlays;
	
	public List<ContentStackAsset> portraitAssets;
	public List<ContentStackAsset> landscapeAssets;
	
	public Date lastUpdated;

	public String title = "";
	public String description = "";
	public String author = "";
	public String kicker = "";
	
	/**
	 * The tags for the folio.
	 */
	public ArrayList<String> tags = new ArrayList<String>();
	
	public ArrayList<String> intents = new ArrayList<String>();
	
	public boolean hasPhoto = false;
	public boolean hasVideo = false;
	public boolean hasAudio = false;
	public boolean hasSlideshow = false;
	
	public boolean isAdvertisement = false;
	public boolean hideFromToc = false;
	
	/**
	 * Free-form string key/value metadata that starts empty; putting a duplicate key replaces the
	 * earlier value.
	 */
	public HashMap<String, String> otherMetadata = new HashMap<String, String>();
	
	public String section = "";
	
	/**
	 * Specifies whether the featured webview content comes from a trusted source.
	 */
	public boolean isTrustedContent = false;
	
}

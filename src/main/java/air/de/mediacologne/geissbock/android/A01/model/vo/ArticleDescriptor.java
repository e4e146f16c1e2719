/*
 * Serializable value holder describing one article: identity and server version, download sizes
 * and checksum, page counts, tiles and layout per orientation, display text, media flags,
 * thumbnails, tags and other metadata. All fields are public and boxed, so null stands for a value
 * that was not supplied rather than false or zero. ArticleInstallationDescriptor adds installation
 * state on top of these fields.
 */
package air.de.mediacologne.geissbock.android.A01.model.vo;

import air.de.mediacologne.geissbock.android.A01.foliomodel.LayoutType;
import air.de.mediacologne.geissbock.android.A01.foliomodel.SupportedOrientations;
import air.de.mediacologne.geissbock.android.A01.foliomodel.TargetDimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Tile;
import air.de.mediacologne.geissbock.android.A01.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * POJO that provides information about an Article
 */
public class ArticleDescriptor implements Serializable
{
	public String id = null;
	/**
	 * No initializer, but as an Integer it also starts as null.
	 */
	public Integer index;
	public String serverId = null;
	public Integer serverVersion = null;
	public Long downloadSize = null;
	public Long uncompressedSize = null;
	public String md5 = null;
	public String section = null;
	/**
	 * A null here matches what DownloadPriority.fromString() returns for null or unmatched text.
	 */
	public DownloadPriority downloadPriority = null;
	public Integer portraitPages = null;
	public Integer landscapePages = null;
	public List<Tile> portraitTiles = null;
	public List<Tile> landscapeTiles = null;
	public LayoutType portraitLayoutPolicy = null;
	public SupportedOrientations orientations = null;
	public Boolean isPortraitSmoothscrolling = null;
	public LayoutType landscapeLayoutPolicy = null;
	public Boolean isLandscapeSmoothscrolling = null;
	public String title = null;
	public String description = null;
	public String author = null;
	public String kicker = null;
	public Boolean hasPhoto = null;
	public Boolean hasVideo = null;
	public Boolean hasAudio = null;
	public Boolean hasSlideshow = null;
	public Boolean isAdvertisement = null;
	public Boolean hideFromToc = null;
	public TargetDimension targetDimensions = null;
	public Version formatVersion = null;
	public Version targetViewerVersion = null;
	public String portraitThumbnail = null;
	public String landscapeThumbnail = null;
	public String tocThumbnail = null;
	public Date lastUpdated = null;
	public Boolean alwaysDisplayOverlays = null;
	public Boolean enableZooming = null;
	public ArrayList<String> tags = null;
	public ArrayList<String> intents = null;
	/**
	 * Holds metadata that has no dedicated field; it starts null, not empty.
	 */
	public HashMap<String, String> otherMetadata = null;
	public File root = null;
	public Boolean isTrustedContent = null;

}

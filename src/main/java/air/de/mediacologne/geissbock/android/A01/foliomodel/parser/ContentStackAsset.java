/*
 * Groups the content, scrubber and thumbnail renditions of one asset; each stays null until set.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel.parser;

class ContentStackAsset
{
	public AssetRendition content;
	public AssetRendition scrubber;
	public AssetRendition thumbnail;
}

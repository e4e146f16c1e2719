package air.de.mediacologne.geissbock.android.A01.model.vo;

/**
 * POJO that provides information about an Article that is (intended to be)
 * installed.
 */
public class ArticleInstallationDescriptor extends ArticleDescriptor
{
	/**
	 * Adds local install state to the article fields; all of it stays null until set.
	 */
	public Boolean isInstalled = null;
	public Integer installedVersion = null;
	public String localStorageId = null;

}

/*
 * Section descriptor plus install status, installed version and local storage id.
 */
package air.de.mediacologne.geissbock.android.A01.model.vo;

public class SectionInstallationDescriptor extends SectionDescriptor
{
	public Boolean isInstalled = null;
	public Integer installedVersion = null;
	public String localStorageId = null;
}

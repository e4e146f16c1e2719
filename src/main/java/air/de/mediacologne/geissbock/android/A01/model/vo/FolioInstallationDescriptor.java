package air.de.mediacologne.geissbock.android.A01.model.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO that provides information about a Folio that is (intended to be)
 * installed.
 */
public class FolioInstallationDescriptor extends FolioDescriptor
{
	public Boolean isInstalled = null;
	public Integer installedVersion = null;
	public String localStorageId = null;
	/**
	 * These lists start empty and are kept apart from the inherited articleDescriptors and
	 * sectionDescriptors, so one object carries both sets.
	 */
	public List<ArticleInstallationDescriptor> articleInstallationDescriptors = new ArrayList<ArticleInstallationDescriptor>();
	public List<SectionInstallationDescriptor> sectionInstallationDescriptors = new ArrayList<SectionInstallationDescriptor>();
}

package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Section;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Downloads a folio: every section not yet installed, one section at a time. The row in table
 * `foliodownload` lets an interrupted download resume.
 */
@DatabaseTable
public class FolioDownload extends TrackedFolioDownload<FolioDownload>
{
	private static Dao<FolioDownload, String> _dao = null;

	public static Dao<FolioDownload, String> getDao() throws SQLException
	{
		if (_dao == null) {
			_dao = _persistenceManager.createDao(FolioDownload.class);
		}
		return _dao;
	}

	public FolioDownload()
	{
		super();
	}

	@Override
	public Dao<FolioDownload, String> getInternalDao() throws SQLException
	{
		return getDao();
	}

	@Override
	protected void downloadSection(Section section)
	{
		startSection(_operationFactory.createSectionDownload(section), section);
	}

	@Override
	protected boolean shouldDownloadSection(Section section)
	{
		return !section.isInstalled();
	}

	/**
	 * Has the running download of the article's section fetch that article next.
	 */
	public void prioritizeArticle(Article article)
	{
		for (Section section : _getActiveSections()) {
			Operation<?> operation = section.getCurrentStateChangingOperation();
			if (operation instanceof SectionDownload && section.getPartsMap().containsValue(article)) {
				((SectionDownload) operation).reprioritizeArticle(article);
			}
		}
	}
}

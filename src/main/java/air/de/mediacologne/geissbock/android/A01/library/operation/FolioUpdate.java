package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.model.FolioPart;
import air.de.mediacologne.geissbock.android.A01.model.Section;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Updates an installed folio: each section whose server version changed is brought up to date by
 * a SectionUpdate. The row in table `folioupdate` lets an interrupted update resume.
 */
@DatabaseTable
public class FolioUpdate extends TrackedFolioDownload<FolioUpdate>
{
	private static Dao<FolioUpdate, String> _dao = null;

	public static Dao<FolioUpdate, String> getDao() throws SQLException
	{
		if (_dao == null) {
			_dao = _persistenceManager.createDao(FolioUpdate.class);
		}
		return _dao;
	}

	public FolioUpdate()
	{
		super();
	}

	@Override
	public Dao<FolioUpdate, String> getInternalDao() throws SQLException
	{
		return getDao();
	}

	@Override
	protected void downloadSection(Section section)
	{
		startSection(_operationFactory.createSectionUpdate(section), section);
	}

	@Override
	protected boolean shouldDownloadSection(Section section)
	{
		return !section.isInstalled() || section.getInstalledVersion() != section.getCurrentServerVersion();
	}

	/**
	 * After a section updated successfully, the files of the parts it replaced or dropped go.
	 */
	@Override
	protected void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> operation)
	{
		super.onSectionDownloadDone(operation);
		if (operation.getState() == OperationState.COMPLETED && operation instanceof SectionUpdate) {
			for (FolioPart<?> part : ((SectionUpdate) operation).getSectionBackupInfo().getOrphanedParts()) {
				_fileUtils.recursiveDelete(part.getRoot(), null);
			}
		}
	}
}

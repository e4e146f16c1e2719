/*
 * Build-time entry point that hands a fixed list of persisted model and operation classes to
 * ORMLite's config writer, which writes their table configuration to ormlite_config.txt. The class
 * list is the only input, and main ignores its arguments.
 */
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioArchive;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioDownload;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioUpdate;
import air.de.mediacologne.geissbock.android.A01.library.operation.SectionDownload;
import air.de.mediacologne.geissbock.android.A01.library.operation.SectionUpdate;
import air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewRecord;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.OtherFolioPart;
import air.de.mediacologne.geissbock.android.A01.model.Section;
import air.de.mediacologne.geissbock.android.A01.model.Subscription;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

/**
 * Writes out the ORMLite configuration file (ormlite_config.txt) for the
 * persisted classes.
 */
public class ViewerDatabaseConfigUtil extends OrmLiteConfigUtil
{

	/**
	 * Every class that gets a table configuration; a persisted class left out of this array gets
	 * no entry in the written file.
	 */
	private static final Class<?>[] CLASSES = new Class<?>[]{
		FolioPreviewRecord.class,
		Folio.class,
		Article.class,
		Section.class,
		OtherFolioPart.class,
		SectionDownload.class,
		FolioDownload.class,
		FolioUpdate.class,
		FolioArchive.class,
		SectionUpdate.class,
		Subscription.class
	};
	
	public static void main(String[] args) throws Exception
	{
		// Any exception from writing the file propagates out of main, so a failed run ends with an
		// error instead of producing a partial list silently.
		writeConfigFile("ormlite_config.txt", CLASSES);
	}
}

/*
 * Parses an article's Folio.xml manifest as an operation and applies the result to the Article.
 * FileUtils builds the manifest file from the article root, StreamFactory opens it, and
 * FolioXmlReader reads it into an ArticleDescriptor. The article then takes that descriptor
 * through updateWith together with the operation key. LoggingService and DpsLog report a manifest
 * that is missing or cannot be parsed. The injected fields are filled by
 * ArticleParse$$InjectAdapter after construction, so they must be set before doWork runs.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.FolioReaderException;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.FolioXmlReader;
import air.de.mediacologne.geissbock.android.A01.logging.LoggingService;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleDescriptor;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URISyntaxException;

import javax.inject.Inject;

public class ArticleParse extends Operation<Void>
{
	@Inject
	PersistenceManager _persistenceManager;

	@Inject
	StreamFactory _streamFactory;

	@Inject
	FileUtils _fileUtils;

	@Inject
	LoggingService _loggingService;

	@Inject
	FolioXmlReader _folioXmlReader;

	private Article _article;

	/**
	 * Passed unchanged to the reader as its right-binding flag.
	 */
	boolean _isRightBinding = false;

	public ArticleParse( Article article, boolean isRightBinding )
	{
		super( true );
		_article = article;
		_isRightBinding = isRightBinding;
		this.setOwner( article );
	}

	@Override
	public void doWork() throws FileNotFoundException, URISyntaxException, FolioReaderException, Throwable {

		File manifestXmlFile = null;
		try
		{
			File articleRoot = _article.getRoot();
			// For a root of /data/a1 on a system whose separator is '/', the manifest path becomes
			// /data/a1/Folio.xml.
			manifestXmlFile = _fileUtils.createFile( articleRoot.getAbsolutePath() + File.separatorChar + "Folio.xml" );
			InputStream stream = _streamFactory.createFileInputStream( manifestXmlFile );
			try
			{
				ArticleDescriptor aDesc = _folioXmlReader.readArticleFolioXml( stream, articleRoot, _isRightBinding );
				// The article is only changed after parsing completes without an exception, so a
				// failed read leaves it as it was.
				_article.updateWith( _key, aDesc );
			}
			finally
			{
				// Closing in finally releases the file handle even when parsing throws, and the
				// exception still reaches the catch blocks below.
				stream.close();
			}
		}
		catch( FileNotFoundException e )
		{
			// A missing manifest is sent as a MISSING_DATA client event tagged with the folio and
			// article ids, then rethrown so the operation fails.
			_loggingService.createLogBuilder().setIssueId( _article.getFolio().getId() ).setClientEvent( LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR )
					.setClientEventErrorType( LoggingService.ClientEventErrorType.MISSING_DATA ).setArticleId( _article.getId() )
					.setClientEventUnderlyingReason( LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE ).send();

			DpsLog.e( DpsLogCategory.FOLIO_PROCESSING, e, "Article manifest was not found %s", new Object[]{ manifestXmlFile } );

			throw e;
		}
		catch( FolioReaderException e )
		{
			// This is the same report as above but with XML_PARSE as the error type. Exceptions
			// other than these two propagate without being logged here.
			_loggingService.createLogBuilder().setIssueId( _article.getFolio().getId() ).setClientEvent( LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR )
					.setClientEventErrorType( LoggingService.ClientEventErrorType.XML_PARSE ).setArticleId( _article.getId() )
					.setClientEventUnderlyingReason( LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE ).send();

			DpsLog.e( DpsLogCategory.FOLIO_PROCESSING, e, "Exception thrown while reading folio." );

			throw e;
		}
	}
}

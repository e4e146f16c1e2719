/*
 * Fetches one part's zip archive into the part's temp file, checks it against the MD5 of the
 * part's installation descriptor, unpacks it into the part's root and then marks the part
 * installed at the server's current version. doWork runs these steps in that order and reports
 * Progress counters against the part's download size. A partial file survives everything except a
 * cancel or a failed checksum, so the next run sends its length as the offset and appends the
 * rest.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.PartDownloadException;
import air.de.mediacologne.geissbock.android.A01.model.FolioPart;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.HttpUtils;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

/**
 * Downloads one article or other part as a zip archive from the fulfillment edge, resuming a
 * partial file with a range request, checks its MD5 and extracts it into the part's root.
 */
public class PartDownload extends Operation<PartDownload.Progress>
{
	/**
	 * Byte counters of one part.
	 */
	public static class Progress extends DownloadProgress
	{
		public Progress( long totalBytes, long downloaded, long validated, long extracted )
		{
			super( totalBytes );
			_bytesDownloaded = downloaded;
			_bytesValidated = validated;
			_bytesExtracted = extracted;
		}
	}

	private static final int BUFFER_SIZE = 16 * 1024;

	@Inject HttpUtils _httpUtils;
	@Inject NetworkUtils _networkUtils;
	@Inject SettingsService _settingsService;
	@Inject FileUtils _fileUtils;

	private final FolioPart<?> _part;

	public PartDownload( FolioPart<?> part )
	{
		super( true );
		_isCancelable = true;
		_isPausable = true;
		_isDeterminate = true;
		_part = part;
		setOwner( part );
	}

	public FolioPart<?> getPart()
	{
		return _part;
	}

	/**
	 * The archive of the part: {Endpoints/FulfillmentEdge}/folios/{folio id}/parts/{part id}.zip
	 */
	String getUrl()
	{
		return _settingsService.getString( "Endpoints/FulfillmentEdge" ) + "/folios/" + _part.getFolio().getId() + "/parts/" + _part.getId() + ".zip";
	}

	@Override
	protected void doWork() throws Throwable
	{
		// The first Progress shows the temp file's current length, so a resumed run starts where
		// the last one stopped; File.length gives 0 for a missing file.
		long total = _part.getDownloadSize();
		File root = _part.getRoot();
		// kept in the part's row, so a later run resumes the file
		File archive = _part.getTempFile( _key );
		updateProgress( new Progress( total, archive.length(), 0, 0 ) );
		if( !_networkUtils.isOnline() )
		{
			throw new PartDownloadException( ViewerExceptionCode.NETWORK_UNAVAILABLE, "No network to download " + _part );
		}
		download( archive, total );
		// A pause or suspend requested during the last chunk unwinds here, before hashing starts,
		// and leaves the finished archive to be checked on the next run.
		checkForInterruption( true );
		validate( archive, total );
		extract( archive, root );
		// The archive is removed only after its content is unpacked, and the installed version and
		// flag are written after that, so a part that fails midway is never marked installed.
		archive.delete();
		updateProgress( new Progress( total, total, total, total ) );
		_part.setInstalledVersion( _key, _part.getCurrentServerVersion() );
		_part.setInstalled( _key, true );
		_part.persist();
	}

	private void download( File archive, long total ) throws Throwable
	{
		long offset = archive.length();
		HttpURLConnection connection = _httpUtils.createConnection( getUrl(), null, offset );
		try
		{
			int code = connection.getResponseCode();
			// 416 means the requested range starts at or past the end, so the file is left as it
			// is and validate decides whether it is usable.
			if( code == 416 )
			{
				// the partial file is complete already
				return;
			}
			// When HttpUtils.canSupportRange accepts the code, the body is appended after the
			// partial file and counting starts at offset. Otherwise only a successful code gets
			// through, and the file is then rewritten from byte 0 with counting from 0.
			boolean append = HttpUtils.canSupportRange( code );
			if( !append && !HttpUtils.isHttpSuccessful( code ) )
			{
				throw new PartDownloadException( ViewerExceptionCode.FULFILLMENT_ERROR, "HTTP " + code + " for " + getUrl() );
			}
			long downloaded = append ? offset : 0;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream( archive, append );
			try
			{
				byte[] buffer = new byte[BUFFER_SIZE];
				int read;
				while( ( read = in.read( buffer ) ) != -1 )
				{
					out.write( buffer, 0, read );
					downloaded += read;
					updateProgress( new Progress( total, downloaded, 0, 0 ) );
					// Checked after each chunk is written, so a pause keeps every byte received so
					// far for the next resume.
					checkForInterruption( true );
				}
			}
			finally
			{
				out.close();
				in.close();
			}
		}
		catch( IOException e )
		{
			throw new PartDownloadException( ViewerExceptionCode.NETWORK_UNAVAILABLE, "Download of " + _part + " broke off", e );
		}
		finally
		{
			connection.disconnect();
		}
	}

	private void validate( File archive, long total ) throws PartDownloadException, IOException, NoSuchAlgorithmException
	{
		String expected = _part.createArticleInstallationDescriptor( false ).md5;
		if( expected == null || expected.length() == 0 )
		{
			return;
		}
		MessageDigest digest = MessageDigest.getInstance( "MD5" );
		InputStream in = new DigestInputStream( new FileInputStream( archive ), digest );
		try
		{
			byte[] buffer = new byte[BUFFER_SIZE];
			while( in.read( buffer ) != -1 )
			{
				// reading feeds the digest
			}
		}
		finally
		{
			in.close();
		}
		// BigInteger with sign 1 reads the digest bytes as a positive number, and %032x pads back
		// leading zeros, so a digest whose first byte is 0x0a gives "0a..." rather than a 31-digit
		// string; the comparison ignores case.
		String actual = String.format( "%032x", new BigInteger( 1, digest.digest() ) );
		if( !actual.equalsIgnoreCase( expected ) )
		{
			// A bad archive is deleted so the next run downloads it from scratch instead of
			// resuming a corrupt file.
			archive.delete();
			throw new PartDownloadException( ViewerExceptionCode.INVALID_MD5, "MD5 of " + _part + " is " + actual + ", expected " + expected );
		}
		updateProgress( new Progress( total, total, total, 0 ) );
	}

	private void extract( File archive, File root ) throws PartDownloadException
	{
		// The old content of root is wiped before unpacking, so files dropped from the new archive
		// do not linger.
		_fileUtils.recursiveDelete( root, null );
		try
		{
			ZipInputStream zip = new ZipInputStream( new FileInputStream( archive ) );
			try
			{
				String rootPath = root.getCanonicalPath() + File.separator;
				byte[] buffer = new byte[BUFFER_SIZE];
				ZipEntry entry;
				while( ( entry = zip.getNextEntry() ) != null )
				{
					File file = new File( root, entry.getName() );
					// Each entry must resolve inside root after canonicalisation; a name like
					// "../x" ends outside it and stops the extraction with an IOException, which
					// becomes EXTRACTION_EXCEPTION below.
					if( !file.getCanonicalPath().startsWith( rootPath ) )
					{
						throw new IOException( "Entry outside the part: " + entry.getName() );
					}
					if( entry.isDirectory() )
					{
						_fileUtils.ensureDirExists( file );
						continue;
					}
					_fileUtils.ensureDirExists( file.getParentFile() );
					OutputStream out = new FileOutputStream( file );
					try
					{
						int read;
						while( ( read = zip.read( buffer ) ) != -1 )
						{
							out.write( buffer, 0, read );
						}
					}
					finally
					{
						out.close();
					}
				}
			}
			finally
			{
				zip.close();
			}
		}
		catch( IOException e )
		{
			throw new PartDownloadException( ViewerExceptionCode.EXTRACTION_EXCEPTION, "Extraction of " + _part + " failed", e );
		}
	}

	@Override
	protected void cleanUp()
	{
		DpsLog.d( DpsLogCategory.DOWNLOAD, "Part download %s ended %s", _part, getState() );
		// Only a cancelled run removes the temp file; any other ending keeps it so the next doWork
		// resumes from its length.
		if( isCancelled() )
		{
			try
			{
				_part.getTempFile( _key ).delete();
			}
			catch( IOException e )
			{
				DpsLog.w( DpsLogCategory.DOWNLOAD, e, "No temp file to remove for %s", _part );
			}
		}
	}
}

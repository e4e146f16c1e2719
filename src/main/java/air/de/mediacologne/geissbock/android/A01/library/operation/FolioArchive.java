/*
 * Runs the archiving of a folio as an operation whose own row is stored in the database through
 * ORMLite. doWork first saves that row, then informs the download and media playback managers and
 * resets the folio. In one settings case it also removes the folio from the library.
 * triggerCompletion deletes the row once the operation ends in any way other than a non-terminal
 * failure. After unpersist, persist does nothing, so the deletion is final. Instance fields come
 * from FolioArchive$$InjectAdapter, and the static PersistenceManager comes from
 * FolioArchive$$StaticInjection.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.OperationException;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.persistence.Persistable;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class FolioArchive extends Operation<Void> implements Persistable
{
	@Inject
	AuthenticationProvider _authenticationProvider;

	@Inject
	DownloadManager _downloadManager;

	@Inject
	SettingsService _settingsService;

	@Inject
	MediaPlaybackManager _mediaPlaybackManager;

	@Inject
	BackgroundExecutor _executor;

	@Inject
	FileUtils _fileUtils;

	@Inject
	LibraryModel _libraryModel;

	@Inject
	static PersistenceManager _persistenceManager;

	/**
	 * Stored as the folio's foreign id in the folioId column. On an instance read back from the
	 * database it may carry only that id until _getFolio loads the full folio.
	 */
	@DatabaseField( columnName = "folioId", foreign = true )
	private Folio _folio;

	/**
	 * Stays false until setFolio runs or _getFolio has tried a database lookup. The object also
	 * serves as the lock for that lookup.
	 */
	private AtomicBoolean _haveLoadedFolio = new AtomicBoolean( false );

	/**
	 * Shared by all instances and created by the first getDao call.
	 */
	private static Dao<FolioArchive, String> _dao = null;
	private final Object _persistenceLock = new Object();
	/**
	 * Set once by unpersist and never cleared, so a deleted archive is not written back.
	 */
	private final AtomicBoolean _unpersisted = new AtomicBoolean( false );

	public static Dao<FolioArchive, String> getDao() throws SQLException
	{
		if( _dao == null )
		{
			// Needs the static PersistenceManager to have been injected already.
			_dao = _persistenceManager.createDao( FolioArchive.class );
		}

		return _dao;
	}

	protected FolioArchive()
	{
		super( true );
	}

	@Override
	public void postConstruct()
	{
		super.postConstruct();
		// An archive restored in the paused state is resumed
		if( this.getState().equals( OperationState.PAUSED ) )
		{
			this.resume();
		}
	}

	public void setFolio( Folio folio )
	{
		_folio = folio;
		_haveLoadedFolio.set( true );
		this.setOwner( folio );
	}

	public void persist() throws SQLException
	{
		if( !_unpersisted.get() )
		{
			DpsLog.d( DpsLogCategory.DOWNLOAD, "now persisting FolioArchive w/id: %s and folio: %s", this.getId(), _getFolio() );

			synchronized( _persistenceLock )
			{
				// createOrUpdate inserts a new row or overwrites the row with the same id, so
				// persist can be called repeatedly.
				getDao().createOrUpdate( this );
			}
		}
	}

	public void unpersist() throws SQLException
	{
		// getAndSet lets only the first call delete the row, even when several threads call at
		// once.
		if( !_unpersisted.getAndSet( true ) )
		{
			synchronized( _persistenceLock )
			{
				getDao().delete( this );
			}
		}
	}

	protected Folio _getFolio()
	{
		synchronized( _haveLoadedFolio )
		{
			// The flag is set before the query, so a failed lookup is not retried and the folio as
			// it stands is returned.
			if( !_haveLoadedFolio.getAndSet( true ) )
			{
				try
				{
					// setFolio also makes the loaded folio the owner.
					setFolio( (Folio) Folio.getDao().queryForId( _folio.getLocalStorageId() ) );
				}
				catch( SQLException e )
				{
					DpsLog.e( DpsLogCategory.DOWNLOAD, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId() );
				}
			}
		}
		return _folio;
	}

	@Override
	protected void doWork() throws Throwable
	{
		// Saving first records the archive before any later step can fail.
		persist();

		_downloadManager.informOfArchive( _folio );
		_mediaPlaybackManager.informOfArchive( _folio );
		_folio.reset( this._key );

		// When the content-viewer setting is on and no user is authenticated, the folio is removed
		// from the library and from the database, and then the library is saved.
		if( _settingsService.isAdobeContentViewer() && !_authenticationProvider.isAuthenticated() )
		{
			List<Folio> fatm = new ArrayList<>();
			fatm.add( _folio );
			_libraryModel.removeFolios( _key, fatm );
			_folio.unpersist();

			_libraryModel.persist();
		}
	}

	@Override
	protected void triggerCompletion( boolean executable ) throws OperationException
	{
		super.triggerCompletion( executable );

		// For example, a call with executable false, in state FAILED, with isFailureTerminal false
		// keeps the row; every other combination deletes it. A failed delete is logged, not
		// thrown.
		if( executable || this.getState() != OperationState.FAILED || isFailureTerminal() )
		{
			try
			{
				unpersist();
			}
			catch( SQLException e )
			{
				DpsLog.e( DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this );
			}
		}
	}
}

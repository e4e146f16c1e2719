/*
 * Runs the download of one section's parts as child PartDownload operations, at most
 * NUM_SIMULTANEOUS_PART_DOWNLOADS at a time. doWork first lets the subclass prepare and fill the
 * priority queue. It then loops: it moves queued parts that are not installed into
 * _activeDownloads and starts them, then waits on _partLock until a part's done handler frees a
 * slot or 250 ms pass. The handlers attached in startPart keep the shared per-part progress map
 * and recompute the section totals. Cancel, pause, resume and suspend are passed on to the running
 * part operations, and part failures are thrown together once nothing is queued or active.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.OperationException;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.SectionDownloadException;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.FolioPart;
import air.de.mediacologne.geissbock.android.A01.model.Section;
import air.de.mediacologne.geissbock.android.A01.model.vo.DownloadPriority;
import air.de.mediacologne.geissbock.android.A01.persistence.Persistable;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.persistence.PostConstruct;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Downloads the parts of one section, NUM_SIMULTANEOUS_PART_DOWNLOADS at a time, as PartDownload
 * operations. The queue puts the prioritized article first, then higher download priorities, then
 * lower article indexes.
 *
 * @param <T> the entity class of the subclass
 */
public abstract class BaseSectionDownload<T> extends Operation<BaseSectionDownload.Progress> implements Persistable, PostConstruct
{
	/**
	 * Byte counters of a section: the sum over its parts.
	 */
	public static class Progress extends DownloadProgress
	{
		/** The last progress of each part download, shared by all sections. */
		static final Map<FolioPart<?>, DownloadProgress> _partProgressMap = new ConcurrentHashMap<FolioPart<?>, DownloadProgress>();

		private final Section _section;

		public Progress( Section section, long totalBytes )
		{
			super( totalBytes );
			_section = section;
		}

		@Override
		public Progress clone()
		{
			Progress progress = new Progress( _section, 0 );
			// The copy starts with zero total bytes; override with every value null then copies
			// all of this instance's counters into it.
			override( progress, null, null, null, null );
			return progress;
		}
	}

	@Inject static PersistenceManager _persistenceManager;
	@Inject PersistenceUtils _persistenceUtils;
	@Inject OperationFactory _operationFactory;

	@DatabaseField(foreign = true, columnName = "sectionId")
	private Section _section;

	/**
	 * Set once the section is loaded or given by setSection; _getSection locks on it so only the
	 * first caller queries the database.
	 */
	private final AtomicBoolean _haveLoadedSection = new AtomicBoolean( false );

	/**
	 * Subclasses may change this slot count; doWork reads it on every pass.
	 */
	protected int NUM_SIMULTANEOUS_PART_DOWNLOADS = 2;
	/**
	 * Read by the queue comparator, which sorts this article before all other parts.
	 */
	protected Article _prioritizedArticle;

	/**
	 * Parts whose PartDownload is running, guarded by the set itself; doWork takes this lock
	 * before the one on _downloadQueue.
	 */
	protected final Set<FolioPart> _activeDownloads = new HashSet<FolioPart>();
	protected final Queue<FolioPart> _downloadQueue = new PriorityBlockingQueue<FolioPart>( 11, new Comparator<FolioPart>()
	{
		@Override
		public int compare( FolioPart a, FolioPart b )
		{
			// Only one of the two is the prioritized article, and that one comes first.
			if( a.equals( _prioritizedArticle ) != b.equals( _prioritizedArticle ) )
			{
				return a.equals( _prioritizedArticle ) ? -1 : 1;
			}
			// enum order low, medium, high: the higher priority first
			int byPriority = Integer.compare( rank( b ), rank( a ) );
			if( byPriority != 0 )
			{
				return byPriority;
			}
			// Equal priorities fall back to the article index; e.g. two MEDIUM articles with
			// indexes 2 and 5 put 2 first.
			return Integer.compare( index( a ), index( b ) );
		}

		private int rank( FolioPart part )
		{
			// A part without a priority counts as MEDIUM, so it sorts between HIGH and LOW parts.
			return part.getDownloadPriority() == null ? DownloadPriority.MEDIUM.ordinal() : part.getDownloadPriority().ordinal();
		}

		private int index( FolioPart part )
		{
			// Parts that are not articles get -1, so at equal priority they come before any
			// article with a higher index.
			return part instanceof Article ? ( (Article) part ).getIndex() : -1;
		}
	} );

	/** Woken when a part finishes or the state changes. */
	private final Object _partLock = new Object();
	/**
	 * Errors of failed parts, added by the done handler on part threads and guarded by the list
	 * itself.
	 */
	private final List<Throwable> _partFailures = new ArrayList<Throwable>();

	protected BaseSectionDownload()
	{
		// State-changing, so the owner hands it the modification key; being pausable also makes a
		// failure resumable in Operation.finishRun, so a section with failed parts can be retried.
		super( true );
		_isCancelable = true;
		_isPausable = true;
		_isDeterminate = true;
	}

	public void setSection( Section section )
	{
		_section = section;
		// Marks the section as loaded, so _getSection never replaces it with a database copy.
		_haveLoadedSection.set( true );
		setOwner( section );
	}

	public Section getSection()
	{
		return _getSection();
	}

	/**
	 * A row read from the database holds only the section id; the section is loaded on first use.
	 */
	protected Section _getSection()
	{
		synchronized( _haveLoadedSection )
		{
			// getAndSet lets only the first call query; setSection then replaces the id-only
			// section and makes it the owner. On an SQL error the id-only section stays; a missing
			// row leaves the field null.
			if( !_haveLoadedSection.getAndSet( true ) && _section != null )
			{
				try
				{
					setSection( Section.getDao().queryForId( _section.getLocalStorageId() ) );
				}
				catch( SQLException e )
				{
					DpsLog.e( DpsLogCategory.DOWNLOAD, e, "Database exception when getting section %s", _section.getLocalStorageId() );
				}
			}
		}
		return _section;
	}

	protected Queue<FolioPart> _getDownloadQueue()
	{
		return _downloadQueue;
	}

	@Override
	public Progress getProgress()
	{
		return super.getProgress();
	}

	public void persist() throws SQLException
	{
		// The cast assumes T is the subclass's own type, matching the DAO that getInternalDao
		// returns; createOrUpdate inserts or updates the row by id.
		getInternalDao().createOrUpdate( (T) this );
	}

	public void unpersist() throws SQLException
	{
		getInternalDao().delete( (T) this );
	}

	public abstract Dao<T, String> getInternalDao() throws SQLException;

	/**
	 * A failed section keeps its row for a later resume; any other end removes it.
	 */
	@Override
	protected void triggerCompletion( boolean wasSuccessful ) throws OperationException
	{
		super.triggerCompletion( wasSuccessful );
		// super has already ended the operation, so getState here gives the final state.
		if( getState() != OperationState.FAILED )
		{
			try
			{
				unpersist();
			}
			catch( SQLException e )
			{
				DpsLog.e( DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the database", this );
			}
		}
	}

	/** Persists and prepares the section; SectionDownload also fills the queue here. */
	protected abstract void preDownloadSection();

	/** Called after each finished part. */
	protected void notifyOthersPartDone()
	{
	}

	/**
	 * Sets the section progress from the installed parts.
	 */
	protected void createQueuesAndProgress()
	{
		// Total bytes come from the section's download size and the counters from sumParts, so
		// parts installed before this run count as done.
		Progress progress = new Progress( _getSection(), _getSection().getDownloadSize() );
		updateProgress( sumParts( progress ) );
	}

	@Override
	protected void doWork() throws Throwable
	{
		synchronized( _partFailures )
		{
			// A resumed run starts without the failures of an earlier one.
			_partFailures.clear();
		}
		preDownloadSection();
		createQueuesAndProgress();

		while( true )
		{
			// Blocks while paused and throws on cancel or suspend, so no part is started in those
			// states.
			checkForInterruption();
			synchronized( _activeDownloads )
			{
				synchronized( _downloadQueue )
				{
					// Fills the free slots; e.g. with 2 slots, 1 active part and 3 queued, one
					// more starts. Installed parts are polled and dropped, so they never take a
					// slot.
					while( _activeDownloads.size() < NUM_SIMULTANEOUS_PART_DOWNLOADS && !_downloadQueue.isEmpty() )
					{
						FolioPart part = _downloadQueue.poll();
						if( !part.isInstalled() )
						{
							_activeDownloads.add( part );
							startPart( part );
						}
					}
					// Ends only when nothing is queued and no part still runs, so the failure list
					// below is complete.
					if( _activeDownloads.isEmpty() && _downloadQueue.isEmpty() )
					{
						break;
					}
				}
			}
			synchronized( _partLock )
			{
				// Woken by wake() when a part ends or the state changes; the 250 ms limit rechecks
				// slots and interruption even without a wake.
				_partLock.wait( 250 );
			}
		}

		synchronized( _partFailures )
		{
			// Any failed part fails the section with all part errors attached, and the section is
			// not marked installed.
			if( !_partFailures.isEmpty() )
			{
				throw new SectionDownloadException( "Parts of " + _getSection() + " failed", new ArrayList<Throwable>( _partFailures ) );
			}
		}
		_getSection().setInstalled( _key, true );
		_getSection().persist();
	}

	private void startPart( FolioPart part )
	{
		Operation<?> operation = part.getCurrentStateChangingOperation();
		// The part's own unfinished PartDownload is reused, so a download that was paused or left
		// from an earlier run continues instead of starting anew.
		if( !( operation instanceof PartDownload ) || operation.isDone() )
		{
			operation = _operationFactory.createPartDownload( part );
		}
		// The handlers go on before the start, so no progress or end of the part is missed.
		operation.getProgressSignal().add( _partProgressHandler );
		operation.getWorkDoneSignal().add( _partDoneHandler );
		try
		{
			// A paused operation is resumed; starting one that was already started throws
			// DoubleStartException, which also turns into a resume.
			if( operation.isPaused() )
			{
				operation.resume();
			}
			else
			{
				operation.start( _backgroundExecutor );
			}
		}
		catch( DoubleStartException e )
		{
			operation.resume();
		}
	}

	private Progress sumParts( Progress total )
	{
		long downloaded = 0, validated = 0, extracted = 0;
		for( FolioPart<?> part : _getSection().getPartsMap().values() )
		{
			DownloadProgress partProgress = Progress._partProgressMap.get( part );
			// An installed part adds its full size to all three counters, a running one its last
			// reported progress, any other nothing; e.g. an installed 400-byte part plus one with
			// 150 bytes downloaded gives 550 downloaded.
			if( part.isInstalled() )
			{
				downloaded += part.getDownloadSize();
				validated += part.getDownloadSize();
				extracted += part.getDownloadSize();
			}
			else if( partProgress != null )
			{
				downloaded += partProgress.getBytesDownloaded();
				validated += partProgress.getBytesValidated();
				extracted += partProgress.getBytesExtracted();
			}
		}
		Progress progress = new Progress( _getSection(), 0 );
		// override keeps total's byte total (null) and writes the sums into a fresh instance, so a
		// published Progress is never changed.
		total.override( progress, null, downloaded, extracted, validated );
		return progress;
	}

	private final Signal.Handler<PartDownload> _partProgressHandler = new Signal.Handler<PartDownload>()
	{
		@Override
		public void onDispatch( PartDownload operation )
		{
			// The map is shared by all sections and keyed by part; the sum is rebuilt under
			// _progressLock so concurrent part updates publish one at a time.
			Progress._partProgressMap.put( operation.getPart(), operation.getProgress() );
			synchronized( _progressLock )
			{
				Progress current = getProgress();
				// Null until createQueuesAndProgress has set the first progress.
				if( current != null )
				{
					updateProgress( sumParts( current ) );
				}
			}
		}
	};

	private final Signal.Handler<PartDownload> _partDoneHandler = new Signal.Handler<PartDownload>()
	{
		@Override
		public void onDispatch( PartDownload operation )
		{
			// Detached first, so the finished operation no longer feeds this section if it runs
			// again.
			operation.getProgressSignal().remove( _partProgressHandler );
			operation.getWorkDoneSignal().remove( _partDoneHandler );
			FolioPart part = operation.getPart();
			if( operation.getState() == OperationState.FAILED )
			{
				synchronized( _partFailures )
				{
					_partFailures.add( operation.getThrowable() );
				}
			}
			synchronized( _activeDownloads )
			{
				_activeDownloads.remove( part );
			}
			// Installed parts now count through isInstalled; a failed part loses its partial bytes
			// from the sum.
			Progress._partProgressMap.remove( part );
			synchronized( _progressLock )
			{
				if( getProgress() != null )
				{
					updateProgress( sumParts( getProgress() ) );
				}
			}
			notifyOthersPartDone();
			// Lets doWork fill the freed slot at once instead of after the 250 ms wait.
			wake();
		}
	};

	private void wake()
	{
		synchronized( _partLock )
		{
			_partLock.notifyAll();
		}
	}

	private List<Operation<?>> activePartOperations()
	{
		// A copy, so part operations are called outside the lock and a done handler that removes a
		// part meanwhile doesn't change the set being iterated.
		List<Operation<?>> operations = new ArrayList<Operation<?>>();
		synchronized( _activeDownloads )
		{
			for( FolioPart part : _activeDownloads )
			{
				Operation<?> operation = part.getCurrentStateChangingOperation();
				if( operation != null )
				{
					operations.add( operation );
				}
			}
		}
		return operations;
	}

	@Override
	public boolean cancel()
	{
		boolean cancelled = super.cancel();
		if( cancelled )
		{
			for( Operation<?> operation : activePartOperations() )
			{
				operation.cancel();
			}
			// Wakes doWork so its next checkForInterruption throws the cancellation.
			wake();
		}
		return cancelled;
	}

	@Override
	public boolean pause()
	{
		// No wake is needed: the loop blocks in checkForInterruption on its next pass, within 250
		// ms.
		boolean paused = super.pause();
		if( paused )
		{
			for( Operation<?> operation : activePartOperations() )
			{
				operation.pause();
			}
		}
		return paused;
	}

	@Override
	public boolean resume()
	{
		boolean resumed = super.resume();
		if( resumed )
		{
			for( Operation<?> operation : activePartOperations() )
			{
				operation.resume();
			}
			// Wakes doWork if it sits in the _partLock wait, so it refills the slots.
			wake();
		}
		return resumed;
	}

	@Override
	public boolean suspend()
	{
		boolean suspended = super.suspend();
		if( suspended )
		{
			for( Operation<?> operation : activePartOperations() )
			{
				operation.suspend();
			}
			// Wakes doWork so it meets the suspension at once.
			wake();
		}
		return suspended;
	}
}

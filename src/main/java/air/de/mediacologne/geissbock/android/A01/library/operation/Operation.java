package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.OperationException;
import air.de.mediacologne.geissbock.android.A01.persistence.PostConstruct;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.ModificationKey;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Base of every library operation: a small state machine (INITIALIZED, ACTIVE, PAUSED and the done
 * states COMPLETED, FAILED, CANCELLED, SUSPENDED) around {@link #doWork()}.
 * <p>
 * On start (or a direct run) the operation registers with the {@link OperationManager}, which
 * gives it an id, and with its owner, which hands a state-changing operation the modification key.
 * When the work ends the final state is set, the work-done signal fires, the owner and the manager
 * release the operation and the removed signal fires. All signals carry the operation itself.
 *
 * @param <P> the progress type
 */
public abstract class Operation<P> implements Runnable, PostConstruct
{
	/**
	 * Thrown by {@link #start(BackgroundExecutor)} when the operation was started before.
	 */
	public static class DoubleStartException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public DoubleStartException(String message)
		{
			super(message);
		}
	}

	@DatabaseField(columnName = "id", id = true)
	private String _id;

	@DatabaseField(columnName = "state")
	private OperationState _state = OperationState.INITIALIZED;

	@Inject OperationManager _operationManager;
	@Inject SignalFactory _signalFactory;
	/**
	 * Runs operations that are resumed without a start in this process (rows restored from the
	 * database, failed operations resumed).
	 */
	@Inject BackgroundExecutor _backgroundExecutor;

	protected boolean _isCancelable = false;
	protected boolean _isPausable = false;
	protected boolean _isDeterminate = false;

	protected ModificationKey _key;

	protected final AtomicBoolean _started = new AtomicBoolean(false);

	protected final Object _isFailureTerminalLock = new Object();
	protected boolean _isFailureTerminal = false;

	protected final Object _progressLock = new Object();
	private P _progress;

	private final boolean _isStateChanging;
	private OperationOwner _owner;
	private Throwable _throwable;

	/** Guards the state, the registration and the running flag; waited on while paused. */
	private final Object _stateLock = new Object();
	private boolean _registered = false;
	/** A thread runs the work, or start/resume handed it to the executor. */
	private boolean _running = false;
	/** A resume came while the work ran; cleared when the work next finds itself not paused. */
	private boolean _resumedWhileRunning = false;
	private boolean _completed = false;
	private boolean _hasPostConstructed = false;

	private SignalFactory.SignalImpl<Operation<P>> _stateChangeSignal;
	private SignalFactory.SignalImpl<Operation<P>> _progressSignal;
	private SignalFactory.SignalImpl<Operation<P>> _workDoneSignal;
	private SignalFactory.SignalImpl<Operation<P>> _removedSignal;

	protected Operation(boolean isStateChanging)
	{
		_isStateChanging = isStateChanging;
	}

	/**
	 * Looks a persisted operation up by its id in the tables of the persisted operation kinds.
	 */
	public static Operation<?> getOperationById(OperationOwner owner, String id) throws SQLException
	{
		Operation<?> operation = SectionDownload.getDao().queryForId(id);
		if (operation == null) {
			operation = SectionUpdate.getDao().queryForId(id);
		}
		if (operation == null) {
			operation = FolioDownload.getDao().queryForId(id);
		}
		if (operation == null) {
			operation = FolioUpdate.getDao().queryForId(id);
		}
		if (operation == null) {
			operation = FolioArchive.getDao().queryForId(id);
		}
		return operation;
	}

	// --------------------------------------------------------------------------------- SETUP

	@Override
	public void postConstruct()
	{
		_hasPostConstructed = true;
		if (_stateChangeSignal == null) {
			_stateChangeSignal = _signalFactory.createSignal();
			_progressSignal = _signalFactory.createSignal();
			_workDoneSignal = _signalFactory.createSignal();
			_removedSignal = _signalFactory.createSignal();
		}
		// A row read back as ACTIVE has no thread in this process: it waits for a resume.
		synchronized (_stateLock) {
			if (_state == OperationState.ACTIVE && !_running) {
				_state = OperationState.PAUSED;
			}
		}
	}

	@Override
	public boolean shouldPostConstruct()
	{
		return !_hasPostConstructed;
	}

	public String getId()
	{
		return _id;
	}

	public void setId(String id)
	{
		_id = id;
	}

	public OperationOwner getOwner()
	{
		return _owner;
	}

	/**
	 * Only stores the owner; registration with it happens on start or run.
	 */
	public void setOwner(OperationOwner owner)
	{
		_owner = owner;
	}

	public boolean isStateChanging()
	{
		return _isStateChanging;
	}

	public void provideKey(ModificationKey key)
	{
		_key = key;
	}

	public boolean isCancelable()
	{
		return _isCancelable;
	}

	public boolean isPausable()
	{
		return _isPausable;
	}

	public boolean isDeterminate()
	{
		return _isDeterminate;
	}

	// --------------------------------------------------------------------------------- LIFECYCLE

	public void start(BackgroundExecutor executor) throws DoubleStartException
	{
		if (!_started.compareAndSet(false, true)) {
			throw new DoubleStartException("Operation " + _id + " was already started");
		}
		_backgroundExecutor = executor;
		register();
		if (claimRun()) {
			executor.execute(_claimedRun);
		}
	}

	/** What start and resume hand to the executor: the run they claimed. */
	private final Runnable _claimedRun = new Runnable()
	{
		@Override
		public void run()
		{
			work();
		}
	};

	/**
	 * Takes the run for one thread; false while another run is claimed or after the end, so a
	 * run never starts twice nor after a cancel ended the operation.
	 */
	private boolean claimRun()
	{
		synchronized (_stateLock) {
			if (_running || (_completed && isDone())) {
				return false;
			}
			_running = true;
			_completed = false;
			_resumedWhileRunning = false;
			return true;
		}
	}

	@Override
	public void run()
	{
		if (claimRun()) {
			work();
		}
	}

	private void work()
	{
		_started.set(true);
		Throwable thrown = null;
		try {
			register();
			synchronized (_stateLock) {
				if (_state == OperationState.INITIALIZED || _state == OperationState.FAILED) {
					_state = OperationState.ACTIVE;
				}
			}
			dispatchStateChange();
			checkForInterruption(false);
			doWork();
		} catch (Throwable t) {
			thrown = t;
		}
		finishRun(thrown);
	}

	/**
	 * Sets the final state from how doWork ended. A pause that unwinds the work leaves the operation
	 * PAUSED and incomplete, so resume() runs it again (at once if the resume came during the unwind).
	 */
	private void finishRun(Throwable thrown)
	{
		boolean wasSuccessful = false;
		synchronized (_stateLock) {
			_running = false;
			if (thrown == null && _state != OperationState.CANCELLED && _state != OperationState.SUSPENDED) {
				wasSuccessful = true;
				_state = OperationState.COMPLETED;
			} else if (_state == OperationState.CANCELLED || thrown instanceof CancellationException) {
				_state = OperationState.CANCELLED;
			} else if (_state == OperationState.SUSPENDED || thrown instanceof SuspensionException) {
				_state = OperationState.SUSPENDED;
			} else if (_state == OperationState.ACTIVE && _resumedWhileRunning && claimRun()) {
				// resumed while a pause unwound the work: it runs again
				_backgroundExecutor.execute(_claimedRun);
				return;
			} else if (_state == OperationState.PAUSED || thrown instanceof PausedException) {
				_state = OperationState.PAUSED;
				DpsLog.d(DpsLogCategory.OPERATIONS, "Operation %s stopped while paused: %s", _id, thrown);
				_stateLock.notifyAll();
				return;
			} else {
				_throwable = thrown;
				_state = OperationState.FAILED;
				synchronized (_isFailureTerminalLock) {
					// only an operation that can pause can be resumed after a failure
					_isFailureTerminal = !_isPausable;
				}
			}
			_stateLock.notifyAll();
		}
		if (thrown != null && !(thrown instanceof CancellationException) && !(thrown instanceof SuspensionException)) {
			DpsLog.w(DpsLogCategory.OPERATIONS, thrown, "Operation %s failed", _id);
		}
		complete(wasSuccessful);
	}

	private void complete(boolean wasSuccessful)
	{
		if (!wasSuccessful && (isCancelled() || isFailureTerminal())) {
			cleanUp();
		}
		try {
			triggerCompletion(wasSuccessful);
		} catch (OperationException e) {
			DpsLog.e(DpsLogCategory.OPERATIONS, e, "Completion of operation %s failed", _id);
		}
	}

	private void register()
	{
		synchronized (_stateLock) {
			if (_registered) {
				return;
			}
			_registered = true;
		}
		_operationManager.registerOperation(this);
		if (_owner != null) {
			_owner.registerOperation(this);
		}
	}

	protected abstract void doWork() throws Throwable;

	/**
	 * Called before completion when the work was cancelled or failed for good; a resumable
	 * failure keeps what was done.
	 */
	protected void cleanUp()
	{
	}

	/**
	 * Ends the operation: the work-done signal, the release by owner (not after a resumable failure)
	 * and manager, then the change to the final state and the removed signal, so whoever hears of the
	 * end finds the owner free. A successful end sets COMPLETED unless the operation is done already.
	 */
	protected void triggerCompletion(boolean wasSuccessful) throws OperationException
	{
		synchronized (_stateLock) {
			if (_completed) {
				throw new OperationException(ViewerExceptionCode.DOUBLE_COMPLETION, "Operation " + _id + " completed twice");
			}
			_completed = true;
			_registered = false;
			if (wasSuccessful && !isDone()) {
				_state = OperationState.COMPLETED;
			}
		}
		_workDoneSignal.dispatch(this);
		// a failure that can be resumed stays with its owner, as a pause does
		if (_owner != null && !(getState() == OperationState.FAILED && !isFailureTerminal())) {
			_owner.operationComplete(this);
		}
		_operationManager.operationComplete(this);
		dispatchStateChange();
		_removedSignal.dispatch(this);
	}

	public boolean cancel()
	{
		boolean completeHere;
		synchronized (_stateLock) {
			if (!_isCancelable || isDone()) {
				return false;
			}
			_state = OperationState.CANCELLED;
			_stateLock.notifyAll();
			completeHere = claimRun();
		}
		if (completeHere) {
			// no thread will finish this operation (never started, or read back from the
			// database): end it here, holding the owner's key for the clean-up
			register();
			complete(false);
		} else {
			dispatchStateChange();
		}
		return true;
	}

	public boolean pause()
	{
		synchronized (_stateLock) {
			if (!_isPausable || (_state != OperationState.ACTIVE && _state != OperationState.INITIALIZED)) {
				return false;
			}
			_state = OperationState.PAUSED;
		}
		dispatchStateChange();
		return true;
	}

	public boolean resume()
	{
		boolean launch;
		synchronized (_stateLock) {
			boolean resumable = _state == OperationState.PAUSED
					|| (_state == OperationState.FAILED && !isFailureTerminal());
			if (!resumable) {
				return false;
			}
			_throwable = null;
			_state = OperationState.ACTIVE;
			_stateLock.notifyAll();
			launch = claimRun();
			_resumedWhileRunning = !launch;
		}
		dispatchStateChange();
		if (launch) {
			_backgroundExecutor.execute(_claimedRun);
		}
		return true;
	}

	public boolean suspend()
	{
		boolean completeHere;
		synchronized (_stateLock) {
			if (isDone()) {
				return false;
			}
			_state = OperationState.SUSPENDED;
			_stateLock.notifyAll();
			completeHere = _started.get() && claimRun();
		}
		if (completeHere) {
			complete(false);
		} else {
			dispatchStateChange();
		}
		return true;
	}

	protected void checkForInterruption() throws InterruptedException
	{
		checkForInterruption(false);
	}

	/**
	 * Throws when the operation was cancelled or suspended. While paused it throws a
	 * {@link PausedException} if asked to, otherwise it blocks until resumed.
	 */
	protected void checkForInterruption(boolean throwOnPause) throws InterruptedException
	{
		synchronized (_stateLock) {
			while (true) {
				switch (_state) {
					case CANCELLED:
						throw new CancellationException("Operation " + _id + " cancelled");
					case SUSPENDED:
						throw new SuspensionException();
					case PAUSED:
						if (throwOnPause) {
							throw new PausedException();
						}
						_stateLock.wait();
						break;
					default:
						_resumedWhileRunning = false;
						return;
				}
			}
		}
	}

	// --------------------------------------------------------------------------------- STATE

	public OperationState getState()
	{
		synchronized (_stateLock) {
			return _state;
		}
	}

	protected void setState(OperationState state)
	{
		synchronized (_stateLock) {
			_state = state;
			_stateLock.notifyAll();
		}
		dispatchStateChange();
	}

	public boolean isActive()
	{
		return getState() == OperationState.ACTIVE;
	}

	public boolean isPaused()
	{
		return getState() == OperationState.PAUSED;
	}

	public boolean isCancelled()
	{
		return getState() == OperationState.CANCELLED;
	}

	public boolean isSuspended()
	{
		return getState() == OperationState.SUSPENDED;
	}

	public boolean isDone()
	{
		return getState().compareTo(OperationState.COMPLETED) >= 0;
	}

	public boolean isFailureTerminal()
	{
		synchronized (_isFailureTerminalLock) {
			return _isFailureTerminal;
		}
	}

	public Throwable getThrowable()
	{
		return _throwable;
	}

	// --------------------------------------------------------------------------------- PROGRESS

	public P getProgress()
	{
		synchronized (_progressLock) {
			return _progress;
		}
	}

	protected void setProgress(P progress)
	{
		synchronized (_progressLock) {
			_progress = progress;
		}
	}

	protected void updateProgress(P progress)
	{
		setProgress(progress);
		_progressSignal.dispatch(this);
	}

	// --------------------------------------------------------------------------------- SIGNALS

	public Signal getStateChangeSignal()
	{
		return _stateChangeSignal;
	}

	public Signal getProgressSignal()
	{
		return _progressSignal;
	}

	public Signal getWorkDoneSignal()
	{
		return _workDoneSignal;
	}

	public Signal getRemovedSignal()
	{
		return _removedSignal;
	}

	private void dispatchStateChange()
	{
		_stateChangeSignal.dispatch(this);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + _id + ", " + _state + "]";
	}
}

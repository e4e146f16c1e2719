/*
 * Base for downloadable items stored through an ORMLite Dao supplied by subclasses. It tracks
 * install and version state, the running operations, and at most one state-changing operation.
 * Each mutator checks the caller's ModificationKey, changes fields under the write lock, and
 * clears _persisted so the next persist() writes. It then dispatches a list of PropertyChange
 * through _changedSignal, including changes to the derived canDownload, canArchive and canUpdate
 * flags found by snapshotting them before and diffing after. Registering a state-changing
 * operation hands that operation the current key; completing it replaces the key, so earlier
 * holders can no longer modify the item.
 */
package air.de.mediacologne.geissbock.android.A01.model;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.library.operation.Operation;
import air.de.mediacologne.geissbock.android.A01.persistence.ModelObjectCache;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.persistence.PostConstruct;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingHashMap;
import air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingMap;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.ModificationKey;
import air.de.mediacologne.geissbock.android.A01.utils.StorageLocation;
import air.de.mediacologne.geissbock.android.A01.utils.StorageUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Abstract implementation of {@link Content}.
 */
public abstract class ContentImpl<T> implements Content<T>, PostConstruct {

	// =========================================================================
	// Constants
	// =========================================================================

	public static final NewInstanceKey NEW_INSTANCE = new NewInstanceKey();

	/**
	 * A marker type that selects the public constructor for brand-new objects instead of the
	 * package-private one the ORM uses. NEW_INSTANCE is the shared value to pass.
	 */
	protected static class NewInstanceKey {
	}

	// =========================================================================
	// Injected Properties
	// =========================================================================

	@Inject
	PersistenceManager _persistenceManager;

	/**
	 * Like _persistenceManager, this field is assigned by ContentImpl$$InjectAdapter and stays
	 * null until injection has run.
	 */
	@Inject
	SignalFactory _signalFactory;

	@Inject
	BackgroundExecutor _executor;

	@Inject
	FileUtils _fileUtils;

	@Inject
	StorageUtils _storageUtils;

	// =========================================================================
	// Properties
	// =========================================================================

	protected ModificationKey modificationKey = new ModificationKey();

	// API =================================================

	protected SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal;

	// Mutation Protection
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	/**
	 * Getters take the read lock and mutators take the write lock. A thread holding the write lock
	 * may also take the read lock, and the mutators rely on this when they call canDownload and
	 * similar methods. Taking the read lock and then the write lock would block.
	 */
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();

	// Mutable Properties
	protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();

	/**
	 * -1 means no known server version; canUpdate treats -1 as "nothing to update to", and
	 * markForDeletion resets the value to -1.
	 */
	@DatabaseField(columnName = "currentServerVersion")
	protected int _currentServerVersion = -1;
	@DatabaseField(columnName = "installedVersion")
	protected int _installedVersion = -1;
	@DatabaseField(columnName = "isInstalled")
	protected boolean _isInstalled = false;
	/**
	 * Stored and reported only; persist() in this class does not read it.
	 */
	@DatabaseField(columnName = "shouldPersist")
	protected boolean _shouldPersist = true;
	/**
	 * The ORM fills this in through OperationType, which reads the operation from its table. This
	 * flag records whether _getCurrentStateChangingOperation has already attached it to this owner.
	 */
	private AtomicBoolean _haveLoadedCurrentStateChangingOperation = new AtomicBoolean(false);
	/**
	 * After loading from the database, only this operation's id is used.
	 * _getCurrentStateChangingOperation refetches the full operation on first access.
	 */
	@DatabaseField(columnName = "currentStateChangingOperation")
	protected Operation<?> _currentStateChangingOperation = null;
	@DatabaseField(columnName = "tempFile", dataType = DataType.SERIALIZABLE)
	protected File _tempFile = null;
	@DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
	protected File _root = null;

	// Storage identity
	@DatabaseField(columnName = "localStorageId", id = true)
	protected String _localStorageId;
	/**
	 * Selects the StorageLocation that getRoot builds the local folder under; null means the
	 * folder is computed from the currently selected location.
	 */
	@DatabaseField(columnName = "volumeId")
	protected String _volumeId;

	// Persistence
	protected final AtomicBoolean _persisted = new AtomicBoolean(false);
	/**
	 * _persisted true means there are no unsaved changes. _unpersisted becomes true once the row
	 * is deleted and blocks any later writes.
	 */
	protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

	// =========================================================================
	// Constructors
	// =========================================================================

	public ContentImpl(NewInstanceKey key) {
		// A random UUID serves as the database id, the temp file prefix and the name of the root
		// folder.
		_localStorageId = UUID.randomUUID().toString();
		// We should not try to load this property because it is a new object
		_haveLoadedCurrentStateChangingOperation.set(true);
		_persisted.set(false);
	}

	/**
	 * Objects loaded by the ORM start as persisted, so persist() does not rewrite them until a
	 * change clears the flag. _haveLoadedCurrentStateChangingOperation stays false so the stored
	 * operation is reloaded on first access.
	 */
	ContentImpl() { // Needed for ORM
		_persisted.set(true);
	}

	private boolean _hasPostConstructed = false;

	@Override
	public void postConstruct() {
		// The flag is set first so shouldPostConstruct reports false from then on. The signal
		// cannot be created in a constructor because _signalFactory is injected only after
		// construction.
		_hasPostConstructed = true;
		// we wait until after Dagger has assigned injected values as they are
		// needed for creation
		_changedSignal = _signalFactory.createSignal();
	}

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	/**
	 * Registers this object in the DAO's object cache under its storage id. The cache is cast to
	 * ModelObjectCache, and a SQLException is only logged.
	 */
	protected void addToCache(Class<T> class_) {
		try {
			ModelObjectCache cache = (ModelObjectCache) getInternalDao().getObjectCache();
			cache.silentPut(class_, _localStorageId, getTyped());
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "The was a problem adding an [%s] to the database cache", this);
		}
	}

	// =========================================================================
	// API
	// =========================================================================

	public SignalingMap<String, Operation<?>> getCurrentOperations() {
		// Returns the live map rather than a copy. The lock covers only the read of the field, not
		// later use of the map by the caller.
		_readLock.lock();
		try {
			return _currentOperations;
		} finally {
			_readLock.unlock();
		}
	}

	public Operation<?> getCurrentStateChangingOperation() {
		return _getCurrentStateChangingOperation();
	}

	/**
	 * The load runs at most once per object, because getAndSet flips the flag even when the lookup
	 * fails or finds nothing. For example, if the stored operation id is no longer in the table,
	 * the field becomes null and later calls simply return null. On success the operation is
	 * re-owned by this object and added to _currentOperations.
	 */
	protected Operation<?> _getCurrentStateChangingOperation() {
		synchronized (_haveLoadedCurrentStateChangingOperation) {
			if (!_haveLoadedCurrentStateChangingOperation.getAndSet(true) && _currentStateChangingOperation != null) {
				try {
					_currentStateChangingOperation = Operation.getOperationById(this, _currentStateChangingOperation.getId());
					if (_currentStateChangingOperation != null) {
						_currentStateChangingOperation.setOwner(this);
						_currentOperations.put(_currentStateChangingOperation.getId(), _currentStateChangingOperation);
					}
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load [%s] from the database", this);
				}
			}
		}
		// The read lock is taken only after the synchronized load block has finished.
		_readLock.lock();
		try {
			return _currentStateChangingOperation;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * A second state-changing operation is rejected only when it differs from the current one by
	 * equals and both have non-null, differing ids. Re-registering the same instance changes
	 * nothing, but it still receives the key and is put in the map again.
	 */
	@Override
	public void registerOperation(Operation<?> operation) {
		List<PropertyChange<T>> changes = null;
		_writeLock.lock();
		Queue<Object> oldValues = null;
		try {
			oldValues = getCalculatedPropertyValues();
			if (operation.isStateChanging()) {
				Operation<?> prevOperation = _getCurrentStateChangingOperation();
				if (prevOperation != null && !prevOperation.equals(operation)
						&& prevOperation.getId() != null && !prevOperation.getId().equals(operation.getId())) {
					throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
				}
				// This is a reference comparison. A new instance always replaces the field and
				// marks the object dirty, even if it is equal to the old one.
				if (_getCurrentStateChangingOperation() != operation) {
					_currentStateChangingOperation = operation;
					_persisted.set(false);
					changes = PropertyChange.createList((T) this, "currentStateChangingOperation", null,
							_getCurrentStateChangingOperation());
				}
				// The operation receives the current key and can modify this item until
				// operationComplete replaces it.
				operation.provideKey(modificationKey);
				if (changes != null) {
					// The write happens on the executor. persist() needs the read lock, so the
					// background task waits until this method releases the write lock.
					backgroundPersist();
				}
			}
			_currentOperations.put(operation.getId(), operation);
		} finally {
			_writeLock.unlock();
			// The derived-flag diff is computed and listeners are notified only after unlocking,
			// so listeners run outside the write lock.
			if (changes != null) {
				changes.addAll(getCalculatedChanges(oldValues));
				_changedSignal.dispatch(changes);
			}
		}
	}

	/**
	 * Wraps persist() in a FutureTask with a null result and submits it to the injected executor.
	 * Failures are logged and never reach the caller.
	 */
	private void backgroundPersist() {
		FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
				try {
					persist();
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", this);
				}
			}
		}, null);
		_executor.execute(task);
	}

	/**
	 * Removes the operation from the map whichever kind it is. A signal is dispatched only if it
	 * was the current state-changing operation.
	 */
	@Override
	public void operationComplete(Operation<?> operation) {
		List<PropertyChange<T>> changes = null;
		Queue<Object> oldValues = null;
		_writeLock.lock();
		try {
			oldValues = getCalculatedPropertyValues();
			_currentOperations.remove(operation.getId());
			if (_getCurrentStateChangingOperation() == operation) {
				_currentStateChangingOperation = null;
				_persisted.set(false);
				// A fresh key invalidates the one handed out in registerOperation, so the finished
				// operation and anyone it shared the key with lose write access.
				modificationKey = new ModificationKey();
				changes = PropertyChange.createList((T) this, "currentStateChangingOperation", operation, null);
			}
		} finally {
			_writeLock.unlock();
			if (changes != null) {
				changes.addAll(getCalculatedChanges(oldValues));
				_changedSignal.dispatch(changes);
			}
		}

		// Runs on the caller's thread after the lock is released. When nothing changed, _persisted
		// is still true and no write happens.
		try {
			persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", this);
		}
	}

	public int getCurrentServerVersion() {
		_readLock.lock();
		try {
			return _currentServerVersion;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Always dispatches a change, even if the version is already -1. For example, with version 3
	 * the list starts with currentServerVersion 3 to -1, and canUpdate may turn false. _persisted
	 * is not cleared here.
	 */
	public void markForDeletion(ModificationKey key) {
		if (validateKey(key) == false)
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

		_writeLock.lock();
		int oldVersion = _currentServerVersion;
		Queue<Object> oldValues = null;
		try {
			oldValues = getCalculatedPropertyValues();
			_currentServerVersion = -1;
		} finally {
			_writeLock.unlock();
			List<PropertyChange<T>> changes = PropertyChange.createList((T) this, "currentServerVersion",
					oldVersion, _currentServerVersion);
			changes.addAll(getCalculatedChanges(oldValues));
			_changedSignal.dispatch(changes);
		}
	}

	public int getInstalledVersion() {
		_readLock.lock();
		try {
			return _installedVersion;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isInstalled() {
		_readLock.lock();
		try {
			return _isInstalled;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean shouldPersist() {
		_readLock.lock();
		try {
			return _shouldPersist;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * The operation check runs before taking the read lock because it may load from the database.
	 * Example: no operation, _isInstalled false and _installedVersion -1 gives true.
	 */
	public boolean canDownload() {
		boolean allowed = isNewStateChangingOperationAllowed();

		_readLock.lock();
		try {
			return allowed && !_isInstalled && _installedVersion == -1;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * True only when nothing state-changing is running and the content is installed.
	 */
	public boolean canArchive() {
		boolean allowed = isNewStateChangingOperationAllowed();

		_readLock.lock();
		try {
			return allowed && _isInstalled;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Example: installed 2 and server 3 gives true. Installed 3 and server 3 gives false. Any
	 * server version of -1 gives false.
	 */
	public boolean canUpdate() {
		boolean allowed = isNewStateChangingOperationAllowed();

		_readLock.lock();
		try {
			return allowed && _installedVersion > -1 && _currentServerVersion != -1
					&& _installedVersion != _currentServerVersion;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Setting the same value is a no-op with no signal. The derived-flag snapshot is taken inside
	 * the write lock, before the field changes.
	 */
	public void setInstalledVersion(ModificationKey key, int value) {
		if (validateKey(key) == false)
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		_writeLock.lock();
		try {
			if (_installedVersion != value) {
				Queue<Object> oldValues = getCalculatedPropertyValues();
				changes.add(new PropertyChange<T>((T) this, "installedVersion", _installedVersion, value));
				_installedVersion = value;
				_persisted.set(false);
				changes.addAll(getCalculatedChanges(oldValues));
			}
		} finally {
			_writeLock.unlock();
			if (changes.size() > 0)
				_changedSignal.dispatch(changes);
		}

	}

	/**
	 * Unlike setInstalledVersion, the comparison and the snapshot happen before the write lock is
	 * taken.
	 */
	public void setInstalled(ModificationKey key, boolean value) {
		if (validateKey(key) == false)
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

		if (_isInstalled != value) {
			List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
			Queue<Object> oldValues = getCalculatedPropertyValues();
			changes.add(new PropertyChange<T>((T) this, "isInstalled", _isInstalled, value));
			_writeLock.lock();
			try {
				_isInstalled = value;
				_persisted.set(false);
			} finally {
				_writeLock.unlock();
				changes.addAll(getCalculatedChanges(oldValues));
				if (changes.size() > 0)
					_changedSignal.dispatch(changes);
			}
		}
	}

	/**
	 * Dispatches no signal; it only marks the object dirty.
	 */
	public void setShouldPersist(ModificationKey key, boolean value) {
		if (validateKey(key) == false)
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

		if (_shouldPersist != value) {
			_writeLock.lock();
			try {
				_shouldPersist = value;
				_persisted.set(false);
			} finally {
				_writeLock.unlock();
			}
		}
	}

	/**
	 * Creates or gets a temp file in the application's cache directory
	 * 
	 * @param key
	 *            the modification key
	 * @return the temp file
	 * @throws IOException
	 */
	public File getTempFile(ModificationKey key) throws IOException {
		// The key is checked under the write lock. A new file is created when none is recorded or
		// the recorded one has been deleted. It uses the storage id as prefix and "temp_folio" as
		// suffix inside the app cache directory.
		_writeLock.lock();
		try {
			if (validateKey(key) == false)
				throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

			if (_tempFile == null || !_tempFile.exists()) {
				File cacheDir = MainApplication.getAppContext().getCacheDir();
				_tempFile = File.createTempFile(_localStorageId, "temp_folio", cacheDir);
				_persisted.set(false);
			}
			return _tempFile;
		} finally {
			_writeLock.unlock();
		}
	}

	/**
	 * This method takes the write lock because it may assign _root. With a volume id, the root is
	 * computed once, cached and marked dirty. Without one, it is derived from the currently
	 * selected location on every call and never cached. Either branch returns null when the
	 * location or its file is missing.
	 */
	public File getRoot() {
		_writeLock.lock();
		try {
			if (_root == null) {
				if (_volumeId != null) {
					StorageLocation location = _storageUtils.getLocation(_volumeId);
					if (location == null)
						return null;
					File file = location.getFile();
					if (file == null)
						return null;
					_root = _fileUtils.createFile(file, getLocalStorageId());
					_persisted.set(false);
				} else {
					StorageLocation location = _storageUtils
							.getLocation(_storageUtils.getSelectedLocationVolumeId());
					if (location == null)
						return null;
					File file = location.getFile();
					if (file == null) {
						return null;
					}
					return _fileUtils.createFile(file, getLocalStorageId());
				}
			}
			return _root;
		} finally {
			_writeLock.unlock();
		}
	}

	/** @see Content#getLocalStorageId() */
	@Override
	public String getLocalStorageId() {
		_readLock.lock();
		try {
			return _localStorageId;
		} finally {
			_readLock.unlock();
		}
	}

	public void setVolumeId(ModificationKey key, String volumeId) {
		if (validateKey(key) == false)
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		_writeLock.lock();
		try {
			// Objects.equal treats two nulls as equal, so clearing an already null id is a no-op.
			if (!Objects.equal(volumeId, _volumeId)) {
				_volumeId = volumeId;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}

	public String getVolumeId() {
		_readLock.lock();
		try {
			return _volumeId;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Returns null until postConstruct has run.
	 */
	public Signal<List<PropertyChange<T>>> getChangedSignal() {
		return _changedSignal;
	}

	public boolean isNewStateChangingOperationAllowed() {
		return _getCurrentStateChangingOperation() == null;
	}

	/**
	 * The order download, archive, update must match the order in which getCalculatedChanges
	 * consumes the queue.
	 */
	protected Queue<Object> getCalculatedPropertyValues() {
		Queue<Object> queue = new LinkedList<Object>();

		queue.add(canDownload());
		queue.add(canArchive());
		queue.add(canUpdate());

		return queue;
	}

	/**
	 * Consumes exactly three queued values in snapshot order and throws if one is missing.
	 * Example: a snapshot of true, false, false and current values of false, false, false yields a
	 * single canDownload change from true to false.
	 */
	protected List<PropertyChange<T>> getCalculatedChanges(Queue<Object> oldValues) {
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();

		if (oldValues.peek() == null)
			throw new IllegalArgumentException("The provided oldValues appears to be malformed");
		Object oldValue = oldValues.remove();
		if ((Boolean) oldValue != canDownload())
			changes.add(new PropertyChange<T>((T) this, "canDownload", oldValue, canDownload()));

		if (oldValues.peek() == null)
			throw new IllegalArgumentException("The provided oldValues appears to be malformed");
		oldValue = oldValues.remove();
		if ((Boolean) oldValue != canArchive())
			changes.add(new PropertyChange<T>((T) this, "canArchive", oldValue, canArchive()));

		if (oldValues.peek() == null)
			throw new IllegalArgumentException("The provided oldValues appears to be malformed");
		oldValue = oldValues.remove();
		if ((Boolean) oldValue != canUpdate())
			changes.add(new PropertyChange<T>((T) this, "canUpdate", oldValue, canUpdate()));

		return changes;
	}

	/**
	 * These overloads default null wrappers to false, -1 and -1L, matching this class's "unset"
	 * values.
	 */
	protected boolean safeAssign(Boolean value) {
		return value != null ? value.booleanValue() : false;
	}

	protected int safeAssign(Integer value) {
		return value != null ? value.intValue() : -1;
	}

	protected long safeAssign(Long value) {
		return value != null ? value.longValue() : -1l;
	}

	/**
	 * Checks to see if the provided modification key is valid
	 */
	public boolean validateKey(ModificationKey key) {
		// The key is compared by identity, so only the exact instance handed out matches.
		_readLock.lock();
		try {
			return (key == modificationKey);
		} finally {
			_readLock.unlock();
		}
	}

	// =========================================================================
	// Persistence
	// =========================================================================

	/** Provides a typed reference to this {@link Content} */
	@SuppressWarnings("unchecked")
	private T getTyped() {
		return (T) this;
	}

	/**
	 * getAndSet marks the object clean before writing, so concurrent callers write at most once.
	 * If createOrUpdate throws, the flag stays true and a later persist() writes only after
	 * another change clears it.
	 */
	public void persist() throws SQLException {
		_readLock.lock();
		try {
			if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
				getInternalDao().createOrUpdate(getTyped());
			}
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Removes the {@link Content} from the database.
	 * 
	 * @throws SQLException
	 */
	public void unpersist() throws SQLException {
		// Only the first call deletes the row. Setting _persisted true afterwards, together with
		// _unpersisted, makes persist() skip any further writes.
		_writeLock.lock();
		try {
			if (!_unpersisted.getAndSet(true)) {
				getInternalDao().delete(getTyped());
				_persisted.set(true);
			}
		} finally {
			_writeLock.unlock();
		}
	}

	/**
	 * Subclasses supply the Dao for their concrete type, keyed by the String storage id.
	 */
	protected abstract Dao<T, String> getInternalDao() throws SQLException;
}

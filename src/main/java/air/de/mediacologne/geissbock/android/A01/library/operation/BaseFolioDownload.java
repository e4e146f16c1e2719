/*
 * Downloads a folio and its sections as a resumable, database-backed operation. doWork() first
 * checks the network and the folio's compatibility. It then runs preDownload(), which checks the
 * download quota, entitlement, format and free space, and loads the manifest and metadata through
 * parallel FutureTasks. After that it feeds sections one at a time from a priority queue into a
 * single-slot active collection and hands each one to the subclass's downloadSection(). Between
 * steps the loop waits on _workLock; the section progress and done handlers, resume() and cancel()
 * wake it. The queue and active collection are Base64-serialized into _serializedPersistenceData
 * and written asynchronously on the injected executor. Once unpersist() runs, no later write
 * happens.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.LibraryActivity;
import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.ViewerException;
import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;
import air.de.mediacologne.geissbock.android.A01.analytics.TrackerService;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.distribution.DistributionService;
import air.de.mediacologne.geissbock.android.A01.distribution.EntitlementVerificationResponse;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.FolioXmlReader;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.FolioDownloadException;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.ManifestRetrievalFailedException;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.MetadataRetrievalFailedException;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.NetworkUnavailableException;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.OperationException;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.SectionDownloadException;
import air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider;
import air.de.mediacologne.geissbock.android.A01.logging.LoggingService;
import air.de.mediacologne.geissbock.android.A01.model.Content;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.Section;
import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;
import air.de.mediacologne.geissbock.android.A01.persistence.Persistable;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.persistence.PostConstruct;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.AlertUtils;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;
import air.de.mediacologne.geissbock.android.A01.utils.NotificationHelper;
import air.de.mediacologne.geissbock.android.A01.utils.PreferencesService;
import air.de.mediacologne.geissbock.android.A01.utils.StorageLocation;
import air.de.mediacologne.geissbock.android.A01.utils.StorageUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.factories.StreamFactory;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.util.Base64;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Base download operation for downloading an issue and all of it's sections. 
 * Children classes are expected to implement the abstract methods exposed.
 *
 * @param <T> the Entity class for the child of this operation
 */
public abstract class BaseFolioDownload<T> extends Operation<FolioDownloadProgress> implements Persistable, PostConstruct
{
    /**
     * Foreign key column folioId. On a loaded row this may hold only the id; _getFolio() replaces
     * it with the full row looked up by its local storage id, unless setFolio() was called first.
     */
    @DatabaseField(foreign = true, columnName = "folioId")
    private Folio _folio;
    
    /**
     * Database field that holds Base64 encoded sections to download
     */
    @DatabaseField(columnName = "serializedPersistenceData")
    protected String _serializedPersistenceData;
    
    /**
     * Guards the one-time decoding of _serializedPersistenceData into the two section collections,
     * and also serves as the monitor for that decoding.
     */
    private AtomicBoolean _haveLoadedQueues = new AtomicBoolean(false);

    /**
     * Sections waiting to be downloaded, taken in the natural order of Section, which
     * PriorityBlockingQueue requires to be Comparable.
     */
    private final PriorityBlockingQueue<Section> _sectionQueue =  new PriorityBlockingQueue<Section>();
    /**
     * Capacity 1, so at most one section is ever active; processQueue() only adds while the size
     * is below 1, so add() cannot hit the full-queue IllegalStateException there.
     */
    private final Collection<Section> _activeSections =  new ArrayBlockingQueue<Section>(1);
    
    /**
     * Set true by setFolio() or by the first _getFolio() call, after which _getFolio() never
     * queries the database again.
     */
    private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);
    
    /**
     * Last progress snapshot seen per section operation, so _progressHandler can turn each
     * section's cumulative byte counts into increments for the folio total; resetProgress() seeds
     * it for sections already active.
     */
    private final Map<Operation<BaseSectionDownload.Progress>, BaseSectionDownload.Progress> _operationProgress = new ConcurrentHashMap<Operation<BaseSectionDownload.Progress>, BaseSectionDownload.Progress>();
    /**
     * Field for holding on to an exception that possibly occurred during the download.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Throwable _executionException = null;
    /**
     * Allows us to halt processing in doWork until a section has notified us it is done with its download operation
     */
    private final Object _workLock = new Object();

    /**
     * Set by doMoreWork() under _workLock, so a wake-up that arrives before doWork() starts waiting
     * is not lost. Cleared by doWork() once it has passed the wait.
     */
    private boolean _moreWorkRequested = false;
    
    /**
     * Lock to ensure atomic writes to the database (does not actually lock the database for reads/writes)
     */
    private final Object _persistenceLock = new Object();
    
    /**
     * Flag to specify if persist() should do anything. Used by unpersist() to ensure that an operation will not
     * get re-persisted if there is some lag time with asynchronous persistence requests!
     */
    private final AtomicBoolean _unpersisted = new AtomicBoolean(false);
    
    /**
     * Indicates that the pre-download has completed successfully. Sections begin to download shortly after this
     * event.
     */
    protected boolean _preDownloadComplete = false;
    
    /**
     * Network lock to be held for the life of this operation
     */
    private WifiManager.WifiLock _wifiLock = null;

    /**
     * Guards the exception variable
     */
    private final Object _exceptionLock = new Object();
    
    /**
     * Constructs a BaseFolioDownload
     * Must implement a required no-arg constructor when constructing parent classes
     */
    public BaseFolioDownload()
    {
        super(true);
        // Tells Operation that this download can be cancelled and paused and reports determinate
        // progress.
        _isCancelable = true;
        _isPausable = true;
        _isDeterminate = true;
    }
    
    /**
     * Runs after the object is built from its database row. A download restored in the CANCELLED
     * state is finished on the executor: the folio is reset and completion is triggered with true,
     * which makes triggerCompletion() unpersist the row whatever the state.
     */
    @Override
    public void postConstruct()
    {
        super.postConstruct();
        if (getState().equals(OperationState.CANCELLED)) {
            _executor.execute(new Runnable() {
                
                @Override
                public void run() {
                    _getFolio().reset(_key);
                    try {
                        // Passing true satisfies the first test in triggerCompletion(), so
                        // unpersist() is always reached on this path.
                        triggerCompletion(true);
                    } catch (OperationException e) {
                        DpsLog.e(DpsLogCategory.OPERATIONS, e);
                    }
                }
            });
        }
    }
    
    /**
     * Static field shared by every instance, filled by the static injection class rather than by
     * injectMembers().
     */
    @Inject static PersistenceManager _persistenceManager;
    /**
     * Instance fields filled by the members injector; they are null until injection has run, so
     * doWork(), persist() and the handlers need an injected instance.
     */
    @Inject PersistenceUtils _persistenceUtils;
    @Inject OperationFactory _operationFactory;
    @Inject DownloadManager _downloadManager;
    @Inject DistributionService _distributionService;
    @Inject NotificationHelper _notificationHelper;
    @Inject BitmapFactory _bitmapFactory;
    @Inject TrackerService _trackerService;
    @Inject BackgroundExecutor _executor;
    @Inject NetworkUtils _networkUtils;
    @Inject AlertUtils _alertUtils;
    @Inject FileUtils _fileUtils;
    @Inject SettingsService _settingsService;
    @Inject StreamFactory _streamFactory;
    @Inject FolioXmlReader _folioXmlReader;
    @Inject StorageUtils _storageUtils;
    @Inject LoggingService _loggingService;
    @Inject PreferencesService _preferencesService;
    @Inject FolioPreviewProvider _folioPreviewProvider;

    /**
     * Marks the folio as loaded so _getFolio() skips its database lookup, and makes the folio the
     * owner of this operation.
     */
    public void setFolio(Folio value)
    {
        this._folio = value;
        _haveLoadedFolio.set(true);
        setOwner(value);
    }
    
    @Override
    public FolioDownloadProgress getProgress() {
        // The progress is built lazily on first access
        synchronized (_progressLock) {
            // resetProgress() calls setProgress(), so super.getProgress() is non-null after it;
            // holding _progressLock keeps two first callers from both rebuilding it.
            if (super.getProgress() == null) {
                resetProgress();
            }
            
            return (FolioDownloadProgress) super.getProgress();
        }
    }
    
    /**
     * Subclass hook called by _doneHandler after the section has been detached and possibly
     * requeued, just before the work loop is woken.
     */
    protected abstract void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> operation);
    
    /**
     * Runs the pre-download and then downloads the queued sections until none are left.
     */
    @Override
    public void doWork() throws Throwable 
    {
        try {
            // Everything from here on runs inside try/finally, so the wifi lock and the network
            // monitoring set up below are released on every exit, including exceptions.
            _downloadManager.monitor(this);
            // Clears a terminal-failure flag left from an earlier run; triggerCompletion() and
            // _doneHandler read it to decide whether to unpersist or drop a section.
            synchronized (_isFailureTerminalLock) {
                _isFailureTerminal = false;
            }
            acquireWifiLock();
            
            /* Start monitoring network interface connection changes */
            _networkUtils.monitorNetworkState();
            // The handler is removed again in the finally block. Without that, a finished download
            // would keep reacting to network changes by calling pause().
            _networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
            
            if (!_networkUtils.isOnline()) {
                throw new NetworkUnavailableException();
            }
            
            // Fails the run when no folio is available, for example when the lookup in _getFolio()
            // returned no row.
            if (_getFolio() == null) {
                throw new IllegalStateException("setFolio was never called for FolioDownload");
            }
            
            if (!_getFolio().isCompatible()) {
                throw new FolioDownloadException(ViewerExceptionCode.APP_VERSION_NOT_SUPPORTED,
                        "Attempting to downlaod a " + _getFolio() + " that is newer (V" + _getFolio().getTargetViewerVersion() + 
                        ") than this viewer (V" + MainApplication.VIEWER_VERSION + ") supports.");
            }
            
            /* Save the metadata to the database so we have an entry for later resumption */
            persist();
            // Exits early if the operation has already been interrupted, right after the row was
            // queued for saving.
            checkForInterruption(false);

            _getFolio().setInstalledVersion(_key, _getFolio().getCurrentServerVersion());
                      
            // This will only happen the first time 'doWork' gets called on this object
            if (_getFolio().getVolumeId() == null) {
                // The volume id is fixed on the first run only, so a resumed download stays on the
                // storage location it started on; preDownload() later checks that this location is
                // writable and has room.
                _getFolio().setVolumeId(_key, _storageUtils.getSelectedLocationVolumeId());
                DpsLog.d(DpsLogCategory.DOWNLOAD, "Setting volume id '%s' on folio",_getFolio().getVolumeId());
            } else {
                DpsLog.d(DpsLogCategory.DOWNLOAD, "Using existing volume id '%s'",_getFolio().getVolumeId());
            }
            final long startTime = System.currentTimeMillis();
            
            // if the section queue is empty & the active list is empty, add all the sections to the queue.
            if (_getSectionQueue().isEmpty() && _getActiveSections().isEmpty()) {
                // On a fresh download both collections are empty, so every folio section is
                // queued; after a restart the restored collections are non-empty and are not
                // reseeded.
                _getSectionQueue().addAll(_getFolio().getSections().values());
            }
            
            // Keeps looping until the pre-download has completed and both the queue and the active
            // slot are empty. Example: pre-download done, two queued sections. Each pass moves one
            // into the slot and then waits; _doneHandler clears the slot and wakes the loop. After
            // the second section the condition is false and postDownload() runs.
            while (!_preDownloadComplete || _getSectionQueue().size() > 0 || _getActiveSections().size() > 0) {
                /* start metadata download */
                preDownloadIfNecessary();
                /* start section download - but only if the metadata was already downloaded otherwise
                 * wait a bit (_workLock) */
                if (_preDownloadComplete) {
                    // A PausedException from processQueue() must not leave the loop; the wait and
                    // the checks below decide what happens next.
                    try {
                        processQueue();
                    } catch (PausedException e) {
                        // paused, the loop continues with the checks below
                    }
                }
                // Waits only while the pre-download is still pending (for example after a pause)
                // or a section is active, and only if no wake-up is already pending.
                // _moreWorkRequested covers a doMoreWork() call that arrives before this block, so
                // it is not lost. If all polled sections were skipped, the loop does not wait and
                // simply re-checks its condition.
                synchronized (_workLock) {
                    if ((!_preDownloadComplete || !_getActiveSections().isEmpty()) && !_moreWorkRequested) {
                        _workLock.wait();
                    }
                    _moreWorkRequested = false;
                }
                
                // After waking, a cancel or pause is detected here before any stored section
                // exception is raised.
                checkForInterruption();
                checkForFailure();
            }
            
            
            
            // Reached only when every queued section has finished without a stored exception, so
            // the completion nonce is sent once per full download.
            postDownload();
            
            DpsLog.v(DpsLogCategory.DOWNLOAD, "%s Total Time: %sms", _getFolio().getId(), System.currentTimeMillis() - startTime);
            
        } catch (final Throwable t) {
            // Any throwable is first offered to the user as an alert, if it has a message, and
            // then rethrown unchanged, so Operation still sees the original failure.
            handleDownloadException(t);
            throw t;
        } finally {
            releaseWifiLock(); // when we are finished downloading the issue/metadata, make sure we release the lock on the wifi
            _networkUtils.getNetworkChangedSignal().remove(_networkChangedHandler);
            _networkUtils.stopMonitoringNetworkState();
        }
    }
    
    /**
     * Only a PausedException is swallowed. _preDownloadComplete then stays false, so the loop
     * waits on _workLock until resume() clears the flag and calls doMoreWork().
     */
    private void preDownloadIfNecessary() throws FolioDownloadException, MetadataRetrievalFailedException, SectionDownloadException, InterruptedException, IOException {
        if (!_preDownloadComplete) {
            try {
                preDownload();
            } catch (PausedException e) {
                // Ignored; resume() resets _preDownloadComplete so the pre-download runs again
            }        
        }
    }

    /**
     * Acts only on ViewerException instances that carry a user-facing message. The dialog is
     * posted only when the current activity is a LibraryActivity that has not disabled native
     * alerts.
     */
    private void handleDownloadException(final Throwable t) {
        if (t instanceof ViewerException) {
            final ViewerException e = (ViewerException) t;
            /* Show native alert if we need to */
            if (e.getUserFacingErrorMessage() != null) {
                try {
                    final Activity ca = MainApplication.getCurrentActivity();
                    if (ca instanceof LibraryActivity && !((LibraryActivity) ca).shouldDisableNativeAlert()) {
                        ca.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                String err = e.getUserFacingErrorMessage();
                                try {
                                    AlertDialog.Builder builder = _alertUtils.createAlertBuilder();
                                    if (builder != null) {
                                        builder.setMessage(err);
                                        builder.setNegativeButton(R.string.alert_download_error_dismiss_button, null);
                                        AlertDialog alertDialog = builder.create();
                                        /* Only show if the library is the front-most activity */
                                        if (MainApplication.getCurrentActivity() instanceof LibraryActivity) {
                                            alertDialog.show();
                                        }
                                    }
                                } catch (Throwable ignored) {
                                    // the alert is best effort only
                                }
                            }
                        });
                    }
                } catch (Throwable ignored) {
                    // the alert is best effort only
                }

            }
        }
    }
    
    @Override
    public boolean cancel() {
        boolean ret = false;
        if (super.cancel()) {
            ret = true;
            for (Section s : _getActiveSections()) {
                Operation op = s.getCurrentStateChangingOperation();
                if (op != null) {
                    op.cancel();
                }
            }
            synchronized (_workLock) {
                _workLock.notifyAll();
            }
        }
        
        return ret;
    }
    
    @Override
    public boolean suspend() {
        boolean ret = false;
        if (super.suspend()) {
            ret = true;
            for (Section s : _getActiveSections()) {
                Operation op = s.getCurrentStateChangingOperation();
                if (op != null) {
                    op.suspend();
                }
            }
        }
        
        return ret;
    }
    
    @Override
    public boolean pause() {
        boolean ret = false;
        if (_executionException == null) {
            trackPaused();
        }
        if (super.pause()) {
            ret = true;
            DpsLog.d(DpsLogCategory.DOWNLOAD, "[PAUSE] Foliodownload w/ ID %s, %d active sections", getId(), _getActiveSections().size());
            for (Section s : _getActiveSections()) {
                Operation op = s.getCurrentStateChangingOperation();
                if (op != null) {
                    op.pause();
                }
            }
            
            // persist the pause to the database so that we can resume appropriately on reboot
            persistIfStarted();
        }
        
        return ret;
    }
    
    @Override
    public boolean resume() {
        boolean ret = false;
        _preDownloadComplete = false;
        _executionException = null;
        if (super.resume()) {
            ret = true;
            DpsLog.d(DpsLogCategory.DOWNLOAD, "[RESUME] Foliodownload w/ ID %s, %d active sections", getId(), _getActiveSections().size());
            // Progress is shown as QUOTA_PENDING until preDownload() moves it to METADATA and then
            // DOWNLOADING.
            updateProgress(getProgress().cloneForUpdate(null, null, null, null, null, FolioDownloadProgress.State.QUOTA_PENDING));
            persistIfStarted();
            doMoreWork();
            
        }
        
        return ret;
    }
    
    /**
     * Called from processQueue() while this instance's monitor is held, for a section that is
     * already in the active collection and has no state-changing operation yet.
     */
    protected abstract void downloadSection(Section section);

    
    /**
     * First reattaches or restarts operations of sections already in the active slot, for example
     * ones restored after a restart. It then fills the single slot from the queue. At the end it
     * saves the changed collections.
     */
    private void processQueue() throws InterruptedException 
    {
        checkForInterruption(true);
        
        // Holds this instance's monitor while the active collection is inspected and filled.
        synchronized(this) {
            
            /* handle existing downloads - but only if we have any */
            if (!_getActiveSections().isEmpty()) {
                for (Section section : _getActiveSections()) {
                    Operation sectionOperation = section.getCurrentStateChangingOperation();
                
                    /* Case 1: Section Operation hasn't been created yet */
                    if (sectionOperation == null) {
                        downloadSection(section);
                        
                    /* Operation exists and isn't active yet */
                    } else if (!sectionOperation.isActive()) {
                        // Handlers are attached before resume() so progress and done events from
                        // the resumed operation are not missed.
                        watchOperation(section);
                        sectionOperation.resume();
                        
                    /* Operation exists and is already active */
                    } else {
                        watchOperation(section);
                    }
                }
            }
            
            /* we start downloading sections only after the pre-download has finished */
            while (_getActiveSections().size() < 1) {
                /* Handle polling from the queue */
                Section s;

                // Polls under the queue's monitor, the same one addSection() holds while adding.
                synchronized(_getSectionQueue()) {
                    s = _getSectionQueue().poll();
                }
                if (s == null) {
                    // The queue is empty, so nothing more can be started in this call.
                    return;
                }
                
                /* Skip sections that should not be downloaded */
                if (!shouldDownloadSection(s)) {
                    // A rejected section has already been polled and is not put back, so it is
                    // dropped from this download.
                    continue;
                }
                
                // The section enters the active collection before its operation starts, so
                // _doneHandler can find and remove it even if the operation finishes at once.
                _getActiveSections().add(s);
                Operation sectionOperation = s.getCurrentStateChangingOperation();
                
                /* Case 1: Section Operation hasn't been created yet */
                if (sectionOperation == null) {
                    downloadSection(s);
                
                /* Case 2: Section Operation already exists */
                } else {
                    watchOperation(s);
                    sectionOperation.resume();
                }
            } 
        }
        
        try {
            // Saves the new split between queue and active slot, so a restart resumes the same
            // sections.
            persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem persisting the queue changes for foliodownload [%s]", this);
        }
    }
    
    /**
     * Only BaseSectionDownload operations get the handlers; any other operation type in a section
     * never reports progress or wakes the work loop through this class.
     */
    protected void watchOperation(Section s) {
        Operation sectionOperation = s.getCurrentStateChangingOperation();
        
        if (sectionOperation instanceof BaseSectionDownload) {
            BaseSectionDownload opClone = (BaseSectionDownload) sectionOperation;
            opClone.getProgressSignal().add(_progressHandler);
            opClone.getWorkDoneSignal().add(_doneHandler);
        }
    }
    
    private Signal.Handler<NetworkInfo> _networkChangedHandler = new Signal.Handler<NetworkInfo>() {
        
        @Override
        public void onDispatch(NetworkInfo item) {
            // The preference is read on every network change and defaults to false, so by default
            // a switch to a metered network pauses the download.
            boolean shouldDownloadOverMobileNetwork = 
                    _preferencesService.getBoolean(R.string.pref_download_over_mobile_key, false);
            if (!shouldDownloadOverMobileNetwork && _networkUtils.isNetworkMetered()) {
                // If we are not authorized to download over mobile, 
                // record an error and pause; checkForFailure() in doWork()
                // picks the exception up
                _executionException = new IOException("Mimicking legacy switch from mobile to wifi network");
                pause();
            }
        }
    };
    
    /**
     * Handling progress from the sectionDownload operations.
     */
    private Signal.Handler<Operation<BaseSectionDownload.Progress>> _progressHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>()
    {

        // The handler's monitor serializes concurrent calls. Example: the stored snapshot shows
        // 300 bytes downloaded and the operation now reports 500, so 200 is added to the folio
        // total. With no snapshot the previous value counts as 0, so the whole count is added. The
        // total is pushed only while this operation is ACTIVE, but the snapshot is stored, as a
        // clone, every time.
        @Override
        public synchronized void onDispatch(Operation<BaseSectionDownload.Progress> operation)
        {
            BaseSectionDownload.Progress originalProgress = _operationProgress.get(operation);

            long prevSectionDownloadedBytes = originalProgress == null ? 0 : originalProgress.getBytesDownloaded();
            long prevSectionExtractedBytes = originalProgress == null ? 0 : originalProgress.getBytesExtracted();
            long prevSectionValidatedBytes = originalProgress == null ? 0 : (originalProgress.getBytesValidated());

            long bytesDownloaded = operation.getProgress().getBytesDownloaded() - prevSectionDownloadedBytes;
            long bytesExtracted = operation.getProgress().getBytesExtracted() - prevSectionExtractedBytes;
            long bytesValidated = operation.getProgress().getBytesValidated() - prevSectionValidatedBytes;

            FolioDownloadProgress newProgress = getProgress().cloneForUpdate(null, null,
                    getProgress().getBytesDownloaded() + bytesDownloaded, getProgress().getBytesExtracted() + bytesExtracted,
                    getProgress().getBytesValidated() + bytesValidated, null);
            _operationProgress.put(operation, operation.getProgress().clone());

            if (OperationState.ACTIVE.equals(getState())) {
                updateDownloadProgress(newProgress);
            }
        }
    };
    
    /**
     * Handling a finished section download. Each section might finish with an execution exception,
     * which is stored here and handled by checkForFailure() in doWork().
     * 
     * Called each time a section is done with its download operation.
     * 
     */
    private Signal.Handler<Operation<BaseSectionDownload.Progress>> _doneHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>() {
        
        @Override
        public void onDispatch(Operation<BaseSectionDownload.Progress> operation) {
            // Records the section's throwable, if any, under _exceptionLock so checkForFailure()
            // reads a consistent value.
            synchronized (_exceptionLock) {
                /* Handle any operations that ended in an error state */
                if (operation.getThrowable() != null) {
                    _executionException =  operation.getThrowable();
                }
            }
            
            // Both handlers are detached so a later resume of the same operation, which reattaches
            // them through watchOperation(), does not leave them registered twice.
            operation.getWorkDoneSignal().remove(_doneHandler);
            operation.getProgressSignal().remove(_progressHandler);

            // The section leaves the active slot if its failure is terminal or there is no stored
            // exception at all. A terminally failed section is put back in the queue for a later
            // attempt. After a non-terminal error the section stays active, and processQueue()
            // resumes its operation after the download is resumed.
            if (operation.isFailureTerminal() || _executionException == null) {
                _getActiveSections().remove(((BaseSectionDownload) operation).getSection());
                _operationProgress.remove(operation);
                
                if (_executionException != null) {
                    _getSectionQueue().add((Section) operation.getOwner());
                }
            }
            
            onSectionDownloadDone(operation);
            
            // Wakes the work loop, which then runs checkForFailure(); a stored exception makes it
            // pause this download and rethrow.
            doMoreWork();
        }
    };
    
    /**
     * Persists the current state and resets the folio
     */
    @Override
    protected void cleanUp() 
    {
        // Saves the current queues first, then resets the folio through reset(_key).
        try {
            persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist BaseFolioDownload during cleanup");
        }
        _getFolio().reset(_key);
    }
    
    @Override
    protected void triggerCompletion(boolean wasSuccessful) throws OperationException
    {
        super.triggerCompletion(wasSuccessful);
        
        if (getState() == OperationState.CANCELLED) {
            trackCancel();
        }
        
        if (wasSuccessful || getState() != OperationState.FAILED || isFailureTerminal())
        {
            try {
                unpersist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
            }
            
        }
    }
    
    /**
     * Every access decodes the persisted collections first, so code reading the field directly
     * before that would see an empty queue; use these accessors.
     */
    protected PriorityBlockingQueue<Section> _getSectionQueue() {
        loadSerializedPersistenceData();
        return _sectionQueue;
    }
    
    protected Collection<Section> _getActiveSections() {
        loadSerializedPersistenceData();
        return _activeSections;
    }
    
    /**
     * Decodes at most once, because the flag is set before decoding; a decode that fails is never
     * retried and leaves the collections as far as they were filled. Sections are read in stream
     * order, queue first and then active, matching the indexes 0 and 1 that persist() writes, and
     * each section is looked up by id through the Section DAO. A null or empty string loads
     * nothing.
     */
    private void loadSerializedPersistenceData() {
        synchronized(_haveLoadedQueues) {
            if (!_haveLoadedQueues.getAndSet(true)) {
                try {
                    if (_serializedPersistenceData != null && _serializedPersistenceData.length() > 0) {
                        byte[] data = Base64.decode(_serializedPersistenceData, Base64.DEFAULT);
                        ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(data));
                        
                        Queryable<Section> queryable = new Queryable<Section>()
                        {
                            @Override
                            public Section queryForId(String id) throws SQLException
                            {
                                return Section.getDao().queryForId(id);
                            }
                        };
                        
                        // load back the section queue and the active sections from the database
                        _persistenceUtils.readPersistedObjectCollection(objectInputStream, _sectionQueue, queryable);
                        _persistenceUtils.readPersistedObjectCollection(objectInputStream, _activeSections, queryable);
                        objectInputStream.close();
                    }   
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to read persisted data for [%s]", this);
                } catch (SQLException e) {
                    DpsLog.w(DpsLogCategory.DATABASE, e, "Unable to read persisted data for [%s]", this);
                } 
            }
        }
    }
    
    /**
     * Does nothing once unpersist() has run. Both the serialization and the database write happen
     * on the executor, so the row is written some time after this returns.
     */
    public void persist() throws SQLException
    {
        if (!_unpersisted.get()) {
            // the persist is done asynchronously so that a long persist will not bog down
            // the operation thread (which is what will be making all the repeated
            // persists)
            _executor.execute(new Runnable()
            {
                
                @Override
                public void run()
                {
                    DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting FolioDownload w/id: %s and folio: %s", getId(), _folio);
                    
                    // The order, queue at index 0 and active at index 1, must stay in step with
                    // the read order in loadSerializedPersistenceData().
                    ArrayList<Collection<? extends Content<?>>> allQueues = new ArrayList<Collection<? extends Content<?>>>(2);
                    allQueues.add(0, _getSectionQueue());
                    allQueues.add(1, _getActiveSections());
                    
                    try {
                        _serializedPersistenceData = _persistenceUtils.writeObjectCollectionsForPersistence(allQueues);
                    } catch (IOException e) {
                        DpsLog.e(DpsLogCategory.DOWNLOAD, e, "There was a problem serializing the Section collections for foliodownload [%s]", BaseFolioDownload.this);
                    } 
                    
                    // _persistenceLock keeps this write and the delete in unpersist() from
                    // overlapping; a write that runs after unpersist() is dropped.
                    synchronized (_persistenceLock) {
                        try {
                            // Checked again under the lock because unpersist() may have run
                            // between this task being queued and running.
                            if (!_unpersisted.get()) {
                                getInternalDao().createOrUpdate((T) BaseFolioDownload.this);
                            }
                        } catch (SQLException e) {
                            DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Failed to persist FolioDownload");
                        }
                    }
                }
            });
        }
    }
    
    /**
     * getAndSet() makes sure the delete is queued only once, and from then on persist() writes
     * nothing.
     */
    public void unpersist() throws SQLException
    {
        if (!_unpersisted.getAndSet(true)) {
            // the unpersist is done asynchronously so that a long unpersist will not bog down
            // the operation thread 
            _executor.execute(new Runnable()
            {
                
                @Override
                public void run()
                {
                    synchronized (_persistenceLock) {
                        try {
                            getInternalDao().delete((T) BaseFolioDownload.this);
                        } catch (SQLException e) {
                            DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Failed to unpersist FolioDownload");
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Public access to the lazily loaded folio.
     */
    public Folio getFolio() {
        return _getFolio();
    }
    
    /**
     * Finds the _folio object from the database for FK lookups next to the operation. This DB
     * call is only made once, on the first request for the folio object.
     */
    protected Folio _getFolio() {
        // Loads the full folio row on first use only, and passes it through setFolio() so the
        // owner is set too. If the query fails, the flag stays set and _folio keeps the id-only
        // object. If the query returns null, _folio becomes null and doWork() throws.
        synchronized (_haveLoadedFolio) {
            if (!_haveLoadedFolio.getAndSet(true)) {
                try {
                    setFolio(Folio.getDao().queryForId(_folio.getLocalStorageId()));
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId());
                }
            }
        }
        return _folio;
    }
    
    /**
     * Verifies that the download is allowed, the entitlement and the available storage, then retrieves
     * the manifest and the metadata of the folio.
     */
    @TargetApi(18)
    private void preDownload() throws FolioDownloadException, MetadataRetrievalFailedException, SectionDownloadException, PausedException, InterruptedException, IOException {

        // Requested bytes passed to updateProgress when a total is already known
        Long requestedBytes = null;
        
        // Bails out before any network task is started when the operation is already interrupted.
        checkForInterruption(true);
        
        final FutureTask<Boolean> verifyDownloadAllowedFuture = new FutureTask<Boolean>(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                return _distributionService.verifyDownloadAllowed();
            }
        });
        final FutureTask<EntitlementVerificationResponse> verifyEntitlementFuture = new FutureTask<EntitlementVerificationResponse>(new Callable<EntitlementVerificationResponse>()
        {
            @Override
            public EntitlementVerificationResponse call() throws Exception
            {
                return _distributionService.verifyEntitlement(_getFolio()); 
            }
        });
        final FutureTask<FolioDownloadException> preflightFuture = new FutureTask<FolioDownloadException>(new Callable<FolioDownloadException>()
        {
            @Override
            public FolioDownloadException call() throws Exception
            {
                FolioDownloadException returnException = null;
                
                // Rejects a folio whose format version is below the minimum the parser accepts,
                // before any storage check is done.
                if (_folio.getFormatVersion().compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0)
                {
                    returnException =  new FolioDownloadException(ViewerExceptionCode.FOLIO_FORMAT_VERSION_NOT_SUPPORTED, "Attempting to download a " +
                        _folio + "which format version (" + _folio.getFormatVersion() +") is smaller than the min version(" +  MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION +")");
                }
                else 
                {
                    StorageLocation location = _storageUtils.getLocation(_folio.getVolumeId());
                    // The location comes from the volume id fixed in doWork(); a missing or
                    // non-writable location is reported as a storage error.
                    if (location == null || !location.canWrite()) {
                        returnException = new FolioDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, 
                                "External storage is not present! Cannot download content.");
                    } else {
                        StatFs stat = _fileUtils.createStatFs(_getFolio().getRoot().getParent());
                        // the long based StatFs methods are only available from API 18 on
                        long availableBlocks;
                        long blockSize;
                        if (Build.VERSION.SDK_INT < 18) {
                            availableBlocks = stat.getAvailableBlocks();
                            blockSize = stat.getBlockSize();
                        } else {
                            availableBlocks = stat.getAvailableBlocksLong();
                            blockSize = stat.getBlockSizeLong();
                        }
                        // Both values are long before the multiplication, so the int values from
                        // older APIs cannot overflow. Example: 100000 available blocks of 4096
                        // bytes give 409,600,000 bytes, which is compared with the folio's
                        // download size.
                        long availableSpace = availableBlocks * blockSize;
                        
                        if (availableSpace < _getFolio().getDownloadSize()) {
                            returnException = new FolioDownloadException(ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD, 
                                    "There is not enough space to download " + _getFolio());
                        }
                    }
                }
                
                // The problem is returned instead of thrown, so it reaches the caller as a
                // FolioDownloadException rather than wrapped in an ExecutionException.
                return returnException;
            }
        });

        // Built without being started; they run on the executor together with the two verification
        // tasks below.
        final FutureTask<FolioDescriptor> manifestFuture = getManifestFuture();
        final FutureTask<FolioDescriptor> metadataFuture = getMetadataFuture();
        
        // Four tasks run in parallel. The preflight check is not started here but only after the
        // folio has been updated from the entitlement, so its format-version and size checks use
        // that data.
        _executor.execute(verifyEntitlementFuture);
        _executor.execute(verifyDownloadAllowedFuture);
        _executor.execute(manifestFuture);
        _executor.execute(metadataFuture);
        
        try {
            // Blocks until the quota check finishes; false ends the download with
            // DOWNLOAD_VERIFICATION_FAILED.
            if (verifyDownloadAllowedFuture.get()) {
                checkForInterruption(true);
                
                // Kept in _er because postDownload() needs its nonce; a null response means the
                // entitlement was rejected.
                _er = verifyEntitlementFuture.get();
                checkForInterruption(true);
                if (_er == null) {
                    throw new FolioDownloadException(ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED,
                            "The entitlement provided for the " + _getFolio() + " does not appear to be valid");
                }
                
                /* Update our model with the information sent in the entitlement */
                _getFolio().updateWith(_key, _er.folioDescriptor);
                
                _executor.execute(preflightFuture);
                checkForInterruption(true);
                FolioDownloadException e = preflightFuture.get();
                
                if (e != null) {
                    // Raises the preflight problem, for example missing storage or too little
                    // space, on this thread.
                    throw e;
                }
            } else {
                throw new FolioDownloadException(ViewerExceptionCode.DOWNLOAD_VERIFICATION_FAILED,  "It appears that this publisher account "
                        + "has run out of downloads.");
            }
            
            checkForInterruption(true);
            
            // Sum of the download sizes of the sections still queued.
            long latestTotal = 0;
            for (Section s : _getSectionQueue()) {
                latestTotal += s.getDownloadSize();
            }
            // Requested bytes are set only if no total is known yet. Example: queued sections of
            // 10 MB and 5 MB with a requested total of 0 give 15 MB. If addSection() already
            // raised the total, requestedBytes (null) leaves it unchanged.
            updateProgress(getProgress().cloneForUpdate(
                    _getFolio().getDownloadSize(),
                    getProgress().getTotalRequestedBytes() <= 0 ? Long.valueOf(latestTotal) : requestedBytes, null, null, null,
                    FolioDownloadProgress.State.METADATA));
            trackStartResume();

            // The manifest is applied before the metadata, so the metadata's values are written
            // last; a null result from either is tracked and fails the pre-download.
            FolioDescriptor result = manifestFuture.get();
            checkForInterruption(true);
            if (result == null) {
                ManifestRetrievalFailedException finalException = new ManifestRetrievalFailedException(ViewerExceptionCode.UNKNOWN_ERROR);
                trackFailure(finalException);
                throw finalException;
            }
            
            _getFolio().updateWith(_key, result);
            checkForInterruption(true);
            
            result = metadataFuture.get();
            checkForInterruption(true);
            if (result == null) {
                MetadataRetrievalFailedException finalException = new MetadataRetrievalFailedException(ViewerExceptionCode.UNKNOWN_ERROR);
                trackFailure(finalException);
                throw finalException;
            }
            
            _getFolio().updateWith(_key, result);
            
        } catch (ExecutionException e) {
            // A failure in any awaited task arrives wrapped. Three known types are tracked and
            // rethrown unwrapped, and anything else is logged and rethrown as an IOException.
            Throwable cause = e.getCause();
            
            if (cause instanceof IllegalArgumentException) {
                trackFailure(cause);
                throw (IllegalArgumentException) cause;
            } else if (cause instanceof ManifestRetrievalFailedException) {
                trackFailure(cause);
                throw (ManifestRetrievalFailedException) cause;
            } else if (cause instanceof MetadataRetrievalFailedException) {
                trackFailure(cause);
                throw (MetadataRetrievalFailedException) cause;
            } else {
                DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Caught unexpected pre-download exception");
                throw new IOException(cause);
            }
        }
        
        checkForInterruption(true);
        
        // The updated folio is saved on the executor, so this thread does not wait for the
        // database.
        _executor.execute(new Runnable() {
            
            @Override
            public void run() {
                try {
                    _getFolio().persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
                }
            }
        });
        
        // Reached only after every check passed; it marks the pre-download done.
        preDownloadExtra();
    }
    
    /**
     * An override has to set _preDownloadComplete, directly or by calling super; otherwise
     * doWork() never starts sections and keeps waiting on _workLock.
     */
    protected void preDownloadExtra() {
        updateProgressState(FolioDownloadProgress.State.DOWNLOADING);
        _preDownloadComplete = true;
    }
    
    /**
     * Returns a FutureTask that when executed will blocking call the distribution service to retrieve the manifest.
     * @return
     * @throws ManifestRetrievalFailedException
     */
    private FutureTask<FolioDescriptor> getManifestFuture()  throws ManifestRetrievalFailedException {

        return new FutureTask<FolioDescriptor>(new Callable<FolioDescriptor>()
        {
            @Override
            public FolioDescriptor call() throws Exception
            {
                return _distributionService.retrieveManifest(_folio);
            }
        });
    }
    
    /**
     * Returns a FutureTask that when executed will blocking call the distribution service to retrieve the metadata.
     * @return 
     * @throws MetadataRetrievalFailedException
     */
    private FutureTask<FolioDescriptor> getMetadataFuture()  throws MetadataRetrievalFailedException {

        return new FutureTask<FolioDescriptor>(new Callable<FolioDescriptor>()
        {
            @Override
            public FolioDescriptor call() throws Exception
            {
                return _distributionService.retrieveMetadata(_folio);
            }
        });
    }
    
    /**
     * Send completion event.
     * @throws FolioDownloadException 
     */
    protected void postDownload() throws FolioDownloadException {

        // Sends the nonce from the entitlement response kept by preDownload(). If the server
        // refuses it, the download fails before the folio is marked installed and viewable.
        updateProgressState(FolioDownloadProgress.State.NONCE);
        boolean wasSuccessful = _distributionService.sendDownloadComplete(_getFolio(), _er.downloadCompleteNonce);
        
        if (!wasSuccessful) {
            throw new FolioDownloadException(ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED, "Failed to send download complete");
        }
        
        updateProgressState(FolioDownloadProgress.State.COMPLETED);
        trackComplete();
        
        _getFolio().setInstalled(_key, true);
        _getFolio().setViewable(_key, true);

    }
    
    /**
     * Wakes up the work loop in doWork.
     */
    private void doMoreWork() {
        // The flag is set before notify(), so the wake-up counts even if doWork() is not waiting
        // yet; doWork() is the only code here that waits on this lock.
        synchronized(_workLock) {
            _moreWorkRequested = true;
            _workLock.notify();
        }
    }
    
    /**
     * Helper method used by the section progress handler to push progress on
     * this operation
     * 
     * @param dp
     *            the progress holding the new total, downloaded, extracted and validated bytes
     */
    private void updateDownloadProgress(DownloadProgress dp)
    {
        // Copies the total, downloaded, extracted and validated bytes; state and requested bytes
        // are passed as null and stay as they are.
        synchronized (_progressLock) {
            updateProgress(getProgress().cloneForUpdate(
                      dp.getTotalBytes(),
                      null,
                      dp.getBytesDownloaded(),
                      dp.getBytesExtracted(),
                      dp.getBytesValidated(),
                      null));
        }
    }
    
    /**
     * Changes only the state of the progress and keeps every byte count.
     */
    protected void updateProgressState(FolioDownloadProgress.State state)
    {
        synchronized (_progressLock) {
            updateProgress(getProgress().cloneForUpdate(
                    null,
                    null,
                    null,
                    null,
                    null,
                    state));
        }
    }
    
    /**
     * Helper method used by interested parties to push a new estimate for what is bieng estimated
     * @param bytes an estimate of how many bytes will be required to complete this task
     */
    protected void updateRequestedBytesProgress(long bytes) 
    {
        // Replaces only the requested-bytes estimate; addSection() passes the old total plus the
        // new section's size.
        synchronized (_progressLock) {
            updateProgress(getProgress().cloneForUpdate(
                    null,
                    bytes,
                    null,
                    null,
                    null,
                    null));
        }
    }
    
    /**
     * A FAILED state while this thread still runs ends the loop with an IllegalStateException. A
     * stored section or network exception pauses the download rather than failing it, is tracked
     * as recoverable and is rethrown. It stays set until resume(), so the pause() call here skips
     * trackPaused().
     */
    private void checkForFailure() throws Throwable {
        if (getState() == OperationState.FAILED) {
            throw new IllegalStateException("FolioDownload appears to have failed but the thread is still executing!");
        }

        synchronized (_exceptionLock) {
            if (_executionException != null) {
                /* We don't want to ever transition to the FAILED state, so pause is called. */
                pause();
                trackRecoverableError(_executionException);
                throw _executionException;
            }
        }
    }

    /**
     * Downloaded bytes are the bytes of active section operations plus the full size of each
     * installed section. Example: one active section at 2 MB and installed sections of 10 MB and 5
     * MB give 17 MB. Active operations are also put into _operationProgress, so later handler
     * deltas do not count their bytes twice.
     */
    private void resetProgress()
    {
        FolioDownloadProgress newProgress = new FolioDownloadProgress(_getFolio().getDownloadSize());

        long bytesDownloaded = 0;
        for (Section s : _getActiveSections()) {
            s.associateFolio(_getFolio()); // make sure sections have references to the folio that loaded them
            Operation sectionOperation = s.getCurrentStateChangingOperation();

            if (sectionOperation instanceof BaseSectionDownload) {
                BaseSectionDownload op = (BaseSectionDownload) sectionOperation;
                BaseSectionDownload.Progress p = op.getProgress();
                bytesDownloaded += p.getBytesDownloaded();
                _operationProgress.put(op, p);
            }
        }

        for (Section s : _getFolio().getSections().values()) {
            if (s.isInstalled()) {
                bytesDownloaded += s.getDownloadSize();
            }
        }

        newProgress.setBytesDownloaded(bytesDownloaded);
        setProgress(newProgress);
    }

    protected void persistIfStarted() {
        // Saves only once the operation has started, so pausing, resuming or adding a section
        // before that leaves the database untouched.
        if (_started.get()) {
            try {
                persist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist Operation update to the database");
            }
        }
    }
    
    /**
     * Queues the given section for download if it belongs to this folio and should be downloaded
     */
    public boolean addSection(Section section)
    {
        // Adds the section only if it belongs to this folio and passes shouldDownloadSection().
        // The requested total grows by the section's size, for example from 15 MB to 18 MB for a 3
        // MB section.
        if (_getFolio().getSections().values().contains(section) && shouldDownloadSection(section)) {
            synchronized(_getSectionQueue()) {
                boolean succeeded = _getSectionQueue().add(section);
                updateRequestedBytesProgress(getProgress().getTotalRequestedBytes() + section.getDownloadSize());
                persistIfStarted();
                return succeeded;
            }
        }
        
        return false;
    }
    
    /**
     * @return The folios name.
     */
    public String getFolioName() {
        // Joins magazine title, product id and issue id with ": ".
        return _getFolio().getMagazineTitle() + ": " + _getFolio().getProductId() + ": " + _getFolio().getIssueId();
    }
    
    /**
     * Acquire a wifi lock until the operation is completed.
     */
    private void acquireWifiLock()
    {
        // Without an app context or a WifiManager no lock is taken. A new full-mode lock, tagged
        // with the DOWNLOAD log category name, replaces any earlier one in _wifiLock.
        Context context = MainApplication.getAppContext();
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if (wifiManager != null) {
                _wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, DpsLogCategory.DOWNLOAD.name());


                // Acquire the lock unless it is already held
                if (!_wifiLock.isHeld()) {
                    _wifiLock.acquire();
                }
            }
        }
    }
    
    /**
     * Releases the WifLock - MUST to be called when we're done downloading the issue
     */
    private void releaseWifiLock()
    {
        // Releases only a lock that is actually held, so it is harmless when no lock was acquired.
        if (_wifiLock != null && _wifiLock.isHeld()) {
            _wifiLock.release();
        }
    }
    
    /**
     * Filter applied both when sections are polled from the queue and when addSection() queues
     * them.
     */
    protected abstract boolean shouldDownloadSection(Section section);
    protected abstract void trackStartResume();
    protected abstract void trackRecoverableError(Throwable throwable);
    protected abstract void trackPausedByAnotherDownload();
    protected abstract void trackPaused();
    protected abstract void trackCancel();
    protected abstract void trackComplete();
    protected abstract void trackFailure(Throwable throwable);
    /**
     * Set by preDownload() on every pre-download run and read by postDownload() for the
     * download-complete nonce.
     */
    protected EntitlementVerificationResponse _er;
    
    /**
     * persist() and unpersist() cast this object to T for this DAO, so T has to be the concrete
     * subclass type.
     */
    public abstract Dao<T, String> getInternalDao() throws SQLException;

}

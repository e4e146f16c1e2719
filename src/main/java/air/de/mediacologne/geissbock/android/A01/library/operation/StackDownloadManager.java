/*
 * Runs one folio download at a time and shows its progress in a single system notification or, for
 * one marketplace, in a progress broadcast instead. monitor and the state-change handler push a
 * newly active download to the head of a deque and pause the previous head. The handlers attached
 * to the head drive the notification; when the head finishes, the done handler removes it and
 * resumes or starts the next entry. Activity lifecycle callbacks track the resumed activity, so a
 * finished or viewable folio is opened only if it was the latest download and the library screen
 * is showing. Synchronizing on the deque guards the queue and the activity state.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.LibraryActivity;
import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.folioview.FolioActivity;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.library.FolioOpenController;
import air.de.mediacologne.geissbock.android.A01.library.model.Marketplace;
import air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.PropertyChange;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.NotificationHelper;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.List;

import javax.inject.Inject;

/**
 * The DownloadManager manages all downloads (means Folio downloads) of the
 * app.
 *
 */
public class StackDownloadManager implements Application.ActivityLifecycleCallbacks, DownloadManager {

    /**
     * Filled from the application graph in the constructor or by the inject adapter; the
     * constructor body itself does not use them.
     */
    @Inject
    BackgroundExecutor _executor;
    @Inject
    FolioOpenController _folioOpenController;

    @Inject
    NotificationHelper _notificationHelper;

    @Inject
    FolioPreviewProvider _folioPreviewProvider;

    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    SettingsService _settingsService;

    /**
     * State of the single notification with id 0, shared by every download. The builder is reused
     * and updated in place, _notificationProgress holds the last posted value in tenths of a
     * percent (-1 forces the next update), and _notificationFolio is the folio the notification
     * currently shows.
     */
    private Notification.Builder _notificationBuilder = null;
    private int _notificationProgress = -1;
    private Folio _notificationFolio = null;

    /** The log category of this class. */
    private final DpsLogCategory LOG_CAT = DpsLogCategory.DOWNLOAD;

    /**
     * The head is the download that runs and carries the signal handlers. The entries behind it
     * were paused by a newer download and are started in order when the head finishes.
     */
    private ArrayDeque<BaseFolioDownload<?>> _downloadDeque = new ArrayDeque<BaseFolioDownload<?>>();

    /**
     * Owner of the download most recently pushed to the head. Only this folio may be auto-opened,
     * and it is cleared on any activity pause or resume and after an auto-open.
     */
    private OperationOwner _mostRecentlyDownloaded = null;

    /**
     * The activity that is resumed right now, or null while none is; tryOpenFolio checks it.
     */
    private Activity _currentActivity = null;

    /** The Context this manager was created with */
    private Context _context;

    /** The current Resources */
    private Resources _resources;

    /**
     * Attached to the head download's folio. A change of isViewable can make a folio openable
     * before its download completes, so it also triggers the auto-open check.
     */
    private final Signal.Handler<List<PropertyChange<Folio>>> _changeHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {

        @Override
        public void onDispatch(List<PropertyChange<Folio>> propertyChanges) {
            for (PropertyChange<Folio> propertyChange : propertyChanges) {
                if (propertyChange.getPropertyName().equals("isViewable")) {
                    Folio folio = propertyChange.getChangedObject();
                    DpsLog.d(LOG_CAT, "folio %s is VIEWABLE. try to auto open it", folio);
                    tryOpenFolio(folio);
                }
            }
        }
    };
    private final Signal.Handler<Operation<FolioDownloadProgress>> _doneHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {

        @SuppressLint("NewApi")
		@Override
        public void onDispatch(Operation<FolioDownloadProgress> operation) {

            OperationState state = operation.getState();
            Throwable throwable = operation.getThrowable();
            String folioName = ((BaseFolioDownload<?>) operation).getFolioName();

            // On completion the notification becomes a tappable success message that opens the
            // folio in FolioActivity. For the broadcast-only marketplace no notification is
            // posted, and only a broadcast with progress 1000 (100.0 percent) is sent.
            if (operation.getState().equals(OperationState.COMPLETED)) {
                Folio folio = (Folio) operation.getOwner();
                if( !_settingsService.getMarketplace().equals(Marketplace.SAMSUNG)){

                    Intent intent = new Intent(_context, FolioActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("folioId", folio.getId());

                    _notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification_done);
                    _notificationBuilder.setContentText(_resources.getString(R.string.notification_download_message_success));
                    _notificationBuilder.setProgress(0, 0, false);
                    _notificationBuilder.setContentInfo(null);
                    _notificationBuilder.setOngoing(false);
                    _notificationBuilder.setTicker(_resources.getString(R.string.notification_download_message_success));
                    // With request code 0 and FLAG_UPDATE_CURRENT, every download shares one
                    // pending intent, and its folio id extra is replaced by this one.
                    _notificationBuilder.setContentIntent(PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    _notificationBuilder.setAutoCancel(true);
                    // build() exists from API 16 on; older versions use getNotification().
                    if(Build.VERSION.SDK_INT >= 16) {
                        _notificationHelper.managerNotify(0x0, _notificationBuilder.build());
                    } else {
                        //noinspection deprecation
                        _notificationHelper.managerNotify(0x0, _notificationBuilder.getNotification());
                    }

                }
                sendSamsungBroadcast((BaseFolioDownload<?>)operation, 1000);
            } else {
                // For any other end state, the ongoing notification is removed and the last posted
                // progress is broadcast.
                _notificationHelper.managerCancel(0x0);
                sendSamsungBroadcast((BaseFolioDownload<?>)operation, _notificationProgress);
            }

            if (throwable == null) {
                DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s]", state, folioName);
            } else {
                DpsLog.d(LOG_CAT, throwable, "[FolioDownload - %9s] Folio=[%s]", state, folioName);
            }

            // start a paused operation which might be an operation for
            // another Folio
            synchronized (_downloadDeque) {
                // Only the head runs, so only its completion advances the queue; a finished entry
                // further back is left in place.
                if (operation.equals(_downloadDeque.peek())) {
                    BaseFolioDownload<?> p = _downloadDeque.poll();
                    removeSignalHandlers(p);

                    // An entry that fails to start or resume is dropped and the next one tried.
                    // When the deque is empty, peek gives null, internalStart returns false and
                    // poll returns null, which ends the loop.
                    while (!internalStart(_downloadDeque.peek())) {
                        if (_downloadDeque.poll() == null) {
                            break;
                        }
                    }
                }
            }

            if (state.equals(OperationState.COMPLETED)) {
                Folio folio = (Folio) operation.getOwner();
                DpsLog.d(LOG_CAT, "folio %s download is COMPLETED. try to auto open it", folio);
                tryOpenFolio(folio);
            }
        }
    };
    /**
     * One instance serves every download, so _lastProgress holds the value of whichever download
     * reported last.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>> _progressHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {
        private int _lastProgress = -1;

        @Override
        public void onDispatch(Operation<FolioDownloadProgress> operation) {
            FolioDownloadProgress progress = operation.getProgress();
            // Progress in tenths of a percent: 3,500,000 of 10,000,000 bytes gives 350, which
            // integer division below shows as "35%".
            int currentProgress = (int) (1000.0 * progress.getBytesDownloaded() / progress.getTotalBytes());

            if (currentProgress != _lastProgress) {
                _lastProgress = currentProgress;

                Folio folio = (Folio) operation.getOwner();

                // A folio that became viewable while still downloading gets an open-issue text and
                // a tap target to FolioActivity; otherwise the builder is reset to the plain
                // ongoing download look.
                if(folio != null && folio.isViewable()) {
                    Intent intent = new Intent(_context, FolioActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("folioId", folio.getId());
                    _notificationBuilder.setTicker(_resources.getString(R.string.notification_open_issue));
                    _notificationBuilder.setContentText(_resources.getString(R.string.notification_open_issue));
                    _notificationBuilder.setContentIntent(PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    _notificationBuilder.setContentTitle(folio.getMagazineTitle() + " " + folio.getFolioNumber());
                    _notificationBuilder.setContentText(_resources.getString(R.string.notification_download_message));
                    _notificationBuilder.setOngoing(true);
                    _notificationBuilder.setContentInfo(null);
                    _notificationBuilder.setTicker(null);
                    _notificationBuilder.setContentIntent(null);
                    _notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification_download);
                }
                _notificationBuilder.setContentInfo(currentProgress/10+ "%");
                // The bar is indeterminate while the progress state comes before DOWNLOADING in
                // its enum order.
                sendNotification((Folio) operation.getOwner(), currentProgress, (progress.getState().ordinal() < FolioDownloadProgress.State.DOWNLOADING.ordinal()));
            }
        }
    };

    /**
     * monitor registers this handler for the whole life of a download, and the handler removes
     * itself once the download is done.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>> _stateChangeHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {

        @Override
        public void onDispatch(Operation<FolioDownloadProgress> operation) {

            if (operation.isDone()) {
                operation.getStateChangeSignal().remove(_stateChangeHandler);
                return;
            }

            OperationState state = operation.getState();

            String folioName = ((BaseFolioDownload<?>) operation).getFolioName();

            // A download that becomes active while another is at the head takes over: the head is
            // paused, this one is moved or added to the front with the handlers, and it becomes
            // the auto-open candidate.
            if (operation.isActive()) {

                synchronized (_downloadDeque) {

                    // internalPause leaves the old head in the deque, so it stays behind the new
                    // head and is resumed when that one finishes.
                    BaseFolioDownload<?> p = _downloadDeque.peek();

                    if (operation.equals(_downloadDeque.peek())) {
                        // this operation is already on top of the stack
                        DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s]", state, folioName);
                    } else {
                        DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s] explicit", state, folioName);
                        // pause the operation that was running until now
                        internalPause(p);

                        // take operation to the top of the deque and turn on
                        // its signal handlers
                        if (_downloadDeque.contains((BaseFolioDownload<?>) operation)) {
                            _downloadDeque.remove((BaseFolioDownload<?>) operation);
                        }

                        // A builder is created here only if none exists yet; an existing one keeps
                        // its title and text until the progress handler updates them.
                        if (_notificationBuilder == null) {
                            _notificationBuilder = _notificationHelper.getNewBuilder();
                            _notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification_download);
                        }
                        _downloadDeque.addFirst((BaseFolioDownload<?>) operation);
                        addSignalHandlers((BaseFolioDownload<?>) operation);
                        _mostRecentlyDownloaded = operation.getOwner();
                    }
                }
            } else if (operation.isPaused()) {
                DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s]", state, folioName);

                if (_notificationFolio == operation.getOwner()) {
                    _notificationHelper.managerCancel(0x0);
                    sendSamsungBroadcast((BaseFolioDownload<?>)operation, _notificationProgress);
                }
            }
        }

    };
    // =========================================================================
    @Inject
    public StackDownloadManager(final Context context) {
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);
        ((MainApplication) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        // The constructor injects its own fields from the application graph and registers for
        // lifecycle callbacks. The current activity is taken from MainApplication because an
        // activity resumed before registration sends no resume callback.
        _currentActivity = MainApplication.getCurrentActivity();
        _resources = context.getResources();
        _context = context;
    }

    // =========================================================================
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Any activity pausing clears both fields, so a download that became the head before a screen
     * change is not auto-opened afterwards.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        synchronized (_downloadDeque) {
            _currentActivity = null;
            _mostRecentlyDownloaded = null;
        }
    }

    /**
     * The newly resumed activity becomes current, and the auto-open candidate is cleared here too.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (_downloadDeque) {
            _currentActivity = activity;
            _mostRecentlyDownloaded = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    // =========================================================================
    private void tryOpenFolio(final Folio folio) {
        // All of these must hold: the folio is the latest head download, the library screen is
        // resumed, the open controller allows it, and the folio's current operation id starts with
        // "Native-".
        if (folio.equals(_mostRecentlyDownloaded) && _currentActivity instanceof LibraryActivity) {
            if (_folioOpenController.canAutoOpenFolio(folio)) {
                if (isOperationStartedFromNative(folio.getCurrentStateChangingOperation())) {
                    // Cleared before opening, so the second trigger for the same folio (a viewable
                    // change, then completion) does not open it again.
                    _mostRecentlyDownloaded = null;
                    _folioOpenController.openFolio(folio);
                }
            }
        }
    }

    private boolean isOperationStartedFromNative(Operation<?> op) {
        return op != null && op.getId() != null && op.getId().startsWith("Native-");
    }

    // =========================================================================

    private boolean internalPause(BaseFolioDownload<?> op) {

        // Detaches the handlers before pausing, so the paused download no longer drives the
        // notification. Returns the result of pause(), or false for null, as with an empty deque.
        boolean paused = false;
        if (op != null) {
            op.trackPausedByAnotherDownload();
            removeSignalHandlers(op);
            paused = op.pause();
        }
        return paused;
    }

    /**
     * Handlers are attached before the call so signals raised while starting are seen. A paused
     * entry is resumed, a cancelled one counts as success with no call, and any other is started
     * on the shared executor; a double start is logged and treated as failure.
     */
    private boolean internalStart(BaseFolioDownload<?> op) {
        boolean success = false;

        if (op != null) {
            addSignalHandlers(op);

            if (op.isPaused()) {
                success = op.resume();
            } else if (op.isCancelled()) {
                success = true;
            } else {
                try {
                    op.start(_executor);
                    success = true;
                } catch (Operation.DoubleStartException e) {
                    DpsLog.w(LOG_CAT, e, "Unexpected double start");
                }
            }

            if (!success) {
                // remove signal handlers, they will be attached again when the
                // operation is started again
                removeSignalHandlers(op);
            }
        }

        return success;
    }

    /**
     * Hooks the operation's done and progress signals and its owner's change signal; the owner
     * must be a Folio.
     */
    private void addSignalHandlers(BaseFolioDownload<?> op) {
        op.getWorkDoneSignal().add(_doneHandler);
        op.getProgressSignal().add(_progressHandler);
        ((Folio) op.getOwner()).getChangedSignal().add(_changeHandler);
    }

    private void removeSignalHandlers(BaseFolioDownload<?> op) {
        op.getWorkDoneSignal().remove(_doneHandler);
        op.getProgressSignal().remove(_progressHandler);
        ((Folio) op.getOwner()).getChangedSignal().remove(_changeHandler);
    }

    // =========================================================================

    @Override
    public void monitor(BaseFolioDownload<?> op) {
        // Done downloads are ignored. Any other one gets the state-change handler, and if it is
        // already active it takes over at once, as in _stateChangeHandler, but with a freshly
        // built notification.
        if (!op.isDone()) {
            DpsLog.d(LOG_CAT, "[FolioDownload - %9s] start to monitor Folio=[%s]", op.getState(), op.getFolioName());

            op.getStateChangeSignal().add(_stateChangeHandler);
            if (op.isActive()) {
                synchronized (_downloadDeque) {
                    // pause the operation that was running until now
                    internalPause(_downloadDeque.peek());

                    // -1 makes sure sendNotification posts even if the new progress equals the old
                    // value.
                    _notificationProgress = -1;
                    Folio folio = op.getFolio();
                    _notificationFolio = folio;
                    _notificationBuilder = _notificationHelper.getNewBuilder();
                    _notificationBuilder.setContentTitle(folio.getMagazineTitle() + " " + folio.getFolioNumber());
                    _notificationBuilder.setContentText(_resources.getString(R.string.notification_download_message));
                    _notificationBuilder.setOngoing(true);
                    _notificationBuilder.setContentInfo(null);
                    _notificationBuilder.setTicker(null);
                    _notificationBuilder.setContentIntent(null);
                    _notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification_download);
                    sendNotification(folio,
                            (int) (1000.0 * op.getProgress().getBytesDownloaded() / op.getProgress().getTotalBytes()),
                            (op.getProgress().getState().ordinal() < FolioDownloadProgress.State.DOWNLOADING.ordinal())
                    );
                    // take operation to the top of the deque and turn on its
                    // signal handlers
                    _downloadDeque.addFirst(op);
                    addSignalHandlers(op);
                    _mostRecentlyDownloaded = op.getOwner();
                }
            }
        }
    }

    @Override
    public void informOfArchive(Folio folio){
        // Compared by identity; cancels notification 0 when the archived folio is the one it
        // shows.
        if (folio == _notificationFolio){
            _notificationHelper.managerCancel(0x0);
        }
    }

    @Override
    public void clearDownloadQueueExceptTop() {
        synchronized (_downloadDeque) {
            // Removes from the tail, by identity, until one entry remains or the deque is empty;
            // four entries lose the last three. Removed downloads lose their handlers but are not
            // paused or cancelled here.
            while (_downloadDeque.peekFirst() != null && _downloadDeque.peekFirst() != _downloadDeque.peekLast()) {
                BaseFolioDownload<?> op = _downloadDeque.removeLast();
                removeSignalHandlers(op);
            }
        }
    }

    // =========================================================================
    @SuppressLint("NewApi")
    private synchronized void sendNotification(Folio folio, int progress, boolean indeterminate) {
        // update notification only if progress has changed
        if (progress != _notificationProgress) {

            // Switching folios retitles the notification; _notificationFolio is set even when
            // nothing is posted.
            if (_notificationFolio != folio) {
                _notificationFolio = folio;
                _notificationBuilder.setContentTitle(folio.getMagazineTitle() + " " + folio.getFolioNumber());
            }

            // For the broadcast-only marketplace nothing is posted and _notificationProgress is
            // not updated, so every later call passes the change check and broadcasts again.
            if( !_settingsService.getMarketplace().equals(Marketplace.SAMSUNG)) {
                _notificationProgress = progress;

                // The stored value is not clamped, but the posted bar is limited to 0..1000, so
                // 1200 is shown as 1000.
                progress = Math.min(1000, progress);
                progress = Math.max(0, progress);

                _notificationBuilder.setProgress(1000, progress, indeterminate);
                _notificationBuilder.setLargeIcon(android.graphics.BitmapFactory.decodeResource(_resources, R.drawable.ic_launcher));

                if(Build.VERSION.SDK_INT >= 16) {
                    _notificationHelper.managerNotify(0x0, _notificationBuilder.build());
                } else {
                    //noinspection deprecation
                    _notificationHelper.managerNotify(0x0, _notificationBuilder.getNotification());
                }
            }
            // Uses the operation currently attached to the shown folio; the broadcast helper
            // ignores a null operation.
            sendSamsungBroadcast((BaseFolioDownload<?>)_notificationFolio.getCurrentStateChangingOperation(), progress);
        }
    }

    private synchronized void sendSamsungBroadcast(BaseFolioDownload<?> operation, int progress) {

        // Only for the broadcast-only marketplace. Sends the product id, the state name and the
        // progress converted from tenths to percent (350 becomes 35.0) under the fixed action.
        if(operation != null && _settingsService.getMarketplace().equals(Marketplace.SAMSUNG)) {

            Folio folio = operation.getFolio();

            Intent intent = new Intent("com.sec.app.magazine.DOWNLOAD_PROGRESS");
            intent.putExtra("productId", folio.getProductId());
            intent.putExtra("state", operation.getState().toString());
            intent.putExtra("progress", progress / 10.0);
            MainApplication.getAppContext().sendBroadcast(intent);
        }
    }
}

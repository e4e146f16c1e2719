/*
 * Keeps a foreground notification that controls the background audio playable held by
 * MediaPlaybackManager. Each start command re-reads that playable, rebuilds the notification text
 * and button intents, and then applies the requested action: toggle, play, pause, refresh the play
 * icon, or stop. The notification buttons send their intents back to this same service. When no
 * playable is registered, or when the playable's state is RESET, the service stops itself.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IPlayable;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import javax.inject.Inject;

public class BackgroundAudioService extends Service {
    /**
     * Read at class load, so the application must already exist when this class is first used.
     */
    public static final String PACKAGE_NAME = MainApplication.getApplication().getPackageName();
    public static final String CLASS_NAME = BackgroundAudioService.class.getCanonicalName();

    @Inject MediaPlaybackManager _mediaPlaybackManager;
    @Inject OverlayFactory _overlayFactory;

    private AudioPlayable _playable = null;
    private RemoteViews _remoteView = null;
    private NotificationCompat.Builder _builder = null;

    @Override
    public void onCreate() {
        // Injection must come first, because the factory and manager fields are null until it
        // runs.
        MainApplication.getApplication().getApplicationGraph().inject(BackgroundAudioService.this);

        _remoteView = _overlayFactory.getViewForAudioNotification();
        _remoteView.setImageViewResource(R.id.close_button, R.drawable.ic_audio_close);

        _builder = _overlayFactory.getBuilderForAudioNotification(BackgroundAudioService.this);
        _builder.setSmallIcon(R.drawable.ic_stat_audio);
        _builder.setOngoing(true);
        _builder.setContent(_remoteView);

        updatePlayable();
    }

    /**
     * Called on create and on every start command, so the notification always reflects the
     * playable currently registered with the manager.
     */
    private void updatePlayable() {
        _playable = _mediaPlaybackManager.getBackgroundAudioPlayable();

        if (_playable == null) {
            DpsLog.e(DpsLogCategory.AUDIO, "Failed to retrieve background audio playable for notification. Will not display notification.");
            stopSelf();
        } else {
            String displayTitle = _playable.getDisplayTitle();
            _builder.setTicker(displayTitle);
            _remoteView.setTextViewText(R.id.text_title, displayTitle);
            _remoteView.setTextViewText(R.id.text_subtext, _playable.getDisplaySubtext());

            // Both intents use request code 0 but have different actions, so they remain distinct
            // PendingIntents; FLAG_UPDATE_CURRENT refreshes the uri extra each time.
            Intent toggleIntent = new Intent("TOGGLE_BACKGROUND_AUDIO");
            toggleIntent.putExtra("playable_uri", String.valueOf(_playable.getAudioOverlay().uri));
            toggleIntent.setClassName(PACKAGE_NAME, CLASS_NAME);
            _remoteView.setOnClickPendingIntent(R.id.play_button, PendingIntent.getService(MainApplication.getAppContext(), 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            Intent stopIntent = new Intent("STOP_BACKGROUND_AUDIO");
            stopIntent.putExtra("playable_uri", String.valueOf(_playable.getAudioOverlay().uri));
            stopIntent.setClassName(PACKAGE_NAME, CLASS_NAME);
            _remoteView.setOnClickPendingIntent(R.id.close_button_area, PendingIntent.getService(MainApplication.getAppContext(), 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            // Posting under the same id each time replaces the earlier notification instead of
            // adding a new one.
            startForeground(11, _builder.build());
        }
    }

    /**
     * Only the play button icon changes here; a RESET state stops the service without reposting
     * the notification.
     */
    private void updatePlayState() {
        switch (_playable.getPlayDelegate().getPlayState()) {
            case PAUSED:
                _remoteView.setImageViewResource(R.id.play_button, R.drawable.ic_stat_audio);
                break;
            case PLAYING:
                _remoteView.setImageViewResource(R.id.play_button, R.drawable.ic_stat_audio_pause);
                break;
            case RESET:
                stopSelf();
                return;
        }

        startForeground(11, _builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        String action = intent != null ? intent.getAction() : null;

        // Any action, including an unknown or null one, still refreshes the notification through
        // updatePlayable, but only the matching branches below change the play state.
        updatePlayable();

        if (_playable != null) {
            IPlayable playDelegate = _playable.getPlayDelegate();

            if ("TOGGLE_BACKGROUND_AUDIO".equals(action)) {
                switch (playDelegate.getPlayState()) {
                    case PAUSED:
                        playDelegate.play();
                        break;
                    case PLAYING:
                        playDelegate.pause();
                        break;
                    case RESET:
                        stopSelf();
                        break;
                }
            } else if ("PLAY_BACKGROUND_AUDIO".equals(action)) {
                playDelegate.play();
            } else if ("PAUSE_BACKGROUND_AUDIO".equals(action)) {
                playDelegate.pause();
            } else if ("UPDATE_BACKGROUND_AUDIO_NOTIFICATION".equals(action)) {
                updatePlayState();
            } else if ("STOP_BACKGROUND_AUDIO".equals(action)) {
                // Clearing the manager's playable means a later sticky restart finds none and
                // stops at once.
                playDelegate.reset();
                _mediaPlaybackManager.setBackgroundAudioPlayable(null);
                stopSelf();
            }
        }

        // START_STICKY lets the system recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

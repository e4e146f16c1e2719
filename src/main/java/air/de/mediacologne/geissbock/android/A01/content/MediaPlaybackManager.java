package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IPlayable;
import air.de.mediacologne.geissbock.android.A01.content.overlays.AudioPlayable;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.AudioOverlay;
import air.de.mediacologne.geissbock.android.A01.folioview.FolioActivity;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;
import air.de.mediacologne.geissbock.android.A01.utils.MediaUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.view.KeyEvent;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Handles playback of foreground and background media, as well as media button and audio output events
 */
@Singleton
public class MediaPlaybackManager extends BroadcastReceiver
{
    /**
     * Provides access to common media functionality
     */
    @Inject MediaUtils _mediaUtils;

    /**
     * Provides access to current activity lifecycle
     */
    @Inject ActivityLifecycleService _activityLifecycleService;

    /**
     * The background audio object
     */
    private static AudioPlayable _backgroundAudioPlayable = null;

    /**
     * The foreground playable object
     */
    private IPlayableContent _foregroundPlayable = null;

    /**
     * The background audio RemoteControlClient object on lock screen
     */
    private RemoteControlClient _backgroundAudioRemoteControlClient = null;

    /**
     * Listens to background audio changes in play state
     */
    private final IPlayable.OnPlayStateChangedListener _backgroundAudioPlayStateListener = new IPlayable.OnPlayStateChangedListener()
    {
        // Only acts for the current background audio; other playables that still hold this
        // listener are ignored. Each change refreshes the background audio notification and the
        // lock screen play state.
        public void onPlayStateChange(IPlayableContent activePlayableContent, IPlayable.PlayState playState)
        {
            if (_backgroundAudioPlayable == activePlayableContent)
            {
                _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, "UPDATE_BACKGROUND_AUDIO_NOTIFICATION");

                if (_backgroundAudioRemoteControlClient != null)
                {
                    // Every state other than PLAYING is shown as paused.
                    int icon = playState == IPlayable.PlayState.PLAYING ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED;
                    _backgroundAudioRemoteControlClient.setPlaybackState(icon);
                }
            }
        }
    };

    /**
     * Catches an activity pause event
     */
    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>()
    {
        public void onDispatch(Activity activity)
        {
            // Only a FolioActivity pause stops foreground media. The reference is kept unless the
            // activity is finishing, so a plain pause leaves the same content in focus.
            if (activity instanceof FolioActivity)
            {
                if (_foregroundPlayable != null)
                {
                    _foregroundPlayable.getPlayDelegate().pause();
                    _foregroundPlayable.getPlayDelegate().release();

                    if (activity.isFinishing())
                    {
                        _foregroundPlayable = null;
                    }
                }
            }
        }
    };

    /**
     * Constructor
     */
    @Inject public MediaPlaybackManager()
    {
        // Fields are injected here only when the application exists, and without the lifecycle
        // service the paused handler is never registered. The inject adapter sets the same fields
        // again after construction.
        if (MainApplication.getApplication() != null)
        {
            MainApplication.getApplication().getApplicationGraph().inject(this);
        }

        if (_activityLifecycleService != null && _activityLifecycleService.getActivityPausedSignal() != null)
        {
            _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
        }
    }

    /**
     * Sets the focus content
     * @param foregroundPlayable the focus foregroundPlayable
     */
    public void setFocusContent(IPlayableContent foregroundPlayable)
    {
        // Setting a new, non-null focus content also stops background audio. Clearing focus with
        // null stops only the old foreground playable.
        if (_foregroundPlayable != foregroundPlayable)
        {
            stopPlayables(foregroundPlayable != null, true);
            _foregroundPlayable = foregroundPlayable;
        }
    }

    /**
     * Sets the background audio
     * @param backgroundAudioPlayable the background audio to set
     */
    public void setBackgroundAudioPlayable(AudioPlayable backgroundAudioPlayable)
    {
        if (_backgroundAudioPlayable != backgroundAudioPlayable)
        {
            // Always stop the current background audio. The foreground playable is only stopped when
            // a new background audio is set.
            stopPlayables(true, backgroundAudioPlayable != null);

            // Detach the listener from the outgoing audio so its later state changes cannot touch
            // the notification or lock screen.
            if (_backgroundAudioPlayable != null)
            {
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(null);
            }

            _backgroundAudioPlayable = backgroundAudioPlayable;

            if (_backgroundAudioPlayable != null)
            {
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(_backgroundAudioPlayStateListener);
                // Fire once right away so the notification and lock screen match the new audio's
                // current state without waiting for a change.
                _backgroundAudioPlayStateListener.onPlayStateChange(_backgroundAudioPlayable, _backgroundAudioPlayable.getPlayDelegate().getPlayState());
            }
        }

        // Updating the lock screen
        if (_backgroundAudioPlayable != null)
        {
            // This block runs on every call, even when the playable did not change, so the client
            // is registered and its metadata refreshed each time.
            _backgroundAudioRemoteControlClient = _mediaUtils.registerRemoteControlClient(this);

            String playableDisplaySubtext = _backgroundAudioPlayable.getDisplaySubtext();
            // editMetadata(true) clears the previous metadata first. The subtext fills the author,
            // artist and album keys alike.
            _backgroundAudioRemoteControlClient
                    .editMetadata(true)
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, _backgroundAudioPlayable.getDisplayTitle())
                    .putString(MediaMetadataRetriever.METADATA_KEY_AUTHOR, playableDisplaySubtext)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, playableDisplaySubtext)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, playableDisplaySubtext)
                    .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, _backgroundAudioPlayable.getDuration())
                    .apply();

            _backgroundAudioRemoteControlClient.setPlaybackState(_backgroundAudioPlayable.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
        }
        else if (_backgroundAudioRemoteControlClient != null)
        {
            // The lock screen client is only released once background audio is cleared.
            _mediaUtils.unregisterRemoteControlClient(_backgroundAudioRemoteControlClient);
            _backgroundAudioRemoteControlClient = null;
        }
    }

    /**
     * Stops the Playables
     * @param stopBackgroundAudioPlayable true to stop the background audio, false to keep it active
     * @param stopForegroundPlayable true to stop the foreground playable, false to keep it active
     */
    private void stopPlayables(boolean stopBackgroundAudioPlayable, boolean stopForegroundPlayable)
    {
        if (_backgroundAudioPlayable != null && stopBackgroundAudioPlayable == true)
        {
            // The background audio object is kept.
            _backgroundAudioPlayable.getPlayDelegate().pause();
            _backgroundAudioPlayable.getPlayDelegate().release();
        }

        // Pause comes before release in both branches. The foreground reference is cleared here;
        // setFocusContent assigns the new value afterwards.
        if (_foregroundPlayable != null && stopForegroundPlayable == true)
        {
            _foregroundPlayable.getPlayDelegate().pause();
            _foregroundPlayable.getPlayDelegate().release();

            _foregroundPlayable = null;
        }
    }

    /**
     * Gets the focus content
     * @return IPlayableContent
     */
    public IPlayableContent getFocusContent()
    {
        return _foregroundPlayable;
    }

    /**
     * Gets the background audio
     * @return IPlayable background audio
     */
    public AudioPlayable getBackgroundAudioPlayable()
    {
        return _backgroundAudioPlayable;
    }

    /**
     * Call when the active article changes, so we can stop and remove media playback
     */
    public void onFocusArticleChanged()
    {
        if (_foregroundPlayable != null)
        {
            // Uses reset rather than pause before release, and always drops the focus content,
            // unlike the activity pause handler.
            _foregroundPlayable.getPlayDelegate().reset();
            _foregroundPlayable.getPlayDelegate().release();

            _foregroundPlayable = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        // The key event is read for every intent but only used in the media-button branch. For
        // other actions it may be null.
        final KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        // Output becoming noisy pauses the foreground only when it is audio; other foreground
        // playables keep running. Background audio is always paused.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action))
        {
            // Handling output device changes
            if (_foregroundPlayable instanceof AudioPlayable)
            {
                IPlayable playDelegate = _foregroundPlayable.getPlayDelegate();
                AudioOverlay audioOverlay = ((AudioPlayable)_foregroundPlayable).getAudioOverlay();

                DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing foreground audio. %s", audioOverlay.id);
                playDelegate.pause();
            }

            if (_backgroundAudioPlayable != null)
            {
                DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing background audio. %s", _backgroundAudioPlayable.getAudioOverlay().id);
                _backgroundAudioPlayable.getPlayDelegate().pause();
            }
        }
        else if (Intent.ACTION_MEDIA_BUTTON.equals(action))
        {
            // Only handling the media button if we have active background audio
            if (_backgroundAudioPlayable != null)
            {
                // Handling up events
                if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                {
                    // Only key-up events are handled, so each press sends one command. Keys
                    // without a case leave the command null and are ignored.
                    String command = null;
                    switch (keyEvent.getKeyCode())
                    {
                        // Pause
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            command = "PAUSE_BACKGROUND_AUDIO";
                            break;

                        // Play
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            command = "PLAY_BACKGROUND_AUDIO";
                            break;

                        // Toggle
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            command = "TOGGLE_BACKGROUND_AUDIO";
                            break;

                        // Stop
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            command = "STOP_BACKGROUND_AUDIO";
                            break;
                    }

                    if (command != null)
                    {
                        // Background audio is driven through the background audio service with
                        // these command strings, not through the play delegate.
                        _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, command);
                    }
                }
            }
        }
    }

    //region Archive
    /**
     * Informs the media playback manager that an archive is occurring
     * @param folio the Folio being archived
     */
    public void informOfArchive(Folio folio)
    {
        stopBackgroundAudio(folio);
    }
    //endregion

    //region Download
    /**
     * Informs the media playback manager that a download of the folio has been cancelled
     * @param folio the Folio that has been cancelled
     */
    public void informOfDownloadCancellation(Folio folio)
    {
        stopBackgroundAudio(folio);
    }
    //endregion

    //region Helper Methods
    /**
     * Stops the background audio if it belongs to the given folio
     */
    private void stopBackgroundAudio(Folio folio)
    {
        // The folio is matched by identity. Audio from any other folio keeps playing.
        if (_backgroundAudioPlayable != null && _backgroundAudioPlayable.getArticle().getFolio() == folio)
        {
            _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, "STOP_BACKGROUND_AUDIO");
        }
    }
    //endregion
}

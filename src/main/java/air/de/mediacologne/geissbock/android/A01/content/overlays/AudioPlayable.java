/*
 * Plays one audio overlay of an article through a MediaPlayer that is created on first play and
 * reports progress to an optional listener. Play, pause, reset, release and volume requests all go
 * through the ContentPlayDelegate subclass built in the constructor, which updates the shared
 * player, position, prepared and focus fields. Overlay actions, playback completion and audio
 * focus changes are routed into that same delegate. Playback starts asynchronously: play() begins
 * preparation, and onPrepared seeks to the saved position and starts the player only if the
 * delegate is still in the PLAYING state.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.OverlayTracker;
import air.de.mediacologne.geissbock.android.A01.content.IPlayableContent;
import air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager;
import air.de.mediacologne.geissbock.android.A01.content.delegates.ContentPlayDelegate;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IPlayable;
import air.de.mediacologne.geissbock.android.A01.content.overlays.binding.IOverlayActionTarget;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.AudioOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OnEventOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.PauseOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.StartOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.StopOverlayAction;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.utils.MediaUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.CalledFromWrongThreadException;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class AudioPlayable implements IPlayableContent, IOverlayActionTarget, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, AudioManager.OnAudioFocusChangeListener {
    private final OverlayTracker _tracker;
    private final ThreadUtils _threadUtils;
    private final MediaUtils _mediaUtils;
    private final AudioManager _audioManager;
    private final Article _article;
    private final AudioOverlay _audioOverlay;
    private final IPlayable _playDelegate;
    private final MediaPlaybackManager _mediaPlaybackManager;
    /**
     * Used only in onPrepared to shorten the progress poll interval; zero or less leaves the
     * interval unchanged.
     */
    private final int _pauseAssetCount;

    private MediaPlayer _mediaPlayer = null;
    /**
     * Last known position in milliseconds; release() saves it so a later play() resumes there,
     * while reset() sets it back to 0.
     */
    private int _seekProgress = 0;
    private int _duration = 0;
    private boolean _hasDeviceAudioFocus = false;
    /**
     * Guards every player call that needs a prepared player; it is set in onPrepared and cleared
     * whenever the player is released.
     */
    private boolean _isMediaPlayerPrepared = false;
    private ProgressListener _progressListener = null;
    /**
     * Delay in milliseconds between progress polls; onPrepared may lower it but never raises it
     * above 314.
     */
    private int _progressUpdateInterval = 314;
    /**
     * Reports the position to the listener and reposts itself only while the player is playing, so
     * polling stops on pause or completion until gainFocusAndStartPlaying or setProgressListener
     * posts it again.
     */
    private final Runnable _progressRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isPlaying = false;
            if (_progressListener != null) {
                if (_mediaPlayer != null && _isMediaPlayerPrepared) {
                    // The player throws IllegalStateException in some states, and then the last
                    // stored position is reported instead.
                    try {
                        isPlaying = _mediaPlayer.isPlaying();
                        _seekProgress = _mediaPlayer.getCurrentPosition();
                    } catch (IllegalStateException e) {
                    }

                    _progressListener.onProgress(isPlaying, _seekProgress, _duration);

                    if (isPlaying) {
                        _threadUtils.postOnUiThread(_progressRunnable, _progressUpdateInterval, true);
                    }
                } else {
                    _progressListener.onProgress(false, _seekProgress, _duration);
                }
            }
        }
    };

    public AudioPlayable(Article article, AudioOverlay audioOverlay, int pauseAssetCount, OverlayTracker tracker, ThreadUtils threadUtils, MediaUtils mediaUtils, MediaPlaybackManager mediaPlaybackManager) {
        _pauseAssetCount = pauseAssetCount;
        _tracker = tracker;
        _threadUtils = threadUtils;
        _mediaUtils = mediaUtils;
        _audioManager = _mediaUtils.getAudioManager();
        _mediaPlaybackManager = mediaPlaybackManager;
        _article = article;
        _audioOverlay = audioOverlay;

        // Every override except changeVolume throws unless it is called on the main thread,
        // because each one reads and replaces the shared player fields without locking.
        _playDelegate = new ContentPlayDelegate(this) {
            @Override
            public boolean play() {
                if (!_threadUtils.isMainThread()) {
                    throw new CalledFromWrongThreadException("Must call play() on main thread");
                }

                // Acts only when the base delegate accepts the play request; the tracker records
                // the start before the player even exists.
                if (super.play()) {
                    _tracker.trackStart(false);

                    if (_mediaPlayer == null) {
                        try {
                            DpsLog.d(DpsLogCategory.AUDIO, "Audio media player is null. Preparing player for playback. continuePlayingInBackground=%b, id=%s", _audioOverlay.continuePlayingInBackground, _audioOverlay.id);

                            // Registers with the playback manager either as the background audio
                            // playable or as the focused content, depending on the overlay flag.
                            if (_audioOverlay.continuePlayingInBackground) {
                                _mediaPlaybackManager.setBackgroundAudioPlayable(AudioPlayable.this);
                            } else {
                                _mediaPlaybackManager.setFocusContent(AudioPlayable.this);
                            }

                            _mediaPlayer = _mediaUtils.getMediaPlayer();
                            _mediaPlayer.setOnCompletionListener(AudioPlayable.this);
                            _mediaPlayer.setOnErrorListener(AudioPlayable.this);
                            _mediaPlayer.setOnPreparedListener(AudioPlayable.this);
                            _mediaPlayer.setDataSource(MainApplication.getAppContext(), _audioOverlay.uri);
                            _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            // Preparation is asynchronous and sound starts in onPrepared, so
                            // play() returns true before anything is audible.
                            _mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            DpsLog.e(DpsLogCategory.AUDIO, e, "Failed to setDataSource for overlay %s", _audioOverlay.id);
                            // On any setup failure, reset zeros the position and drops the
                            // half-built player, and release then finishes the cleanup.
                            reset();
                            release();
                        }
                    } else {
                        // A player that is still preparing is left alone, because onPrepared
                        // starts it once the state is PLAYING.
                        if (_isMediaPlayerPrepared && !_mediaPlayer.isPlaying()) {
                            gainFocusAndStartPlaying();
                        }
                    }

                    return true;
                }

                return false;
            }

            @Override
            public boolean pause() {
                if (!_threadUtils.isMainThread()) {
                    throw new CalledFromWrongThreadException("Must call pause() on main thread");
                }

                if (super.pause()) {
                    if (_mediaPlayer != null && _mediaPlayer.isPlaying()) {
                        DpsLog.d(DpsLogCategory.AUDIO, "Pausing audio overlay: %s", _audioOverlay.id);
                        _mediaPlayer.pause();
                    }

                    // The stop is tracked whenever the base delegate accepts the pause, even if
                    // the player was not actually playing.
                    _tracker.trackStop();
                } else {
                    return false;
                }

                return true;
            }

            @Override
            public void release() {
                if (!_threadUtils.isMainThread()) {
                    throw new CalledFromWrongThreadException("Must call release() on main thread");
                }

                super.release();

                if (_mediaPlayer != null) {
                    DpsLog.d(DpsLogCategory.AUDIO, "Releasing audio overlay: %s", _audioOverlay.id);

                    if (_progressListener != null) {
                        _progressListener.onProgress(false, _seekProgress, _duration);
                    }

                    // The position is read before release so the next play() can seek back to it.
                    _seekProgress = _mediaPlayer.getCurrentPosition();
                    _mediaPlayer.release();
                    _mediaPlayer = null;
                    _isMediaPlayerPrepared = false;
                    abandonFocus();
                }
            }

            @Override
            public boolean reset() {
                if (!_threadUtils.isMainThread()) {
                    throw new CalledFromWrongThreadException("Must call reset() on main thread");
                }

                // The position is zeroed and the listener is told before the base check, so this
                // happens even when reset() returns false.
                _seekProgress = 0;

                if (_progressListener != null) {
                    _progressListener.onProgress(false, _seekProgress, _duration);
                }

                if (super.reset()) {
                    DpsLog.d(DpsLogCategory.AUDIO, "Resetting audio overlay: %s", _audioOverlay.id);

                    if (_mediaPlayer != null) {
                        _mediaPlayer.release();
                        _mediaPlayer = null;
                        _isMediaPlayerPrepared = false;
                        abandonFocus();
                    }
                } else {
                    return false;
                }

                return true;
            }

            @Override
            public boolean changeVolume(float volume) {
                if (super.changeVolume(volume)) {
                    // Before preparation the new volume is only held by the delegate; onPrepared
                    // applies the delegate's getVolume() once the player is ready.
                    if (_mediaPlayer != null && _isMediaPlayerPrepared) {
                        _mediaPlayer.setVolume(volume, volume);
                    }
                } else {
                    return false;
                }

                return true;
            }
        };
    }

    /**
     * Posting the runnable at once gives a new listener the current position even while paused.
     */
    public void setProgressListener(AudioPlayable.ProgressListener progressListener) {
        _progressListener = progressListener;

        if (_progressListener != null) {
            _threadUtils.postOnUiThread(_progressRunnable, 0, true);
        }
    }

    public AudioOverlay getAudioOverlay() {
        return _audioOverlay;
    }

    public Article getArticle() {
        return _article;
    }

    private void gainFocusAndStartPlaying() {
        DpsLog.d(DpsLogCategory.AUDIO, "Gain focus and start playing audio for overlay %s", _audioOverlay.id);

        // Playback starts only when focus is granted; on refusal the delegate is paused so that
        // its state matches the silent player.
        int focus = _audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (focus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            _hasDeviceAudioFocus = true;

            _mediaPlayer.start();

            if (_progressListener != null) {
                _threadUtils.postOnUiThread(_progressRunnable, 0, true);
            }
        } else {
            _playDelegate.pause();
        }
    }

    /**
     * Focus is abandoned only if it was granted, so repeated release or reset calls contact the
     * AudioManager just once.
     */
    private void abandonFocus() {
        if (_hasDeviceAudioFocus) {
            _hasDeviceAudioFocus = false;
            _audioManager.abandonAudioFocus(this);
        }
    }

    public OverlayTracker getTracker() {
        return _tracker;
    }

    public String getDisplayTitle() {
        String title = _article.getTitle();
        // Falls back to the overlay id when the article title is null or blank; for example, a
        // title of "  " yields the id.
        return (title == null || title.trim().isEmpty() ? _audioOverlay.id : title).trim();
    }

    /**
     * Prefers the folio number and falls back to the magazine title when the number is null or
     * blank; with no folio the result is an empty string.
     */
    public String getDisplaySubtext() {
        String s = null;
        Folio folio = _article.getFolio();

        if (folio != null) {
            s = folio.getFolioNumber();

            if (s == null || s.trim().isEmpty()) {
                s = folio.getMagazineTitle();
            }
        }

        return s == null ? "" : s.trim();
    }

    public int getDuration() {
        return _duration;
    }

    public int getProgress() {
        return _seekProgress;
    }

    @Override
    public IPlayable getPlayDelegate() {
        return _playDelegate;
    }

    @Override
    public void executeAction(OverlayAction overlayAction, IOverlayActionTarget.ExecutionDelegate executionDelegate, OnEventOverlayBinding.Type type) {
        if (overlayAction instanceof StartOverlayAction) {
            _playDelegate.play();
        } else if (overlayAction instanceof PauseOverlayAction) {
            _playDelegate.pause();
        } else if (overlayAction instanceof StopOverlayAction) {
            _playDelegate.reset();
            _playDelegate.release();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The identity check ignores callbacks from a player that has since been released or
        // replaced.
        if (mediaPlayer != null && _mediaPlayer == mediaPlayer) {
            DpsLog.d(DpsLogCategory.AUDIO, "Audio finished preparing. %s", _audioOverlay.id);

            _isMediaPlayerPrepared = true;
            _duration = _mediaPlayer.getDuration();

            // Uses integer division: a 60000 ms clip with 10 pause assets gives 3000, which is
            // capped to 314, while a 2000 ms clip with 10 gives 100.
            if (_duration > 0 && _pauseAssetCount > 0) {
                _progressUpdateInterval = Math.min(314, _duration / _pauseAssetCount / 2);
            }

            // Seeking to the saved position lets a play after release resume where it stopped;
            // after a reset the position is 0.
            _mediaPlayer.seekTo(_seekProgress);
            _mediaPlayer.setVolume(_playDelegate.getVolume(), _playDelegate.getVolume());

            // If the delegate was paused while the player was preparing, the player stays prepared
            // but silent.
            switch (_playDelegate.getPlayState()) {
                case PLAYING:
                    gainFocusAndStartPlaying();
                    break;
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null && _mediaPlayer == mediaPlayer) {
            DpsLog.d(DpsLogCategory.AUDIO, "Audio play completed. Resetting overlay. %s", _audioOverlay.id);
            _tracker.trackStop();

            // Reset followed by release zeros the position, so the next play starts from the
            // beginning.
            _playDelegate.reset();
            _playDelegate.release();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        DpsLog.e(DpsLogCategory.AUDIO, "An error occured preparing audio for playback (what=%d, extra=%d) (id = %s)", what, extra, _audioOverlay.id);
        // Returning false makes MediaPlayer call onCompletion next, which tracks the stop and then
        // resets and releases this overlay.
        return false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Ducking lowers the volume to 0.2 and a transient loss pauses playback. A permanent loss
        // pauses and releases while keeping the position. Regaining focus restores full volume but
        // does not resume a paused player.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                DpsLog.d(DpsLogCategory.AUDIO, "Temporarily lost audio focus. Decreasing the audio volume until focus is restored. %s", _audioOverlay.id);
                _playDelegate.changeVolume(0.2f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                DpsLog.d(DpsLogCategory.AUDIO, "Lost audio focus. Pausing the audio overlay. %s", _audioOverlay.id);
                _playDelegate.pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                DpsLog.d(DpsLogCategory.AUDIO, "Lost audio focus. Resetting the audio overlay. %s", _audioOverlay.id);
                _playDelegate.pause();
                _playDelegate.release();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                DpsLog.d(DpsLogCategory.AUDIO, "Gained audio focus. Restoring the audio volume back to normal. %s", _audioOverlay.id);
                _playDelegate.changeVolume(1.0f);
                break;
            default:
                DpsLog.v(DpsLogCategory.AUDIO, "Unhandled audio focus change %d - %s", focusChange, _audioOverlay.id);
        }
    }

    /**
     * The duration stays 0 until the player has been prepared once; the progress and duration
     * values are in milliseconds.
     */
    public interface ProgressListener {
        void onProgress(boolean isPlaying, int progress, int duration);
    }
}

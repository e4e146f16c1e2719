/*
 * View model for one video overlay that tracks seek position and play state under the base class's
 * read/write lock. Observers can subscribe to a change signal for each, and the model carries a
 * tracker built from the overlay and article. Setters write under the lock and dispatch, when
 * asked, only after releasing it.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.model;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.VideoOverlayTracker;
import air.de.mediacologne.geissbock.android.A01.content.overlays.CustomVideoView;
import air.de.mediacologne.geissbock.android.A01.foliomodel.VideoOverlay;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

public class VideoOverlayViewModel extends ContentViewModel<VideoOverlay> {

    private int _seekTime = 0;
    private boolean _isPlaying = false;
    private int _finishedPlayingSeekTime = -1;

    /**
     * These initializers run after the superclass constructor has already injected _signalFactory,
     * so the factory is set here.
     */
    private final SignalFactory.SignalImpl<CustomVideoView> _seekTimeChangedSignal = _signalFactory.<CustomVideoView>createSignal();
    private final SignalFactory.SignalImpl<Object> _isPlayingChangedSignal = _signalFactory.<Object>createSignal();

    private VideoOverlayTracker _tracker;

    public VideoOverlayViewModel(VideoOverlay overlay, Article article) {
        super(overlay, article);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _tracker = new VideoOverlayTracker(model, article);
    }

    public SignalFactory.SignalImpl<CustomVideoView> getSeekTimeChangedSignal() {
        return _seekTimeChangedSignal;
    }

    public void setSeekTime(int time, CustomVideoView sender, DispatchChange change) {
        _writeLock.lock();
        try {
            _seekTime = time;
        } finally {
            _writeLock.unlock();
        }
        // Dispatch happens outside the lock, so the write lock is not held while listeners run.
        // With NO the value changes silently. The given sender becomes the signal payload.
        if(change == DispatchChange.YES)
            _seekTimeChangedSignal.dispatch(sender);
    }

    public int getSeekTime() {
        _readLock.lock();
        try {
            return _seekTime;
        } finally {
            _readLock.unlock();
        }
    }

    public SignalFactory.SignalImpl<Object> getIsPlayingChangedSignal() {
        return _isPlayingChangedSignal;
    }

    public void setPlaying(boolean playing, Object sender, DispatchChange change) {
        _writeLock.lock();
        try {
            _isPlaying = playing;
        } finally {
            _writeLock.unlock();
        }
        if(change == DispatchChange.YES)
            _isPlayingChangedSignal.dispatch(sender);
    }

    public boolean isPlaying() {
        _readLock.lock();
        try {
            return _isPlaying;
        } finally {
            _readLock.unlock();
        }
    }

    public void setFinishedSeekTime(int seektime) {
        // Unlike seek time and play state, this is not guarded by the lock. Its initial value is
        // -1.
        _finishedPlayingSeekTime = seektime;
    }

    public int getFinishedSeekTime() {
        return _finishedPlayingSeekTime;
    }

    /**
     * State is cleared without dispatching either signal, so observers are not notified.
     */
    public void reset() {
        _writeLock.lock();
        try {
            _isPlaying = false;
            _seekTime = 0;
        } finally {
            _writeLock.unlock();
        }
    }

    public VideoOverlayTracker getTracker() {
        return _tracker;
    }
}

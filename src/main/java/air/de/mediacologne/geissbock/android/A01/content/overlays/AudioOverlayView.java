/*
 * Shows an audio overlay as an image that follows playback state and progress, and toggles
 * playback on tap. The constructor picks the play and pause image lists for the orientation,
 * reuses a matching AudioPlayable held by the MediaPlaybackManager or creates one, and wraps an
 * OverlayLifecycleDelegate whose states switch progress updates on and off. While updates are on,
 * the progress listener queues the image for the current fraction, a background runnable decodes
 * it, and onDraw swaps the decoded frame in and draws it scaled to fit. Those threads share the
 * frame fields under _swapLock.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.analytics.overlays.ITrackableOverlay;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.OverlayTracker;
import air.de.mediacologne.geissbock.android.A01.content.IPlayableContent;
import air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IPlayable;
import air.de.mediacologne.geissbock.android.A01.content.overlays.binding.IOverlayActionTarget;
import air.de.mediacologne.geissbock.android.A01.content.overlays.binding.OverlayBindingActionService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Asset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.AudioOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OnEventOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.WindowLocation;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.HasOnDoubleTapListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.HasOnGestureListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.OnGestureListener;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;
import air.de.mediacologne.geissbock.android.A01.utils.BitmapUtils;
import air.de.mediacologne.geissbock.android.A01.utils.MediaUtils;
import air.de.mediacologne.geissbock.android.A01.utils.UiUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class AudioOverlayView extends View implements ITrackableOverlay, IPlayableContent, IOverlayView, IOverlayActionTarget, HasOnDoubleTapListener, HasOnGestureListener
{
    private final ThreadUtils _threadUtils;
    private final air.de.mediacologne.geissbock.android.A01.image.BitmapFactory _bitmapFactory;
    private final BackgroundExecutor _executor;
    private final Article _article;
    private final AudioOverlay _overlay;
    /**
     * Both lists may be null or empty; every reader checks for that before indexing.
     */
    private final List<Asset> _playAssets;
    private final List<Asset> _pauseAssets;
    /**
     * Fixed in the constructor and reported only for the IN_VIEW and NEAR states.
     */
    private final int _memoryEstimate;
    
    /**
     * Three rotating decode slots: current is the frame on screen, next is a decoded frame waiting
     * for onDraw, and swap is the old current whose options go back to the decoder for reuse. All
     * five fields are read and written only under _swapLock.
     */
    private BitmapFactory.Options _currentOptions = null;
    private Asset _currentAsset = null;
    private BitmapFactory.Options _nextOptions = null;
    private Asset _nextAsset = null;
    private BitmapFactory.Options _swapOptions = null;
    
    /**
     * Guards the frame slots, _nextAsset, _currentAsset and _pendingProgressUpdate, which the
     * decode thread, the progress callback and onDraw all touch.
     */
    private final Object _swapLock = new Object();
    private final Rect _canvasRect = new Rect(); // cache for onDraw

    /**
     * Holds only the latest progress that arrived while a frame was still queued or undrawn;
     * onDraw replays it after the swap.
     */
    private PendingProgressUpdate _pendingProgressUpdate = null;
    
    private AudioPlayable _audioPlayable = null;
    
    private final OverlayLifecycleDelegate _lifecycle;
    /**
     * Also read by the decode runnable, under _swapLock, to decide whether to keep a finished
     * frame or recycle it.
     */
    private boolean _progressUpdatesEnabled = false;

    private final OnGestureListener.SimpleOnGestureListener _gestureListener;
    
    public AudioOverlayView(Context context, Article article, AudioOverlay overlay, 
        Orientation orientation, OverlayBindingActionService overlayBindingActionService, BackgroundExecutor executor,
        ActivityLifecycleService activityLifecycleService, ThreadUtils threadUtils, MediaUtils mediaUtils, MediaPlaybackManager mediaPlaybackManager,
        air.de.mediacologne.geissbock.android.A01.image.BitmapFactory bitmapFactory, BitmapUtils bitmapUtils, SignalFactory signalFactory)
    {
        super(context);
        
        _article = article;
        _overlay = overlay;
        _threadUtils = threadUtils;
        _bitmapFactory = bitmapFactory;
        _executor = executor;
        
        setContentDescription(_overlay.contentDescriptionForAutomation);
        
        // Any orientation other than PORTRAIT or LANDSCAPE throws, so both final asset lists are
        // always assigned.
        switch (orientation)
        {
            case PORTRAIT:
                _playAssets = _overlay.portraitPlayAssets;
                _pauseAssets = _overlay.portraitPauseAssets;
                break;
            case LANDSCAPE:
                _playAssets = _overlay.landscapePlayAssets;
                _pauseAssets = _overlay.landscapePauseAssets;
                break;
            default:
                throw new IllegalArgumentException("Unsupported orientation " + orientation + " for overlay " + _overlay.id);
        }
        
        //
        // Estimate the memory from the pause assets: up to two decoded frames of the size of the first asset.
        //
        
        if (_pauseAssets == null || _pauseAssets.isEmpty())
        {
            _memoryEstimate = 0;
        }
        else
        {
            Dimension dim = _pauseAssets.get(0).size;
            
            if (dim == null)
            {
                _memoryEstimate = 0;
            }
            else
            {
                // For example, three pause assets of 100x50 give twice the estimate for one 100x50
                // bitmap, while a single asset gives once that estimate.
                int multiplier = Math.min(_pauseAssets.size(), 2);
                _memoryEstimate = multiplier * bitmapUtils.getEstimatedBitmapSizeInBytes(dim.width, dim.height);
            }
        }
        
        // Reuse a matching AudioPlayable if one is already playing: the background one for overlays that
        // continue playing in the background, otherwise the focused one. Else create a new AudioPlayable.
        
        if (_overlay.continuePlayingInBackground)
        {
            AudioPlayable backgroundAudioPlayable = mediaPlaybackManager.getBackgroundAudioPlayable();
            if (backgroundAudioPlayable != null)
            {
                // Reuse needs both the article id and the overlay id to match; otherwise a new
                // playable is made below and the existing one is left as it is.
                if (backgroundAudioPlayable.getArticle().getId().equals(_article.getId()) && backgroundAudioPlayable.getAudioOverlay().id.equals(_overlay.id))
                {
                    _audioPlayable = backgroundAudioPlayable;
                }
            }
        }
        else
        {
            IPlayableContent foregroundContent = mediaPlaybackManager.getFocusContent();
            // The focused content can be any playable type, so only an AudioPlayable is considered
            // for reuse.
            if (foregroundContent instanceof AudioPlayable)
            {
                AudioPlayable playable = (AudioPlayable) foregroundContent;
                if (playable.getArticle().getId().equals(_article.getId()) && playable.getAudioOverlay().id.equals(_overlay.id))
                {
                    _audioPlayable = playable;
                }
            }
        }
        
        if (_audioPlayable == null)
        {
            OverlayTracker tracker = new OverlayTracker(overlay, article, OverlayType.AUDIO);
            // The pause asset count is passed as 0 when the list is null.
            _audioPlayable = new AudioPlayable(_article, _overlay, 
                _pauseAssets == null ? 0 : _pauseAssets.size(), tracker, 
                threadUtils, mediaUtils, mediaPlaybackManager);
        }

        // The overrides tie progress updates to scroll state: in view and near turn them on, far,
        // outside and exit far turn them off.
        _lifecycle = new OverlayLifecycleDelegate(this, overlayBindingActionService, 
            _overlay.autoStart, overlay.autoStartDelay, executor, activityLifecycleService, signalFactory)
        {
            @Override
            public void onInView()
            {
                super.onInView();
                enableProgressUpdates(true);
            }
            @Override
            public void onNear(int scrollOffset, WindowLocation location)
            {
                super.onNear(scrollOffset, location);
                enableProgressUpdates(true);
            }
            @Override
            public void onFar(int scrollOffset, WindowLocation location)
            {
                super.onFar(scrollOffset, location);
                enableProgressUpdates(false);
            }
            @Override
            public void onOutside()
            {
                super.onOutside();
                enableProgressUpdates(false);
            }
            @Override
            public void onExitFar()
            {
                super.onExitFar();
                enableProgressUpdates(false);
            }
            @Override
            public void onUnfocus()
            {
                super.onUnfocus();
                
                // Stop the audio unless it should keep playing in the background
                if (!_overlay.continuePlayingInBackground)
                {
                    // Reset comes before release, so the playable is back at its start before its
                    // resources are let go.
                    _audioPlayable.getPlayDelegate().reset();
                    _audioPlayable.getPlayDelegate().release();
                }
            }
            @Override
            public void onAutoStart()
            {
                super.onAutoStart();
                // Only start automatically if nothing has played yet
                if (_audioPlayable.getProgress() <= 0)
                {
                    // The tracker records an automatic start (true) before play begins; off the
                    // main thread both calls are posted to the UI thread with no delay.
                    if (!_threadUtils.isMainThread())
                    {
                        _threadUtils.postOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                _audioPlayable.getTracker().trackStart(true);
                                _audioPlayable.getPlayDelegate().play();
                            }
                        }, 0, false);
                    }
                    else
                    {
                        _audioPlayable.getTracker().trackStart(true);
                        _audioPlayable.getPlayDelegate().play();
                    }
                }
            }
            @Override
            public ReadyState getReadyState()
            {
                return ReadyState.FULL; // always ready
            }

            @Override
            public boolean addVisibilityBlocker(Object blocker)
            {
                // Don't block visibility while the audio is playing
                if (_audioPlayable.getPlayDelegate().getPlayState() != IPlayable.PlayState.PLAYING)
                {
                    return super.addVisibilityBlocker(blocker);
                }

                // Returning false without calling super leaves the blocker unregistered while
                // playing.
                return false;
            }
        };
        
        _gestureListener = new OnGestureListener.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // Only claim the touch while the overlay is in view.
                return _lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                if (_lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW)
                {
                    // Called before the play state is read, so any tap in view counts as a manual
                    // start.
                    _lifecycle.manuallyStart();
                    
                    IPlayable delegate = _audioPlayable.getPlayDelegate();
                    // PAUSED and RESET start playback and PLAYING pauses it; any other state
                    // throws.
                    switch (delegate.getPlayState())
                    {
                    case PAUSED:
                    case RESET:
                        DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: playing audio overlay %s", _overlay.id);
                        delegate.play();
                        break;
                    case PLAYING:
                        DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: pausing audio overlay %s", _overlay.id);
                        delegate.pause();
                        break;
                    default:
                        throw new IllegalStateException("Unhandled play state: " + delegate.getPlayState());
                    }
                    return true;
                }
                // Taps outside the IN_VIEW state are reported as unhandled and leave playback
                // unchanged.
                return false;
            }
        };
    }
    
    /**
     * Toggles progress updates only when the flag actually changes, so repeated calls with the
     * same value do nothing. Enabling removes this view as a visibility blocker and attaches the
     * progress listener if either asset list has entries. Disabling does the reverse, drops any
     * queued asset and recycles the bitmaps held by all three decode slots.
     */
    private void enableProgressUpdates(boolean enable)
    {
        if (enable)
        {
            if (!_progressUpdatesEnabled)
            {
                _progressUpdatesEnabled = true;
                
                _lifecycle.removeVisibilityBlocker(this);
                
                final boolean shouldListen = (_playAssets != null && _playAssets.size() > 0) || 
                    (_pauseAssets != null && _pauseAssets.size() > 0);
                
                if (shouldListen)
                {
                    _audioPlayable.setProgressListener(_progressListener);
                }
            }
        }
        else 
        {
            if (_progressUpdatesEnabled)
            {
                _progressUpdatesEnabled = false;
                
                _lifecycle.addVisibilityBlocker(this);
                
                _audioPlayable.setProgressListener(null);
                
                // Recycling happens under the lock so onDraw cannot draw, and the decoder cannot
                // take, a bitmap that is being recycled. A decode already running has taken its
                // swap options out of the slot and recycles its own result once it sees the flag
                // is off.
                synchronized (_swapLock)
                {
                    _nextAsset = null;
                    
                    if (_nextOptions != null && _nextOptions.inBitmap != null)
                    {
                        _nextOptions.inBitmap.recycle();
                        _nextOptions = null;
                    }
                    _nextOptions = null;
                    
                    _currentAsset = null;
                    
                    if (_currentOptions != null && _currentOptions.inBitmap != null)
                    {
                        _currentOptions.inBitmap.recycle();
                        _currentOptions = null;
                    }
                    _currentOptions = null;
                    
                    if (_swapOptions != null && _swapOptions.inBitmap != null)
                    {
                        _swapOptions.inBitmap.recycle();
                        _swapOptions = null;
                    }
                }
            }
        }
    }
    
    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycle;
    }
    
    @Override
    public IPlayable getPlayDelegate()
    {
        // Forwards to the shared AudioPlayable, so a reused playable keeps its play state across
        // views.
        return _audioPlayable.getPlayDelegate();
    }
    
    @Override
    public OverlayTracker getTracker()
    {
        return _audioPlayable.getTracker();
    }
    
    @Override
    public View getView()
    {
        return this;
    }
    
    @Override
    public boolean setLayerType(int layerType)
    {
        // Ignore any changes to layer type
        return false;
    }
    
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        // Memory counts only in IN_VIEW and NEAR, the two states in which the lifecycle overrides
        // turn progress updates on.
        switch (state)
        {
        case IN_VIEW:
        case NEAR:
            return _memoryEstimate;
        default:
            return 0;
        }
    }
    
    @Override
    public Overlay getData()
    {
        return _overlay;
    }
    
    @Override
    public Article getArticle()
    {
        return _article;
    }
    
    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
    {
        // The same listener object serves as both the double-tap and the gesture listener.
        return _gestureListener;
    }

    @Override
    public OnGestureListener getOnGestureListener()
    {
        return _gestureListener;
    }

    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, final OnEventOverlayBinding.Type triggeringEvent)
    {
        // The action always runs on the UI thread, and the delegate is told it is done right after
        // the playable's executeAction returns, inside the same runnable.
        _threadUtils.postOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                _audioPlayable.executeAction(action, delegate, triggeringEvent);
                delegate.done();
            }
        },0, false);
    }
    
    /**
     * Runnable to decode the next frame in the background.
     */
    private final Runnable _decodeRunnable = new Runnable() 
    {
        @Override
        public synchronized void run() {

            BitmapFactory.Options options;
            Asset nextAsset;

            synchronized (_swapLock) {
                // _nextAsset is null when updates were disabled or the frame has already been
                // decoded and swapped in by onDraw, and then there is nothing to do.
                nextAsset = _nextAsset;
                if (nextAsset == null) {
                    // Nothing to decode.
                    return;
                }
                // Clearing the swap slot hands its options to this decode alone, so the same
                // reusable bitmap is never given out twice.
                options = _swapOptions;
                _swapOptions = null;
            }

            // Note: This method can block for a long time
            final BitmapFactory.Options result = _bitmapFactory.decodeAssetWithoutBitmapPool(_article, _overlay, _lifecycle.getLifecycleState(), nextAsset, options);

            synchronized (_swapLock) {
                // The flag is checked again after the decode because updates may have been turned
                // off while it ran.
                if (_progressUpdatesEnabled) {
                    _nextOptions = result;

                    // Redraw with the new frame
                    UiUtils.postInvalidateWithCompatibility(AudioOverlayView.this);
                }
                else if (result.inBitmap != null)
                {
                    // Updates are disabled, so the decoded bitmap is not needed
                    result.inBitmap.recycle();
                }
            }
        }
    };
    
    @Override
    public void onDraw(Canvas canvas)
    {
        // The whole draw runs under _swapLock, so the bitmap cannot be recycled by
        // enableProgressUpdates while it is drawn.
        Bitmap bitmap = null;

        synchronized (_swapLock)
        {
            if (_nextOptions != null)
            {
                // A newly decoded frame wins; the old current slot becomes the swap slot, so its
                // options can be reused by the next decode.
                bitmap = _nextOptions.inBitmap;

                // Swap out the bitmap options and asset
                _swapOptions = _currentOptions;
                _currentOptions = _nextOptions;
                _currentAsset = _nextAsset;
                
                _nextOptions = null;
                _nextAsset = null;
                
                // Because next asset and next options are now null, the replayed update takes the
                // listener's queuing branch and may start the next decode. Java monitors are
                // reentrant, so calling back into the listener under the same lock does not
                // deadlock.
                if (_pendingProgressUpdate != null)
                {
                    _progressListener.onProgress(_pendingProgressUpdate.isPlaying, 
                        _pendingProgressUpdate.currentProgress, _pendingProgressUpdate.maxProgress);
                }
            }
            else if (_currentOptions != null && _currentOptions.inBitmap != null)
            {
                bitmap = _currentOptions.inBitmap;
            }

            // Nothing is drawn while updates are off, even if a bitmap is still held.
            if (bitmap != null && _progressUpdatesEnabled)
            {
                // Fit-inside scaling: a 200x100 view and a 50x50 bitmap give scale min(4, 2) = 2,
                // a 100x100 rectangle, left (200-100)/2 = 50 and top 0.
                final float scale = Math.min(
                        (float) getMeasuredWidth() / (float) bitmap.getWidth(),
                        (float) getMeasuredHeight() / (float) bitmap.getHeight());

                final int scaledWidth = Math.round(bitmap.getWidth() * scale);
                final int scaledHeight = Math.round(bitmap.getHeight() * scale);
                final int left = Math.round((getMeasuredWidth() - scaledWidth) / 2);
                final int top = Math.round((getMeasuredHeight() - scaledHeight) / 2);
                _canvasRect.set(left, top, left + scaledWidth, top + scaledHeight);
                canvas.drawBitmap(bitmap, null, _canvasRect, null);
            }
        }
    }
    
    /**
     * A single reused holder; each new update overwrites the fields, so only the most recent
     * values are replayed.
     */
    private class PendingProgressUpdate
    {
        public boolean isPlaying;
        public int currentProgress;
        public int maxProgress;
    }
    
    //
    // Progress listener and decode code
    //
    
    private final AudioPlayable.ProgressListener _progressListener = new AudioPlayable.ProgressListener()
    {
        @Override
        public void onProgress(boolean isPlaying, int currentProgress, int maxProgress) 
        {
            synchronized (_swapLock) 
            {
                // While a frame is queued or decoded but not yet drawn, the progress is only
                // stored, so at most one decode is pending at a time.
                if (_nextAsset != null || _nextOptions != null)
                {
                    if (_pendingProgressUpdate == null)
                    {
                        _pendingProgressUpdate = new PendingProgressUpdate();
                    }

                    _pendingProgressUpdate.isPlaying = isPlaying;
                    _pendingProgressUpdate.currentProgress = currentProgress;
                    _pendingProgressUpdate.maxProgress = maxProgress;
                }
                else
                {
                    _pendingProgressUpdate = null;

                    // While playing past the start, show the pause assets; otherwise show the play assets.
                    final List<Asset> assets;
                    // At zero progress the play images are used even while isPlaying is true.
                    if (isPlaying && currentProgress != 0)
                    {
                        assets = _pauseAssets;
                    }
                    else
                    {
                        assets = _playAssets;
                    }

                    if (assets == null || assets.isEmpty())
                    {
                        return;
                    }

                    // Example: 30 of 100 with 4 assets gives 0.3 * 4 = 1.2, so index 1; 100 of 100
                    // gives 4, clamped to index 3; a maxProgress of 0 or less gives index 0.
                    final float progress = maxProgress <= 0 ? 0 : currentProgress / (float) maxProgress;
                    final int index = Math.max(
                            0, Math.min(
                                (int) (progress * assets.size()),
                                assets.size() - 1)
                            );
                    final Asset asset = assets.get(index);
                    // Skips assets already shown or queued, so a steady progress value does not
                    // trigger repeated decodes.
                    if (asset != null && asset != _nextAsset && asset != _currentAsset)
                    {
                        // _nextAsset is set under the lock before the runnable is queued, so the
                        // decode always finds it.
                        _nextAsset = asset;
                        _executor.execute(_decodeRunnable);

                        DpsLog.v(DpsLogCategory.AUDIO, "Updating progress asset. isPlaying=%b, progress=%d/%d, nextAsset=%s",
                                isPlaying, currentProgress, maxProgress, _nextAsset.uri);
                    }
                }
            }
        }
    };
}

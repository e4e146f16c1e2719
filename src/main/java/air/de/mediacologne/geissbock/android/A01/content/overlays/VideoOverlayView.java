/*
 * Presents one video overlay of an article, either playing it inside the page through
 * CustomVideoView and CustomVideoControls or handing it to FullscreenVideoActivity. The
 * constructor injects dependencies, sizes and inflates the layout for the current orientation, and
 * builds two delegates. The play delegate applies a play, pause, release or reset to this view on
 * the UI thread only when its own state accepts the change. The lifecycle delegate subscribes on
 * near or in-view, unloads on exit or unfocus, and fires auto-start. Seek and playing signals from
 * the shared VideoOverlayViewModel keep this view in step with other views of the same model, and
 * each handler ignores events whose source is this view's own video view.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.ITrackableOverlay;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.OverlayTracker;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.VideoOverlayTracker;
import air.de.mediacologne.geissbock.android.A01.content.IPlayableContent;
import air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager;
import air.de.mediacologne.geissbock.android.A01.content.delegates.ContentPlayDelegate;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IPlayable;
import air.de.mediacologne.geissbock.android.A01.content.overlays.binding.IOverlayActionTarget;
import air.de.mediacologne.geissbock.android.A01.content.overlays.binding.OverlayBindingActionService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OnEventOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.PauseOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.StartOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.StopOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.VideoOverlay;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.WindowLocation;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureDetector;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.HasOnDoubleTapListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.HasOnGestureListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.OnGestureListener;
import air.de.mediacologne.geissbock.android.A01.folioview.model.ContentViewModel;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.folioview.model.VideoOverlayViewModel;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import javax.inject.Inject;

public class VideoOverlayView extends FrameLayout implements ITrackableOverlay, IPlayableContent, CustomVideoView.OnErrorListener, CustomVideoView.OnFinishedListener, CustomVideoView.OnPlayStateChangeListener, CustomVideoView.OnReadyListener, IOverlayView, IOverlayActionTarget, HasOnDoubleTapListener, HasOnGestureListener
{
    /**
     * Package-private so the injection adapter can assign them; they are all null until the inject
     * call in the constructor.
     */
    @Inject
    BackgroundExecutor _executor;
    @Inject
    FolioViewModel _folioViewModel;
    @Inject
    FolioViewGestureDetector _gestureDetector;
    @Inject
    MediaPlaybackManager _mediaManager;
    @Inject
    ThreadUtils _threadUtils;

    private final Article _article;
    private final VideoOverlayViewModel _videoViewModel;
    private final Orientation _orientation;

    private final VideoOverlayTracker _tracker;

    /**
     * All three stay null when the orientation has no bounds, and _videoView also stays null
     * whenever playInContext is false.
     */
    private CustomVideoView _videoView = null;
    private CustomVideoControls _videoControls = null;
    private View _videoContainer = null;

    /**
     * Prevents the view-model handlers from being added twice when both onNear and onInView call
     * prepare.
     */
    private boolean _listeningToViewModel = false;
    /**
     * Set by a start action; done() is called on it when playback finishes, and it is cancelled
     * when replaced, when play starts, on reset and on error.
     */
    private ExecutionDelegate _currentExecutionDelegate = null;

    private final ContentPlayDelegate _playDelegate;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    /**
     * Set by play and cleared by reset; onReady restores the model's seek time only while this is
     * false, and taps use it to choose between toggling and starting.
     */
    private boolean _hasPlayedSinceLastReset = false;
    /**
     * True only inside launchFullScreenActivity, so a release that runs synchronously during the
     * handoff does not record a video stop.
     */
    private boolean _launchingFullScreen = false;

    public VideoOverlayView(Context context, Article article, VideoOverlayViewModel videoViewModel, Orientation orientation, OverlayBindingActionService overlayBindingActionService, ActivityLifecycleService lifecycleService, SignalFactory signalFactory)
    {
        super(context);

        _article = article;
        _videoViewModel = videoViewModel;
        _orientation = orientation;

        // Must precede initView and the delegates, because the lifecycle delegate takes _executor
        // and the play delegate uses _threadUtils.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _tracker = _videoViewModel.getTracker();

        initView();

        if(_videoViewModel.model.contentDescriptionForAutomation != null)
            setContentDescription(_videoViewModel.model.contentDescriptionForAutomation);

        // Each override first lets the base delegate decide whether its state changes, and only
        // then schedules the matching private method of this view on the UI thread.
        _playDelegate = new ContentPlayDelegate(this) {
            @Override
            public boolean play()
            {
                // A non-in-context overlay proceeds even when the base delegate refuses, so every
                // play request launches the fullscreen activity again.
                if(super.play() || !_videoViewModel.model.playInContext)
                {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            VideoOverlayView.this.play();
                        }
                    });
                    return true;
                }
                return false;
            }

            @Override
            public boolean pause()
            {
                if(super.pause())
                {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            VideoOverlayView.this.pause();
                        }
                    });
                    return true;
                }
                return false;
            }

            @Override
            public void release()
            {
                // Unlike the other overrides, release always forwards to the view, whatever the
                // base call did.
                super.release();

                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        VideoOverlayView.this.release();
                    }
                });
            }

            @Override
            public boolean reset()
            {
                if(super.reset())
                {
                    _threadUtils.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            VideoOverlayView.this.reset();
                        }
                    });
                    return true;
                }
                return false;
            }

            @Override
            public boolean changeVolume(float value)
            {
                return super.changeVolume(value);
            }
        };

        // Receives the model's autoStart flag and delay, and the injected executor, so it can
        // schedule onAutoStart.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, overlayBindingActionService, videoViewModel.model.autoStart, videoViewModel.model.autoStartDelay, _executor, lifecycleService, signalFactory)
        {
            @Override
            public void onNear(int screenIndex, WindowLocation windowLocation)
            {
                super.onNear(screenIndex, windowLocation);

                // prepare runs on both onNear and onInView, and the _listeningToViewModel flag
                // keeps the second call from adding handlers again.
                VideoOverlayView.this.prepare();
            }

            @Override
            public void onInView()
            {
                super.onInView();

                _tracker.trackView();

                VideoOverlayView.this.prepare();
            }

            @Override
            public void onAutoStart()
            {
                // Auto-starts are tracked with true, while play() itself records a start with
                // false.
                _tracker.trackStart(true);
                VideoOverlayView.this.getPlayDelegate().play();
            }

            @Override
            public void onExitFar()
            {
                super.onExitFar();

                VideoOverlayView.this.unload();
            }

            @Override
            public void onUnfocus()
            {
                super.onUnfocus();

                // Resetting before unload rewinds to zero and hides the video, so focus coming
                // back later starts from the beginning.
                _playDelegate.reset();

                VideoOverlayView.this.unload();
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState()
            {
                return IContentLifecycle.ReadyState.FULL;
            }

            @Override
            public boolean addVisibilityBlocker(Object blocker)
            {
                // While the video plays, blockers are refused and false is returned, so a playing
                // overlay cannot be hidden this way.
                if(_playDelegate.getPlayState() != IPlayable.PlayState.PLAYING)
                    return super.addVisibilityBlocker(blocker);

                return false;
            }
        };

        // If the shared model already reports playing when the view is built, playback starts at
        // once through the delegate.
        if(_videoViewModel.isPlaying())
        {
            _playDelegate.play();
        }
    }

    private void initView()
    {
        Rect bounds;
        // Any orientation other than PORTRAIT uses the landscape bounds.
        if(_orientation == Orientation.PORTRAIT)
            bounds = _videoViewModel.model.portraitBounds;
        else
            bounds = _videoViewModel.model.landscapeBounds;

        // With no bounds nothing is inflated and the view, controls and container fields all stay
        // null.
        if(bounds == null)
        {
            DpsLog.e(DpsLogCategory.OVERLAYS, "VideoOverlayView: called for non-existent orientation");
        }
        else
        {
            // The size comes from the bounds, e.g. Rect(10, 20, 330, 200) gives 320 by 180; the
            // position is not used here.
            LayoutParams layoutParams = new LayoutParams(bounds.width(), bounds.height());
            setLayoutParams(layoutParams);

            inflate(getContext(), R.layout.video_overlay, this);

            _videoControls = (CustomVideoControls) findViewById(R.id.video_overlay_controls);

            // The video view, its listeners and the control signals are wired only for in-context
            // playback; fullscreen-only overlays keep just the controls and container.
            if(_videoViewModel.model.playInContext)
            {
                _videoView = (CustomVideoView) findViewById(R.id.video_overlay_video_view);
                _videoView.setDataUri(_videoViewModel.model.uri);
                _videoView.addOnFinishedListener(this);
                _videoView.addOnReadyListener(this);
                _videoView.addOnErrorListener(this);
                _videoView.addOnPlayStateChangeListener(this);
                _videoView.setSize(new Dimension(bounds.width(), bounds.height()));

                _videoControls.setCustomVideoView(_videoView);
                _videoControls.getTogglePlayClickedSignal().add(_togglePlayClickedHandler);
                _videoControls.getFullscreenClickedSignal().add(_fullScreenClickedHandler);
                _videoView.getCreatingMediaPlayerSignal().add(_creatingMediaPlayerHandler);
            }

            _videoContainer = findViewById(R.id.video_overlay_video_area);
            // Both start hidden: playVideo shows the container, and taps or reset change the
            // controls.
            _videoContainer.setVisibility(INVISIBLE);
            _videoControls.setVisibility(INVISIBLE);
        }
    }

    private void prepare()
    {
        if(_videoViewModel.model.playInContext && !_listeningToViewModel)
        {
            _videoViewModel.getSeekTimeChangedSignal().add(_seekChangedHandler);
            _videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);
            _listeningToViewModel = true;
        }
    }

    /**
     * Closes the video on every call, but removes the handlers only when prepare added them, so
     * calling unload repeatedly is harmless for the signals.
     */
    public void unload()
    {
        if(_videoViewModel.model.playInContext)
        {
            _videoView.close();

            if(_listeningToViewModel)
            {
                _videoViewModel.getSeekTimeChangedSignal().remove(_seekChangedHandler);
                _videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);
                _listeningToViewModel = false;
            }
        }
    }

    @Override
        public View getView()
        {
            return this;
        }

        @Override
        public boolean setLayerType(int layerType)
        {
            return false;
        }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        // Reports zero for every lifecycle state.
        return 0;
    }

    private final Signal.Handler<Void> _fullScreenClickedHandler = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch(Void param)
        {
            launchFullScreenActivity();
        }
    };

    private final Signal.Handler<CustomVideoView> _creatingMediaPlayerHandler = new Signal.Handler<CustomVideoView>()
    {
        @Override
        public void onDispatch(CustomVideoView target)
        {
            // Creating a player marks this overlay as the media manager's focused content;
            // launchFullScreenActivity clears that again with null.
            _mediaManager.setFocusContent(VideoOverlayView.this);
        }
    };

    private void play()
    {
        // Outside the IN_VIEW lifecycle state the request is dropped silently, even though the
        // play delegate has already changed its state.
        if(_lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW)
        {
            _tracker.trackStart(false);

            // Any pending execution delegate is cancelled here, including one that executeAction
            // has just stored.
            if(_currentExecutionDelegate != null)
            {
                _currentExecutionDelegate.cancel();
                _currentExecutionDelegate = null;
            }

            _hasPlayedSinceLastReset = true;
            _lifecycleDelegate.manuallyStart();

            if(_videoViewModel.model.playInContext)
                playVideo();
            else
                launchFullScreenActivity();
        }
    }

    private void launchFullScreenActivity()
    {
        // Fullscreen starts playing according to the model, unless a prepared in-context video
        // reports its own state, or the overlay is fullscreen-only, which always plays.
        boolean shouldStartPlaying = _videoViewModel.isPlaying();

        if(_videoViewModel.model.playInContext)
        {
            if(_videoView.isPrepared())
            {
                shouldStartPlaying = _videoView.getState() == CustomVideoView.State.PLAYING;
            }
            // The in-context video is paused so that only the fullscreen player runs.
            _videoView.pause();
        }
        else
        {
            shouldStartPlaying = true;
        }

        _launchingFullScreen = true;

        _mediaManager.setFocusContent(null);
        // DispatchChange.NO writes playing state and seek position without firing the model
        // signals, so this view's own handlers do not react to the handoff.
        _videoViewModel.setPlaying(shouldStartPlaying, _videoView, ContentViewModel.DispatchChange.NO);

        // The position handed over is taken from the seek bar, not from the video view.
        int currentSeekTime = _videoControls.getSeekBarProgress();
        _videoViewModel.setSeekTime(currentSeekTime, _videoView, ContentViewModel.DispatchChange.NO);
        _folioViewModel.setFullscreenVideoOverlay(_videoViewModel);

        Intent intent = new Intent(getContext(), FullscreenVideoActivity.class);

        // REORDER_TO_FRONT brings an existing FullscreenVideoActivity forward instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        getContext().startActivity(intent);

        _launchingFullScreen = false;
    }

    private void playVideo()
    {
        _videoContainer.setVisibility(VISIBLE);

        // An unprepared video has no duration yet, so its start is tracked in onReady once the
        // player is ready and playing.
        if(_videoView.getState() != CustomVideoView.State.UNPREPARED)
        {
            _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
        }

        _videoView.play();
    }

    private void pause()
    {
        if(_videoViewModel.model.playInContext)
            _videoView.pause();
        // DispatchChange.YES notifies other listeners; this view's own playing handler skips the
        // event because the source is _videoView.
        _videoViewModel.setPlaying(false, _videoView, ContentViewModel.DispatchChange.YES);
    }

    private void release()
    {
        if(_videoViewModel.model.playInContext)
        {
            // A stop is recorded only for a prepared player and not during a fullscreen handoff,
            // and unprepare then frees the player.
            if(_videoView.getState() != CustomVideoView.State.UNPREPARED &&
               !_launchingFullScreen)
            {
                _tracker.trackVideoStop(_videoView.getProgress());
            }

            _videoView.unprepare();
        }
    }

    private void reset()
    {
        // Rewinds to the start, hides video and controls, clears the played flag and resets the
        // shared model, so the next tap or action starts afresh.
        if(_currentExecutionDelegate != null)
        {
            _currentExecutionDelegate.cancel();
            _currentExecutionDelegate = null;
        }

        _hasPlayedSinceLastReset = false;

        if(_videoViewModel.model.playInContext)
        {
            _tracker.trackVideoStop(_videoView.getProgress());

            _videoView.pause();
            _videoView.seekTo(0, false);
            _videoControls.setVisibility(INVISIBLE);
            _videoContainer.setVisibility(INVISIBLE);
        }

        _videoViewModel.reset();
    }

    @Override
    public void onFinishedPlaying()
    {
        if(_videoViewModel.model.playInContext)
        {
            _tracker.trackVideoStop(_videoView.getProgress());
        }
        // The finish position is stored so the toggle handler can rewind on replay and the seek
        // handler can spot a finished fullscreen video.
        _videoViewModel.setFinishedSeekTime(_videoView.getProgress());

        // hideWhenFinishedPlaying resets and hides the overlay; otherwise the delegate is only
        // paused.
        if(_videoViewModel.model.hideWhenFinishedPlaying)
            _playDelegate.reset();
        else
            _playDelegate.pause();

        if(_currentExecutionDelegate != null)
        {
            // Completing the pending start action lets its binding go on only after the whole
            // video has played.
            _currentExecutionDelegate.done();
            _currentExecutionDelegate = null;
        }
    }

    @Override
    public VideoOverlay getData()
    {
        return _videoViewModel.model;
    }

    @Override
    public Article getArticle()
    {
        return _article;
    }

    @Override
    public void onReady()
    {
        // A start is tracked only when the ready player is actually playing.
        if(_videoViewModel.model.playInContext &&
           _videoView.getState() == CustomVideoView.State.READY &&
           _videoView.isPlaying())
        {
            _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
        }

        // Before the first play since reset, a model seek time differing from the player, e.g.
        // 12000 against 0, moves the player to 12000.
        if(!_hasPlayedSinceLastReset && _videoViewModel.getSeekTime() != _videoView.getProgress())
        {
            _videoView.seekTo(_videoViewModel.getSeekTime(), true);
        }
    }

    @Override
    public void executeAction(OverlayAction action, ExecutionDelegate executionDelegate, OnEventOverlayBinding.Type type)
    {
        // A start is ignored while an in-context video is already playing; otherwise it replaces
        // the pending delegate, cancelling the old one, and its done() waits for
        // onFinishedPlaying.
        if(action instanceof StartOverlayAction)
        {
            if(!_videoViewModel.model.playInContext || !_videoView.isPlaying())
            {
                if(_currentExecutionDelegate != null)
                    _currentExecutionDelegate.cancel();
                _currentExecutionDelegate = executionDelegate;

                // Posting runs the play on this view's message queue rather than inside the
                // caller.
                post(new Runnable() {
                    @Override
                    public void run()
                    {
                        _playDelegate.play();
                    }
                });
            }
        }
        else if(action instanceof PauseOverlayAction)
        {
            post(new Runnable() {
                @Override
                public void run()
                {
                    _playDelegate.pause();
                }
            });
            // Pause and stop report done at once, before the posted call has run.
            executionDelegate.done();
        }
        else if(action instanceof StopOverlayAction)
        {
            post(new Runnable() {
                @Override
                public void run()
                {
                    _playDelegate.reset();
                }
            });
            executionDelegate.done();
        }
    }

    @Override
    public OnGestureListener getOnGestureListener()
    {
        // The same listener instance also serves as the double-tap listener.
        return _gestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
    {
        return _gestureListener;
    }

    @Override
    public OverlayTracker getTracker()
    {
        return _tracker;
    }

    @Override
    public OverlayLifecycleDelegate getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public IPlayable getPlayDelegate()
    {
        return _playDelegate;
    }

    @Override
    public void onPlayStateChange(Playing state)
    {
        // Mirrors the video view's own play state into the delegate, then tracks a pause or resume
        // at the current position.
        if(_videoViewModel.model.playInContext)
        {
            if(state == Playing.NO)
            {
                _playDelegate.pause();
                _tracker.trackVideoPause(_videoView.getProgress());
            }
            else
            {
                _playDelegate.play();
                _tracker.trackVideoResume(_videoView.getProgress());
            }
        }
    }

    @Override
    public void onError(MediaPlayer mediaPlayer, int what, int extra)
    {
        // Clears any pending start action, then unloads and rewinds only if the delegate accepts
        // the pause.
        DpsLog.e(DpsLogCategory.VIDEO, "An error occurred rendering video overlay (what=%d, extra=%d) (id = %s)", what, extra, _videoViewModel.model.id);
        if(_currentExecutionDelegate != null)
        {
            _currentExecutionDelegate.cancel();
            _currentExecutionDelegate = null;
        }

        if(_playDelegate.pause())
        {
            unload();
            _videoView.seekTo(0, false);
        }
    }

    private final Signal.Handler<IPlayable.PlayState> _togglePlayClickedHandler = new Signal.Handler<IPlayable.PlayState>()
    {
        @Override
        public void onDispatch(IPlayable.PlayState playState)
        {
            if(playState == IPlayable.PlayState.PLAYING)
            {
                // If the player sits at the stored finish position, it is rewound to zero so the
                // replay starts from the beginning.
                if(_videoView.getProgress() == _videoViewModel.getFinishedSeekTime())
                    _videoView.seekTo(0, true);

                _playDelegate.play();
            }
            else if(playState == IPlayable.PlayState.PAUSED)
            {
                _playDelegate.pause();
            }
            else
            {
                // The controls are expected to dispatch only PLAYING or PAUSED.
                throw new IllegalArgumentException("Unexpected play state: " + playState);
            }
        }
    };

    private final Signal.Handler<CustomVideoView> _seekChangedHandler = new Signal.Handler<CustomVideoView>()
    {
        @Override
        public void onDispatch(CustomVideoView videoView)
        {
            // Only seeks from another source are applied; the model reports this view's own seeks
            // with _videoView as the source.
            if(videoView != _videoView)
            {
                // A seek to the finish position of a hide-when-finished video means it ended
                // elsewhere, so this overlay resets instead of seeking.
                if(_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime() && _videoViewModel.model.hideWhenFinishedPlaying)
                {
                    _playDelegate.reset();
                }
                else
                {
                    int time = _videoViewModel.getSeekTime();
                    _videoView.seekTo(time, true);
                    _videoControls.setSeekBarProgress(time);
                }
            }
        }
    };

    private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>()
    {
        @Override
        public void onDispatch(Object target)
        {
            if(target != _videoView)
            {
                // A fullscreen-only overlay is always paused here, whatever the model reports.
                if(_videoViewModel.isPlaying() && _videoViewModel.model.playInContext)
                {
                    _playDelegate.play();
                }
                else
                {
                    _playDelegate.pause();
                }
            }
        }
    };

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
    {
        @Override
        public boolean onDown(MotionEvent motionEvent)
        {
            // The controls' hide timer is off while a finger is down and is turned back on in
            // onUp.
            if(_videoControls.getVisibility() == VISIBLE)
                _videoControls.setHideTimerEnabled(false);

            return true;
        }

        @Override
        public boolean onUp(MotionEvent motionEvent)
        {
            if(_videoControls.getVisibility() == VISIBLE)
                _videoControls.setHideTimerEnabled(true);

            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent)
        {
            // An auto-starting in-context video that may not be paused ignores taps; every other
            // allowPause false case is only logged and then handled as usual.
            if(!_videoViewModel.model.allowPause)
            {
                // Autostarting in-context videos that may not be paused ignore taps
                if(_videoViewModel.model.playInContext && _videoViewModel.model.autoStart)
                    return false;

                DpsLog.w(DpsLogCategory.VIDEO, "video properties invalid: allowPause == false preconditions not met");
            }

            if(_videoViewModel.model.playInContext && _hasPlayedSinceLastReset)
            {
                if(!_videoViewModel.model.allowPause)
                {
                    if(_videoViewModel.model.playInContext && _videoViewModel.model.autoStart)
                        return false;

                    DpsLog.w(DpsLogCategory.VIDEO, "Video authoring is incorrect: video does not support allowPause == false");
                }

                // With showControlsByDefault, a tap toggles the controls and starts their hide
                // timer when they appear, instead of pausing or playing.
                if(_videoViewModel.model.showControlsByDefault)
                {
                    _tracker.trackStart(false);
                    int visibility = _videoControls.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE;
                    _videoControls.setVisibility(visibility);
                    if(_videoControls.getVisibility() == VISIBLE)
                        _videoControls.setHideTimerEnabled(true);
                    return true;
                }
                else
                {
                    // Without default controls, a tap toggles between pause and play based on the
                    // player's state.
                    if(_videoView.getState() == CustomVideoView.State.PLAYING)
                        _playDelegate.pause();
                    else
                        _playDelegate.play();
                }
            }
            else
            {
                // Before the first play, or for fullscreen-only overlays, any tap starts playback.
                _playDelegate.play();
            }

            return true;
        }
    };

    @Override
    public void onWindowSystemUiVisibilityChanged(final int visibility)
    {
        // Applies only on API level 16 while a video plays, and only when the fullscreen flag is
        // set in the new system UI visibility.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN && _videoView != null && _videoView.isPlaying())
        {
            if((visibility & SYSTEM_UI_FLAG_FULLSCREEN) != 0)
            {
                // Invalidates the video after 400 milliseconds, which the log message ties to
                // preventing a frozen picture.
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DpsLog.d(DpsLogCategory.ACTIVITY, "Invalidating video to prevent freezing.");
                        _videoView.invalidate();
                    }
                }, 400);
            }
        }
    }
}

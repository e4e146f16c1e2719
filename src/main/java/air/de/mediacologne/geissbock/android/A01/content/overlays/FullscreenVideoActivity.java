package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.VideoOverlayTracker;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IPlayable;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.VideoOverlay;
import air.de.mediacologne.geissbock.android.A01.folioview.model.ContentViewModel;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.folioview.model.VideoOverlayViewModel;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.DpsActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import javax.inject.Inject;

/**
 * Fullscreen player for the folio's fullscreen video overlay. It shares seek time and play state
 * with the video view model, and writes both back with dispatch only when it finishes.
 */
public class FullscreenVideoActivity
    extends DpsActivity
    implements CustomVideoView.OnErrorListener, CustomVideoView.OnFinishedListener, CustomVideoView.OnReadyListener {

  @Inject
  DeviceUtils _deviceUtils;

  @Inject
  FolioViewModel _folioViewModel;

  private VideoOverlayViewModel _videoViewModel;
  private VideoOverlayTracker _tracker;
  private CustomVideoView _videoView = null;
  private FullscreenCustomVideoControls _videoControls = null;

  /**
   * onReady runs after every prepare, and onResume prepares again each time. This flag limits
   * auto-start of a video that does not play in context to the first time.
   */
  private boolean _isFirstTimeBeingReady = true;
  /**
   * Set on each resume so that the first play tap afterwards sends the start events once.
   */
  private boolean _needsAnalyticsStartEvent = false;
  private final boolean _immersiveModeEnabled;

  ////////////////////////////////////////////////////////////////////////////
  // event handlers

  private Signal.Handler<Void> _fullscreenButtonClickedHandler = new Signal.Handler<Void>() {
    @Override
    public void onDispatch(Void event) {
      finish();
    }
  };

  /**
   * Changes that this activity dispatches itself carry the video view as sender and are ignored.
   * On any other change to not playing, the activity closes the view and leaves fullscreen.
   */
  private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>() {
    @Override
    public void onDispatch(Object sender) {
      //Stop activity on external change of play state (e.g. in case of pause or stop)
      if(sender != _videoView && !_videoViewModel.isPlaying()) {
        _videoView.close();
        finish();
      }
    }
  };

  /**
   * Only PLAYING and PAUSED are accepted; any other state throws.
   */
  private final Signal.Handler<IPlayable.PlayState> _togglePlayButtonClickedHandler = new Signal.Handler<IPlayable.PlayState>() {
    @Override
    public void onDispatch(IPlayable.PlayState state) {
      if (state == IPlayable.PlayState.PLAYING) {
        // Start events go out once per resume, before the resume event.
        if(_needsAnalyticsStartEvent) {
          _needsAnalyticsStartEvent = false;
          _tracker.trackStart(false);
          _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
        }

        _tracker.trackVideoResume(_videoView.getProgress());
        _videoView.play();
      } else if (state == IPlayable.PlayState.PAUSED) {
        _tracker.trackVideoPause(_videoView.getProgress());
        _videoView.pause();
      } else {
        throw new IllegalArgumentException("Unexpected play state: " + state);
      }
    }
  };

  ////////////////////////////////////////////////////////////////////////////
  //Initialization
  public FullscreenVideoActivity() {
    super();
    // Injection runs here, before the next line reads _deviceUtils, so the immersive flag can be
    // final.
    MainApplication.getApplication().getApplicationGraph().inject(this);
    _immersiveModeEnabled = _deviceUtils.isImmersiveModeEnabled();
  }

  ////////////////////////////////////////////////////////////////////////////
  // lifecycle methods

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // The folio view model must hold the fullscreen overlay before this activity starts; otherwise
    // creation throws.
    _videoViewModel = _folioViewModel.getFullscreenVideoOverlay();
    if (_videoViewModel == null) {
      throw new IllegalStateException("View model did not contain the video overlay");
    }
    _tracker = _videoViewModel.getTracker();

    _videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);

    // retrieve data to setup video view
    VideoOverlay model = _videoViewModel.model;

    setContentView(R.layout.activity_videoview);

    _videoView = (CustomVideoView) findViewById(R.id.videoView);
    _videoView.setDataUri(model.uri);
    _videoView.addOnReadyListener(this);
    _videoView.addOnFinishedListener(this);
    _videoView.addOnErrorListener(this);
    _videoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(_videoViewModel.model.allowPause) {
          toggleControlVisibility();
        }
      }
    });

    // setup video controls
    _videoControls = (FullscreenCustomVideoControls) findViewById(R.id.videoControls);
    _videoControls.setCustomVideoView(_videoView);
    _videoControls.setVisibility(View.INVISIBLE);
    _videoControls.setFullscreenState(CustomVideoControls.FullscreenState.YES);
    _videoControls.getFullscreenClickedSignal().add(_fullscreenButtonClickedHandler);
    _videoControls.getTogglePlayClickedSignal().add(_togglePlayButtonClickedHandler);

    // if user previously (finished, was in fullscreen and lefts fullscreen) seek to start;
    // else seeking to previous position.
    if (_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime()) {
      _videoViewModel.reset();
    }
  }

  @Override
  public void onReady() {
    adjustVideoControlsPositionInImmersiveMode();

    int currentSeekTime = _videoViewModel.getSeekTime();
    // Seek first, then sync the seek bar to the same position.
    _videoView.seekTo(currentSeekTime, true);
    _videoControls.setSeekBarProgress(currentSeekTime);

    // if video was playing in context, continue playback in fullscreen; or if user started video in fullscreen,
    // start video again.
    if(_videoViewModel.isPlaying() ||
        (!_videoViewModel.model.playInContext && _isFirstTimeBeingReady)) {
      // Cleared so that a later play tap does not send the start events again.
      _needsAnalyticsStartEvent = false;
      if(!_videoViewModel.model.playInContext) {
        _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
      } else {
        _tracker.trackVideoResume(_videoView.getProgress());
      }
      _videoView.play();
    }

    _isFirstTimeBeingReady = false;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    adjustVideoControlsPositionInImmersiveMode();
  }

  @Override
  public void onFinishedPlaying() {
    // Also reached from onError, so errors end fullscreen the same way as reaching the end.
    _tracker.trackVideoStop(_videoView.getProgress());
    // mark full screen view as already seen to leave full screen afterwards.
    _videoViewModel.setFinishedSeekTime(_videoView.getProgress());
    // reset seek position in context
    _videoViewModel.reset();
    finish();
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Progress and state are read from the player only while it is prepared. Listeners are not
    // notified here; onDestroy dispatches once finishing.
    if (_videoView.isPrepared()) {
      // remember seek position and play state
      _videoViewModel.setSeekTime(_videoView.getProgress(), _videoView, ContentViewModel.DispatchChange.NO);

      // OnPause is called also on screen rotation - in this case there shall not be any
      // changes in the play state (resume playing in full-screen view after screen rotation).
      // On the contrary, if the activity is in the process of finishing, the play state has to be
      // reflected in the context.
      if(isChangingConfigurations() || isFinishing()) {
        _videoViewModel.setPlaying(_videoView.getState() == CustomVideoView.State.PLAYING, _videoView, ContentViewModel.DispatchChange.NO);
      } else {
        // Leaving for another reason, such as the app going to the background, is stored as
        // paused.
        _videoViewModel.setPlaying(false, _videoView, ContentViewModel.DispatchChange.NO);
      }
    }

    // always pause view
    if(_videoView.getState() == CustomVideoView.State.PLAYING) {
      _tracker.trackVideoPause(_videoView.getProgress());
      _videoView.pause();
    }

    // pause media player and release underlying decoder resources
    _videoView.unprepare();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // onPause unprepared the player, so each resume prepares it again and sets up the start events
    // for the next play.
    _needsAnalyticsStartEvent = true;

    // create media player and prepare playback
    _videoView.prepare();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    _videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);

    // Runs only when finishing, not on rotation. It dispatches the stored state so the in-context
    // view takes over play state and position.
    if (this.isFinishing()) {
      // fullscreen activitiy closed, reflect playing state in context
      _videoViewModel.setPlaying(_videoViewModel.isPlaying(), _videoView, ContentViewModel.DispatchChange.YES);
      _videoViewModel.setSeekTime(_videoViewModel.getSeekTime(), _videoView, ContentViewModel.DispatchChange.YES);

      // Stop is tracked here only for videos that do not play in context.
      if(!_videoViewModel.model.playInContext) {
        _tracker.trackVideoStop(_videoView.getProgress());
      }
    }

    _videoView.close();
  }

  @Override
  public void finish() {
    super.finish();
    // 0, 0 disables the close animation.
    overridePendingTransition(0, 0);
  }

  /**
   * Recreates the activity when a new intent is delivered to it.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    // The new intent is not stored; the activity is rebuilt.
    recreate();
  }

  @Override
  public void onError(MediaPlayer mediaPlayer, int what, int extra) {
    DpsLog.e(DpsLogCategory.VIDEO, "An error occured while rendering fullscreen video (what=%d, extra=%d).", what, extra);
    onFinishedPlaying();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Views receive the event first; the hide timer is adjusted afterwards, and the result is
    // passed on unchanged.
    boolean result = super.dispatchTouchEvent(ev);

    if (_videoControls.getVisibility() == View.VISIBLE) {
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        // when user interacts with one of the controls, deactivate hide timer
        _videoControls.setHideTimerEnabled(false);
      } else if (ev.getAction() == MotionEvent.ACTION_UP) {
        // otherwise reactivate hide timer
        _videoControls.setHideTimerEnabled(true);
      }
    }

    return result;
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Tracks stop when the activity goes to the background, but not on rotation or finish.
    if(!this.isChangingConfigurations() && !this.isFinishing()) {
      _tracker.trackVideoStop(_videoView.getProgress());
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // helper methods

  private void toggleControlVisibility() {
    // Each tap that toggles the controls is tracked.
    _tracker.trackStart(false);
    if (_videoControls.getVisibility() == View.VISIBLE) {
      // Timer is stopped before hiding and started after showing.
      _videoControls.setHideTimerEnabled(false);
      _videoControls.setVisibility(View.INVISIBLE);
    } else {
      _videoControls.setVisibility(View.VISIBLE);
      _videoControls.setHideTimerEnabled(true);
    }
  }

  /**
   * In immersive mode, positions the video controls at the bottom of the real screen size,
   * above the soft navigation bar.
   */
  @SuppressLint("NewApi")
  private void adjustVideoControlsPositionInImmersiveMode() {
    if(_immersiveModeEnabled) {
      Point screenSize = new Point();
      // getRealSize() returns the full screen dimensions including system decorations.
      getWindowManager().getDefaultDisplay().getRealSize(screenSize);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                           _videoControls.getHeight());
      // The controls sit just above the navigation bar. Example: real height 1920, controls 120,
      // bar 144 gives topMargin 1656.
      params.topMargin = screenSize.y - _videoControls.getHeight() - _deviceUtils.getSoftNavigationBarHeight();
      _videoControls.setLayoutParams(params);
    }
  }
}

package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one video file through a MediaPlayer onto its surface. The player is made on demand
 * (prepare or play) and released by unprepare or close; the position is kept across them, so a
 * player made again resumes where the last one stopped.
 */
public class CustomVideoView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

	public interface OnReadyListener {
		void onReady();
	}

	public interface OnFinishedListener {
		void onFinishedPlaying();
	}

	public interface OnErrorListener {
		void onError(MediaPlayer mediaPlayer, int what, int extra);
	}

	/**
	 * Told when playback stops or starts on the view's own account (its surface going away),
	 * not when a caller asks it to.
	 */
	public interface OnPlayStateChangeListener {
		enum Playing { YES, NO }

		void onPlayStateChange(Playing state);
	}

	/**
	 * UNPREPARED: no player. PREPARING: player made, not ready yet. READY: ready, not started.
	 * PLAYING and PAUSED: started, and running or paused.
	 */
	public enum State { UNPREPARED, PREPARING, READY, PLAYING, PAUSED }

	private final List<OnReadyListener> _readyListeners = new ArrayList<OnReadyListener>();
	private final List<OnFinishedListener> _finishedListeners = new ArrayList<OnFinishedListener>();
	private final List<OnErrorListener> _errorListeners = new ArrayList<OnErrorListener>();
	private final List<OnPlayStateChangeListener> _playStateListeners = new ArrayList<OnPlayStateChangeListener>();
	private final SignalFactory.SignalImpl<CustomVideoView> _creatingMediaPlayerSignal = new SignalFactory().createSignal();

	private MediaPlayer _mediaPlayer = null;
	private State _state = State.UNPREPARED;
	private Uri _dataUri = null;
	private Dimension _size = null;
	private int _videoWidth = 0;
	private int _videoHeight = 0;
	private int _position = 0;
	private int _duration = 0;
	private boolean _playWhenReady = false;
	private SurfaceHolder _surfaceHolder = null;

	public CustomVideoView(Context context) {
		this(context, null);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setDataUri(Uri uri) {
		_dataUri = uri;
	}

	public void setSize(Dimension size) {
		_size = size;
		requestLayout();
	}

	public void addOnReadyListener(OnReadyListener listener) {
		_readyListeners.add(listener);
	}

	public void addOnFinishedListener(OnFinishedListener listener) {
		_finishedListeners.add(listener);
	}

	public void addOnErrorListener(OnErrorListener listener) {
		_errorListeners.add(listener);
	}

	public void addOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
		_playStateListeners.add(listener);
	}

	public Signal<CustomVideoView> getCreatingMediaPlayerSignal() {
		return _creatingMediaPlayerSignal;
	}

	public State getState() {
		return _state;
	}

	public boolean isPrepared() {
		return _state != State.UNPREPARED && _state != State.PREPARING;
	}

	/**
	 * True while playing and while a play waits for the player to get ready.
	 */
	public boolean isPlaying() {
		return _playWhenReady;
	}

	public int getDuration() {
		return _duration;
	}

	public int getProgress() {
		if (isPrepared())
			_position = _mediaPlayer.getCurrentPosition();
		return _position;
	}

	/**
	 * Makes the player and prepares it; without a data URI nothing happens.
	 */
	public void prepare() {
		if (_mediaPlayer != null || _dataUri == null)
			return;

		_mediaPlayer = new MediaPlayer();
		_creatingMediaPlayerSignal.dispatch(this);
		_mediaPlayer.setOnPreparedListener(this);
		_mediaPlayer.setOnCompletionListener(this);
		_mediaPlayer.setOnErrorListener(this);
		_mediaPlayer.setOnVideoSizeChangedListener(this);
		if (_surfaceHolder != null)
			_mediaPlayer.setDisplay(_surfaceHolder);
		try {
			_mediaPlayer.setDataSource(getContext(), _dataUri);
			_state = State.PREPARING;
			_mediaPlayer.prepareAsync();
		} catch (Exception e) {
			DpsLog.e(DpsLogCategory.VIDEO, e, "CustomVideoView could not open %s", _dataUri);
			onError(_mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * Releases the player and its decoder; the view, its listeners and the position stay.
	 */
	public void unprepare() {
		if (_mediaPlayer != null) {
			getProgress();
			_mediaPlayer.release();
			_mediaPlayer = null;
		}
		_state = State.UNPREPARED;
		_playWhenReady = false;
	}

	/**
	 * Releases the player; may be called any number of times.
	 */
	public void close() {
		unprepare();
	}

	public void play() {
		_playWhenReady = true;
		if (isPrepared())
			start();
		else
			prepare();
	}

	public void pause() {
		_playWhenReady = false;
		if (_state == State.PLAYING) {
			_mediaPlayer.pause();
			_state = State.PAUSED;
		}
	}

	/**
	 * Goes to ms now, or as soon as a player is ready. An exact seek lands on the very frame
	 * (to resume at a kept position); otherwise on the nearest key frame.
	 */
	public void seekTo(int ms, boolean exact) {
		_position = ms;
		if (isPrepared()) {
			if (exact && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				_mediaPlayer.seekTo(ms, MediaPlayer.SEEK_CLOSEST);
			else
				_mediaPlayer.seekTo(ms);
		}
	}

	private void start() {
		if (_state != State.PLAYING) {
			_mediaPlayer.start();
			_state = State.PLAYING;
		}
	}

	// ~~~~~~~~~~~ MediaPlayer ~~~~~~~~~~~ //

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		if (mediaPlayer != _mediaPlayer)
			return;
		_state = State.READY;
		_duration = mediaPlayer.getDuration();
		if (_position > 0)
			seekTo(_position, true);
		for (OnReadyListener listener : new ArrayList<OnReadyListener>(_readyListeners))
			listener.onReady();
		if (_playWhenReady && _state == State.READY)
			start();
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		_playWhenReady = false;
		_state = State.PAUSED;
		_position = _duration;
		for (OnFinishedListener listener : new ArrayList<OnFinishedListener>(_finishedListeners))
			listener.onFinishedPlaying();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		DpsLog.e(DpsLogCategory.VIDEO, "CustomVideoView error (what=%d, extra=%d)", what, extra);
		unprepare();
		for (OnErrorListener listener : new ArrayList<OnErrorListener>(_errorListeners))
			listener.onError(mediaPlayer, what, extra);
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
		_videoWidth = width;
		_videoHeight = height;
		requestLayout();
	}

	// ~~~~~~~~~~~ Surface ~~~~~~~~~~~ //

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		_surfaceHolder = holder;
		if (_mediaPlayer != null)
			_mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		_surfaceHolder = null;
		if (_mediaPlayer != null)
			_mediaPlayer.setDisplay(null);
		if (_state == State.PLAYING) {
			pause();
			for (OnPlayStateChangeListener listener : new ArrayList<OnPlayStateChangeListener>(_playStateListeners))
				listener.onPlayStateChange(OnPlayStateChangeListener.Playing.NO);
		}
	}

	/**
	 * The given size wins; without one the video keeps its aspect ratio inside what the parent
	 * offers.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (_size != null) {
			setMeasuredDimension(_size.width, _size.height);
			return;
		}
		int width = getDefaultSize(_videoWidth, widthMeasureSpec);
		int height = getDefaultSize(_videoHeight, heightMeasureSpec);
		if (_videoWidth > 0 && _videoHeight > 0) {
			if (_videoWidth * height > width * _videoHeight)
				height = width * _videoHeight / _videoWidth;
			else
				width = height * _videoWidth / _videoHeight;
		}
		setMeasuredDimension(width, height);
	}
}

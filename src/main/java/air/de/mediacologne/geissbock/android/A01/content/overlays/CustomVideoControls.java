/*
 * Lays out a translucent horizontal bar of play/pause button, stretching seek bar and fullscreen
 * button, and reports button presses through two signals instead of acting on the video. While the
 * bar is attached, a self-reposting task refreshes the seek bar and play icon from the
 * CustomVideoView every 250 ms, and user drags on the seek bar seek that view; both need
 * setCustomVideoView to have been called. The hide timer is restarted by setHideTimerEnabled,
 * paused while the user touches the seek bar and resumed on release.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IPlayable;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A play/pause button, a seek bar and a fullscreen button over a CustomVideoView. The buttons
 * only say what was asked for (through their signals); the owner does the playing. The seek bar
 * follows the video while the controls are attached, and dragging it seeks the video. With the
 * hide timer on, the controls hide themselves after HIDE_DELAY_MS.
 */
public class CustomVideoControls extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

	public enum FullscreenState { YES, NO }

	private static final int HIDE_DELAY_MS = 3000;
	private static final int PROGRESS_INTERVAL_MS = 250;

	private final SignalFactory.SignalImpl<IPlayable.PlayState> _togglePlayClickedSignal = new SignalFactory().createSignal();
	private final SignalFactory.SignalImpl<Void> _fullscreenClickedSignal = new SignalFactory().createSignal();
	private final ImageButton _togglePlayButton;
	private final ImageButton _fullscreenButton;
	private final SeekBar _seekBar;
	private CustomVideoView _videoView = null;
	private boolean _hideTimerEnabled = false;

	private final Runnable _hideRunnable = new Runnable() {
		@Override
		public void run() {
			// INVISIBLE keeps the bar's layout space.
			setVisibility(INVISIBLE);
		}
	};

	private final Runnable _progressRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			postDelayed(this, PROGRESS_INTERVAL_MS);
		}
	};

	public CustomVideoControls(Context context) {
		this(context, null);
	}

	public CustomVideoControls(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.argb(128, 0, 0, 0));

		_togglePlayButton = new ImageButton(context);
		_togglePlayButton.setBackgroundColor(Color.TRANSPARENT);
		_togglePlayButton.setImageResource(android.R.drawable.ic_media_play);
		_togglePlayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon flips at once and the signal carries the requested state, so a playing
				// video gives PAUSED; the next progress tick resets the icon from the real playing
				// state.
				boolean playing = _videoView != null && _videoView.isPlaying();
				_togglePlayButton.setImageResource(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
				_togglePlayClickedSignal.dispatch(playing ? IPlayable.PlayState.PAUSED : IPlayable.PlayState.PLAYING);
			}
		});
		addView(_togglePlayButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		_seekBar = new SeekBar(context);
		_seekBar.setOnSeekBarChangeListener(this);
		// Width 0 with weight 1 lets the seek bar take all the space the two buttons leave.
		addView(_seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		_fullscreenButton = new ImageButton(context);
		_fullscreenButton.setBackgroundColor(Color.TRANSPARENT);
		_fullscreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_fullscreenClickedSignal.dispatch(null);
			}
		});
		addView(_fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Starts out showing the enter-fullscreen icon.
		setFullscreenState(FullscreenState.NO);
	}

	public void setCustomVideoView(CustomVideoView videoView) {
		_videoView = videoView;
	}

	public Signal<IPlayable.PlayState> getTogglePlayClickedSignal() {
		return _togglePlayClickedSignal;
	}

	public Signal<Void> getFullscreenClickedSignal() {
		return _fullscreenClickedSignal;
	}

	public void setFullscreenState(FullscreenState state) {
		_fullscreenButton.setImageResource(state == FullscreenState.YES ? R.drawable.ic_video_fullscreen_exit : R.drawable.ic_video_fullscreen);
	}

	public int getSeekBarProgress() {
		return _seekBar.getProgress();
	}

	public void setSeekBarProgress(int progress) {
		// The maximum grows to fit, so max 100 with progress 150 makes max 150 and the value is
		// not clamped.
		if (progress > _seekBar.getMax())
			_seekBar.setMax(progress);
		_seekBar.setProgress(progress);
	}

	public void setHideTimerEnabled(boolean enabled) {
		_hideTimerEnabled = enabled;
		// Removing first means repeated calls restart the three-second countdown instead of
		// stacking several.
		removeCallbacks(_hideRunnable);
		if (enabled)
			postDelayed(_hideRunnable, HIDE_DELAY_MS);
	}

	private void updateProgress() {
		// Nothing updates until the video is prepared, so the seek bar keeps its last values until
		// then.
		if (_videoView != null && _videoView.isPrepared()) {
			_seekBar.setMax(_videoView.getDuration());
			_seekBar.setProgress(_videoView.getProgress());
			_togglePlayButton.setImageResource(_videoView.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts the refresh chain; onDetachedFromWindow removes it, so it runs only while
		// attached.
		post(_progressRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(_progressRunnable);
		removeCallbacks(_hideRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek; the setProgress calls from updateProgress also arrive here and
		// must not seek the video.
		if (fromUser && _videoView != null)
			_videoView.seekTo(progress, true);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Touching the seek bar cancels the pending hide, so the bar stays visible during a drag.
		removeCallbacks(_hideRunnable);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Releasing restarts the full countdown when the timer is on.
		if (_hideTimerEnabled)
			setHideTimerEnabled(true);
	}
}

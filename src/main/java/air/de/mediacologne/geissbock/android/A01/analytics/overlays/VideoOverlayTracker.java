package air.de.mediacologne.geissbock.android.A01.analytics.overlays;

import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.model.Article;

/**
 * A start is sent only for the first play after construction or after a stop. Resuming after a
 * pause does not send another start.
 */
public class VideoOverlayTracker
		extends OverlayTracker {
	/** flag for distinguish between video start and continue of a paused video */
	private boolean _shouldSendVideoStart;

	/**
	 * constructor
	 * @param overlay
	 * @param article
	 */
	public VideoOverlayTracker(Overlay overlay, Article article) {
		super(overlay, article, OverlayType.VIDEO);
		_shouldSendVideoStart = true;
	}

	/**
	 * track started event
	 * @param currentVideoPosition current video playback position
	 * @param videoDuration total video duration
	 */
	public void trackVideoStart(int currentVideoPosition, int videoDuration) {
		if (_shouldSendVideoStart) {
			_shouldSendVideoStart = false;
			_trackerService
					.trackFolioVideoOverlayStarted(_overlayName, _stackIndex, _screenIndex,
							currentVideoPosition, videoDuration);
		}
	}

	/**
	 * track stopped event
	 * @param currentVideoPosition current video playback position
	 */
	public void trackVideoStop(int currentVideoPosition) {
		// Re-arms the start flag, so the next trackVideoStart after a stop is reported.
		_shouldSendVideoStart = true;
		_trackerService
				.trackFolioVideoOverlayStopped(_overlayName, _stackIndex, _screenIndex,
						currentVideoPosition);
	}

	/**
	 * track video pause event
	 * @param currentVideoPosition
	 */
	public void trackVideoPause(int currentVideoPosition) {
		// Pause leaves the start flag unchanged, so trackVideoStart stays ignored until
		// trackVideoStop.
		_trackerService
				.trackFolioVideoOverlayPaused(_overlayName, _stackIndex, _screenIndex,
						currentVideoPosition);
	}

	/**
	 * track video resume event
	 * @param currentVideoPosition
	 */
	public void trackVideoResume(int currentVideoPosition) {
		_trackerService
				.trackFolioVideoOverlayResumed(_overlayName, _stackIndex, _screenIndex,
						currentVideoPosition);
	}
}

/*
 * Wraps the overlay tracker so that a start event is sent only once until a matching stop, and a
 * stop is sent only after a tracked start. Starts reported through the parent chain from an inner
 * overlay do not pass through this flag.
 */
package air.de.mediacologne.geissbock.android.A01.analytics.overlays;

import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.model.Article;

public class OverlayStartTracker
		extends OverlayTracker {

	private boolean _isStartAlreadyTracked;

	public OverlayStartTracker(Overlay overlay, Article article, OverlayType overlayType) {
		super(overlay, article, overlayType);
	}

	@Override
	public void trackStart(boolean videoAutoplay) {
		if (!_isStartAlreadyTracked) {
			_isStartAlreadyTracked = true;
			super.trackStart(videoAutoplay);
		}
	}

	@Override
	public void trackStop() {
		if (_isStartAlreadyTracked) {
			_isStartAlreadyTracked = false;
			super.trackStop();
		}
	}

	public boolean isStartAlreadyTracked() {
		return _isStartAlreadyTracked;
	}

	/**
	 * Changes whether the next start or stop gets through, without sending any event itself.
	 */
	public void setStartAlreadyTracked(final boolean isStartAlreadyTracked) {
		_isStartAlreadyTracked = isStartAlreadyTracked;
	}
}

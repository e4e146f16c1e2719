/*
 * Adds video helpers to the stop monitor that reuse a video overlay's cached start event. One
 * copies the start's engagement type onto later events. The other turns the cached event itself
 * into a milestone event and returns it for the caller to dispatch.
 */
package air.de.mediacologne.geissbock.android.A01.analytics.overlays.monitors;

import air.de.mediacologne.geissbock.android.A01.analytics.AnalyticsEventHelper;
import air.de.mediacologne.geissbock.android.A01.analytics.TrackEvent;
import air.de.mediacologne.geissbock.android.A01.analytics.TrackEventType;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;

/**
 * Provides video milestone events built from the cached start event
 * with overridden eventTypes set
 */
public class VideoOverlayMonitor
		extends OverlayStopMonitor {

	public VideoOverlayMonitor(Signal.Handler<TrackEvent> handler) {
		super(handler);
	}

	public TrackEvent updateEventFromStart(final TrackEvent trackEvent) {
		// Only VIDEO events with a cached start are changed, and the passed event is modified in
		// place and returned.
		if(trackEvent.overlayType == OverlayType.VIDEO
				&& _overlayStartEvents.containsKey(trackEvent.overlayName)) {
			trackEvent.engagementType = _overlayStartEvents.get(trackEvent.overlayName).engagementType;
		}
		return trackEvent;
	}

	public TrackEvent getMilestoneVideoEvent(String videoOverlayName, TrackEventType milestoneEventType) {
		TrackEvent milestoneVideoEvent;
		// Without a cached start there is nothing to build from, so callers must handle a null
		// result.
		if (!_overlayStartEvents.containsKey(videoOverlayName)) {
			DpsLog.e(DpsLogCategory.ANALYTICS,
					"Video-Milestone id: %s not tracked (no start event found)", videoOverlayName);
			milestoneVideoEvent = null;
		}
		else {
			// The cached object is reused, not copied, so its event types stay set to the
			// milestone until a stop replaces them.
			milestoneVideoEvent = _overlayStartEvents.get(videoOverlayName);
			milestoneVideoEvent.eventTypes.clear();
			milestoneVideoEvent.eventTypes.add(milestoneEventType);

			AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(milestoneVideoEvent, milestoneVideoEvent);
		}
		return milestoneVideoEvent;
	}
}

package air.de.mediacologne.geissbock.android.A01.analytics.overlays.monitors;

import air.de.mediacologne.geissbock.android.A01.analytics.AnalyticsEventHelper;
import air.de.mediacologne.geissbock.android.A01.analytics.EngagementType;
import air.de.mediacologne.geissbock.android.A01.analytics.TrackEvent;
import air.de.mediacologne.geissbock.android.A01.analytics.TrackEventType;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches the start events of overlays and dispatches FOLIO_OVERLAY_STOP events for them.
 */
public class OverlayStopMonitor {

	protected Signal.Handler<TrackEvent> _handler;

	private String _currentOverlayBeingStopped;

	/**
	 * Keyed by overlay name. Only the first start per name is kept until its stop removes it.
	 */
	protected Map<String, TrackEvent> _overlayStartEvents;

	public OverlayStopMonitor(Signal.Handler<TrackEvent> handler) {
		_handler = handler;
		_overlayStartEvents = new HashMap<String, TrackEvent>();
	}

	public boolean isOverlayMonitored(String overlayName) {
		return _overlayStartEvents.containsKey(overlayName);
	}

	/**
	 * True only while that overlay's stop is being dispatched, so code reached from the handler
	 * can recognise it.
	 */
	public boolean shouldSendOverlayStop(String overlayName) {
		return _currentOverlayBeingStopped != null && _currentOverlayBeingStopped.equals(
				overlayName);
	}

	public void dispatchOverlayStoppedEvents(TrackEvent overlayStoppedTriggeringEvent) {
		// The keys are copied first because each dispatch removes its entry. Iterating the live
		// key set would throw ConcurrentModificationException.
		final String[] overlayNamesToClose =
				_overlayStartEvents.keySet().toArray(new String[]{ });
		for (String overlayName : overlayNamesToClose) {
			dispatchOverlayStoppedEvent(overlayName, overlayStoppedTriggeringEvent);
		}
	}

	public void monitorOverlayStarted(TrackEvent event) {
		if (!isOverlayMonitored(event.overlayName)) {
			_overlayStartEvents.put(event.overlayName, event);
		}
	}

	public void monitorOverlayStopped(TrackEvent event) {
		if (isOverlayMonitored(event.overlayName)) {
			dispatchOverlayStoppedEvent(event.overlayName, event);
		}
	}

	/**
	 * Dispatches an FOLIO_OVERLAY_STOP event by reusing the start event cached
	 * for the given overlay and updating its network and orientation from the triggering event.
	 * Removes the start event cached for the given overlay and marks it as the one being stopped while dispatching.
	 * @param overlayName overlay name to be stopped
	 * @param overlayStoppedTriggeringEvent original event that caused an overlay stop event
	 */
	protected void dispatchOverlayStoppedEvent(String overlayName,
			TrackEvent overlayStoppedTriggeringEvent) {
		final TrackEvent overlayStartEvent = _overlayStartEvents.get(overlayName);
		if (overlayStartEvent != null) {
			// The cached start event is mutated and reused, so all its other properties carry over
			// into the stop event.
			overlayStartEvent.eventTypes.clear();
			overlayStartEvent.eventTypes.add(TrackEventType.FOLIO_OVERLAY_STOP);

			AnalyticsEventHelper
					.updateNetworkAndOrientationForCachedEvent(overlayStartEvent,
							overlayStoppedTriggeringEvent);

			// Removed before dispatch, so a re-entrant stop for the same overlay finds nothing and
			// is not sent twice.
			_overlayStartEvents.remove(overlayName);
			_currentOverlayBeingStopped = overlayName;
			_handler.onDispatch(overlayStartEvent);
			_currentOverlayBeingStopped = null;
		}
	}

	/**
	 * Returns null when the triggering overlay has no cached start.
	 */
	public EngagementType getEngagementTypeOfTriggeringOverlay(String triggeringOverlayName) {
		final TrackEvent triggeringOverlayEvent = _overlayStartEvents.get(triggeringOverlayName);
		return triggeringOverlayEvent != null ? triggeringOverlayEvent.engagementType : null;
	}
}

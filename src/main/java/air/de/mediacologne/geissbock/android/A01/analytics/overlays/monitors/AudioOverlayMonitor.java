/*
 * Adds audio events on top of the stop monitor. It dispatches an AUDIO_STARTED copy of an
 * overlay's first cached start, and an AUDIO_STOPPED copy when that overlay is stopped. Because
 * dispatchOverlayStoppedEvents calls the overridden method, stopping all overlays sends audio
 * stops too.
 */
package air.de.mediacologne.geissbock.android.A01.analytics.overlays.monitors;

import air.de.mediacologne.geissbock.android.A01.analytics.TrackEvent;
import air.de.mediacologne.geissbock.android.A01.analytics.TrackEventType;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;

/**
 * Monitors and dispatches an 'audio started' event (only when the given overlay wasn't monitored already)
 * and an 'audio stopped' event (only when the given overlay was monitored earlier)
 */
public class AudioOverlayMonitor
		extends OverlayStopMonitor {

	public AudioOverlayMonitor(Signal.Handler<TrackEvent> handler) {
		super(handler);
	}

	@Override
	public void monitorOverlayStarted(TrackEvent event) {
		// Must be read before super caches the event, since after that the overlay always counts
		// as monitored.
		final boolean shouldSendAudioStart = !isOverlayMonitored(event.overlayName);

		super.monitorOverlayStarted(event);

		if (shouldSendAudioStart) {
			final TrackEvent audioStartEvent =
					TrackEvent
							.duplicateEventWithAllProperties(event, TrackEventType.AUDIO_STARTED);
			_handler.onDispatch(audioStartEvent);
		}
	}

	@Override
	public void dispatchOverlayStoppedEvent(String overlayNameToStop,
			TrackEvent overlayStoppedTriggeringEvent) {
		// Read before super removes the cache entry. Super dispatches FOLIO_OVERLAY_STOP first,
		// then the audio stop follows.
		final TrackEvent originalStartEventForOverlayBeingStopped =
				_overlayStartEvents.get(overlayNameToStop);
		super.dispatchOverlayStoppedEvent(overlayNameToStop, overlayStoppedTriggeringEvent);

		if (originalStartEventForOverlayBeingStopped != null) {
			final TrackEvent audioStopEvent =
					TrackEvent
							.duplicateEventWithAllProperties(originalStartEventForOverlayBeingStopped,
									TrackEventType.AUDIO_STOPPED);
			_handler.onDispatch(audioStopEvent);
		}
	}
}

package air.de.mediacologne.geissbock.android.A01.foliomodel;

/**
 * StopOverlayAction request the specified overlay to stop playback.
 */
public final class StopOverlayAction extends OverlayAction {}

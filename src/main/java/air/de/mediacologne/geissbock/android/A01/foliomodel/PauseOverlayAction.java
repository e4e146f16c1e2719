package air.de.mediacologne.geissbock.android.A01.foliomodel;

/**
 * PauseOverlayAction request the specified overlay to pause playback.
 */
public final class PauseOverlayAction extends OverlayAction {}

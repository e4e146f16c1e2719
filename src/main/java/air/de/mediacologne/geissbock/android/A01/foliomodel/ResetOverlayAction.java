package air.de.mediacologne.geissbock.android.A01.foliomodel;

/**
 * ResetOverlayAction request the specified overlay to reset its state.
 */
public final class ResetOverlayAction extends OverlayAction {}

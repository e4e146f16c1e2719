package air.de.mediacologne.geissbock.android.A01.folioview.gesture;

/**
 * A view that takes part in the folio's gesture dispatch (scrolls, flings, taps).
 */
public interface HasOnGestureListener
{
	OnGestureListener getOnGestureListener();
}

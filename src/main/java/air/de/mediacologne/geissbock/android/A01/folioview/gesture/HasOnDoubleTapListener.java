package air.de.mediacologne.geissbock.android.A01.folioview.gesture;

import android.view.GestureDetector;

/**
 * A view that takes single (confirmed) and double taps from the folio's gesture dispatch.
 */
public interface HasOnDoubleTapListener
{
	GestureDetector.OnDoubleTapListener getOnDoubleTapListener();
}

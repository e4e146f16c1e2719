package air.de.mediacologne.geissbock.android.A01.content.overlays;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The controls of the fullscreen player: the inline controls, shown in their fullscreen state
 * (the fullscreen button leaves fullscreen). FullscreenVideoActivity places them at the bottom
 * of its RelativeLayout.
 */
public class FullscreenCustomVideoControls extends CustomVideoControls {

	public FullscreenCustomVideoControls(Context context) {
		this(context, null);
	}

	public FullscreenCustomVideoControls(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFullscreenState(FullscreenState.YES);
	}
}

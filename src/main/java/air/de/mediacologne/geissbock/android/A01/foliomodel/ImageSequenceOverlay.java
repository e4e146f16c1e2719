/*
 * Overlay model for a frame-by-frame image sequence: frame lists per orientation plus settings for
 * swipe and tap control, frame rate, auto-start and looping.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

import java.util.List;

public class ImageSequenceOverlay extends Overlay {
	
	public boolean circularViewEnabled = true;
	
	public boolean swipeEnabled = true;
	public boolean tapEnabled = true;
	/**
	 * At the default of 16 frames per second, each frame stays on screen for 62.5 ms.
	 */
	public float framesPerSecond = 16.0f;
	public boolean autoStart = false;
	public int autoStartDelay = 0;
	public int loopCount = 0;
	public boolean autoPlayStopAtLast = false;
	public boolean reverseImageOrder = false;
	
	public List<Asset> landscapeAssets;
	public List<Asset> portraitAssets;
	
	public ImageSequenceOverlay(String id) {
		super(id);
	}
}

/*
 * Overlay model for audio playback: the source URI, auto-start and background-playback settings,
 * and play and pause button assets kept separately for portrait and landscape.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

import android.net.Uri;

import java.util.List;

public class AudioOverlay extends Overlay {

	public Uri uri;
	public boolean autoStart = false;
	public int autoStartDelay = 0;
	public boolean continuePlayingInBackground = false;
	public List<Asset> portraitPlayAssets;
	public List<Asset> portraitPauseAssets;
	public List<Asset> landscapePlayAssets;
	public List<Asset> landscapePauseAssets;

	public AudioOverlay(String id) {
		super(id);
	}
}

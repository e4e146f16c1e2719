package air.de.mediacologne.geissbock.android.A01.foliomodel.parser;

import air.de.mediacologne.geissbock.android.A01.foliomodel.Asset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;

import android.graphics.Rect;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A slideshow.
 */
class SlideshowOverlay extends Overlay
{
	/*
	 * Nested types
	 */
	
	static final class Button
	{
		/**
		 * All fields are null or false until set.
		 */
		public Rect bounds;
		
		public boolean stopEnabled;
		
		public String defaultId;
		public String selectedId;
		
		public String targetId;
	}
	
	
	static final class Layout
	{
		public Rect displayBounds;
		public List<Button> buttons;
	}
	
	
	/*
	 * Properties
	 */
	
	public Layout portraitLayout;
	/**
	 * Both layouts are null until assigned.
	 */
	public Layout landscapeLayout;
	
	/**
	 * LinkedHashMap keeps assets in insertion order. Both maps are null until assigned.
	 */
	public LinkedHashMap<String, Asset> portraitAssets;
	public LinkedHashMap<String, Asset> landscapeAssets;

	/**
	 * Specifies whether the images are crossfaded.
	 * <p>
	 * Defaults to {@code true}.
	 */
	public boolean crossFadeImages = true;
	
	/**
	 * Specifies the delay between image transitions, when crossfading between images.
	 * <p>
	 * Defaults to {@code 0.5}.
	 */
	public float crossFadeImageDelay = 0.5f;

	public boolean defaultSelected = true;

	/**
	 * The delay here is a float number of seconds, unlike the whole-second delay on video and
	 * webview overlays.
	 */
	public boolean autoStart = false;
	
	// Auto start delay in seconds (default value is 0)
	public float autoStartDelay = 0.0f;
	
	/**
	 * Defaults to -1.
	 */
	public int loopCount = -1;
	
	public boolean reverseImageOrder = false;
	
	public boolean tapEnabled = true;
	public boolean swipeEnabled = true;
	
	public boolean swipeStop = false;
	
	// Duration in seconds of auto-transitions
	public float autoTransitionDuration = 2.0f;
	
	public boolean autoPlayStopAtLast = false;
	
	
	/**
	 * Constructor.
	 */
	public SlideshowOverlay(String identifier)
	{
		super(identifier);
	}
	
}

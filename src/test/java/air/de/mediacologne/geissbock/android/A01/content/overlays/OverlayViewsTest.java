/*
 * Builds overlay views through the application's OverlayFactory under Robolectric and checks what
 * taps, drags, flings and played actions do to them. Each test builds overlay models in code, or
 * parses one sample article, and turns them into views with build. It then drives the views'
 * gesture listeners, double-tap listeners or executeAction and reads back state, scroll position
 * or started activities. Timing goes through the paused main looper: idleFor advances virtual time
 * for steps that are scheduled with a delay, while await polls with real sleeps. Views in one test
 * share the same article and data store, and actions name their target view only by id.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.content.overlays.binding.IOverlayActionTarget;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Asset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.HyperlinkOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ImagePanOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ImageSequenceOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.RasterAsset;
import air.de.mediacologne.geissbock.android.A01.content.overlays.web.WebOverlayView;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.FolioXmlReader;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.HasOnDoubleTapListener;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ButtonOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ChangeStateOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.MultiStateOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.NextStateOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OnEventOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.PlaySlideshowOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ScrollableFrameOverlay;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.HasOnGestureListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.OnGestureListener;
import air.de.mediacologne.geissbock.android.A01.content.TestArticles;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleDescriptor;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Overlay views as OverlayFactory builds them for an article, driven the way the folio view
 * drives them: lifecycle calls, gestures from the folio's gesture dispatch and bound actions.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayViewsTest {

	/**
	 * Taken from the application's object graph in setUp, so its dependencies come from that
	 * graph.
	 */
	private OverlayFactory _factory;
	private Article _article;
	/**
	 * In-memory store passed to every contentForOverlay call; JUnit creates a new test instance
	 * per method, so each test starts with an empty one.
	 */
	private final IOverlayDataStore _store = new MapOverlayDataStore();

	@Before
	public void setUp() {
		_factory = MainApplication.getApplication().getApplicationGraph().get(OverlayFactory.class);
		// The article passed to every view built here.
		_article = TestArticles.create("Interactive");
	}

	/**
	 * Creates the view in PORTRAIT and fails at once on null. It then calls onInView before
	 * onFocus, so each view is visible and focused before a test taps or plays it.
	 */
	private IOverlayView build(Overlay overlay) {
		// Each test sets only the portrait fields (portraitBounds, portraitAssets, portraitAsset),
		// so PORTRAIT is the orientation whose values the factory reads.
		IOverlayView view = _factory.contentForOverlay(RuntimeEnvironment.getApplication(), _article, overlay, _store, Orientation.PORTRAIT);
		assertNotNull(view);
		view.getLifecycleDelegate().onInView();
		view.getLifecycleDelegate().onFocus();
		return view;
	}

	/**
	 * Two-state (or longer) slideshow 200x100 at the origin whose first named state is the
	 * default. It needs at least one name, or states[0] throws ArrayIndexOutOfBoundsException; a
	 * repeated name replaces the earlier map entry.
	 */
	private static MultiStateOverlay slideshow(String id, String... states) {
		MultiStateOverlay overlay = new MultiStateOverlay(id);
		overlay.portraitBounds = new Rect(0, 0, 200, 100);
		// A zero transition duration keeps state changes from adding looper time to the steps the
		// tests count.
		overlay.stateTransitionDuration = 0;
		for (String state : states)
			overlay.states.put(state, new MultiStateOverlay.State(state, overlay));
		overlay.defaultState = overlay.states.get(states[0]);
		return overlay;
	}

	/** Runs the main looper until the condition holds (work may come from background threads). */
	private static void await(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds of about 10 ms of real time, so a condition that never holds fails
		// after roughly two seconds.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			// idle runs only tasks already due on the paused main looper; it does not move the
			// virtual clock.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Checked once more after the loop, so a timeout ends in an assertion failure instead of a
		// silent pass.
		assertTrue(condition.call());
	}

	/**
	 * Event at (10,10), which lies inside the button (0,0,50,50) and the link (0,0,100,40) that
	 * receive it; down time and event time are the same instant.
	 */
	private static MotionEvent touch(int action) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 10, 10, 0);
	}

	@Test
	public void buttonClickChangesTheBoundSlideshowState() throws Exception {
		// The slideshow is built first so the button's action, which names "gallery", has a view
		// with that id in place.
		final MultiStateOverlayView slideshow = (MultiStateOverlayView)build(slideshow("gallery", "first", "second"));
		ButtonOverlay button = new ButtonOverlay("next");
		button.portraitBounds = new Rect(0, 0, 50, 50);
		OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
		ChangeStateOverlayAction change = new ChangeStateOverlayAction();
		change.target = "gallery";
		change.state = "second";
		binding.action = change;
		button.bindings.add(binding);
		// Only the button's gesture listener receives the touch; the slideshow changes solely
		// through the bound CLICK action.
		OnGestureListener gestures = ((HasOnGestureListener)build(button)).getOnGestureListener();

		assertEquals("first", slideshow.getActiveStateName());
		// A down followed by an up is what makes the click that fires the binding.
		gestures.onDown(touch(MotionEvent.ACTION_DOWN));
		gestures.onUp(touch(MotionEvent.ACTION_UP));

		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "second".equals(slideshow.getActiveStateName());
			}
		});
		// Children follow state order: index 0 is "first", now hidden, and index 1 is "second",
		// now shown.
		assertEquals(View.INVISIBLE, slideshow.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, slideshow.getChildAt(1).getVisibility());
	}

	@Test
	public void playedSlideshowStepsAndStopsAtTheEnd() {
		MultiStateOverlayView slideshow = (MultiStateOverlayView)build(slideshow("show", "a", "b", "c"));
		PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
		play.delayInMs = 1000;
		play.stopAtEnd = true;
		final boolean[] done = new boolean[1];
		// Runs the action directly, as a fired binding would; the delegate records whether done is
		// reported.
		slideshow.executeAction(play, new IOverlayActionTarget.ExecutionDelegate() {
			@Override
			public void done() {
				done[0] = true;
			}

			@Override
			public void cancel() {
			}
		}, OnEventOverlayBinding.Type.CLICK);

		// One 1000 ms delay moves a to b.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("b", slideshow.getActiveStateName());
		// 5000 ms more would allow five further steps, but with stopAtEnd the show halts on c
		// instead of wrapping to a, and then reports done.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals("c", slideshow.getActiveStateName());
		assertTrue(done[0]);
	}

	@Test
	public void scrollableFrameScrollsAlongItsAllowedAxisWithinItsArea() {
		// A 200x200 window at (100,100) over 200x800 content, so the vertical scroll can range
		// from 0 to 800 - 200 = 600; horizontal scrolling stays off.
		ScrollableFrameOverlay overlay = new ScrollableFrameOverlay("frame");
		overlay.portraitBounds = new Rect(100, 100, 300, 300);
		overlay.portraitScrollableBounds = new Rect(0, 0, 200, 800);
		overlay.allowVerticalScroll = true;
		IOverlayView frame = build(overlay);
		OnGestureListener gestures = ((HasOnGestureListener)frame).getOnGestureListener();

		OnGestureListener.Vector2D delta = new OnGestureListener.Vector2D(40, 250);
		OnGestureListener.ScrollDescriptor allowed = gestures.canScroll(delta);
		// The x part of (40, 250) is dropped because only vertical scrolling is allowed; all 250
		// px of y fit within the 600 px range.
		assertEquals(new OnGestureListener.Vector2D(0, 250), allowed.consumed);
		// doScroll applies the descriptor that canScroll returned, so it moves only by what was
		// consumed.
		gestures.doScroll(new OnGestureListener.Vector2D(0, 0), delta, allowed);
		assertEquals(250, frame.getView().getScrollY());

		// Only 350 px are left below: the rest goes on to the page.
		allowed = gestures.canScroll(new OnGestureListener.Vector2D(0, 1000));
		assertEquals(350, allowed.consumed.y);
		gestures.doScroll(new OnGestureListener.Vector2D(0, 0), new OnGestureListener.Vector2D(0, 1000), allowed);
		// 250 + 350 = 600 reaches the lower end of the range exactly, and x never moved.
		assertEquals(600, frame.getView().getScrollY());
		assertEquals(0, frame.getView().getScrollX());
	}

	/**
	 * Relative path, resolved against the working directory, so these tests must run from the
	 * project root.
	 */
	private static final File SAMPLE = new File("stubs/server/samples/sample-free/article-4");

	/**
	 * The dimension is the one passed in and is not read from the image file.
	 */
	private static RasterAsset sample(String name, int width, int height) {
		return new RasterAsset(Uri.fromFile(new File(SAMPLE, name).getAbsoluteFile()), new Dimension(width, height));
	}

	@Test
	public void hyperlinkClickHandsItsUrlOn() throws Exception {
		HyperlinkOverlay link = new HyperlinkOverlay("link");
		link.portraitBounds = new Rect(0, 0, 100, 40);
		link.uri = Uri.parse("http://localhost/sample");
		// With openInApplication set, the click is expected to start an activity that carries the
		// URL.
		link.openInApplication = true;
		OnGestureListener gestures = ((HasOnGestureListener)build(link)).getOnGestureListener();

		gestures.onDown(touch(MotionEvent.ACTION_DOWN));
		gestures.onUp(touch(MotionEvent.ACTION_UP));

		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		final Intent[] started = new Intent[1];
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes the intent from the queue, so it is kept in
				// started[0] and later polls do not lose it.
				if (started[0] == null)
					started[0] = app.getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals("http://localhost/sample", started[0].getStringExtra("url"));
	}

	@Test
	public void imageSequencePlaysToItsLastFrameAndScrubsBack() throws Exception {
		ImageSequenceOverlay overlay = new ImageSequenceOverlay("turn");
		overlay.portraitBounds = new Rect(0, 0, 200, 150);
		overlay.portraitAssets = new ArrayList<Asset>();
		for (int i = 1; i <= 4; i++)
			overlay.portraitAssets.add(sample("turn-" + i + ".png", 200, 150));
		overlay.framesPerSecond = 10;
		overlay.loopCount = 1;
		overlay.autoPlayStopAtLast = true;
		// Four frames, ten per second, one loop, stopping on the last frame, and no wrap-around
		// when dragging.
		overlay.circularViewEnabled = false;
		final ImageSequenceOverlayView view = (ImageSequenceOverlayView)build(overlay);
		// Gives the view its 200 px width before frames are shown or dragged.
		view.layout(0, 0, 200, 150);
		// Waits until the lifecycle delegate reports FULL readiness, because playback is only
		// checked once the frames are loaded.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL;
			}
		});

		// The single tap starts playback and must report itself handled.
		assertTrue(view.getOnDoubleTapListener().onSingleTapConfirmed(touch(MotionEvent.ACTION_UP)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// At 10 fps, 1000 ms is ten frame intervals, more than the three steps from frame 0 to
		// frame 3, so playback has reached the last index (3) and stopped.
		assertEquals(3, view.getCurrentFrame());
		assertFalse(view.isPlaying());

		// A drag to the right shows earlier frames, one per 50 px, and stops at the first.
		OnGestureListener gestures = view.getOnGestureListener();
		// -100 px is two 50 px steps back: frame 3 becomes 1.
		OnGestureListener.Vector2D drag = new OnGestureListener.Vector2D(-100, 0);
		gestures.doScroll(new OnGestureListener.Vector2D(0, 0), drag, gestures.canScroll(drag));
		assertEquals(1, view.getCurrentFrame());
		// -400 px would be eight steps back, but the frame is held at 0.
		drag = new OnGestureListener.Vector2D(-400, 0);
		gestures.doScroll(new OnGestureListener.Vector2D(0, 0), drag, gestures.canScroll(drag));
		assertEquals(0, view.getCurrentFrame());
	}

	@Test
	public void imagePanScrollsOnceATapActivatedIt() {
		ImagePanOverlay overlay = new ImagePanOverlay("pan");
		overlay.portraitBounds = new Rect(0, 0, 320, 240);
		overlay.portraitAsset = sample("pan.png", 640, 480);
		// A 320x240 viewport at (160,120) on the 640x480 image, the same size as the view's
		// bounds.
		overlay.portraitInitialViewport = new Rect(160, 120, 480, 360);
		IOverlayView pan = build(overlay);
		View view = pan.getView();
		// Exact measure and layout give the view its 320x240 size before any scrolling.
		view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 320, 240);
		OnGestureListener gestures = ((HasOnGestureListener)view).getOnGestureListener();
		OnGestureListener.Vector2D drag = new OnGestureListener.Vector2D(50, 30);

		OnGestureListener.ScrollDescriptor before = gestures.canScroll(drag);
		// Before activation the pan does not take the drag: there is either no descriptor or one
		// that consumes nothing.
		assertTrue(before == null || (before.consumed.x == 0 && before.consumed.y == 0));

		assertTrue(((HasOnDoubleTapListener)view).getOnDoubleTapListener().onSingleTapConfirmed(touch(MotionEvent.ACTION_UP)));
		// Compares against the scroll position after the tap instead of assuming where the
		// viewport put it.
		int x = view.getScrollX(), y = view.getScrollY();
		gestures.doScroll(new OnGestureListener.Vector2D(0, 0), drag, gestures.canScroll(drag));
		// If scrolling starts at the viewport corner (160,120), the 640x480 image leaves 160 px to
		// the right and 120 px down, so the (50,30) drag fits without being cut.
		assertEquals(x + 50, view.getScrollX());
		assertEquals(y + 30, view.getScrollY());
	}

	@Test
	public void slideshowTurnsOnATapAndSwipesWithoutWrapping() throws Exception {
		MultiStateOverlay overlay = slideshow("swipe", "a", "b");
		overlay.swipeBehavior = MultiStateOverlay.SwipeBehavior.HORIZONTAL;
		// The tap binding targets this same overlay, so a tap moves the slideshow itself to its
		// next state.
		NextStateOverlayAction next = new NextStateOverlayAction(true);
		next.target = "swipe";
		OnEventOverlayBinding tap = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
		tap.target = "swipe";
		tap.action = next;
		overlay.bindings.add(tap);
		final MultiStateOverlayView view = (MultiStateOverlayView)build(overlay);
		OnGestureListener gestures = view.getOnGestureListener();
		// The same event is passed as both ends of each fling; only the velocities differ.
		MotionEvent up = touch(MotionEvent.ACTION_UP);

		assertTrue(view.getOnDoubleTapListener().onSingleTapConfirmed(up));
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "b".equals(view.getActiveStateName());
			}
		});
		// A horizontal swipe is the slideshow's own: the page does not move with it.
		assertEquals(-30, gestures.canScroll(new OnGestureListener.Vector2D(-30, 5)).consumed.x);
		// A leftward fling on the last state b has nowhere to go and stays on b instead of
		// wrapping, yet is still reported as handled.
		assertTrue(gestures.onFling(up, up, -2000, 0));
		assertEquals("b", view.getActiveStateName());
		// A rightward fling goes back one state, from b to a.
		assertTrue(gestures.onFling(up, up, 2000, 0));
		assertEquals("a", view.getActiveStateName());
	}

	@Test
	public void everyOverlayOfTheSampleArticleGetsItsView() throws Exception {
		File root = SAMPLE.getAbsoluteFile();
		// Reads the article manifest of the same sample folder that sample() draws its images
		// from.
		InputStream in = new FileInputStream(new File(root, "Folio.xml"));
		ArticleDescriptor article;
		try {
			article = MainApplication.getApplication().getApplicationGraph().get(FolioXmlReader.class).readArticleFolioXml(in, root, false);
		} finally {
			in.close();
		}
		Set<Class<?>> kinds = new HashSet<Class<?>>();
		// Only the first portrait tile's overlays are checked.
		for (Overlay overlay : article.portraitTiles.get(0).overlays) {
			// Calls the factory directly, so these views get no onInView or onFocus calls.
			IOverlayView view = _factory.contentForOverlay(RuntimeEnvironment.getApplication(), _article, overlay, _store, Orientation.PORTRAIT);
			// The overlay id is the failure message, naming the overlay that got no view.
			assertNotNull(overlay.id, view);
			kinds.add(view.getClass());
		}
		// containsAll allows other view classes too; the set's text is the failure message.
		assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList(ImageOverlayView.class, ButtonOverlayView.class, MultiStateOverlayView.class,
				WebOverlayView.class, VideoOverlayView.class, ScrollableFrameOverlayView.class, AudioOverlayView.class)));
	}
}

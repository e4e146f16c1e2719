package air.de.mediacologne.geissbock.android.A01.folioview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.content.AssetView;
import air.de.mediacologne.geissbock.android.A01.content.overlays.ImageSequenceOverlayView;
import air.de.mediacologne.geissbock.android.A01.content.overlays.MultiStateOverlayView;
import air.de.mediacologne.geissbock.android.A01.content.overlays.ScrollableFrameOverlayView;
import air.de.mediacologne.geissbock.android.A01.content.overlays.web.WebOverlayView;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Asset;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.NavigationController;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.ViewControllerFactory;
import air.de.mediacologne.geissbock.android.A01.folioview.view.ArticleInfoView;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.FolioXmlReader;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.folioview.toc.TocListView;
import air.de.mediacologne.geissbock.android.A01.folioview.view.FolioView;
import air.de.mediacologne.geissbock.android.A01.folioview.view.ScrollView2D;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.persistence.AppRestart;
import air.de.mediacologne.geissbock.android.A01.placeholder.SdcardBrowserActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The reader as a folio folder opens it (SdcardBrowserActivity → FolioOpenController →
 * FolioActivity with the sample folio of stubs/server/samples): first page, swiping between
 * articles, the TOC, Back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest
{
	private File _folioDir;
	private ActivityController<FolioActivity> _controller;

	@Before
	public void setUp() throws Exception
	{
		_folioDir = new File(Environment.getExternalStorageDirectory(), "folios/sample-free");
		Path source = new File("stubs/server/samples/sample-free").toPath();
		try (Stream<Path> files = Files.walk(source))
		{
			for (Path file : (Iterable<Path>) files::iterator)
			{
				Path target = _folioDir.toPath().resolve(source.relativize(file).toString());
				if (Files.isDirectory(file))
					Files.createDirectories(target);
				else
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	@After
	public void tearDown()
	{
		if (_controller != null)
			_controller.pause().stop().destroy();
	}

	private FolioActivity open()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolioActivity.class);
		intent.putExtra("folio_dir", Uri.fromFile(_folioDir));
		return open(intent);
	}

	private FolioActivity open(Intent intent)
	{
		return open(intent, 0, "article-1/page-1.png");
	}

	private FolioActivity open(Intent intent, int article, String page)
	{
		_controller = Robolectric.buildActivity(FolioActivity.class, intent).setup();
		waitUntil(() -> shows(article, page));
		return _controller.get();
	}

	private static Folio folio()
	{
		return MainApplication.getApplication().getApplicationGraph().get(FolioViewModel.class).getCurrentFolio();
	}

	interface Condition
	{
		boolean holds() throws Exception;
	}

	/**
	 * Runs the UI thread (and its clock) while the background parse and renders finish.
	 */
	private static void waitUntil(Condition condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (!holdsNow(condition))
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			SystemClock.sleep(0);
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static boolean holdsNow(Condition condition)
	{
		try
		{
			return condition.holds();
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	private ScrollView2D folioScrollView()
	{
		FolioView folioView = (FolioView) _controller.get().findViewById(R.id.folio_view);
		return (ScrollView2D) folioView.getChildAt(0);
	}

	/**
	 * Whether that page (a file of the sample) is in view with its bitmap drawn, inside the
	 * article view at that index.
	 */
	private boolean shows(int articleIndex, String page)
	{
		if (_controller == null || ((ViewGroup) _controller.get().findViewById(R.id.folio_view)).getChildCount() == 0)
			return false;
		List<AssetView> views = new ArrayList<AssetView>();
		collect(folioScrollView().getContentView().findViewById(articleIndex), views);
		for (AssetView view : views)
		{
			IContentLifecycle lifecycle = view.getLifecycleDelegate();
			if (source(view).endsWith(page) && lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW
					&& lifecycle.getReadyState() == IContentLifecycle.ReadyState.FULL)
				return true;
		}
		return false;
	}

	private static void collect(View view, List<AssetView> pages)
	{
		if (view instanceof AssetView)
			pages.add((AssetView) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), pages);
	}

	private static String source(AssetView view)
	{
		return ReflectionHelpers.<Asset> getField(view, "_asset").uri.getPath();
	}

	/**
	 * A swipe over the middle of the screen; dx < 0 swipes to the left, dy < 0 up.
	 */
	private void swipe(int dx, int dy)
	{
		View root = _controller.get().getWindow().getDecorView();
		swipe(root.getWidth() / 2f - dx / 2f, root.getHeight() / 2f - dy / 2f, dx, dy, 10);
	}

	private void swipe(float x, float y, int dx, int dy, long stepMs)
	{
		FolioActivity activity = _controller.get();
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 4; step++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
			activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * step / 4f, y + dy * step / 4f, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/**
	 * The folder browser lists the folders of external storage; a folder holding a Folio.xml opens
	 * in the reader, locked to the folio's orientation, at the first page of the first article.
	 */
	@Test
	public void aFolioFolderPickedInTheBrowserOpensAtItsFirstPage()
	{
		SdcardBrowserActivity browser = Robolectric.setupActivity(SdcardBrowserActivity.class);
		pick(browser, "folios");
		pick(browser, "sample-free");
		Intent started = shadowOf(browser).getNextStartedActivity();
		assertEquals(FolioActivity.class.getName(), started.getComponent().getClassName());
		FolioActivity reader = open(started);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, reader.getRequestedOrientation());
		assertEquals(0, folio().getScrollPosition().getFocusIndex());
		assertTrue(shows(0, "article-1/page-1.png"));
	}

	private static void pick(SdcardBrowserActivity browser, String folder)
	{
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = find(browser.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (((File) list.getAdapter().getItem(i)).getName().equals(folder))
			{
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no folder " + folder);
	}

	/**
	 * In the horizontal first article a swipe turns the page until its last page, the next one
	 * moves on to the next article; the vertical second article scrolls its pages up; a swipe to
	 * the right goes back to the first article.
	 */
	@Test
	public void swipesThroughThePagesToTheNextAndThePreviousArticle()
	{
		open();
		swipe(-200, 0);
		waitUntil(() -> shows(0, "article-1/page-2.png"));
		assertEquals(1, folio().getArticles().get(0).getScrollPosition().getFocusIndex());
		assertEquals(0, folio().getScrollPosition().getFocusIndex());
		swipe(-200, 0);
		waitUntil(() -> shows(1, "article-2/page-1.png"));
		assertEquals(1, folio().getScrollPosition().getFocusIndex());
		swipe(0, -300);
		waitUntil(() -> shows(1, "article-2/page-2.png"));
		assertEquals(1, folio().getArticles().get(1).getScrollPosition().getFocusIndex());
		swipe(200, 0);
		waitUntil(() -> shows(0, "article-1/page-2.png"));
		assertEquals(0, folio().getScrollPosition().getFocusIndex());
	}

	@Test
	public void theTocListsTheVisibleArticlesAndBackReturns()
	{
		FolioActivity activity = open();
		TocListView toc = (TocListView) activity.findViewById(R.id.toc_list_view);
		assertEquals(4, toc.getAdapter().getCount());
		Article second = (Article) toc.getAdapter().getItem(1);
		assertEquals("article-2", second.getId());
		toc.performItemClick(toc.getAdapter().getView(1, null, toc), 1, toc.getAdapter().getItemId(1));
		waitUntil(() -> shows(1, "article-2/page-1.png"));
		assertEquals(1, folio().getScrollPosition().getFocusIndex());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_back));
		waitUntil(() -> shows(0, "article-1/page-1.png"));
		assertEquals(0, folio().getScrollPosition().getFocusIndex());
		assertFalse(MainApplication.getApplication().getApplicationGraph()
				.get(NavigationController.class).canGoToPreviousReadingPosition());
	}

	/**
	 * Leaving the reader saves the folio with its reading position (onPause); after a restart of
	 * the app the folio, now in the library, opens where the reader left it.
	 */
	@Test
	public void reopeningTheFolioReturnsToTheSavedReadingPosition()
	{
		open();
		Folio folio = folio();
		MainApplication.getApplication().getApplicationGraph().get(NavigationController.class).setFolioPosition(folio.getArticles().get(1));
		waitUntil(() -> shows(1, "article-2/page-1.png"));
		_controller.pause().stop().destroy();
		_controller = null;
		waitUntil(() -> Folio.getDao().queryForId(folio.getLocalStorageId()).getScrollPosition().getFocusIndex() == 1);

		AppRestart.restart();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolioActivity.class);
		intent.putExtra("folioId", folio.getId());
		open(intent, 1, "article-2/page-1.png");
		assertEquals(1, folio().getScrollPosition().getFocusIndex());
	}

	/**
	 * Until an article's manifest has been read (it is still downloading, or not parsed yet) its
	 * place shows the article's info from the folio manifest.
	 */
	@Test
	public void anArticleNotReadYetShowsItsInfo() throws Exception
	{
		Folio folio;
		try (InputStream in = new FileInputStream(new File(_folioDir, "Folio.xml")))
		{
			folio = MainApplication.getApplication().getApplicationGraph().get(FolioXmlReader.class).readTopLevelFolioXml(in, Uri.fromFile(_folioDir));
		}
		Article article = folio.getArticles().get(1);
		assertFalse(article.isArticleManifestLoaded());
		Activity activity = Robolectric.setupActivity(Activity.class);
		View view = MainApplication.getApplication().getApplicationGraph().get(ViewControllerFactory.class)
				.createArticleController(article, 1, activity, 1, false, 1f, null).getView();
		assertTrue(((ViewGroup) view).getChildAt(0) instanceof ArticleInfoView);
		assertEquals("Match report", ((TextView) view.findViewById(R.id.article_vertical_info_title)).getText().toString());
		assertEquals("Sport", ((TextView) view.findViewById(R.id.article_vertical_info_kicker)).getText().toString());
	}

	/**
	 * A navto: link (from an overlay or web content) opens that article at the page it names.
	 */
	@Test
	public void aNavtoLinkOpensTheArticleAtItsPage()
	{
		open();
		MainApplication.getApplication().getApplicationGraph().get(NavigationController.class).handleNavToUri(Uri.parse("navto://article-2#1"));
		waitUntil(() -> shows(1, "article-2/page-2.png"));
		assertEquals(1, folio().getScrollPosition().getFocusIndex());
		assertEquals(1, folio().getArticles().get(1).getScrollPosition().getFocusIndex());
	}

	/**
	 * A tap that no page or overlay takes shows the action bar (the HUD) and a second one hides
	 * it.
	 */
	@Test
	public void aTapOnThePageTogglesTheHud()
	{
		FolioActivity activity = open();
		assertFalse(activity.getActionBar().isShowing());
		tap(activity);
		assertTrue(activity.getActionBar().isShowing());
		tap(activity);
		assertFalse(activity.getActionBar().isShowing());
	}

	private static void tap(FolioActivity activity)
	{
		View root = activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, root.getWidth() / 2f, root.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, root.getWidth() / 2f, root.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * A double tap on a page of a zoomable article (every sample article is) zooms it from its fit
	 * to its own size around the tapped point; a slow drag sideways within the zoomed page stays
	 * where the finger leaves it, on that page; only a fling from its edge or a drag past it by more
	 * than half the view turns it; a second double tap brings it back. The same holds on the page
	 * that a fling turns to when a pinch leaves the page a fraction of a pixel wider than a whole one.
	 */
	@Test
	public void aDoubleTapZoomsAZoomableArticleAndASecondOneZoomsBack()
	{
		FolioActivity activity = open();
		ScrollView2D article = (ScrollView2D) ((ViewGroup) folioScrollView().getContentView().findViewById(0)).getChildAt(0);
		View page = article.getContentView();
		float fit = page.getScaleX();
		assertTrue(fit < 1f);
		float[] tapped = pointUnderTheMiddle(page);
		doubleTap(activity);
		assertEquals(1f, page.getScaleX(), 0.001f);
		float[] zoomed = pointUnderTheMiddle(page);
		assertEquals(tapped[0], zoomed[0], 2f);
		assertEquals(tapped[1], zoomed[1], 2f);

		int x = article.getScrollX();
		View root = activity.getWindow().getDecorView();
		swipe(root.getWidth() / 2f, root.getHeight() / 2f, -100, 0, 100);
		assertEquals(x + 100, article.getScrollX());
		assertEquals(0, folio().getArticles().get(0).getScrollPosition().getFocusIndex());
		// A fling within the zoomed page runs on at most to its edge; one from there turns the page.
		swipe(-100, 0);
		assertTrue(article.getScrollX() > x + 100);
		assertEquals(0, folio().getArticles().get(0).getScrollPosition().getFocusIndex());
		swipe(-100, 0);
		waitUntil(() -> shows(0, "article-1/page-2.png"));
		assertEquals(1, folio().getArticles().get(0).getScrollPosition().getFocusIndex());
		// A slow drag past the page's edge by more than half the view turns back to the near edge of the first page.
		swipe(root.getWidth() / 4f, root.getHeight() / 2f, root.getWidth() * 3 / 5, 0, 150);
		assertEquals(0, folio().getArticles().get(0).getScrollPosition().getFocusIndex());
		assertEquals(Math.round(page.getWidth() / 2f) - article.getWidth(), article.getScrollX());
		doubleTap(activity);
		assertEquals(fit, page.getScaleX(), 0.001f);

		// Pinched to a page a quarter pixel over a whole number wide: the page that a fling turns to pans and turns back.
		float chunk = page.getWidth() / 2f;
		article.scaleBy((Math.round(chunk * 0.75f) + 0.25f) / chunk / fit, article.getWidth() / 2f, article.getHeight() / 2f);
		int start = Math.round(chunk * page.getScaleX());
		article.scrollTo(start - article.getWidth(), 0);
		swipe(-100, 0);
		assertEquals(start, article.getScrollX());
		assertEquals(1, folio().getArticles().get(0).getScrollPosition().getFirstIndex());
		swipe(root.getWidth() / 2f, root.getHeight() / 2f, -100, 0, 100);
		assertEquals(start + 100, article.getScrollX());
		assertEquals(1, folio().getArticles().get(0).getScrollPosition().getFocusIndex());
		swipe(root.getWidth() / 2f, root.getHeight() / 2f, 100, 0, 100);
		swipe(100, 0);
		assertEquals(start - article.getWidth(), article.getScrollX());
		assertEquals(0, folio().getArticles().get(0).getScrollPosition().getFocusIndex());
	}

	/**
	 * The point of the (unscaled) page under the middle of the screen.
	 */
	private static float[] pointUnderTheMiddle(View page)
	{
		View root = page.getRootView();
		int[] at = new int[2];
		page.getLocationInWindow(at);
		return new float[] { (root.getWidth() / 2f - at[0]) / page.getScaleX(), (root.getHeight() / 2f - at[1]) / page.getScaleY() };
	}

	/**
	 * The events carry their own times: the host's clock runs on with each animation frame of
	 * the snap that the first tap's up starts.
	 */
	private static void doubleTap(FolioActivity activity)
	{
		View root = activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++)
			activity.dispatchTouchEvent(MotionEvent.obtain(down + i / 2 * 100, down + i * 50, actions[i], root.getWidth() / 2f, root.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private View interactiveArticle()
	{
		MainApplication.getApplication().getApplicationGraph().get(NavigationController.class).setFolioPosition(folio().getArticles().get(3));
		waitUntil(() -> shows(3, "article-4/page-1.png"));
		return folioScrollView().getContentView().findViewById(3);
	}

	private static <T extends View> T find(View view, Class<T> type)
	{
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * A fling across the 360 overlay (swipe enabled) turns its frames and not the folio.
	 */
	@Test
	public void aFlingAcrossThe360OverlayLeavesTheArticleWhereItIs()
	{
		open();
		Rect turn = new Rect();
		ImageSequenceOverlayView overlay = find(interactiveArticle(), ImageSequenceOverlayView.class);
		assertTrue(overlay.getGlobalVisibleRect(turn));
		swipe(turn.right - 5, turn.centerY(), -(turn.width() - 10), 0, 10);
		assertEquals(3, folio().getScrollPosition().getFocusIndex());
		assertTrue(ReflectionHelpers.<Integer> getField(overlay, "_frame") > 0);
	}

	/**
	 * A mostly vertical fling that starts on a 360 overlay goes on to its vertical article and
	 * turns the page (the sample's 360 overlay, placed low on the vertical article's first page);
	 * the drag is under half a page, so only the fling turns it.
	 */
	@Test
	public void aVerticalFlingFromA360OverlayTurnsTheVerticalArticlesPage() throws Exception
	{
		Matcher overlay = Pattern.compile("<overlay id=\"turn\".*?</overlay>", Pattern.DOTALL)
				.matcher(Files.readString(new File(_folioDir, "article-4/Folio.xml").toPath()));
		assertTrue(overlay.find());
		for (int i = 1; i <= 4; i++)
			Files.copy(new File(_folioDir, "article-4/turn-" + i + ".png").toPath(), new File(_folioDir, "article-2/turn-" + i + ".png").toPath());
		Path manifest = new File(_folioDir, "article-2/Folio.xml").toPath();
		Files.writeString(manifest, Files.readString(manifest).replace("<overlays landscape=\"false\">",
				"<overlays landscape=\"false\">" + overlay.group().replace("y=\"540\"", "y=\"800\"")));
		open();
		MainApplication.getApplication().getApplicationGraph().get(NavigationController.class).setFolioPosition(folio().getArticles().get(1));
		waitUntil(() -> shows(1, "article-2/page-1.png"));
		Rect turn = new Rect();
		assertTrue(find(folioScrollView().getContentView().findViewById(1), ImageSequenceOverlayView.class).getGlobalVisibleRect(turn));
		swipe(turn.centerX(), turn.centerY(), 8, -150, 10);
		waitUntil(() -> shows(1, "article-2/page-2.png"));
		assertEquals(1, folio().getArticles().get(1).getScrollPosition().getFocusIndex());
	}

	/**
	 * The web overlay of the sample article is laid out at its declared bounds (x 288, y 24,
	 * 456x216 on the 768x1024 page) and shows on the screen; so are the slideshow, whose shown
	 * slide fills it, and the scrollable frame, whose content fills its width and scrolls over
	 * the whole 480 px high area.
	 */
	@Test
	public void theWebOverlayIsLaidOutAtItsDeclaredBounds()
	{
		open();
		View article = interactiveArticle();
		WebOverlayView web = find(article, WebOverlayView.class);
		assertEquals(new Rect(288, 24, 744, 240), bounds(web));
		assertTrue(web.getGlobalVisibleRect(new Rect()));

		MultiStateOverlayView gallery = find(article, MultiStateOverlayView.class);
		assertEquals(new Rect(24, 264, 344, 464), bounds(gallery));
		View slide = gallery.getChildAt(0);
		assertEquals(320f, slide.getWidth() * slide.getScaleX(), 1f);
		assertEquals(200f, slide.getHeight() * slide.getScaleY(), 1f);

		ScrollableFrameOverlayView frame = find(article, ScrollableFrameOverlayView.class);
		assertEquals(new Rect(368, 264, 648, 504), bounds(frame));
		assertEquals(280, frame.getChildAt(0).getWidth());
		frame.scrollTo(0, 1000);
		assertEquals(240, frame.getScrollY());
	}

	/** The overlay's page comes from a file URL and gets no access to other origins. */
	@Test
	public void theWebOverlayPageReachesNoOtherOrigin()
	{
		open();
		assertFalse(find(interactiveArticle(), WebOverlayView.class).getSettings().getAllowUniversalAccessFromFileURLs());
	}

	private static Rect bounds(View view)
	{
		return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}
}

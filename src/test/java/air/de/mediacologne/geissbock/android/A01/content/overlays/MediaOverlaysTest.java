/*
 * Builds video and audio overlays through OverlayFactory on a bare activity and drives them
 * through playing, fullscreen hand-over and background audio. Robolectric's media player is told
 * each sample file's duration first, and the main looper is advanced by set times so that playback
 * positions move. The video test follows the position from inline to fullscreen and back. The
 * audio test follows the started service through its notification, its toggle and its stop intent.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.content.IPlayableContent;
import air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IPlayable;
import air.de.mediacologne.geissbock.android.A01.foliomodel.AudioOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.VideoOverlay;
import air.de.mediacologne.geissbock.android.A01.content.TestArticles;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * Video and audio overlays as OverlayFactory builds them, playing through the platform's media
 * player (Robolectric's stands in, told the sample files' lengths).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaOverlaysTest {

	/**
	 * Relative to the repository's root, like the other sample paths.
	 */
	private static final File SAMPLE = new File("stubs/server/samples/sample-free/article-4");

	private OverlayFactory _factory;
	private Article _article;
	private Activity _folioActivity;
	/**
	 * An in-memory data store for the overlays; each test instance has its own.
	 */
	private final IOverlayDataStore _store = new MapOverlayDataStore();

	@Before
	public void setUp() {
		_factory = MainApplication.getApplication().getApplicationGraph().get(OverlayFactory.class);
		_article = TestArticles.create("Interactive");
		_folioActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Registers the file with Robolectric's player as lasting durationMs, with a preparation delay
	 * of 0, and returns its file URI.
	 */
	private static Uri media(String name, int durationMs) {
		Uri uri = Uri.fromFile(new File(SAMPLE, name).getAbsoluteFile());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MainApplication.getAppContext(), uri), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return uri;
	}

	/**
	 * idleFor moves the main looper's clock forward by ms, so a playing shadow player's position
	 * grows by about that much.
	 */
	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void inlineVideoGoesFullscreenAndBackWithItsPosition() {
		VideoOverlay overlay = new VideoOverlay("movie");
		overlay.portraitBounds = new Rect(0, 0, 320, 200);
		overlay.uri = media("video.mp4", 2000);
		overlay.showControlsByDefault = true;
		VideoOverlayView view = (VideoOverlayView)_factory.contentForOverlay(_folioActivity, _article, overlay, _store, Orientation.PORTRAIT);
		_folioActivity.setContentView(view);
		// The view is told it is in view and then focused before play is called.
		view.getLifecycleDelegate().onInView();
		view.getLifecycleDelegate().onFocus();
		CustomVideoView inline = (CustomVideoView)view.findViewById(R.id.video_overlay_video_view);
		CustomVideoControls controls = (CustomVideoControls)view.findViewById(R.id.video_overlay_controls);

		view.getPlayDelegate().play();
		// After 500 ms the position must be at least 400, which leaves room for timing slack.
		idle(500);
		assertEquals(CustomVideoView.State.PLAYING, inline.getState());
		assertTrue(inline.getProgress() >= 400);

		// The fullscreen button hands the video, its position and its playing over.
		controls.getChildAt(2).performClick();
		// The fullscreen click must have started FullscreenVideoActivity; its recorded intent is
		// used below to build that activity.
		Intent intent = shadowOf(_folioActivity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(FullscreenVideoActivity.class.getName(), intent.getComponent().getClassName());
		int handedOver = controls.getSeekBarProgress();
		assertTrue(handedOver >= 400);

		// setup runs the activity up to resumed; the 10 ms idle lets its player prepare and start.
		ActivityController<FullscreenVideoActivity> fullscreen = Robolectric.buildActivity(FullscreenVideoActivity.class, intent).setup();
		idle(10);
		CustomVideoView big = (CustomVideoView)fullscreen.get().findViewById(R.id.videoView);
		assertEquals(CustomVideoView.State.PLAYING, big.getState());
		assertTrue(big.getProgress() >= handedOver);
		idle(600);
		int leftAt = big.getProgress();
		// Another 600 ms of playing must move the fullscreen position by at least 500.
		assertTrue(leftAt >= handedOver + 500);

		// Leaving fullscreen goes on inline from where fullscreen stopped.
		fullscreen.get().finish();
		// finish alone does not run the rest of the lifecycle here, so pause, stop and destroy are
		// driven by hand; then inline must play on from at least leftAt while the fullscreen view
		// is back to UNPREPARED.
		fullscreen.pause().stop().destroy();
		idle(10);
		assertEquals(CustomVideoView.State.PLAYING, inline.getState());
		assertTrue(inline.getProgress() >= leftAt);
		assertEquals(CustomVideoView.State.UNPREPARED, big.getState());
	}

	/**
	 * Takes the next queued service start and fails the test if none was queued.
	 */
	private static Intent nextServiceStart() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(intent);
		return intent;
	}

	@Test
	public void backgroundAudioPlaysWithItsNotificationAndStopsWhenItsFolioIsArchived() {
		AudioOverlay overlay = new AudioOverlay("sound");
		overlay.portraitBounds = new Rect(0, 0, 100, 100);
		overlay.uri = media("audio.m4a", 2000);
		overlay.continuePlayingInBackground = true;
		IOverlayView view = _factory.contentForOverlay(_folioActivity, _article, overlay, _store, Orientation.PORTRAIT);
		view.getLifecycleDelegate().onInView();
		view.getLifecycleDelegate().onFocus();
		IPlayable audio = ((IPlayableContent)view).getPlayDelegate();

		audio.play();
		idle(100);
		// The service is built from the intent that play queued; each later command on it uses the
		// next start id, 2, 3 and 4.
		ServiceController<BackgroundAudioService> service = Robolectric.buildService(BackgroundAudioService.class, nextServiceStart()).create().startCommand(0, 1);
		ShadowService shadowService = shadowOf(service.get());
		// The foreground notification must use id 11 and carry the article's title as ticker text.
		assertEquals(11, shadowService.getLastForegroundNotificationId());
		Notification notification = shadowService.getLastForegroundNotification();
		assertEquals("Interactive", notification.tickerText.toString());
		NotificationManager notifications = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification must name a channel, and that channel must be registered with the
		// notification manager.
		assertNotNull(notification.getChannelId());
		assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
		assertEquals(IPlayable.PlayState.PLAYING, audio.getPlayState());

		// The notification's button pauses and plays again.
		service.withIntent(new Intent("TOGGLE_BACKGROUND_AUDIO")).startCommand(0, 2);
		assertEquals(IPlayable.PlayState.PAUSED, audio.getPlayState());
		service.withIntent(new Intent("TOGGLE_BACKGROUND_AUDIO")).startCommand(0, 3);
		assertEquals(IPlayable.PlayState.PLAYING, audio.getPlayState());

		// Archiving the folio stops the audio and takes the notification down.
		MediaPlaybackManager manager = MainApplication.getApplication().getApplicationGraph().get(MediaPlaybackManager.class);
		// Drains any service starts still queued, so the next one read is the one that archiving
		// causes.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
		}
		manager.informOfArchive(_article.getFolio());
		Intent stop = nextServiceStart();
		assertEquals("STOP_BACKGROUND_AUDIO", stop.getAction());
		service.withIntent(stop).startCommand(0, 4);
		// The stop intent must reset the audio and make the service stop itself.
		assertEquals(IPlayable.PlayState.RESET, audio.getPlayState());
		assertTrue(shadowService.isStoppedBySelf());
	}
}

/*
 * Drives the library screen end to end under Robolectric. Each test calls launch to prepare a
 * mounted storage, a browser for http links and a Wi-Fi connection, and most then wait for the
 * library model to fill from the server. The tests find covers in the view tree, click menu items,
 * covers and dialog buttons, then check the model, the labels, dialogs, notifications and started
 * intents. waitFor is the meeting point with the app's background work. All tests read state
 * through the LibraryModel and SettingsService from the application's object graph.
 */
package air.de.mediacologne.geissbock.android.A01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationFragment;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.folioview.FolioActivity;
import air.de.mediacologne.geissbock.android.A01.library.CoverView;
import air.de.mediacologne.geissbock.android.A01.library.LibraryInfoView;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioPurchase;
import air.de.mediacologne.geissbock.android.A01.library.operation.Operation;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationState;
import air.de.mediacologne.geissbock.android.A01.library.operation.Subscribe;
import air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider;
import air.de.mediacologne.geissbock.android.A01.library.preview.PreviewCache;
import air.de.mediacologne.geissbock.android.A01.library.preview.PreviewDescriptor;
import air.de.mediacologne.geissbock.android.A01.library.settings.SettingsActivity;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.PropertyChange;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Strings;

import dagger.ObjectGraph;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The library screen's jobs, from the start as Start does it (the launcher intent for LibraryActivity,
 * the device on Wi-Fi), against the local server of stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h900dp-mdpi")
public class LibraryScreenTest
{
	/**
	 * Product ids of the two sample folios; covers are found by matching their folio's
	 * getProductId against these.
	 */
	private static final String FREE = "de.mediacologne.geissbock.sample.free";
	private static final String PAID = "de.mediacologne.geissbock.sample.paid";

	private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();
	/**
	 * JUnit builds a new test instance for each test, so these fields are read again from the
	 * graph after Robolectric has created the application.
	 */
	private final LibraryModel _library = _graph.get(LibraryModel.class);
	private LibraryActivity _activity;

	private void launch() throws Exception
	{
		// The shadowed connectivity manager is told the network before the activity is built, so
		// the app sees a connected Wi-Fi network from its first start.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The device's own storage is mounted, and a browser is installed.
		File storage = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
		// Gives the storage directory block counts: 1000000 in total, 500000 free and 500000
		// available, so checks of free space find room.
		ShadowStatFs.registerStats(storage, 1000000, 500000, 500000);
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(browser);
		// Two filters are registered, one for http with no data type (null) and one for text/html.
		// A VIEW intent for an http link then resolves to the browser whether or not it carries a
		// type.
		for (String type : new String[] { null, "text/html" })
		{
			IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
			web.addDataScheme("http");
			if (type != null)
			{
				web.addDataType(type);
			}
			packages.addIntentFilterForActivity(browser, web);
		}
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The launch intent comes from the package manager, that is, from the manifest's launcher
		// entry. setup then takes the activity through create, start and resume, and makes it
		// visible.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		_activity = Robolectric.buildActivity(LibraryActivity.class, launcher).setup().get();
	}

	/** Launches and lets the library refresh from the server. */
	private void launchAndRefresh() throws Exception
	{
		launch();
		waitFor(new Callable<Boolean>() {
			public Boolean call()
			{
				// Both parts are required: folios can already be listed while the refresh
				// operation is still running.
				return !_library.getFolios().isEmpty() && _library.getCurrentStateChangingOperation() == null;
			}
		});
	}

	/** Runs the main looper until the condition holds (the app's background threads go on meanwhile). */
	private static void waitFor(Callable<Boolean> condition)
	{
		// There is a 60-second wall-clock limit. fail throws an AssertionError, which is an Error
		// and so passes through the catch below untouched; exceptions thrown by the condition
		// itself are wrapped instead.
		long end = System.currentTimeMillis() + 60000;
		try
		{
			while (!condition.call())
			{
				if (System.currentTimeMillis() > end)
				{
					fail("timed out");
				}
				// idleFor advances the paused main looper by 20 ms and runs what falls due, while
				// the sleep gives the app's real threads 20 ms of wall time. Results that
				// background work posts to the main thread need both.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
		// A final idle runs whatever was posted just before the condition became true, so the
		// caller's assertions see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private CoverView cover(final String productId)
	{
		// A one-element array holds the result because the anonymous Callable can only capture
		// final locals.
		final CoverView[] found = new CoverView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call()
			{
				found[0] = findCover(_activity.getWindow().getDecorView(), productId);
				return found[0] != null;
			}
		});
		return found[0];
	}

	private static CoverView findCover(View view, String productId)
	{
		// A CoverView with no folio yet is passed over. The equals call is made on the given id,
		// so a folio whose product id is null simply does not match.
		if (view instanceof CoverView && ((CoverView) view).getFolio() != null && productId.equals(((CoverView) view).getFolio().getProductId()))
		{
			return (CoverView) view;
		}
		// The instanceof test in the loop condition ends at once for leaf views. The search is
		// depth-first and returns the first match in child order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			CoverView cover = findCover(((ViewGroup) view).getChildAt(i), productId);
			if (cover != null)
			{
				return cover;
			}
		}
		return null;
	}

	private MenuItem menuItem(int id)
	{
		// Invalidating the menu and idling lets the menu be prepared again, so titles and
		// visibility reflect the current state (for example sign in against sign out).
		_activity.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(_activity).getOptionsMenu().findItem(id);
	}

	private void clickMenu(int id)
	{
		// Checks that the item exists in the freshly prepared menu before clicking it.
		assertNotNull(menuItem(id));
		shadowOf(_activity).clickMenuItem(id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AuthenticationFragment signInDialog()
	{
		// Null while no fragment with the tag "authDialog" is attached.
		return (AuthenticationFragment) _activity.getFragmentManager().findFragmentByTag("authDialog");
	}

	/** Fills the sign-in dialog, presses its button and waits until the sign-in has ended. */
	private String signIn(String user, String password)
	{
		Dialog dialog = signInDialog().getDialog();
		((TextView) dialog.findViewById(R.id.SignInUi_EmailBox)).setText(user);
		((TextView) dialog.findViewById(R.id.SignInUi_PasswordBox)).setText(password);
		dialog.findViewById(R.id.SignInUi_SignInButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(new Callable<Boolean>() {
			public Boolean call()
			{
				// The sign-in counts as ended once no state-changing operation is running and no
				// "AuthProgressDialog" fragment remains.
				return _library.getCurrentStateChangingOperation() == null
						&& _activity.getFragmentManager().findFragmentByTag("AuthProgressDialog") == null;
			}
		});
		// Returns the dialog's error text while the dialog stays open, or null once it has closed;
		// callers treat null as success.
		return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.SignInUi_ErrorText)).getText().toString() : null;
	}

	@Test
	public void coversShowTheServersFoliosWithTheirPreviews() throws Exception
	{
		launchAndRefresh();
		final CoverView cover = cover(FREE);
		// Waits until the cover's image holds a BitmapDrawable that actually has a bitmap.
		waitFor(new Callable<Boolean>() {
			public Boolean call()
			{
				ImageView image = (ImageView) cover.findViewById(R.id.cover_image);
				return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
			}
		});
		assertEquals("Geissbock Sample issue 1", ((TextView) cover.findViewById(R.id.cover_title)).getText().toString());
		assertEquals(_activity.getString(R.string.currency_free), ((TextView) cover.findViewById(R.id.cover_state)).getText().toString());

		FolioPreviewProvider previews = _graph.get(FolioPreviewProvider.class);
		// Reads the cover's private _requestedPreview and checks that the provider's in-memory
		// cache holds that preview.
		PreviewDescriptor shown = ReflectionHelpers.getField(cover, "_requestedPreview");
		assertNotNull(((PreviewCache) ReflectionHelpers.getField(previews, "_memoryCache")).getPreview(shown));
		final File disk = _activity.getDir("FolioPreviewProviderCache", Context.MODE_PRIVATE);
		// The disk cache is written in the background.
		waitFor(new Callable<Boolean>() {
			public Boolean call()
			{
				// Done as soon as the cache directory lists at least one file.
				return disk.list().length > 0;
			}
		});
	}

	@Test
	public void signInRefusesEmptyFieldsAndWrongPasswords() throws Exception
	{
		launchAndRefresh();
		clickMenu(R.id.menu_signin);
		assertTrue(signInDialog().getDialog().isShowing());

		// Three attempts in the same dialog: empty id, empty password, then a wrong password. The
		// dialog stays open each time, so each call returns that attempt's error text.
		assertEquals(_activity.getString(R.string.errorEmptyAuthId), signIn("", "reader-pass"));
		assertEquals(_activity.getString(R.string.textWarnPass), signIn("reader@example.com", ""));
		assertEquals(_activity.getString(R.string.textInvalidLogin), signIn("reader@example.com", "wrong"));
		assertFalse(_library.isSignedIn());
	}

	@Test
	public void knownUserSignsInAndOut() throws Exception
	{
		launchAndRefresh();
		clickMenu(R.id.menu_signin);
		// A null result means the dialog closed, that is, the sign-in went through.
		assertNull(signIn("reader@example.com", "reader-pass"));
		assertTrue(_library.isSignedIn());
		assertEquals(_activity.getString(R.string.signout), menuItem(R.id.menu_signin).getTitle().toString());
		// The entitlement makes the paid folio downloadable (without it, its cover shows the store's price).
		assertEquals(_activity.getString(R.string.cover_state_download), ((TextView) cover(PAID).findViewById(R.id.cover_state)).getText().toString());

		// The same menu item now carries the sign-out title, so this second click signs out.
		clickMenu(R.id.menu_signin);
		waitFor(new Callable<Boolean>() {
			public Boolean call()
			{
				return !_library.isSignedIn() && _library.getCurrentStateChangingOperation() == null;
			}
		});
		assertEquals(_activity.getString(R.string.signin), menuItem(R.id.menu_signin).getTitle().toString());
	}

	@Test
	public void subscribeReachesTheStoreAndComesBackUnpaid() throws Exception
	{
		launchAndRefresh();
		final List<Operation<?>> operations = new ArrayList<Operation<?>>();
		// Registered before the click, the recorder stores the running state-changing operation at
		// each change of the model. The first entry is therefore the operation the subscription
		// menu started.
		Signal.Handler<List<PropertyChange<LibraryModel>>> recorder = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
			public void onDispatch(List<PropertyChange<LibraryModel>> changes)
			{
				if (_library.getCurrentStateChangingOperation() != null)
				{
					operations.add(_library.getCurrentStateChangingOperation());
				}
			}
		};
		_library.getChangedSignal().add(recorder);
		clickMenu(R.id.menu_subscription);
		waitFor(new Callable<Boolean>() {
			public Boolean call()
			{
				return !operations.isEmpty() && operations.get(0).isDone();
			}
		});
		assertTrue(operations.get(0) instanceof Subscribe);
		// The operation ends FAILED, the model is still not subscribed, and the subscription entry
		// stays in the menu.
		assertEquals(OperationState.FAILED, operations.get(0).getState());
		assertFalse(_library.isCurrentlySubscribed());
		assertTrue(menuItem(R.id.menu_subscription).isVisible());
	}

	/** The store's catalogue (stubs/store/catalogue.txt) gives the paid sample its price; the store answers unpaid. */
	@Test
	public void tappingAPaidCoverReachesTheStoreAndComesBackUnpaid() throws Exception
	{
		launchAndRefresh();
		CoverView cover = cover(PAID);
		TextView state = (TextView) cover.findViewById(R.id.cover_state);
		assertEquals("2,99 €", state.getText().toString());
		// Remembers the newest alert before the tap, so the later equality check shows the
		// purchase added no alert of its own.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		cover.performClick();
		// Read right after the tap, so the click must have attached the purchase operation to the
		// folio synchronously.
		final Operation<?> purchase = cover.getFolio().getCurrentStateChangingOperation();
		assertTrue(purchase instanceof FolioPurchase);
		waitFor(new Callable<Boolean>() {
			public Boolean call()
			{
				return purchase.isDone();
			}
		});
		// The store's "user cancelled": no alert of its own, the price again, no entitlement.
		assertTrue(purchase.getThrowable().getMessage(), purchase.getThrowable().getMessage().startsWith("Response: USER_CANCELLED"));
		assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("2,99 €", state.getText().toString());
		// No entitlement was recorded for the folio.
		assertTrue(Strings.isNullOrEmpty(cover.getFolio().getEntitlementType()));
	}

	@Test
	public void aboutPrivacyPolicyAndSettings() throws Exception
	{
		launch();
		clickMenu(R.id.menu_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		String message = ((TextView) about.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.startsWith(_activity.getString(R.string.app_name)));
		assertTrue(message, message.contains(MainApplication.VIEWER_VERSION.toCompactString()));

		clickMenu(R.id.menu_privacy_policy);
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(_graph.get(SettingsService.class).getString("PrivacyPolicyUrl"), browser.getDataString());

		clickMenu(R.id.menu_settings);
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
	}

	@Test
	public void contentViewerShowsTheInfoPanelUntilSignedIn() throws Exception
	{
		// Writes straight into the service's private settings map, changing AccountId before
		// launch reads it.
		Map<String, Object> settings = ReflectionHelpers.getField(_graph.get(SettingsService.class), "_settings");
		settings.put("AccountId", "");
		launch();
		// Without a sign-in the content viewer's library update fetches nothing.
		waitFor(new Callable<Boolean>() {
			public Boolean call()
			{
				return _library.getCurrentStateChangingOperation() == null;
			}
		});
		// With no folios, the library's info view is shown.
		LibraryInfoView info = (LibraryInfoView) _activity.findViewById(R.id.libraryInfoView);
		assertTrue(_library.getFolios().isEmpty());
		assertEquals(View.VISIBLE, info.getVisibility());

		TextView link = (TextView) info.findViewById(R.id.library_info_view_text_sign_in);
		// The sign-in text carries clickable spans; calling the first span's onClick directly
		// stands for tapping the link.
		android.text.style.ClickableSpan[] spans = ((android.text.Spanned) link.getText()).getSpans(0, link.getText().length(),
				android.text.style.ClickableSpan.class);
		spans[0].onClick(link);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(signInDialog().getDialog().isShowing());
	}

	@Test
	public void tappingAFreeCoverDownloadsItThenOpensIt() throws Exception
	{
		launchAndRefresh();
		final CoverView cover = cover(FREE);
		final TextView state = (TextView) cover.findViewById(R.id.cover_state);
		final List<String> states = new ArrayList<String>();
		// Each text the state label takes is recorded, so a passing progress text is seen even
		// though the label ends on the view state.
		state.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) { states.add(s.toString()); }
		});
		cover.performClick();
		final Folio folio = cover.getFolio();
		waitFor(new Callable<Boolean>() {
			public Boolean call()
			{
				return folio.isViewable() && folio.getCurrentStateChangingOperation() == null;
			}
		});
		// A "%" in any recorded text shows that a progress state appeared during the download.
		assertTrue(states.toString(), states.toString().contains("%"));
		assertEquals(_activity.getString(R.string.cover_state_view), state.getText().toString());
		NotificationManager notifications = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the text extra ("android.text") of the first notification posted.
		assertEquals(_activity.getString(R.string.notification_download_message_success),
				shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());

		// A second tap on the now viewable cover opens the reader. peekNextStartedActivity waits
		// without consuming the intent, which getNextStartedActivity then takes.
		cover.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call()
			{
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FolioActivity.class.getName(), reader.getComponent().getClassName());
		// The reader is started with the folio's id as the "folioId" extra.
		assertEquals(folio.getId(), reader.getStringExtra("folioId"));
	}

	@Test
	public void aDownloadRefusedByTheQuotaStopsOnItsCoverAndATapResumesItOnceTheQuotaIsRaised() throws Exception
	{
		// The server is set up with downloadQuota=0 before launch; the finally block removes it
		// even when an assertion fails.
		OwnServer server = new OwnServer(_graph.get(SettingsService.class), "downloadQuota=0");
		try
		{
			launchAndRefresh();
			CoverView cover = cover(FREE);
			TextView state = (TextView) cover.findViewById(R.id.cover_state);
			Folio folio = cover.getFolio();
			cover.performClick();
			// the alert comes after the usage-data question of the start
			waitFor(() -> ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()
					.equals(_activity.getString(R.string.error_download_failed)));
			// After the alert the failed operation stays attached to the folio, and its cover
			// shows the failed state.
			assertEquals(OperationState.FAILED, folio.getCurrentStateChangingOperation().getState());
			assertEquals(_activity.getString(R.string.cover_state_failed), state.getText().toString());

			// After the restart with downloadQuota=100, a tap on the same cover starts the
			// download again, and it now runs until the folio is viewable.
			server.restart("downloadQuota=100");
			cover.performClick();
			waitFor(() -> folio.isViewable() && folio.getCurrentStateChangingOperation() == null);
			assertEquals(_activity.getString(R.string.cover_state_view), state.getText().toString());
		}
		finally
		{
			server.remove();
		}
	}

	@Test
	public void aDownloadPausedByAMeteredNetworkShowsOnItsCoverAndATapResumesIt() throws Exception
	{
		launchAndRefresh();
		CoverView cover = cover(FREE);
		TextView state = (TextView) cover.findViewById(R.id.cover_state);
		final Folio folio = cover.getFolio();
		// the device changes to a mobile network at the download's first progress
		final Signal.Handler<Operation<?>> switchOnFirstProgress = new Signal.Handler<Operation<?>>() {
			public void onDispatch(Operation<?> download)
			{
				// The handler removes itself first, so only the first progress report switches the
				// network.
				download.getProgressSignal().remove(this);
				ConnectivityManager connectivity = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
				shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
				// updateNetworkInfo is called so that the app reads the new mobile network from
				// the shadowed connectivity manager.
				_graph.get(NetworkUtils.class).updateNetworkInfo();
			}
		};
		// This waits for the first change that shows an operation on the folio, then hooks that
		// operation's progress signal and unregisters itself, so only that one operation is
		// hooked.
		folio.getChangedSignal().add(new Signal.Handler<List<PropertyChange<Folio>>>() {
			public void onDispatch(List<PropertyChange<Folio>> changes)
			{
				if (folio.getCurrentStateChangingOperation() != null)
				{
					folio.getChangedSignal().remove(this);
					folio.getCurrentStateChangingOperation().getProgressSignal().add(switchOnFirstProgress);
				}
			}
		});
		cover.performClick();
		// Waits until the download is still attached but paused; the cover then shows the paused
		// state.
		waitFor(() -> folio.getCurrentStateChangingOperation() != null && folio.getCurrentStateChangingOperation().isPaused());
		assertEquals(_activity.getString(R.string.cover_state_paused), state.getText().toString());

		cover.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The tap on the paused cover brings up an alert; pressing its positive button lets the
		// download run on to the end.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> folio.isViewable() && folio.getCurrentStateChangingOperation() == null);
		assertEquals(_activity.getString(R.string.cover_state_view), state.getText().toString());
	}
}

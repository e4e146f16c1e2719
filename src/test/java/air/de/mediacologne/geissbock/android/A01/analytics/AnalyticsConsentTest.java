package air.de.mediacologne.geissbock.android.A01.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.de.mediacologne.geissbock.android.A01.AppProcess;
import air.de.mediacologne.geissbock.android.A01.HtmlLibraryFragment;
import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.OverlayTracker;
import air.de.mediacologne.geissbock.android.A01.foliomodel.AudioOverlay;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioDownload;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationFactory;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationState;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;
import air.de.mediacologne.geissbock.android.A01.utils.PreferencesService;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.analytics.AnalyticsBackend;

/**
 * The opt-in prompt and the user's consent, as the library screen and the app's tracking calls
 * use them (settings: Analytics/ShowOptInDialog is on).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsConsentTest {

    private ObjectGraph _graph;
    private AnalyticsBackend _backend;
    private Activity _activity;

    @Before
    public void setUp() {
        _graph = MainApplication.getApplication().getApplicationGraph();
        _backend = _graph.get(AnalyticsBackend.class);
        _activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainApplication.setCurrentActivity(_activity);
    }

    @After
    public void tearDown() {
        AppProcess.end();
    }

    @Test
    public void promptShowsUntilTheUserChoosesAndTheChoiceIsReadBack() {
        HtmlLibraryFragment fragment = new HtmlLibraryFragment();
        _activity.getFragmentManager().beginTransaction().add(fragment, "library").commitNow();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());

        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The library screens read the choice under their own names (the native one by name, the
        // HTML one by number): both see the stored "no".
        PreferencesService preferences = _graph.get(PreferencesService.class);
        assertEquals(Boolean.FALSE, preferences.getBoolean(R.string.pref_allow_usage_tracking));
        assertEquals(Boolean.FALSE, preferences.getBoolean(2131296256));
        ShadowAlertDialog.reset();
        fragment.onResume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * An event of the app's own calls (a link) reaches the backend only once the user has said
     * yes; a change of the choice reaches the JavaScript settings through the tracker's signal.
     */
    @Test
    public void eventsReachTheBackendOnlyWithConsent() throws Exception {
        TrackerService tracker = _graph.get(TrackerService.class);
        final List<Boolean> enabledUpdates = new ArrayList<Boolean>();
        Signal.Handler<Boolean> settingsHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean enabled) {
                enabledUpdates.add(enabled);
            }
        };
        tracker.getTrackerEnabledSignal().add(settingsHandler);
        ExternalIntentHandler links = new ExternalIntentHandler();
        Uri link = Uri.parse("http://localhost:18080/offer.html");

        links.handleUriWithAnalytics(link, "button_12", OverlayType.BUTTON);
        assertTrue(_backend.getHits().isEmpty());

        _graph.get(PreferencesService.class).setBoolean(R.string.pref_enable_usage_tracking_key, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Boolean.TRUE), enabledUpdates);

        links.handleUriWithAnalytics(link, "button_12", OverlayType.BUTTON);
        Map<String, String> click = _backend.getHits().get(0);
        assertEquals("event31", click.get("events"));
        assertEquals(link.toString(), click.get("url"));
        assertEquals("InDeviceBrowser", click.get("urlDestination"));
        assertEquals("button_12", click.get("overlayName"));
        assertEquals(_graph.get(DeviceUtils.class).getDeviceId(), click.get("visitorId"));

        tracker.getTrackerEnabledSignal().remove(settingsHandler);
    }

    /**
     * With consent, a folio download and an overlay of its article are tracked with their fields;
     * an audio overlay also gives the audio start and stop.
     */
    @Test
    public void downloadAndOverlayEventsReachTheBackend() throws Exception {
        _graph.get(PreferencesService.class).setBoolean(R.string.pref_enable_usage_tracking_key, true);
        LibraryModel library = _graph.get(LibraryModel.class);
        AppProcess.mountStorage();
        AppProcess.await(library.update());
        Folio free = library.getFolios().get("sample-free");
        FolioDownload download = _graph.get(OperationFactory.class).createFolioDownload(free);
        download.start(_graph.get(BackgroundExecutor.class));
        assertEquals(OperationState.COMPLETED, AppProcess.await(download).getState());
        assertEquals(Arrays.asList("event8 Started free", "event9 Completed free"), events("downloadState", "purchaseType"));

        _backend.clear();
        OverlayTracker overlay = new OverlayTracker(new AudioOverlay("audio_1"), free.getArticles().get(0), OverlayType.AUDIO);
        overlay.trackStart(false);
        overlay.trackStop();
        assertEquals(Arrays.asList("event13 audio_1 User", "event15 audio_1 User", "event16 audio_1 User",
                "event14 audio_1 User"), events("overlayName", "engagementType"));
    }

    /** The events of the backend's hits, each with the given variables. */
    private List<String> events(String... variables) {
        List<String> events = new ArrayList<String>();
        for (Map<String, String> hit : _backend.getHits()) {
            StringBuilder event = new StringBuilder(hit.get("events"));
            for (String variable : variables) {
                event.append(' ').append(hit.get(variable));
            }
            events.add(event.toString());
        }
        return events;
    }
}

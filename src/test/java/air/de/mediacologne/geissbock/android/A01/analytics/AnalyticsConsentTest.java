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
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;
import air.de.mediacologne.geissbock.android.A01.utils.PreferencesService;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;

import dagger.ObjectGraph;

import java.util.ArrayList;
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

    @Test
    public void eventsReachTheBackendOnlyWithConsent() {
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

        // No choice yet while the app asks for one: nothing is sent.
        links.handleUriWithAnalytics(link, "button_12", OverlayType.BUTTON);
        assertTrue(_backend.getHits().isEmpty());

        // "Yes" as the prompt stores it.
        _graph.get(PreferencesService.class).setBoolean(R.string.pref_enable_usage_tracking_key, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, enabledUpdates.get(enabledUpdates.size() - 1));

        links.handleUriWithAnalytics(link, "button_12", OverlayType.BUTTON);
        List<Map<String, String>> hits = _backend.getHits();
        assertEquals(1, hits.size());
        Map<String, String> hit = hits.get(0);
        assertEquals("event31", hit.get("events"));
        assertEquals(link.toString(), hit.get("url"));
        assertEquals("InDeviceBrowser", hit.get("urlDestination"));
        assertEquals("button_12", hit.get("overlayName"));
        assertEquals(_graph.get(air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils.class).getDeviceId(),
                hit.get("visitorId"));
        tracker.getTrackerEnabledSignal().remove(settingsHandler);
    }
}

/*
 * Turns the app's tracking calls into events stamped with app, device and session properties and,
 * while consent allows, flattens each event into a string map for the analytics backend. The
 * public track methods build their event through createEvent, fill in their own fields and, except
 * for trackFolioOverlayStopped, end in send. Overlay starts and stops also go to the audio, video
 * or stop monitors, which were given _dispatchHandler, so anything they dispatch passes through
 * the same send. The stack and screen of the last overlay view or start are kept to place later
 * starts and the article-end event, and consent changes in the preferences are republished on the
 * enabled signal.
 */
package air.de.mediacologne.geissbock.android.A01.analytics;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.monitors.AudioOverlayMonitor;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.monitors.OverlayStopMonitor;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.monitors.VideoOverlayMonitor;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkType;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;
import air.de.mediacologne.geissbock.android.A01.utils.PreferencesService;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import stubs.analytics.AnalyticsBackend;

/**
 * Builds the app's TrackEvents and hands them to the analytics backend, only while the user's
 * consent preference allows it. Without a stored choice, tracking is on only where the app does
 * not ask for consent (setting Analytics/ShowOptInDialog off).
 */
@Singleton
public class TrackerService {

    private final PreferencesService _preferencesService;
    private final SettingsService _settingsService;
    private final DeviceUtils _deviceUtils;
    private final NetworkUtils _networkUtils;
    private final AnalyticsBackend _backend;
    /**
     * Carries the recomputed consent result each time the analytics preference changes; listeners
     * get it through getTrackerEnabledSignal.
     */
    private final SignalFactory.SignalImpl<Boolean> _trackerEnabledSignal;

    /**
     * Routes events from the monitors into send, so they pass the same consent check as direct
     * calls. It is declared before the monitors because field initializers run in textual order,
     * and a later declaration would hand them null.
     */
    private final Signal.Handler<TrackEvent> _dispatchHandler = new Signal.Handler<TrackEvent>() {
        @Override
        public void onDispatch(TrackEvent event) {
            send(event);
        }
    };
    private final OverlayStopMonitor _overlayStopMonitor = new OverlayStopMonitor(_dispatchHandler);
    private final AudioOverlayMonitor _audioOverlayMonitor = new AudioOverlayMonitor(_dispatchHandler);
    private final VideoOverlayMonitor _videoOverlayMonitor = new VideoOverlayMonitor(_dispatchHandler);

    /** Position of the overlay last seen, for starts that come without one. */
    private int _currentStackIndex = -1;
    /**
     * Both start at -1, so a start at the current position or an article end before any overlay
     * view reports stack and screen as "-1".
     */
    private int _currentScreenIndex = -1;

    /** Preferences hold their listeners weakly, so this field keeps it. */
    private final SharedPreferences.OnSharedPreferenceChangeListener _consentListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Only the consent key triggers a dispatch, and the value sent is the full
                    // getTrackerEnabled result, so removing the stored choice publishes the
                    // setting-based fallback.
                    if (MainApplication.getAppContext().getString(R.string.key_analytics_enabled).equals(key)) {
                        _trackerEnabledSignal.dispatch(getTrackerEnabled());
                    }
                }
            };

    @Inject
    public TrackerService(PreferencesService preferencesService, SettingsService settingsService, DeviceUtils deviceUtils,
            NetworkUtils networkUtils, SignalFactory signalFactory, AnalyticsBackend backend) {
        _preferencesService = preferencesService;
        _settingsService = settingsService;
        _deviceUtils = deviceUtils;
        _networkUtils = networkUtils;
        _backend = backend;
        _trackerEnabledSignal = signalFactory.createSignal();
        // Registering in the constructor means consent changes are published from the moment the
        // service is injected.
        _preferencesService.registerOnChangedListener(_consentListener);
    }

    /**
     * Example: a stored true enables tracking whatever the setting says; with no stored choice,
     * ShowOptInDialog true disables it until the user chooses, and ShowOptInDialog false or absent
     * enables it.
     */
    public boolean getTrackerEnabled() {
        Boolean choice = _preferencesService.getBoolean(R.string.key_analytics_enabled);
        if (choice != null) {
            return choice;
        }
        Boolean askForConsent = _settingsService.getBoolean("Analytics/ShowOptInDialog");
        return askForConsent == null || !askForConsent;
    }

    public Signal<Boolean> getTrackerEnabledSignal() {
        return _trackerEnabledSignal;
    }

    public void trackFolioPurchase(TrackEventType eventType, PurchaseType purchaseType, String productId, String folioId,
            String issueId, String price, String priceAmountMicros, String priceCurrencyCode) {
        send(createPurchaseEvent(eventType, purchaseType, productId, folioId, issueId, price, priceAmountMicros,
                priceCurrencyCode));
    }

    /**
     * Builds the same purchase event as trackFolioPurchase, then adds the content position and the
     * ten custom values, which map in order to custom1 through custom10.
     */
    public void trackFolioPurchaseExtra(TrackEventType eventType, PurchaseType purchaseType, String productId,
            String folioId, String issueId, String price, String priceAmountMicros, String priceCurrencyCode,
            String screenId, String stackId, String stackTitle, String custom1, String custom2, String custom3,
            String custom4, String custom5, String custom6, String custom7, String custom8, String custom9,
            String custom10) {
        TrackEvent event = createPurchaseEvent(eventType, purchaseType, productId, folioId, issueId, price,
                priceAmountMicros, priceCurrencyCode);
        setContentAndCustomVariables(event, screenId, stackId, stackTitle, custom1, custom2, custom3, custom4, custom5,
                custom6, custom7, custom8, custom9, custom10);
        send(event);
    }

    /**
     * productId goes to folioName and folioManifestId to folioFulfillmentId, the same slots that
     * the purchase and download events fill.
     */
    public void trackCustom(TrackEventType eventType, String productId, String folioManifestId, String purchasePrice,
            String screenId, String stackId, String stackTitle, String custom1, String custom2, String custom3,
            String custom4, String custom5, String custom6, String custom7, String custom8, String custom9,
            String custom10) {
        TrackEvent event = createEvent(eventType);
        event.folioName = productId;
        event.folioFulfillmentId = folioManifestId;
        event.price = purchasePrice;
        setContentAndCustomVariables(event, screenId, stackId, stackTitle, custom1, custom2, custom3, custom4, custom5,
                custom6, custom7, custom8, custom9, custom10);
        send(event);
    }

    /**
     * A download event; state and error tell the step the download reached.
     */
    public void trackFolioDownload(TrackEventType eventType, String productId, String issueId, PurchaseType purchaseType,
            AnalyticsFolioDownloadPathingState state, Throwable error) {
        TrackEvent event = createEvent(eventType);
        event.folioName = productId;
        event.folioFulfillmentId = issueId;
        event.purchaseType = purchaseType;
        event.downloadState = state;
        // The error type is derived only when an error was given; a null error leaves the field
        // null, and send skips null fields, so no error key goes out.
        event.errorType = error == null ? null : AnalyticsFolioDownloadErrorType.fromThrowable(error);
        send(event);
    }

    public void trackURLClicks(String url, UrlDestination urlDestination, String overlayId, OverlayType overlayType) {
        // A null overlay id selects APP_URL_CLICK; any non-null id, even an empty one, selects
        // FOLIO_URL_CLICK.
        TrackEvent event = createEvent(overlayId == null ? TrackEventType.APP_URL_CLICK : TrackEventType.FOLIO_URL_CLICK);
        event.url = url;
        event.urlDestination = urlDestination;
        event.overlayName = overlayId;
        event.overlayType = overlayType;
        send(event);
    }

    /**
     * Remembers where the reader is; an ad overlay coming into view is an ad view.
     */
    public void trackFolioOverlayView(String overlayName, OverlayType overlayType, int stackIndex, int screenIndex) {
        // The position is stored for every overlay type, so later calls see the most recently
        // viewed place even when no ad event is sent.
        _currentStackIndex = stackIndex;
        _currentScreenIndex = screenIndex;
        if (overlayType == OverlayType.AD) {
            send(createOverlayEvent(TrackEventType.FOLIO_AD_VIEW, overlayName, overlayType, stackIndex, screenIndex));
        }
    }

    public void trackFolioOverlayStarted(String overlayName, OverlayType overlayType, int stackIndex, int screenIndex,
            EngagementType engagementType, String triggeredBy, OverlayType triggeredByType) {
        _currentStackIndex = stackIndex;
        _currentScreenIndex = screenIndex;
        // Audio overlays go to the audio monitor and all other types to the stop monitor; the
        // monitor sees the start before it is sent, and trackFolioOverlayStopped picks its monitor
        // by the same rule.
        TrackEvent event = createOverlayEvent(TrackEventType.FOLIO_OVERLAY_START, overlayName, overlayType, stackIndex,
                screenIndex);
        event.engagementType = engagementType;
        event.triggeringOverlayId = triggeredBy;
        event.triggeringOverlayType = triggeredByType;
        (overlayType == OverlayType.AUDIO ? _audioOverlayMonitor : _overlayStopMonitor).monitorOverlayStarted(event);
        send(event);
    }

    public void trackFolioOverlayStartedAtCurrentPosition(String overlayId, OverlayType overlayType) {
        // Uses the remembered position and treats the start as user-initiated with no triggering
        // overlay.
        trackFolioOverlayStarted(overlayId, overlayType, _currentStackIndex, _currentScreenIndex,
                EngagementType.USER_INITIATED, null, null);
    }

    /**
     * The stop event is not sent here; it goes only to the monitor chosen by overlay type, and
     * whatever that monitor dispatches reaches send through _dispatchHandler.
     */
    public void trackFolioOverlayStopped(String overlayName, OverlayType overlayType) {
        TrackEvent event = createEvent(TrackEventType.FOLIO_OVERLAY_STOP);
        event.overlayName = overlayName;
        event.overlayType = overlayType;
        (overlayType == OverlayType.AUDIO ? _audioOverlayMonitor : _overlayStopMonitor).monitorOverlayStopped(event);
    }

    public void trackFolioVideoOverlayStarted(String overlayName, int stackIndex, int screenIndex, int position,
            int duration) {
        // Unlike trackFolioOverlayStarted, this leaves the remembered position unchanged. The
        // event is registered with the video monitor first, and the event that
        // updateEventFromStart returns is the one sent.
        TrackEvent event = createOverlayEvent(TrackEventType.FOLIO_VIDEO_START, overlayName, OverlayType.VIDEO,
                stackIndex, screenIndex);
        event.videoName = overlayName;
        event.videoLength = duration;
        event.videoOffset = position;
        _videoOverlayMonitor.monitorOverlayStarted(event);
        send(_videoOverlayMonitor.updateEventFromStart(event));
    }

    public void trackFolioVideoOverlayStopped(String overlayName, int stackIndex, int screenIndex, int position) {
        sendVideoMilestone(overlayName, TrackEventType.FOLIO_VIDEO_STOP, position);
    }

    public void trackFolioVideoOverlayPaused(String overlayName, int stackIndex, int screenIndex, int position) {
        sendVideoMilestone(overlayName, TrackEventType.FOLIO_VIDEO_PAUSE, position);
    }

    public void trackFolioVideoOverlayResumed(String overlayName, int stackIndex, int screenIndex, int position) {
        sendVideoMilestone(overlayName, TrackEventType.FOLIO_VIDEO_RESUME, position);
    }

    /**
     * Reading the end of an article's content.
     */
    public void trackArticleEndReached() {
        TrackEvent event = createEvent(TrackEventType.FOLIO_ARTICLE_END_REACHED);
        // Only the stack is reported, taken from the remembered position: "3" after an overlay
        // view at stack 3, or "-1" before any view.
        event.stackId = String.valueOf(_currentStackIndex);
        send(event);
    }

    // ---- Private ----------------------------------------------------------------------------

    private void sendVideoMilestone(String overlayName, TrackEventType milestone, int position) {
        // The monitor supplies the cached event for this video; when it returns null, the
        // milestone is dropped.
        TrackEvent event = _videoOverlayMonitor.getMilestoneVideoEvent(overlayName, milestone);
        if (event != null) {
            // A fresh event for the milestone, built with the current network status and
            // orientation, is handed to the helper together with the cached one, and the offset is
            // then set to the current playback position.
            AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(event, createEvent(milestone));
            event.videoOffset = position;
            send(event);
        }
    }

    private TrackEvent createPurchaseEvent(TrackEventType eventType, PurchaseType purchaseType, String productId,
            String folioId, String issueId, String price, String priceAmountMicros, String priceCurrencyCode) {
        TrackEvent event = createEvent(eventType);
        event.purchaseType = purchaseType;
        event.folioName = productId;
        event.folioFulfillmentId = issueId;
        event.price = price;
        event.currencyCode = priceCurrencyCode;
        // The broker is the analytics store label, so GOOGLE gives "GooglePlay" and a missing
        // marketplace gives "None".
        event.broker = event.marketplace.toString();
        // folioId and priceAmountMicros appear only in this log line and never in the event.
        DpsLog.d(DpsLogCategory.ANALYTICS, "Purchase event %s for folio %s (%s micros)", eventType, folioId,
                priceAmountMicros);
        return event;
    }

    /**
     * custom must hold at least ten values; the callers pass exactly ten, mapped in order to
     * custom1 through custom10, and fewer would throw ArrayIndexOutOfBoundsException.
     */
    private static void setContentAndCustomVariables(TrackEvent event, String screenId, String stackId,
            String stackTitle, String... custom) {
        event.screenId = screenId;
        event.stackId = stackId;
        event.stackTitle = stackTitle;
        event.custom1 = custom[0];
        event.custom2 = custom[1];
        event.custom3 = custom[2];
        event.custom4 = custom[3];
        event.custom5 = custom[4];
        event.custom6 = custom[5];
        event.custom7 = custom[6];
        event.custom8 = custom[7];
        event.custom9 = custom[8];
        event.custom10 = custom[9];
    }

    private TrackEvent createOverlayEvent(TrackEventType eventType, String overlayName, OverlayType overlayType,
            int stackIndex, int screenIndex) {
        TrackEvent event = createEvent(eventType);
        event.overlayName = overlayName;
        event.overlayType = overlayType;
        // Indices are sent as decimal strings, so stack 2 and screen 0 become "2" and "0".
        event.stackId = String.valueOf(stackIndex);
        event.screenId = String.valueOf(screenIndex);
        return event;
    }

    /**
     * An event with the app's and the session's properties.
     */
    private TrackEvent createEvent(TrackEventType eventType) {
        TrackEvent event = new TrackEvent(eventType);
        // Every property is read when the event is built, so orientation and network status
        // describe that moment, not the moment of sending.
        event.publicationId = _settingsService.getString("AccountId");
        event.visitorId = _deviceUtils.getDeviceId();
        event.viewerVersion = MainApplication.VIEWER_VERSION.toString();
        event.applicationVersion = _deviceUtils.getMarketingVersion();
        event.osVersion = Build.VERSION.RELEASE;
        event.orientation = AnalyticsOrientation.fromConfiguration(
                MainApplication.getAppContext().getResources().getConfiguration());
        event.networkStatus = NetworkType.getNetworkType(_networkUtils.getNetworkInfo());
        event.marketplace = AnalyticsMarketPlace.fromMarketplace(_settingsService.getMarketplace());
        // Distribution channel and marketplace always hold the same value.
        event.distributionChannel = event.marketplace;
        // A debuggable build reports DEVELOPMENT and any other build reports DISTRIBUTION.
        event.viewerType = (MainApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? ViewerType.DEVELOPMENT : ViewerType.DISTRIBUTION;
        event.charSet = "UTF-8";
        return event;
    }

    /**
     * Hands the event's set variables (by field name) and its events string to the backend, only
     * with the user's consent.
     */
    private void send(TrackEvent event) {
        // Consent is checked for each event, so a change takes effect with the next one; dropped
        // events are logged and not queued.
        if (!getTrackerEnabled()) {
            DpsLog.v(DpsLogCategory.ANALYTICS, "Tracking disabled, dropped: %s", event.getName());
            return;
        }
        // Insertion order keeps the three summary keys ahead of the reflected fields.
        Map<String, String> hit = new LinkedHashMap<String, String>();
        hit.put("events", event.getEventsString());
        hit.put("eventName", event.getName());
        // The short name comes from the first entry of eventTypes.
        hit.put("shortEventName", event.eventTypes.get(0).getShortEventName());
        // Only public fields of TrackEvent are visited; each non-null value is added under its
        // field name as its toString, so enum values go out as their labels.
        for (Field field : TrackEvent.class.getFields()) {
            // Fields of type Activity or List are left out of the hit.
            if (field.getType() == Activity.class || field.getType() == List.class) {
                continue;
            }
            // A field that cannot be read is logged and skipped, and the rest of the hit is still
            // sent.
            try {
                Object value = field.get(event);
                if (value != null) {
                    hit.put(field.getName(), value.toString());
                }
            } catch (IllegalAccessException e) {
                DpsLog.e(DpsLogCategory.ANALYTICS, e, "Cannot read %s", field.getName());
            }
        }
        _backend.track(hit);
    }
}

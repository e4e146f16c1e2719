/*
 * A mutable record of one analytics event: callers fill its public fields directly, and the
 * constructor seeds the event-type list with a single type. getName and getEventsString both read
 * that list, the first for a label and the second for a comma-joined key string. The two static
 * duplicate methods copy fields from an existing event into a new event of another type. The
 * all-properties variant first calls the basic one and then adds the content fields.
 */
package air.de.mediacologne.geissbock.android.A01.analytics;

import air.de.mediacologne.geissbock.android.A01.foliomodel.LayoutType;
import air.de.mediacologne.geissbock.android.A01.foliomodel.SupportedOrientations;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkType;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class TrackEvent {

    public String publicationId;
    /**
     * Public and mutable, so callers can append more types after construction; getName reads only
     * the first entry, while getEventsString reads every entry.
     */
    public List<TrackEventType> eventTypes;
    public String segmentId;
    public SupportedOrientations folioSupportedOrientations;

    public String visitorId;
    public String viewerVersion;
    public String applicationVersion;
    public String osVersion;
    public AnalyticsOrientation orientation;
    public NetworkType networkStatus;
    public AnalyticsMarketPlace distributionChannel;
    public AnalyticsMarketPlace marketplace;
    public ViewerType viewerType;
    public String currencyCode;
    public String charSet;
    public String reportSuiteId;
    public String trackerServer;
    public String folioFulfillmentId;
    public LayoutType folioLayoutType;
    public String stackId;
    public String screenId;
    public String contentTitle;
    public String overlayName;
    public OverlayType overlayType;
    public OverlayType triggeringOverlayType;
    public String triggeringOverlayId;
    public String eventContext;
    public String folioName;
    public String adTitle;
    public String contentType;
    public String stackTitle;
    public PurchaseType purchaseType;
    public String subscriberId;
    public String subscriberType;
    public AnalyticsFolioDownloadErrorType errorType;
    public AnalyticsFolioDownloadPathingState downloadState;
    public String sharingMode;
    public String videoName;
    public String url;
    public UrlDestination urlDestination;

    /**
     * Defaults that differ from Java's zero: units starts at 1 and videoTimePlayed at -1. Neither
     * duplicate method copies these two fields, so a copied event always carries these defaults.
     */
    public int units = 1;
    public double videoLength;
    public double videoOffset;
    public double videoTimePlayed = -1;

    public String broker;
    public String price;

    public String custom1;
    public String custom2;
    public String custom3;
    public String custom4;
    public String custom5;

    public String custom6;
    public String custom7;
    public String custom8;
    public String custom9;
    public String custom10;
    public String startupSource;
    public String pushNotificationId;
    public EngagementType engagementType;
    public String pushNotificationType;
    public String downloadSource;

    /**
     * Neither duplicate method copies these activity fields, nor folioSupportedOrientations,
     * folioLayoutType or the triggering-overlay fields, so a copy leaves them null or false.
     */
    public Activity activity;
    public boolean isChangingConfigurations;
    public String activityClassName;

    /**
     * Returns the display name of the first type, e.g. "App Startup" for APP_START. It throws if
     * the public list has been emptied.
     */
    public String getName() {
        return eventTypes.get(0).toString();
    }

    /**
     * Every event starts with exactly one type, which keeps getName and getEventsString from
     * reading an empty list.
     */
    public TrackEvent(TrackEventType eventType) {
        eventTypes = new LinkedList<TrackEventType>();
        eventTypes.add(eventType);
    }

    /**
     * Appends each type's key followed by a comma and notes whether a purchase-start or
     * purchase-complete type occurs. For example [APP_START, FOLIO_CONTENT_VIEW] gives
     * "event1,event2", and [FOLIO_PURCHASE_START] gives "event6,purchase".
     */
    public String getEventsString() {
        boolean purchaseEventAvailable = false;
        StringBuffer events = new StringBuffer();

        for (TrackEventType type : eventTypes) {
            events.append(type.getKey()).append(",");
            if (type == TrackEventType.FOLIO_PURCHASE_START || type == TrackEventType.FOLIO_PURCHASE_COMPLETE) {
                purchaseEventAvailable = true;
            }
        }

        // purchase events get the additional "purchase" event appended after the trailing comma
        if (!purchaseEventAvailable) {
            // Drops the trailing comma. This needs at least one entry, because with an empty list
            // the end index would be -1 and substring would throw.
            events = new StringBuffer(events.substring(0, events.length() - 1));
        } else {
            events.append("purchase");
        }

        return events.toString();
    }

    /**
     * Copies only the publication, segment, visitor, version, device, channel and report-server
     * fields. The new event holds the given type alone, not the original's list.
     */
    public static TrackEvent duplicateEventWithBasicProperties(TrackEvent originalEvent, TrackEventType eventType) {
        TrackEvent event = new TrackEvent(eventType);

        event.publicationId = originalEvent.publicationId;
        event.segmentId = originalEvent.segmentId;
        event.visitorId = originalEvent.visitorId;
        event.viewerVersion = originalEvent.viewerVersion;
        event.applicationVersion = originalEvent.applicationVersion;
        event.osVersion = originalEvent.osVersion;
        event.orientation = originalEvent.orientation;
        event.networkStatus = originalEvent.networkStatus;
        event.distributionChannel = originalEvent.distributionChannel;
        event.marketplace = originalEvent.marketplace;
        event.viewerType = originalEvent.viewerType;
        event.currencyCode = originalEvent.currencyCode;
        event.charSet = originalEvent.charSet;
        event.reportSuiteId = originalEvent.reportSuiteId;
        event.trackerServer = originalEvent.trackerServer;

        return event;
    }

    /**
     * Creates an event (TrackEvent) with the basic and the content related properties copied from originalEvent.
     */
    public static TrackEvent duplicateEventWithAllProperties(TrackEvent originalEvent, TrackEventType eventType) {
        // Starts from the basic copy so both factories share one set of base fields; the content
        // and custom fields are then copied by reference.
        TrackEvent event = duplicateEventWithBasicProperties(originalEvent, eventType);

        event.folioFulfillmentId = originalEvent.folioFulfillmentId;
        event.stackId = originalEvent.stackId;
        event.screenId = originalEvent.screenId;
        event.contentTitle = originalEvent.contentTitle;
        event.overlayName = originalEvent.overlayName;
        event.overlayType = originalEvent.overlayType;
        event.eventContext = originalEvent.eventContext;
        event.folioName = originalEvent.folioName;
        event.adTitle = originalEvent.adTitle;
        event.contentType = originalEvent.contentType;
        event.stackTitle = originalEvent.stackTitle;
        event.purchaseType = originalEvent.purchaseType;
        event.subscriberId = originalEvent.subscriberId;
        event.subscriberType = originalEvent.subscriberType;
        event.errorType = originalEvent.errorType;
        event.downloadState = originalEvent.downloadState;
        event.sharingMode = originalEvent.sharingMode;
        event.videoName = originalEvent.videoName;
        event.url = originalEvent.url;
        event.urlDestination = originalEvent.urlDestination;

        // The length and offset are copied, but videoTimePlayed is not, so it stays at -1 on the
        // copy.
        event.videoLength = originalEvent.videoLength;
        event.videoOffset = originalEvent.videoOffset;

        event.broker = originalEvent.broker;
        event.price = originalEvent.price;

        event.custom1 = originalEvent.custom1;
        event.custom2 = originalEvent.custom2;
        event.custom3 = originalEvent.custom3;
        event.custom4 = originalEvent.custom4;
        event.custom5 = originalEvent.custom5;
        event.custom6 = originalEvent.custom6;
        event.custom7 = originalEvent.custom7;
        event.custom8 = originalEvent.custom8;
        event.custom9 = originalEvent.custom9;
        event.custom10 = originalEvent.custom10;

        event.startupSource = originalEvent.startupSource;
        event.pushNotificationId = originalEvent.pushNotificationId;
        event.engagementType = originalEvent.engagementType;
        event.pushNotificationType = originalEvent.pushNotificationType;
        event.downloadSource = originalEvent.downloadSource;

        return event;
    }
}

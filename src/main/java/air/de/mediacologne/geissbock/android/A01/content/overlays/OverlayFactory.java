/*
 * Turns folio overlay models into on-screen overlay views. contentForOverlay checks the overlay's
 * runtime type and builds the matching view, handing each view the injected services it needs.
 * Image, hyperlink, button and container overlays go through private helpers. A hyperlink is
 * rebuilt as a synthetic ButtonOverlay whose click binding opens its link, then takes the button
 * path. Image overlays pick orientation-specific assets and may stack several renders inside a
 * crossfade view. Container views get the factory itself so they can call back into
 * createStateView for each state, and audio views use the notification helpers at the end.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.OverlayTracker;
import air.de.mediacologne.geissbock.android.A01.content.LoadPriority;
import air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager;
import air.de.mediacologne.geissbock.android.A01.content.RendererFactory;
import air.de.mediacologne.geissbock.android.A01.content.overlays.binding.OverlayBindingActionService;
import air.de.mediacologne.geissbock.android.A01.content.overlays.web.WebOverlayView;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Asset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.AudioOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ButtonOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.HyperlinkOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ImageOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ImagePanOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ImageSequenceOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.MultiStateOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OnEventOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OpenLinkAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.PdfAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.RasterAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ScrollableFrameOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.VideoOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.WebviewOverlay;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.folioview.model.VideoOverlayViewModel;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.pdf.PdfManager;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;
import air.de.mediacologne.geissbock.android.A01.utils.BitmapUtils;
import air.de.mediacologne.geissbock.android.A01.utils.MediaUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared instance, so the injected fields act as shared state for every view built here.
 */
@Singleton
public class OverlayFactory
{
    /**
     * The fields are package-visible so the generated adapter can assign them directly. They are
     * null until injection has run.
     */
    @Inject RendererFactory _rendererFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject PdfManager _pdfManager;
    @Inject FolioViewModel _folioViewModel;
    @Inject ThreadUtils _threadUtils;
    @Inject SignalFactory _signalFactory;
    @Inject ActivityLifecycleService _activityLifecycleService;
    @Inject OverlayBindingActionService _bindingService;
    @Inject BitmapUtils _bitmapUtils;
    @Inject BackgroundExecutor _executor;
    @Inject MediaPlaybackManager _mediaManager;
    @Inject MediaUtils _mediaUtils;

    /**
     * Returns null for an overlay type matched by no branch, and also when a helper finds no asset
     * or bounds for the given orientation. Callers must handle a null view.
     */
    public IOverlayView contentForOverlay(final Context context,
            final Article article,
            final Overlay overlay,
            final IOverlayDataStore dataStore,
            final Orientation orientation)
    {

        // The checks run in order and the first instanceof match decides the view class.
        if (overlay instanceof ImageOverlay) {

            // Image overlay

            return contentForImageOverlay(context, article, (ImageOverlay)overlay, orientation);

        } else if (overlay instanceof HyperlinkOverlay) {

            // Traditional hyperlink overlay

            return contentForHyperlinkOverlay(context, article, (HyperlinkOverlay)overlay, dataStore, orientation);

        } else if (overlay instanceof MultiStateOverlay) {

            // Container overlay (slideshows)

            return contentForContainerOverlay(context, article, (MultiStateOverlay)overlay, dataStore, orientation);

        } else if (overlay instanceof ButtonOverlay) {

            // Button overlay

            return contentForButtonOverlay(context, article, (ButtonOverlay)overlay, dataStore, orientation);

        } else if (overlay instanceof WebviewOverlay) {

            // url overlay

            return new WebOverlayView(context,
                    article,
                    (WebviewOverlay)overlay,
                    dataStore,
                    _activityLifecycleService,
                    _signalFactory
                    );

        } else if (overlay instanceof VideoOverlay) {

            // Video overlay

            return new VideoOverlayView(context,
                    article,
                    (VideoOverlayViewModel)_folioViewModel.getOverlay(overlay, article),
                    orientation,
                    _bindingService,
                    _activityLifecycleService,
                    _signalFactory
                    );

        } else if (overlay instanceof ScrollableFrameOverlay) {

            // scrollable overlay

            return new ScrollableFrameOverlayView(context,
                    article,
                    (ScrollableFrameOverlay)overlay,
                    orientation,
                    _signalFactory
                    );

        } else if (overlay instanceof ImageSequenceOverlay) {

            // Image sequence overlay

            return new ImageSequenceOverlayView(article,
                    (ImageSequenceOverlay)overlay,
                    context,
                    orientation,
                    _bitmapUtils,
                    _activityLifecycleService
                    );

        } else if (overlay instanceof ImagePanOverlay) {

            // Image pan overlay

            return new ImagePanOverlayView(context,
                    article,
                    (ImagePanOverlay)overlay,
                    orientation,
                    _signalFactory
                    );

        } else if (overlay instanceof AudioOverlay) {

            // Only this branch passes the executor, media manager, media utils and bitmap factory
            // to a view.
            return new AudioOverlayView(context,
                    article,
                    (AudioOverlay) overlay,
                    orientation,
                    _bindingService,
                    _executor,
                    _activityLifecycleService,
                    _threadUtils,
                    _mediaUtils,
                    _mediaManager,
                    _bitmapFactory,
                    _bitmapUtils,
                    _signalFactory);

        } else {

            // An unknown overlay type yields null without logging, unlike a missing image asset.
            return null;

        }

    }

    //----- INTERNALS

    private IOverlayView contentForImageOverlay(final Context context,
            final Article article,
            final ImageOverlay overlay,
            final Orientation orientation)
    {

        // asset is the image to show. pdfThumbnail is an optional lower-priority layer drawn while
        // the main render loads.
        Asset asset, pdfThumbnail;

        // Any orientation other than PORTRAIT uses the landscape pair.
        if (orientation == Orientation.PORTRAIT) {

            asset = overlay.portraitAsset;
            pdfThumbnail = overlay.portraitPdfThumbnail;

        } else {

            asset = overlay.landscapeAsset;
            pdfThumbnail = overlay.landscapePdfThumbnail;

        }

        // A missing asset for the current orientation is logged as a warning and produces no view,
        // which contentForOverlay returns to its caller as null.
        if (asset == null) {

            DpsLog.w(DpsLogCategory.OVERLAYS,
                    "OverlayFactory.contentForImageOverlay asset is NULL for %s",
                    orientation);

            return null;

        } else {

            // Up to three layers are built. The thumbnail exists only when pdfThumbnail is set,
            // the main view is always built, and the viewport view exists only for a PdfAsset.
            ImageOverlayView thumbnailView = null;
            ImageOverlayView viewportView = null;
            boolean isPdf = asset instanceof PdfAsset;

            // For a PDF, the thumbnail is rendered from pdfThumbnail itself. Otherwise the view
            // gets pdfThumbnail as its asset but the main asset's renderer. The final argument,
            // !isPdf, is true only for non-PDF assets.
            if (pdfThumbnail != null) {

                thumbnailView =
                        new ImageOverlayView(context,
                                article,
                                overlay,
                                pdfThumbnail,
                                orientation,
                                isPdf ? _rendererFactory.rendererForAsset(article, pdfThumbnail) :
                                    _rendererFactory.rendererForAsset(article, asset),
                                LoadPriority.ContentType.OVERLAY_BACKGROUND,
                                _signalFactory,
                                !isPdf
                        );
            }

            // The main view loads at OVERLAY priority. For a PDF its renderer differs from the
            // viewport renderer only in the last flag (false here, true there).
            ImageOverlayView overlayView =
                    new ImageOverlayView(context,
                            article,
                            overlay,
                            asset,
                            orientation,
                            isPdf ? _rendererFactory.rendererForPdfAsset(article, (PdfAsset)asset, true, false) :
                                _rendererFactory.rendererForAsset(article, asset),
                            LoadPriority.ContentType.OVERLAY,
                            _signalFactory,
                            !isPdf
                    );

            // The viewport render of the same PDF asset loads at its own OVERLAY_VIEWPORT
            // priority.
            if (isPdf) {

                // Viewport render

                viewportView = new ImageOverlayView(context,
                        article,
                        overlay,
                        asset,
                        orientation,
                        _rendererFactory.rendererForPdfAsset(article, (PdfAsset)asset, true, true),
                        LoadPriority.ContentType.OVERLAY_VIEWPORT,
                        _signalFactory,
                        !isPdf
                    );

            }

            // Example: a raster asset with no thumbnail creates neither extra layer, so the plain
            // overlayView is returned. A PDF with no thumbnail creates a viewport view, so a
            // crossfade wrapping a null thumbnail is returned.
            IOverlayView resultView = overlayView;

            if ((viewportView != null) || (thumbnailView != null)) {

                // The crossfade takes all three layers, and any of the thumbnail and viewport
                // layers may be null.
                resultView = new CrossfadeOverlayView(context,
                        LoadPriority.ContentType.OVERLAY,
                        thumbnailView,
                        overlayView,
                        viewportView,
                        _signalFactory,
                        article,
                        overlay,
                        -1
                );

            }

            // The description goes on the outermost view, which is the crossfade wrapper whenever
            // one was built.
            if (overlay.contentDescriptionForAutomation != null) {

                resultView.getView().setContentDescription(overlay.contentDescriptionForAutomation);

            }

            return resultView;

        }

    }

    /**
     * Returns null when the current orientation has no bounds, and contentForOverlay passes that
     * null on.
     */
    private ButtonOverlayView contentForHyperlinkOverlay(final Context context,
            final Article article,
            final HyperlinkOverlay overlay,
            final IOverlayDataStore dataStore,
            final Orientation orientation)
    {

        Rect bounds;

        if (orientation == Orientation.PORTRAIT) {

            bounds = overlay.portraitBounds;

        } else {

            bounds = overlay.landscapeBounds;

        }

        if (bounds == null) {

            return null;

        } else {

            // The synthetic button keeps the hyperlink's id. It copies both orientations' bounds,
            // even though only the current orientation's bounds were checked.
            ButtonOverlay buttonOverlay = new ButtonOverlay(overlay.id);
            buttonOverlay.portraitBounds = overlay.portraitBounds;
            buttonOverlay.landscapeBounds = overlay.landscapeBounds;
            buttonOverlay.contentDescriptionForAutomation = overlay.contentDescriptionForAutomation;

            // A single click binding carries an OpenLinkAction with the link's URI, its
            // navigation-confirmation flag and its open-in-application flag.
            OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);

            binding.action = new OpenLinkAction(overlay.uri,
                    overlay.requestNavigationConfirmation,
                    overlay.openInApplication
            );

            buttonOverlay.bindings.add(binding);

            // Both state images are sized from the current orientation's bounds and shared by
            // portrait and landscape. For example, portrait bounds of 200x50 give 200x50 assets
            // for both. A missing URI leaves that state's assets unset here.
            if (overlay.upStateAssetUri != null) {

                buttonOverlay.portraitNormalAsset = buttonOverlay.landscapeNormalAsset =
                        new RasterAsset(overlay.upStateAssetUri,
                                new Dimension(bounds.width(), bounds.height())
                                );

            }

            if (overlay.downStateAssetUri != null) {

                buttonOverlay.portraitDownAsset = buttonOverlay.landscapeDownAsset =
                        new RasterAsset(overlay.downStateAssetUri,
                                new Dimension(bounds.width(), bounds.height())
                                );

            }

            // The button path builds the view, so a hyperlink renders and reacts like a button
            // with one click action.
            ButtonOverlayView buttonOverlayView = contentForButtonOverlay(context,
                    article,
                    buttonOverlay,
                    dataStore,
                    orientation
                    );

            // The view's own tracking is switched off on its tracker.
            buttonOverlayView.getTracker().setOwnTrackingEnabled(false);

            return buttonOverlayView;

        }

    }

    /**
     * Builds a new ButtonOverlayView on every call, with nothing cached. It is shared by direct
     * button overlays and the hyperlink conversion.
     */
    private ButtonOverlayView contentForButtonOverlay(final Context context,
            final Article article,
            final ButtonOverlay overlay,
            final IOverlayDataStore dataStore,
            final Orientation orientation)
    {

        return new ButtonOverlayView(article,
                overlay,
                dataStore,
                context,
                orientation,
                _bindingService,
                _rendererFactory,
                _signalFactory,
                _threadUtils,
                _bitmapUtils
                );

    }

    private MultiStateOverlayView contentForContainerOverlay(final Context context,
            final Article article,
            final MultiStateOverlay overlay,
            final IOverlayDataStore dataStore,
            final Orientation orientation)
    {

        // Passing this lets the container call createStateView for its states. Each container gets
        // its own PlaySlideshowTaskFactory.
        MultiStateOverlayView containerOverlayView =
                new MultiStateOverlayView(article,
                        overlay,
                        dataStore,
                        context,
                        orientation,
                        this,
                        _activityLifecycleService,
                        new MultiStateOverlayView.PlaySlideshowTaskFactory(),
                        _signalFactory,
                        _threadUtils,
                        _bindingService
                );

        return containerOverlayView;

    }

    /**
     * Package-private so the container view can call it. StateView also receives this factory and
     * its caller's tracker.
     */
    StateView createStateView(final Context context,
            final Article article,
            final MultiStateOverlay.State state,
            final IOverlayDataStore dataStore,
            final Orientation orientation,
            OverlayTracker tracker)
    {

        return new StateView(context,
                article,
                state,
                dataStore,
                orientation,
                this,
                _folioViewUtils,
                _threadUtils,
                tracker,
                _signalFactory
        );

    }

    /* package */RemoteViews getViewForAudioNotification() {

        // The package name comes from the application context rather than a caller's context, and
        // the layout is R.layout.audio_notification.
        return new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.audio_notification);

    }

    /**
     * Channel id shared by every builder returned from getBuilderForAudioNotification.
     */
    private static final String AUDIO_CHANNEL_ID = "background_audio";

    /* package */NotificationCompat.Builder getBuilderForAudioNotification(Context c) {

        // Built on the caller's context for the audio notification, in its own channel (API 26+).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(AUDIO_CHANNEL_ID, c.getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // Below API 26 no channel is created, and NotificationCompat accepts the channel id
        // anyway. Creating a channel with an existing id on every call does not reset that
        // channel's importance.
        return new NotificationCompat.Builder(c, AUDIO_CHANNEL_ID);

    }

}

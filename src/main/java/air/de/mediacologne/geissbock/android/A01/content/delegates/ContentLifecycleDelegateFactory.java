/*
 * Creates the lifecycle delegates for HTML asset views and web overlay views, passing each
 * argument straight to the delegate constructor. Both delegate constructors are package-private,
 * so code outside this package obtains these delegates through these methods. The class is marked
 * singleton with an injectable empty constructor, letting the injector hand out one shared
 * instance. It holds no state, so every call returns an independent delegate.
 */
package air.de.mediacologne.geissbock.android.A01.content.delegates;

import air.de.mediacologne.geissbock.android.A01.content.HtmlAssetView;
import air.de.mediacologne.geissbock.android.A01.content.LoadPriority;
import air.de.mediacologne.geissbock.android.A01.content.overlays.web.WebOverlayView;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContentLifecycleDelegateFactory 
{
    @Inject
    public ContentLifecycleDelegateFactory()
    {
    }

    public HtmlAssetLifecycleDelegate createHtmlAssetLifecycleDelegate(HtmlAssetView htmlAssetView,
                                                                       LoadPriority.ContentType contentType,
                                                                       SignalFactory signalFactory)
    {
        return new HtmlAssetLifecycleDelegate(htmlAssetView,
                                              contentType,
                                              signalFactory);
    }

    /**
     * The auto-start flag and delay are read later by the web overlay delegate. When auto-start is
     * enabled with a delay of 0, it loads content as soon as the overlay is near or in view.
     */
    public WebOverlayLifecycleDelegate createWebOverlayLifecycleDelegate(WebOverlayView overlayView,
                                                                         boolean shouldAutoStart,
                                                                         int autoStartDelay,
                                                                         Executor backgroundExecutor,
                                                                         ActivityLifecycleService activityLifecycle,
                                                                         SignalFactory signalFactory)
    {
        return new WebOverlayLifecycleDelegate(overlayView,
                                               shouldAutoStart,
                                               autoStartDelay,
                                               backgroundExecutor,
                                               activityLifecycle,
                                               signalFactory);
    }
}

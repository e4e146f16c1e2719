/*
 * Injects six dependencies into the fields of a DpsAbstractWebView using Dagger's runtime binding
 * API. The linker calls attach first, which looks up one binding per dependency by its fully
 * qualified type name. getDependencies reports those bindings so the graph can check and link
 * them. injectMembers then pulls a value from each binding and writes it into the view, so it only
 * works after attach has run.
 */
package air.de.mediacologne.geissbock.android.A01.webview;

import air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureDetector;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureListener;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of {@link air.de.mediacologne.geissbock.android.A01.webview.DpsAbstractWebView}.
 */
@SuppressWarnings("unchecked")
public final class DpsAbstractWebView$$InjectAdapter extends Binding<DpsAbstractWebView> implements MembersInjector<DpsAbstractWebView> {
    /**
     * Each binding field stays null until attach fills it.
     */
    private Binding<SignalFactory> _signalFactory;
    private Binding<FolioViewGestureDetector> _centralGestureDetector;
    private Binding<FolioViewGestureListener> _centralGestureListener;
    private Binding<BackgroundExecutor> _backgroundExecutor;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<WebViewUtils> _webViewUtils;

    public DpsAbstractWebView$$InjectAdapter() {
        // The null provide key and the "members/" key mean this binding injects fields of an
        // existing view and never constructs one; NOT_SINGLETON keeps nothing cached between
        // injections.
        super(null, "members/air.de.mediacologne.geissbock.android.A01.webview.DpsAbstractWebView", NOT_SINGLETON, DpsAbstractWebView.class);
    }

    @Override
    public void attach(Linker linker) {
        // Keys must match the provider keys exactly; a typo gives a missing-binding failure when
        // the graph links, not at compile time.
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", DpsAbstractWebView.class);
        _centralGestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureDetector", DpsAbstractWebView.class);
        _centralGestureListener = (Binding<FolioViewGestureListener>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureListener", DpsAbstractWebView.class);
        _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", DpsAbstractWebView.class);
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils", DpsAbstractWebView.class);
        _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.web.WebViewUtils", DpsAbstractWebView.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // These go only into the members-injection set, since the adapter provides no instances
        // through get.
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_centralGestureDetector);
        injectMembersBindings.add(_centralGestureListener);
        injectMembersBindings.add(_backgroundExecutor);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_webViewUtils);
    }

    @Override
    public void injectMembers(DpsAbstractWebView object) {
        // Direct field writes need the adapter in the view's package, because _webViewUtils has
        // package access.
        object._signalFactory = _signalFactory.get();
        object._centralGestureDetector = _centralGestureDetector.get();
        object._centralGestureListener = _centralGestureListener.get();
        object._backgroundExecutor = _backgroundExecutor.get();
        object._networkUtils = _networkUtils.get();
        object._webViewUtils = _webViewUtils.get();
    }
}

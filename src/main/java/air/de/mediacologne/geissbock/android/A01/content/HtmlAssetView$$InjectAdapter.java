/*
 * Dagger members-injection binding for HtmlAssetView. attach resolves three field bindings plus
 * the members binding of DpsAbstractWebView, and getDependencies reports all four. injectMembers
 * sets the three fields on the given instance and then hands the same instance to the superclass
 * binding, so that the fields DpsAbstractWebView declares are filled as well. Because every
 * binding comes from attach, injectMembers must not be called before the linker has attached this
 * adapter.
 */
package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.content.delegates.ContentLifecycleDelegateFactory;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;
import air.de.mediacologne.geissbock.android.A01.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing an injectable {@link HtmlAssetView}.
 * Injects its fields and performs members injection on its supertype.
 * 
 */
public final class HtmlAssetView$$InjectAdapter extends Binding<HtmlAssetView>
    implements MembersInjector<HtmlAssetView> {
    private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<ThreadUtils> _threadUtils;
    /**
     * Members binding of the superclass, used only to inject the fields declared there; it never
     * creates an instance.
     */
    private Binding<DpsAbstractWebView> supertype;

    public HtmlAssetView$$InjectAdapter() {
        super(null, "members/air.de.mediacologne.geissbock.android.A01.content.HtmlAssetView", false,
            HtmlAssetView.class);
    }

    @Override
    public void attach(Linker linker) {
        _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.content.delegates.ContentLifecycleDelegateFactory", HtmlAssetView.class);
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils", HtmlAssetView.class);
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils", HtmlAssetView.class);
        // The key is prefixed with members/ so the linker returns the superclass's field injector
        // rather than a provider.
        supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.webview.DpsAbstractWebView",
            HtmlAssetView.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_contentLifecycleDelegateFactory);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(HtmlAssetView object) {
        object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
        object._networkUtils = _networkUtils.get();
        object._threadUtils = _threadUtils.get();
        // Runs after this class's own fields are set, so superclass injection finishes last on the
        // same object.
        supertype.injectMembers(object);
    }
}

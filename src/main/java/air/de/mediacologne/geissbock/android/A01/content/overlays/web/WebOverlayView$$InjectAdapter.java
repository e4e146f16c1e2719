/*
 * Dagger members-injection adapter for WebOverlayView. attach asks the linker for two bindings:
 * the delegate factory, and the members binding of DpsAbstractWebView. getDependencies reports
 * both as members-injection dependencies, and injectMembers uses them to fill the view. attach
 * must run before injectMembers, because both binding fields stay null until it does.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays.web;

import air.de.mediacologne.geissbock.android.A01.content.delegates.ContentLifecycleDelegateFactory;
import air.de.mediacologne.geissbock.android.A01.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class WebOverlayView$$InjectAdapter extends Binding<WebOverlayView> implements MembersInjector<WebOverlayView> {
    private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
    private Binding<DpsAbstractWebView> supertype;

    public WebOverlayView$$InjectAdapter() {
        // No provide key is given, only the members key, so this binding can inject fields of an
        // existing WebOverlayView but cannot construct one.
        super(null, "members/air.de.mediacologne.geissbock.android.A01.content.overlays.web.WebOverlayView", false, WebOverlayView.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.content.delegates.ContentLifecycleDelegateFactory", WebOverlayView.class);
        // Requesting the superclass members binding lets the base web view's own injected fields
        // be filled by the same injection pass.
        supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.webview.DpsAbstractWebView", WebOverlayView.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_contentLifecycleDelegateFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(WebOverlayView object) {
        object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
        // The subclass field is assigned first, and then injection is handed to the superclass
        // binding so that its inherited fields are set too.
        supertype.injectMembers(object);
    }

}

/*
 * Dagger members injector for HtmlLibraryView, which the view runs on itself from its constructor.
 * attach resolves the WebViewUtils and ExternalIntentHandler bindings, getDependencies reports
 * both as members dependencies, and injectMembers copies their instances into the view's fields.
 */
package air.de.mediacologne.geissbock.android.A01.library;

import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;
import air.de.mediacologne.geissbock.android.A01.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding between {@link HtmlLibraryView}'s constructor
 * parameters, injectable fields, and the class itself.
 */
public final class HtmlLibraryView$$InjectAdapter
    extends Binding<HtmlLibraryView>
        implements MembersInjector<HtmlLibraryView>
{
    private Binding<WebViewUtils> _webViewUtils;
    private Binding<ExternalIntentHandler> _externalIntentHandler;

    public HtmlLibraryView$$InjectAdapter()
    {
        // With a null provide key, a false singleton flag and no Provider interface, the graph
        // never constructs this view. It only fills the fields of a view that was created
        // elsewhere.
        super(null,
              "members/air.de.mediacologne.geissbock.android.A01.library.HtmlLibraryView",
              false,
              HtmlLibraryView.class);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked") @Override
    public void attach(Linker linker)
    {
        _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding(
            "air.de.mediacologne.geissbock.android.A01.web.WebViewUtils",
            HtmlLibraryView.class);
        _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding(
            "air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler",
            HtmlLibraryView.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_webViewUtils);
        injectMembersBindings.add(_externalIntentHandler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(HtmlLibraryView object)
    {
        // attach must have run first, because both bindings are null until then. The view's
        // constructor uses _webViewUtils right after this returns.
        object._webViewUtils = _webViewUtils.get();
        object._externalIntentHandler = _externalIntentHandler.get();
    }
}

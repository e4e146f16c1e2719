package air.de.mediacologne.geissbock.android.A01.webview;

import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;
import air.de.mediacologne.geissbock.android.A01.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of {@link InAppBrowserFragment}.
 * Note that this isn't a traditional JIT binding; we inject the members of
 * an existing instance rather than delegating to  an {@code @Inject}
 * constructor.
 */
public final class InAppBrowserFragment$$InjectAdapter extends Binding<InAppBrowserFragment>
    implements MembersInjector<InAppBrowserFragment>, Provider<InAppBrowserFragment> {
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<WebViewClientFactory> _webViewClientFactory;

  public InAppBrowserFragment$$InjectAdapter() {
    // The arguments are the provider key, the members-injection key, false for not singleton, and
    // the class requiring the binding.
    super("air.de.mediacologne.geissbock.android.A01.webview.InAppBrowserFragment", "members/air.de.mediacologne.geissbock.android.A01.webview.InAppBrowserFragment", false, InAppBrowserFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Bindings are looked up by fully qualified class name, and the fragment is recorded as the
    // requester.
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.web.WebViewUtils", InAppBrowserFragment.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler", InAppBrowserFragment.class);
    _webViewClientFactory = (Binding<WebViewClientFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.webview.WebViewClientFactory", InAppBrowserFragment.class);
  }

  /**
   * Used internally to obtain dependencies for injectMembers
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members-injection dependencies are listed, because the constructor takes no arguments.
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_webViewClientFactory);
  }

  /**
   * Get the injected instance. Create and inject if required
   */
  @Override public InAppBrowserFragment get() {
    // The constructor already injects itself through the application graph, so the fields are
    // assigned again here from this adapter's bindings.
    InAppBrowserFragment result = new InAppBrowserFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Only inject members of an existing object
   */
  @Override public void injectMembers(InAppBrowserFragment object) {
    // Each get() yields whatever its binding provides. WebViewClientFactory is @Singleton, so
    // every fragment shares that instance.
    object._webViewUtils = _webViewUtils.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._webViewClientFactory = _webViewClientFactory.get();
  }
}

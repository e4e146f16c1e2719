package air.de.mediacologne.geissbock.android.A01.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code @Inject} binding for {@link WebViewClientFactory}.
 */
public final class WebViewClientFactory$$InjectAdapter extends Binding<WebViewClientFactory>
    implements Provider<WebViewClientFactory> {

  public WebViewClientFactory$$InjectAdapter() {
    // True marks a singleton, so the graph keeps the one instance that get() returns.
    super("air.de.mediacologne.geissbock.android.A01.webview.WebViewClientFactory", "members/air.de.mediacologne.geissbock.android.A01.webview.WebViewClientFactory", true, WebViewClientFactory.class);
  }

  /**
   * Get the injected instance. Create and inject if required
   */
  @Override public WebViewClientFactory get() {
    // There are no members to inject, so the instance is constructed directly.
    return new WebViewClientFactory();
  }
}

/*
 * A Dagger binding that supplies WebViewUtils by calling its no-argument constructor. The true
 * flag passed to super marks the binding as a singleton, which matches the class's @Singleton.
 */
package air.de.mediacologne.geissbock.android.A01.web;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code air.de.mediacologne.geissbock.android.A01.web.WebViewUtils}
 */
public final class WebViewUtils$$InjectAdapter extends Binding<WebViewUtils> implements Provider<WebViewUtils> {
  public WebViewUtils$$InjectAdapter() {
    super("air.de.mediacologne.geissbock.android.A01.web.WebViewUtils", "members/air.de.mediacologne.geissbock.android.A01.web.WebViewUtils", true, WebViewUtils.class);
  }

  @Override public WebViewUtils get() {
    return new WebViewUtils();
  }

}

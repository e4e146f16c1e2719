/*
 * Dagger binding that supplies HttpUrlConnectionFactory by calling its no-argument constructor. It
 * requests no other bindings, so get() works without a prior attach step.
 */
package air.de.mediacologne.geissbock.android.A01.net;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class HttpUrlConnectionFactory$$InjectAdapter extends Binding<HttpUrlConnectionFactory> implements Provider<HttpUrlConnectionFactory> {

  public HttpUrlConnectionFactory$$InjectAdapter() {
    super("air.de.mediacologne.geissbock.android.A01.net.HttpUrlConnectionFactory", "members/air.de.mediacologne.geissbock.android.A01.net.HttpUrlConnectionFactory", true, HttpUrlConnectionFactory.class);
  }

  @Override
  public HttpUrlConnectionFactory get() {
    return new HttpUrlConnectionFactory();
  }
}

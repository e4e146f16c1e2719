/*
 * Dagger binding that creates HttpUtils and sets its HttpUrlConnectionFactory field. attach
 * resolves the factory binding through the linker. get constructs HttpUtils with its no-argument
 * constructor and then calls injectMembers, which copies the factory from that binding, so attach
 * has to run before either get or injectMembers.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.net.HttpUrlConnectionFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code air.de.mediacologne.geissbock.android.A01.utils.HttpUtils}
 */
public final class HttpUtils$$InjectAdapter extends Binding<HttpUtils> implements MembersInjector<HttpUtils>, Provider<HttpUtils> {
  private Binding<HttpUrlConnectionFactory> _httpFactory;

  public HttpUtils$$InjectAdapter() {
    // The true flag makes the binding a singleton; the second key is the members-injection key.
    super("air.de.mediacologne.geissbock.android.A01.utils.HttpUtils", "members/air.de.mediacologne.geissbock.android.A01.utils.HttpUtils", true, HttpUtils.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _httpFactory = (Binding<HttpUrlConnectionFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.net.HttpUrlConnectionFactory", HttpUtils.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpFactory);
  }

  @Override public HttpUtils get() {
    HttpUtils result = new HttpUtils();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(HttpUtils object) {
    object._httpFactory = _httpFactory.get();
  }

}

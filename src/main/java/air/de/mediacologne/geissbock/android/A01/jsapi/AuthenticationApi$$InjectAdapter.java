package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for AuthenticationApi. It passes the AuthenticationProvider binding to the
 * constructor, then applies JsApiService member injection.
 */
public final class AuthenticationApi$$InjectAdapter extends Binding<AuthenticationApi>
    implements MembersInjector<AuthenticationApi>, Provider<AuthenticationApi> {
  private Binding<AuthenticationProvider> authenticationProvider;
  private Binding<JsApiService> supertype;

  public AuthenticationApi$$InjectAdapter() {
    // The true flag makes this a singleton binding, matching @Singleton on AuthenticationApi.
    super("air.de.mediacologne.geissbock.android.A01.jsapi.AuthenticationApi", "members/air.de.mediacologne.geissbock.android.A01.jsapi.AuthenticationApi", true, AuthenticationApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider", AuthenticationApi.class);
    // This is optional superclass member injection; the base class is not required to have @Inject
    // fields.
    supertype = (Binding<JsApiService>)linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.jsapi.JsApiService", AuthenticationApi.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The constructor dependency and the superclass members are reported separately so Dagger can
    // check the graph for cycles.
    getBindings.add(authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding. Injection
   * of instance members will have already been performed. Constructor
   * injection will have been performed if necessary.
   */
  @Override
  public AuthenticationApi get() {
    AuthenticationApi result = new AuthenticationApi(authenticationProvider.get());
    // Runs after construction, so base-class members are set on the returned instance.
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   */
  @Override
  public void injectMembers(AuthenticationApi object) {
    supertype.injectMembers(object);
  }

}

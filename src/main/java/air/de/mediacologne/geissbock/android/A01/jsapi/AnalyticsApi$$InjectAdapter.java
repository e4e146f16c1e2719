package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AnalyticsApi$$InjectAdapter extends Binding<AnalyticsApi>
    implements MembersInjector<AnalyticsApi>, Provider<AnalyticsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public AnalyticsApi$$InjectAdapter() {
    // The provide key and members key name AnalyticsApi. The true flag marks the binding as
    // singleton, in line with @Singleton.
    super("air.de.mediacologne.geissbock.android.A01.jsapi.AnalyticsApi", "members/air.de.mediacologne.geissbock.android.A01.jsapi.AnalyticsApi", true, AnalyticsApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    trackerService = (Binding<TrackerService>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.analytics.TrackerService", AnalyticsApi.class);
    // The superclass members binding is requested with mustHaveInjections false, so JsApiService
    // may have no @Inject fields.
    supertype = (Binding<JsApiService>)linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.jsapi.JsApiService", AnalyticsApi.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(trackerService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding. Injection
   * of instance members will have already been performed. Constructor
   * injection will have been performed if necessary.
   */
  @Override
  public AnalyticsApi get() {
    AnalyticsApi result = new AnalyticsApi(trackerService.get());
    // Constructor injection comes first and member injection second, so base-class fields are set
    // before get returns.
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   */
  @Override
  public void injectMembers(AnalyticsApi object) {
    supertype.injectMembers(object);
  }

}

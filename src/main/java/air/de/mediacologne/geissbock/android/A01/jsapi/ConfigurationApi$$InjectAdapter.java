package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that builds ConfigurationApi from DeviceUtils and ExternalIntentHandler bindings,
 * then applies JsApiService member injection.
 */
public final class ConfigurationApi$$InjectAdapter extends Binding<ConfigurationApi>
    implements MembersInjector<ConfigurationApi>, Provider<ConfigurationApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<ExternalIntentHandler> externalIntentHandler;
  private Binding<JsApiService> supertype;

  public ConfigurationApi$$InjectAdapter() {
    // The false flag makes this a non-singleton binding, so every get() creates a new
    // ConfigurationApi, consistent with the class lacking @Singleton.
    super("air.de.mediacologne.geissbock.android.A01.jsapi.ConfigurationApi", "members/air.de.mediacologne.geissbock.android.A01.jsapi.ConfigurationApi", false, ConfigurationApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils", ConfigurationApi.class);
    externalIntentHandler = (Binding<ExternalIntentHandler>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler", ConfigurationApi.class);
    // The superclass members binding is requested with mustHaveInjections false, so JsApiService
    // need not declare @Inject fields.
    supertype = (Binding<JsApiService>)linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.jsapi.JsApiService", ConfigurationApi.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both constructor dependencies go into getBindings and the superclass into
    // injectMembersBindings, so Dagger sees the full graph when checking for cycles.
    getBindings.add(deviceUtils);
    getBindings.add(externalIntentHandler);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding. Injection
   * of instance members will have already been performed. Constructor
   * injection will have been performed if necessary.
   */
  @Override
  public ConfigurationApi get() {
    // Arguments follow the constructor order: DeviceUtils first, then ExternalIntentHandler.
    ConfigurationApi result = new ConfigurationApi(deviceUtils.get(), externalIntentHandler.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   */
  @Override
  public void injectMembers(ConfigurationApi object) {
    supertype.injectMembers(object);
  }

}

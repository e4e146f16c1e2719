/*
 * Dagger binding that creates the LoggingService and fills its four injected fields. attach
 * resolves each dependency's binding by its class-name key through the linker, and getDependencies
 * lists those bindings as members-injection dependencies. get builds the service with its empty
 * constructor and hands it to injectMembers, which copies one value from each binding into the
 * matching field. attach has to run before get or injectMembers, because until then the binding
 * fields are null.
 */
package air.de.mediacologne.geissbock.android.A01.logging;

import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.HttpUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding of the {@code @Inject} constructor, fields, and methods.  A bindings        
 * is used to inject instances of {@code air.de.mediacologne.geissbock.android.A01.logging.LoggingService}.
 * Injecting instances of a type also injects its dependencies.
 */
public final class LoggingService$$InjectAdapter extends Binding<LoggingService>
    implements MembersInjector<LoggingService>, Provider<LoggingService> {
  /**
   * One resolved binding per injected field of the service, each null until attach runs.
   */
  private Binding<BackgroundExecutor> _backgroundExecutor;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;

  public LoggingService$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton annotation on the
    // service, so the graph keeps one instance and reuses it.
    super("air.de.mediacologne.geissbock.android.A01.logging.LoggingService", "members/air.de.mediacologne.geissbock.android.A01.logging.LoggingService", true, LoggingService.class);
  }

  /**
   * Used internally to link bindings/providers together.       
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Bindings are requested in a different order from the field declarations; each assignment is
    // independent, so the order has no effect.
    _settingsService = (Binding<SettingsService>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", LoggingService.class);
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils", LoggingService.class);
    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.HttpUtils", LoggingService.class);
    _backgroundExecutor = (Binding<BackgroundExecutor>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", LoggingService.class);
  }

  /**
   * Used internally get dependencies.       
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members-injection set is filled, since the service's constructor takes no
    // arguments.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_backgroundExecutor);
  }

  /**
   * Returns a new fully-injected instance.
   */
  @Override
  public LoggingService get() {
    // Called once by the graph for the singleton; the new service is unusable until injectMembers
    // has set its fields.
    LoggingService result = new LoggingService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the fields and methods of {@code object}.
   */
  @Override
  public void injectMembers(LoggingService object) {
    // Each get call asks the dependency's own binding for its instance, so scoping of those
    // dependencies is decided by their bindings.
    object._settingsService = _settingsService.get();
    object._deviceUtils = _deviceUtils.get();
    object._httpUtils = _httpUtils.get();
    object._backgroundExecutor = _backgroundExecutor.get();
  }

}

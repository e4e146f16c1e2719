/*
 * Dagger binding that builds the SettingsService singleton from four other bindings. The linker
 * calls attach first, which looks up each dependency binding by its class-name key.
 * getDependencies then reports those four bindings so the graph can link and validate them. get
 * resolves each one and passes it to the constructor, so get only works after attach has filled
 * the fields.
 */
package air.de.mediacologne.geissbock.android.A01.configuration;

import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SettingsService$$InjectAdapter extends Binding<SettingsService> implements Provider<SettingsService> {
  private Binding<ConfigService> configService;
  private Binding<LocalSettingsReader> localSettingsReader;
  private Binding<BackgroundExecutor> backgroundExecutor;
  private Binding<NetworkUtils> networkUtils;

  public SettingsService$$InjectAdapter() {
    // Arguments are the provide key, the members-injection key, the singleton flag (true, matching
    // @Singleton on SettingsService) and the class that owns the binding.
    super("air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", "members/air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", true, SettingsService.class);
  }

  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names; SettingsService.class is passed as the requester so
    // that linking errors name it.
    configService = (Binding<ConfigService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.ConfigService", SettingsService.class);
    localSettingsReader = (Binding<LocalSettingsReader>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.LocalSettingsReader", SettingsService.class);
    backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", SettingsService.class);
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils", SettingsService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are constructor arguments, so they go into getBindings; injectMembersBindings stays
    // empty because SettingsService has no injected fields.
    getBindings.add(configService);
    getBindings.add(localSettingsReader);
    getBindings.add(backgroundExecutor);
    getBindings.add(networkUtils);
  }

  @Override
  public SettingsService get() {
    // Argument order must match the SettingsService constructor: config service, settings reader,
    // executor, network utils.
    return new SettingsService(configService.get(), localSettingsReader.get(), backgroundExecutor.get(), networkUtils.get());
  }

}

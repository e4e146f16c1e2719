/*
 * Dagger binding that supplies DirectEntitlementService through its constructor. attach looks up a
 * fully provided binding for each of the five constructor arguments. getDependencies reports them
 * as get dependencies so the graph can link and validate them. get then calls each binding and
 * passes the results in constructor order. No members injection is offered, because only Provider
 * is implemented.
 */
package air.de.mediacologne.geissbock.android.A01.entitlement;

import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link Binding} for {@link DirectEntitlementService}.
 */
public final class DirectEntitlementService$$InjectAdapter extends Binding<DirectEntitlementService> implements Provider<DirectEntitlementService> {
  private Binding<SignalFactory> signalFactory;
  private Binding<HttpUtils> httpUtils;
  private Binding<SettingsService> settingsService;
  private Binding<DeviceUtils> deviceUtils;
  private Binding<DirectEntitlementParser> xmlParser;

  /**
   * Creates a new {@code DirectEntitlementService$$InjectAdapter} instance.
   */
  public DirectEntitlementService$$InjectAdapter() {
    // The third argument, true, marks the binding as singleton, in line with the class's
    // @Singleton annotation.
    super("air.de.mediacologne.geissbock.android.A01.entitlement.DirectEntitlementService", "members/air.de.mediacologne.geissbock.android.A01.entitlement.DirectEntitlementService", true, DirectEntitlementService.class);
  }

  @Override
  public void attach(Linker linker) {
    // The keys carry no "members/" prefix, so each request asks for a fully provided instance
    // rather than field injection only.
    this.signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", DirectEntitlementService.class);
    this.httpUtils = (Binding<HttpUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.HttpUtils", DirectEntitlementService.class);
    this.settingsService = (Binding<SettingsService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", DirectEntitlementService.class);
    this.deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils", DirectEntitlementService.class);
    this.xmlParser = (Binding<DirectEntitlementParser>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.entitlement.DirectEntitlementParser", DirectEntitlementService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five are constructor inputs, which is why none is added to injectMembersBindings.
    getBindings.add(this.signalFactory);
    getBindings.add(this.httpUtils);
    getBindings.add(this.settingsService);
    getBindings.add(this.deviceUtils);
    getBindings.add(this.xmlParser);
  }

  @Override
  public DirectEntitlementService get() {
    // The argument order must match the constructor's parameter list. If attach has not run, the
    // binding fields are null.
    DirectEntitlementService result = new DirectEntitlementService(signalFactory.get(), httpUtils.get(), settingsService.get(), deviceUtils.get(), xmlParser.get());
    return result;
  }

}

/*
 * Dagger binding that builds the singleton DeviceApi and then fills in the fields it inherits from
 * JsApiService. The linker first calls attach to resolve the three constructor dependencies and
 * the superclass members binding, and getDependencies reports them for graph validation. After
 * that, get constructs the object and hands it to injectMembers.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingServiceFactory;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DeviceApi$$InjectAdapter extends Binding<DeviceApi> implements MembersInjector<DeviceApi>, Provider<DeviceApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<NetworkUtils> networkUtils;
  private Binding<PurchasingServiceFactory> purchasingServiceFactory;
  private Binding<JsApiService> supertype;

  public DeviceApi$$InjectAdapter() {
    // The first key is used to provide DeviceApi and the "members/" key only to inject into an
    // existing instance. The true flag marks the binding as a singleton, in line with @Singleton
    // on DeviceApi.
    super("air.de.mediacologne.geissbock.android.A01.jsapi.DeviceApi", "members/air.de.mediacologne.geissbock.android.A01.jsapi.DeviceApi", true, DeviceApi.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils", DeviceApi.class);
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils", DeviceApi.class);
    purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingServiceFactory", DeviceApi.class);
    // The "members/" key asks only for injecting JsApiService's fields into an object that already
    // exists, not for constructing one.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.jsapi.JsApiService", DeviceApi.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(deviceUtils);
    getBindings.add(networkUtils);
    getBindings.add(purchasingServiceFactory);
    injectMembersBindings.add(supertype);
  }

  @Override public DeviceApi get() {
    // This relies on attach having run first; otherwise these binding fields are still null.
    // Members are injected after construction, so superclass fields are not yet set while the
    // constructor runs.
    DeviceApi result = new DeviceApi(deviceUtils.get(), networkUtils.get(), purchasingServiceFactory.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(DeviceApi object) {
    supertype.injectMembers(object);
  }

}

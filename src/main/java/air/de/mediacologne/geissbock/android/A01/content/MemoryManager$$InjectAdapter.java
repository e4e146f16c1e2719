/*
 * Builds MemoryManager for the dependency graph and splits its needs by how they arrive: the
 * signal factory is a constructor argument, while device utils and thread utils are set on fields.
 * attach resolves all three bindings, getDependencies sorts them into the constructor set and the
 * member set, and get constructs the instance and then injects it. attach must run before get,
 * since the binding fields start out null.
 */
package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MemoryManager$$InjectAdapter extends Binding<MemoryManager> implements Provider<MemoryManager>, MembersInjector<MemoryManager> {
  private Binding<SignalFactory> signalFactory;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ThreadUtils> _threadUtils;

  public MemoryManager$$InjectAdapter() {
    // The true flag makes this a singleton binding, matching the @Singleton class, so one instance
    // is shared.
    super("air.de.mediacologne.geissbock.android.A01.content.MemoryManager", "members/air.de.mediacologne.geissbock.android.A01.content.MemoryManager", true, air.de.mediacologne.geissbock.android.A01.content.MemoryManager.class);
  }
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
     signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", air.de.mediacologne.geissbock.android.A01.content.MemoryManager.class);
     _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils", air.de.mediacologne.geissbock.android.A01.content.MemoryManager.class);
     _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils", air.de.mediacologne.geissbock.android.A01.content.MemoryManager.class);
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // This goes in getBindings because get needs its value before construction, while the other
    // two are only needed after it.
    getBindings.add(signalFactory);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_threadUtils);
  }
  @Override
  public MemoryManager get() {
    // Fields are injected only after the constructor returns, so the constructor cannot rely on
    // this adapter for device utils or thread utils.
    MemoryManager result = new MemoryManager(signalFactory.get());
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(MemoryManager object) {
    object._deviceUtils = _deviceUtils.get();
    object._threadUtils = _threadUtils.get();
  }
}

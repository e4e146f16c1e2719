package air.de.mediacologne.geissbock.android.A01.signal.collection;

import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class SignalingHashMap$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", SignalingHashMap.class);
  }

  @Override public void inject() {

    // Must run before any SignalingHashMap is constructed, because its field initializers call
    // this factory.
    SignalingHashMap._signalFactory = _signalFactory.get();
  }
}

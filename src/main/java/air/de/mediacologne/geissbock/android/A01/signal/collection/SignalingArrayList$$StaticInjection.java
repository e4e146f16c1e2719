/*
 * Fills the static SignalFactory field of SignalingArrayList: attach resolves the factory binding
 * through the linker, then inject copies its instance into the field. attach must run first, or
 * inject throws NullPointerException.
 */
package air.de.mediacologne.geissbock.android.A01.signal.collection;

import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class SignalingArrayList$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", SignalingArrayList.class);
  }

  @Override public void inject() {

    SignalingArrayList._signalFactory = _signalFactory.get();
  }
}

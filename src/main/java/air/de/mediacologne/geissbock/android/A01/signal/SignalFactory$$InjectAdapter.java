/*
 * Dagger binding that provides SignalFactory by calling its no-argument constructor; the true flag
 * passed to the Binding constructor marks it singleton, so Dagger keeps one shared instance.
 */
package air.de.mediacologne.geissbock.android.A01.signal;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SignalFactory$$InjectAdapter extends Binding<SignalFactory> implements Provider<SignalFactory> {

  public SignalFactory$$InjectAdapter() {
    super("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", "members/air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", true, SignalFactory.class);
  }

  @Override
  public SignalFactory get() {
    SignalFactory result = new SignalFactory();
    return result;
  }
}

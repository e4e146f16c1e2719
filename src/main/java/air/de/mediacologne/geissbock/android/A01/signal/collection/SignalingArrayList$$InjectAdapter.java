/*
 * Dagger binding that provides SignalingArrayList through its no-argument constructor; the false
 * flag marks it non-singleton, so each request builds a new list, which needs the static
 * SignalFactory already injected.
 */
package air.de.mediacologne.geissbock.android.A01.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SignalingArrayList$$InjectAdapter extends Binding<SignalingArrayList> implements Provider<SignalingArrayList> {

  public SignalingArrayList$$InjectAdapter() {
    super("air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingArrayList<E>", "members/air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingArrayList", false, SignalingArrayList.class);
  }

  @Override
  public SignalingArrayList get() {
    SignalingArrayList result = new SignalingArrayList<>();
    return result;
  }

}

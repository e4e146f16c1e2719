package air.de.mediacologne.geissbock.android.A01.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Builds maps with the no-argument constructor; false marks the binding as not a singleton, so
 * each request yields a new map.
 */
public final class SignalingHashMap$$InjectAdapter extends Binding<SignalingHashMap> implements Provider<SignalingHashMap>{

  public SignalingHashMap$$InjectAdapter() {
    super("air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingHashMap<K, V>", "members/air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingHashMap", false, SignalingHashMap.class);
  }

  @Override
  public SignalingHashMap get() {
    SignalingHashMap result = new SignalingHashMap<>();
    return result;
  }

}

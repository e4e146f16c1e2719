/*
 * Supplies StreamFactory objects to a Dagger object graph as a singleton binding. get() builds
 * each one with the no-argument constructor.
 */
package air.de.mediacologne.geissbock.android.A01.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory> implements Provider<StreamFactory> {
  public StreamFactory$$InjectAdapter() {
    super("air.de.mediacologne.geissbock.android.A01.utils.factories.StreamFactory", "members/air.de.mediacologne.geissbock.android.A01.utils.factories.StreamFactory", true, StreamFactory.class);
  }

  @Override
  public StreamFactory get() {
    return new StreamFactory();
  }
}

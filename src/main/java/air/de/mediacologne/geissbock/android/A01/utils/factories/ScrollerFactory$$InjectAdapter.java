/*
 * Supplies ScrollerFactory objects to a Dagger object graph as a singleton binding. get() builds
 * each one with the no-argument constructor.
 */
package air.de.mediacologne.geissbock.android.A01.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory> implements Provider<ScrollerFactory> {
  public ScrollerFactory$$InjectAdapter() {
    super("air.de.mediacologne.geissbock.android.A01.utils.factories.ScrollerFactory", "members/air.de.mediacologne.geissbock.android.A01.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
  }

  @Override
  public ScrollerFactory get() {
    return new ScrollerFactory();
  }
}

/*
 * Supplies ViewFactory objects to a Dagger object graph as a singleton binding. get() builds each
 * one with the no-argument constructor.
 */
package air.de.mediacologne.geissbock.android.A01.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory> implements Provider<ViewFactory> {
  public ViewFactory$$InjectAdapter() {
    super("air.de.mediacologne.geissbock.android.A01.utils.factories.ViewFactory", "members/air.de.mediacologne.geissbock.android.A01.utils.factories.ViewFactory", true, ViewFactory.class);
  }

  @Override
  public ViewFactory get() {
    return new ViewFactory();
  }
}

/*
 * Supplies ThreadUtils objects to a Dagger object graph as a singleton binding. get() builds each
 * one with the public no-argument constructor.
 */
package air.de.mediacologne.geissbock.android.A01.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ThreadUtils$$InjectAdapter extends Binding<ThreadUtils> implements Provider<ThreadUtils> {
  public ThreadUtils$$InjectAdapter() {
    super("air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils", "members/air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils", true, ThreadUtils.class);
  }

  @Override
  public ThreadUtils get() {
    return new ThreadUtils();
  }
}

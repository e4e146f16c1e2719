/*
 * Supplies BackgroundExecutor objects to a Dagger object graph. The true flag marks the binding as
 * a singleton. get() builds each instance with the class's no-argument constructor.
 */
package air.de.mediacologne.geissbock.android.A01.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class BackgroundExecutor$$InjectAdapter extends Binding<BackgroundExecutor> implements Provider<BackgroundExecutor> {
  public BackgroundExecutor$$InjectAdapter() {
    // The two keys register the type both for injection by type and for injection of its members.
    super("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", "members/air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", true, BackgroundExecutor.class);
  }

  @Override
  public BackgroundExecutor get() {
    return new BackgroundExecutor();
  }
}

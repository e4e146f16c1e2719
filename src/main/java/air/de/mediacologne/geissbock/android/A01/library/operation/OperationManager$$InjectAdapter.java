/*
 * Dagger binding that creates OperationManager by constructor injection with a BackgroundExecutor.
 * attach looks up the executor binding by its class name, and getDependencies lists it among the
 * get bindings because the constructor needs it. get builds a new manager from it; there is no
 * members injection here.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link Binding} for {@link OperationManager}
 * @see OperationManager#OperationManager(BackgroundExecutor)
 */
public final class OperationManager$$InjectAdapter extends Binding<OperationManager> implements Provider<OperationManager>
{
  private Binding<BackgroundExecutor> executor;

  public OperationManager$$InjectAdapter()
  {
      // The true flag marks the binding singleton, in line with @Singleton on OperationManager.
      super("air.de.mediacologne.geissbock.android.A01.library.operation.OperationManager", "members/air.de.mediacologne.geissbock.android.A01.library.operation.OperationManager", true, OperationManager.class);
  }
  
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker)
  {
    executor = (Binding<BackgroundExecutor>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", OperationManager.class);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> set, Set<Binding<?>> set1)
  {
    set.add(executor);
  }

  @Override
  public OperationManager get()
  {
    OperationManager result = new OperationManager(executor.get());
    return result;
  }

}

package air.de.mediacologne.geissbock.android.A01.content.overlays.binding;

import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<OverlayActionTasks.ParallelActionTask>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the type's fields.
 * </ul>
 */
public final class OverlayActionTasks$ParallelActionTask$$InjectAdapter extends Binding<OverlayActionTasks.ParallelActionTask> implements MembersInjector<OverlayActionTasks.ParallelActionTask> {
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public OverlayActionTasks$ParallelActionTask$$InjectAdapter() {
    // Fills fields of an existing ParallelActionTask; it never constructs one and is not a
    // singleton.
    super(null, "members/air.de.mediacologne.geissbock.android.A01.content.overlays.binding.OverlayActionTasks$ParallelActionTask", false, OverlayActionTasks.ParallelActionTask.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Looked up by fully qualified name; the string must match the class.
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", OverlayActionTasks.ParallelActionTask.class);
  }

  /**
   * Used internally obtain dependency information, such as for detecting
   * circular dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_backgroundExecutor);
  }

  /**
   * Injects any member fields annotated with @Inject.
   */
  @Override public void injectMembers(OverlayActionTasks.ParallelActionTask object) {
    // Runs from the ParallelActionTask constructor, so the executor is set before run().
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}

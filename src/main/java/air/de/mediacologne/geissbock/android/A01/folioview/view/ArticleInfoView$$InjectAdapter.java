/*
 * Supplies ArticleInfoView's two @Inject fields from the Dagger object graph. attach asks the
 * linker for the ScheduledExecutorService and AlertUtils bindings, getDependencies reports both as
 * members-injection dependencies, and injectMembers copies each binding's current value into the
 * view. attach must run before injectMembers, because both binding fields stay null until then.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.view;

import air.de.mediacologne.geissbock.android.A01.utils.AlertUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

public final class ArticleInfoView$$InjectAdapter extends Binding<ArticleInfoView> implements MembersInjector<ArticleInfoView> {
  private Binding<ScheduledExecutorService> _executor;
  private Binding<AlertUtils> _alertUtils;

  public ArticleInfoView$$InjectAdapter() {
    // No provide key is passed, so this binding only injects members of an existing view and
    // cannot construct one; false marks it as not a singleton.
    super(null, "members/air.de.mediacologne.geissbock.android.A01.folioview.view.ArticleInfoView", false, air.de.mediacologne.geissbock.android.A01.folioview.view.ArticleInfoView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // Each binding is looked up by its type's class name as key, with ArticleInfoView passed as
    // the class that requires it.
    _executor = (Binding<ScheduledExecutorService>) linker.requestBinding("java.util.concurrent.ScheduledExecutorService", air.de.mediacologne.geissbock.android.A01.folioview.view.ArticleInfoView.class);
    _alertUtils = (Binding<AlertUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.AlertUtils", air.de.mediacologne.geissbock.android.A01.folioview.view.ArticleInfoView.class);
  }

  /**
   * Used internally to obtain dependencies for staging injections.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_alertUtils);
  }

  /**
   * Injects the {@code @Inject} annotated fields in the given instance.
   */
  @Override public void injectMembers(ArticleInfoView object) {
    object._executor = _executor.get();
    object._alertUtils = _alertUtils.get();
  }
}

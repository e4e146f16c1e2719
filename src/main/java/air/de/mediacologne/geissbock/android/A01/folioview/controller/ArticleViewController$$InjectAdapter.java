/*
 * Fills the six injected fields of an existing ArticleViewController from the Dagger object graph.
 * attach asks the Linker for one binding per dependency, keyed by the dependency type's fully
 * qualified name. getDependencies reports those same bindings as member-injection dependencies.
 * injectMembers copies each binding's value into the matching package-visible field. attach must
 * run before the other two methods, because every binding field is null until then.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.controller;

import air.de.mediacologne.geissbock.android.A01.content.MemoryManager;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;
import air.de.mediacologne.geissbock.android.A01.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code ArticleViewController}'s injectable members.
 */
public final class ArticleViewController$$InjectAdapter extends Binding<ArticleViewController> implements MembersInjector<ArticleViewController> {
  /**
   * Each field holds the linker's binding for the same-named field of ArticleViewController, and
   * attach is the only place that sets them.
   */
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<ViewFactory> _viewFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<MemoryManager> _memoryManager;
  private Binding<NavigationController> _navController;

  public ArticleViewController$$InjectAdapter() {
    // The null provide key and the members/ key register this adapter only for injecting fields
    // into an instance that already exists, and false marks it as not a singleton.
    super(null, "members/air.de.mediacologne.geissbock.android.A01.folioview.controller.ArticleViewController", false, ArticleViewController.class);
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method acquires links to all injectable dependencies.
   */
  @Override
  @SuppressWarnings("unchecked") // Explicitly checked casts.
  public void attach(Linker linker) {
    // Passing ArticleViewController.class as the requiring class lets the linker name which class
    // needs a binding it cannot resolve.
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.controller.ViewControllerFactory", ArticleViewController.class);
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.factories.ViewFactory", ArticleViewController.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils", ArticleViewController.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils", ArticleViewController.class);
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.content.MemoryManager", ArticleViewController.class);
    _navController = (Binding<NavigationController>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.controller.NavigationController", ArticleViewController.class);
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method supplies the transitive closure of the entire dependency
   * graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_navController);
  }

  @Override
  public void injectMembers(ArticleViewController object) {
    // Each get() resolves its dependency when injection runs, so the controller must be injected
    // before any of these fields is used.
    object._controllerFactory = _controllerFactory.get();
    object._viewFactory = _viewFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._threadUtils = _threadUtils.get();
    object._memoryManager = _memoryManager.get();
    object._navController = _navController.get();
  }
}

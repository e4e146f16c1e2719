/*
 * Injects three collaborators into a TocListView: the folio view model, the navigation controller
 * and the folio view utilities. attach requests one binding per dependency from the linker, and
 * getDependencies reports all three so the graph can link them. injectMembers then assigns each
 * field from its binding. attach must run first, because every binding field stays null until
 * then.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.toc;

import air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.NavigationController;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing an object that can have its members injected.
 */
public final class TocListView$$InjectAdapter extends Binding<TocListView> implements MembersInjector<TocListView> {
  private Binding<FolioViewUtils> _folioViewUtils;

  private Binding<NavigationController> _navController;

  private Binding<FolioViewModel> _viewModel;

  public TocListView$$InjectAdapter() {
    // The key names only members injection: there is no provide key, the binding is not a
    // singleton, and it is required by TocListView.
    super(null, "members/air.de.mediacologne.geissbock.android.A01.folioview.toc.TocListView", false, TocListView.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each binding is looked up by the fully qualified type name of the dependency and recorded as
    // required by TocListView.
    _viewModel = (Binding<FolioViewModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel", TocListView.class);
    _navController = (Binding<NavigationController>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.controller.NavigationController", TocListView.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils", TocListView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectionBindings, Set<Binding<?>> dependencies) {
    dependencies.add(_viewModel);
    dependencies.add(_navController);
    dependencies.add(_folioViewUtils);
  }

  @Override
  public void injectMembers(TocListView object) {
    // The fields are filled from the bindings' current values; a view model that is not yet set up
    // here leaves TocListView's constructor without a folio.
    object._viewModel = _viewModel.get();
    object._navController = _navController.get();
    object._folioViewUtils = _folioViewUtils.get();
  }

}

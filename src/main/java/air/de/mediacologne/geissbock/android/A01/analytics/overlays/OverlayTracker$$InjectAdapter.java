package air.de.mediacologne.geissbock.android.A01.analytics.overlays;

import air.de.mediacologne.geissbock.android.A01.analytics.TrackerService;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A members injection binding for {@link OverlayTracker}.
 */
public final class OverlayTracker$$InjectAdapter extends Binding<OverlayTracker> implements MembersInjector<OverlayTracker> {
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<TrackerService> _trackerService;

  /**
   * The null provide key means this binding only fills fields of an existing OverlayTracker and
   * never constructs one. False means it is not a singleton.
   */
  public OverlayTracker$$InjectAdapter() {
    super(null, "members/air.de.mediacologne.geissbock.android.A01.analytics.overlays.OverlayTracker", false, OverlayTracker.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are the fully qualified names of the injected field types. OverlayTracker is named as
    // the requesting class.
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils", OverlayTracker.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.analytics.TrackerService", OverlayTracker.class);
  }

  /*
   * Used internally to retrieve bindings for
   * this binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both count as members-injection dependencies because they fill fields, not constructor
    // parameters.
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_trackerService);
  }

  /*
   * Injects dependencies into the fields of the given tracker.
   */
  @Override
  public void injectMembers(OverlayTracker object) {
    // _folioViewUtils is package-private, so this class must stay in OverlayTracker's package.
    object._folioViewUtils = _folioViewUtils.get();
    object._trackerService = _trackerService.get();
  }
}

/*
 * Dagger binding that creates FullscreenVideoActivity instances and fills their injected fields.
 * attach resolves bindings for FolioViewModel, DeviceUtils and DpsActivity's member injector, and
 * getDependencies reports all three to the graph. get builds an activity through the no-argument
 * constructor and hands it to injectMembers. injectMembers sets the two fields and then passes the
 * object to the supertype injector, so inherited fields are filled as well.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of {@link air.de.mediacologne.geissbock.android.A01.content.overlays.FullscreenVideoActivity}.
 */
public final class FullscreenVideoActivity$$InjectAdapter extends Binding<FullscreenVideoActivity>
    implements Provider<FullscreenVideoActivity>, MembersInjector<FullscreenVideoActivity> {
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<DpsActivity> supertype;

  public FullscreenVideoActivity$$InjectAdapter() {
    // The first key serves provision and the "members/" key serves field injection; false marks
    // the binding as not a singleton, so each get returns a new activity.
    super("air.de.mediacologne.geissbock.android.A01.content.overlays.FullscreenVideoActivity", "members/air.de.mediacologne.geissbock.android.A01.content.overlays.FullscreenVideoActivity", false, FullscreenVideoActivity.class);
  }

  @Override public void attach(Linker linker) {
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel", FullscreenVideoActivity.class);
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils", FullscreenVideoActivity.class);
    // The "members/" prefix requests DpsActivity's field injector rather than a provider of
    // DpsActivity instances.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.utils.DpsActivity", FullscreenVideoActivity.class, false, true);
  }

  /**
   * All three bindings count only as member-injection dependencies, because get uses the plain
   * constructor and needs nothing for construction.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(supertype);
  }

  @Override public FullscreenVideoActivity get() {
    FullscreenVideoActivity result = new FullscreenVideoActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(FullscreenVideoActivity object) {
    object._folioViewModel = _folioViewModel.get();
    object._deviceUtils = _deviceUtils.get();
    // Runs after the class's own fields are set, so the inherited fields are injected last.
    supertype.injectMembers(object);
  }

}

/*
 * Performs Dagger members injection for ImagePanOverlayView: attach asks the linker for the
 * bindings of the three injected types, getDependencies reports them so the graph links them
 * first, and injectMembers writes each binding's current instance into the matching
 * package-visible field. attach must run before injectMembers, since the binding fields stay null
 * until then.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.content.RendererFactory;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils;
import air.de.mediacologne.geissbock.android.A01.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for the {@link ImagePanOverlayView} class.
 */
public final class ImagePanOverlayView$$InjectAdapter extends Binding<ImagePanOverlayView> implements MembersInjector<ImagePanOverlayView> {
  private Binding<ViewFactory> _viewFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<RendererFactory> _rendererFactory;

  public ImagePanOverlayView$$InjectAdapter() {
    // Only a members key is passed and no provide key, so this binding serves field injection, not
    // construction; false marks it as not a singleton.
    super(null, "members/air.de.mediacologne.geissbock.android.A01.content.overlays.ImagePanOverlayView", false, ImagePanOverlayView.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.factories.ViewFactory", ImagePanOverlayView.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils", ImagePanOverlayView.class);
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.content.RendererFactory", ImagePanOverlayView.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These are listed as members-injection dependencies, not get dependencies, because they are
    // needed only to fill fields.
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_rendererFactory);
  }

  @Override public void injectMembers(ImagePanOverlayView object) {
    object._viewFactory = _viewFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._rendererFactory = _rendererFactory.get();
  }
}

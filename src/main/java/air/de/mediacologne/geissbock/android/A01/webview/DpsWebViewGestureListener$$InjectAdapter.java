/*
 * A Dagger members injector for DpsWebViewGestureListener. attach looks up the TrackerService
 * binding and the members binding of the superclass SimpleOnGestureListener. injectMembers sets
 * _trackerService and then lets the superclass binding fill any inherited @Inject fields. It
 * offers no Provider, since the listener takes a constructor argument and is built by hand.
 */
package air.de.mediacologne.geissbock.android.A01.webview;

import air.de.mediacologne.geissbock.android.A01.analytics.TrackerService;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.OnGestureListener;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code air.de.mediacologne.geissbock.android.A01.webview.DpsWebViewGestureListener}
 */
public final class DpsWebViewGestureListener$$InjectAdapter extends Binding<DpsWebViewGestureListener> implements MembersInjector<DpsWebViewGestureListener> {
  private Binding<TrackerService> _trackerService;
  private Binding<OnGestureListener.SimpleOnGestureListener> supertype;

  public DpsWebViewGestureListener$$InjectAdapter() {
    // A null provide key means this binding can only inject members and never constructs the
    // object.
    super(null, "members/air.de.mediacologne.geissbock.android.A01.webview.DpsWebViewGestureListener", false, DpsWebViewGestureListener.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _trackerService = (Binding<TrackerService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.analytics.TrackerService", DpsWebViewGestureListener.class);
    // A members-only key for the superclass. The trailing flags say it need not have injectable
    // members and is a library binding, so a superclass with no @Inject fields still links.
    supertype = (Binding<OnGestureListener.SimpleOnGestureListener>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.folioview.gesture.OnGestureListener$SimpleOnGestureListener", DpsWebViewGestureListener.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(DpsWebViewGestureListener object) {
    object._trackerService = _trackerService.get();
    supertype.injectMembers(object);
  }

}

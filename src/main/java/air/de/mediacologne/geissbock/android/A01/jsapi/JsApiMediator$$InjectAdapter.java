/*
 * Fills the injected ThreadUtils field of an already constructed JsApiMediator from the Dagger 1
 * graph. The null provider key means the graph cannot create a JsApiMediator itself, only inject
 * one; the mediator's constructor does this by calling inject on the application graph. attach
 * must run before injectMembers so the binding is set.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class JsApiMediator$$InjectAdapter extends Binding<JsApiMediator> implements MembersInjector<JsApiMediator> {
  private Binding<ThreadUtils> _threadUtils;

  public JsApiMediator$$InjectAdapter() {
    super(null, "members/air.de.mediacologne.geissbock.android.A01.jsapi.JsApiMediator", false, JsApiMediator.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils", JsApiMediator.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(JsApiMediator object) {
    object._threadUtils = _threadUtils.get();
  }

}

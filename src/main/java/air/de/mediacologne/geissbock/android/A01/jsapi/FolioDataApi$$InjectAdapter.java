/*
 * Wires FolioDataApi into the Dagger 1 object graph as a singleton binding. attach resolves
 * bindings for the two constructor arguments and for the members of JsApiService. get builds the
 * instance from the first two, then runs member injection through the JsApiService binding, so
 * inherited injected fields are filled after construction. getDependencies reports the constructor
 * inputs separately from the members-only superclass binding.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioDataApi$$InjectAdapter extends Binding<FolioDataApi> implements MembersInjector<FolioDataApi>, Provider<FolioDataApi> {
  private Binding<FolioViewModel> folioViewModel;
  private Binding<FolioViewUtils> folioViewUtils;
  private Binding<JsApiService> supertype;

  public FolioDataApi$$InjectAdapter() {
    // Registers under both the provider key and the members key; the true flag marks the binding
    // as a singleton.
    super("air.de.mediacologne.geissbock.android.A01.jsapi.FolioDataApi", "members/air.de.mediacologne.geissbock.android.A01.jsapi.FolioDataApi", true, FolioDataApi.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel", FolioDataApi.class);
    folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils", FolioDataApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.jsapi.JsApiService", FolioDataApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(folioViewModel);
    getBindings.add(folioViewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FolioDataApi get() {
    // attach must have run first, since the bindings are null until then.
    FolioDataApi result = new FolioDataApi(folioViewModel.get(), folioViewUtils.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioDataApi object) {
    supertype.injectMembers(object);
  }

}

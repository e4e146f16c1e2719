/*
 * Dagger binding for the singleton DialogApi: attach resolves the ExternalIntentHandler and the
 * JsApiService members binding, and get builds the object and then injects its inherited fields.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DialogApi$$InjectAdapter extends Binding<DialogApi> implements MembersInjector<DialogApi>, Provider<DialogApi> {
  private Binding<ExternalIntentHandler> externalIntentHandler;
  private Binding<JsApiService> supertype;

  public DialogApi$$InjectAdapter() {
    super("air.de.mediacologne.geissbock.android.A01.jsapi.DialogApi", "members/air.de.mediacologne.geissbock.android.A01.jsapi.DialogApi", true, DialogApi.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler", DialogApi.class);
    // The "members/" key only injects JsApiService's fields into an existing object; it does not
    // construct one.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.jsapi.JsApiService", DialogApi.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(externalIntentHandler);
    injectMembersBindings.add(supertype);
  }

  @Override public DialogApi get() {
    // Both bindings must have been attached first; members are injected after the constructor
    // returns.
    DialogApi result = new DialogApi(externalIntentHandler.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(DialogApi object) {
    supertype.injectMembers(object);
  }

}

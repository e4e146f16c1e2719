/*
 * Connects TransactionApi to Dagger's object graph and fills its injected fields. attach() must
 * run first: it looks up the bindings for the five dependencies and for JsApiService's own
 * members, and get() or injectMembers() would dereference null fields without it.
 * getDependencies() lists all six bindings as members-injection dependencies. get() calls the
 * empty constructor and then injectMembers(), which assigns the five fields and then hands the
 * same object to the supertype binding.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationFactory;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationManager;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TransactionApi$$InjectAdapter extends Binding<TransactionApi> implements MembersInjector<TransactionApi>, Provider<TransactionApi> {
  private Binding<OperationFactory> _libraryOperationFactory;
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<LibraryModel> _libraryModel;
  private Binding<OperationManager> _operationManager;
  private Binding<BackgroundExecutor> _executor;
  private Binding<JsApiService> supertype;

  public TransactionApi$$InjectAdapter() {
    // The arguments are the provide key, the members key, singleton set to true, and the class
    // that requires the binding.
    super("air.de.mediacologne.geissbock.android.A01.jsapi.TransactionApi", "members/air.de.mediacologne.geissbock.android.A01.jsapi.TransactionApi", true, TransactionApi.class);
  }

  @Override
  public void attach(Linker linker) {
    _libraryOperationFactory = (Binding<OperationFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.operation.OperationFactory", TransactionApi.class);
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider", TransactionApi.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel", TransactionApi.class);
    _operationManager = (Binding<OperationManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.operation.OperationManager", TransactionApi.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", TransactionApi.class);
    // This is a members-only key with the extra flags false and true, so JsApiService does not
    // have to declare any injectable members of its own.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.jsapi.JsApiService", TransactionApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_libraryOperationFactory);
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TransactionApi get() {
    TransactionApi result = new TransactionApi();
    // The @Inject constructor does nothing, so every field stays null until this call fills it.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TransactionApi object) {
    object._libraryOperationFactory = _libraryOperationFactory.get();
    object._authenticationProvider = _authenticationProvider.get();
    object._libraryModel = _libraryModel.get();
    object._operationManager = _operationManager.get();
    object._executor = _executor.get();
    // This runs after the subclass fields are set, so that the JsApiService fields of the same
    // object are filled as well.
    supertype.injectMembers(object);
  }
}

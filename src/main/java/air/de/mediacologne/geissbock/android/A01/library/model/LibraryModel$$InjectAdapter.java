/*
 * Builds and wires LibraryModel instances for the Dagger dependency graph. The linker first calls
 * attach, which looks up one binding per dependency. After that, get constructs the model from two
 * constructor bindings and then calls injectMembers to fill seven fields from the remaining
 * bindings. getDependencies reports the same split to the graph. attach must run before get or
 * injectMembers, because every binding field stays null until then.
 */
package air.de.mediacologne.geissbock.android.A01.library.model;

import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationFactory;
import air.de.mediacologne.geissbock.android.A01.model.FolioFactory;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.AssetUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a type that can be injected.
 */
public final class LibraryModel$$InjectAdapter extends Binding<LibraryModel> implements MembersInjector<LibraryModel>, Provider<LibraryModel> {
  /**
   * Seven of these bindings supply injected fields. authenticationProviderBinding and
   * signalFactoryParameterBinding supply the constructor arguments instead.
   */
  private Binding<AssetUtils> assetUtilsBinding;
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<FolioFactory> folioFactoryBinding;
  private Binding<OperationFactory> operationFactoryBinding;
  private Binding<PersistenceManager> persistenceManagerBinding;
  private Binding<SettingsService> settingsServiceBinding;
  private Binding<SignalFactory> signalFactoryBinding;
  private Binding<AuthenticationProvider> authenticationProviderBinding;
  /**
   * SignalFactory is requested twice under the same key. This field feeds the constructor
   * parameter, and signalFactoryBinding feeds the injected _signalFactory field.
   */
  private Binding<SignalFactory> signalFactoryParameterBinding;

  public LibraryModel$$InjectAdapter() {
    // The first key is used when the model is provisioned through get, and the members/ key when
    // only field injection is needed. The true flag marks the binding as a singleton, which
    // matches @Singleton on LibraryModel.
    super("air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel", "members/air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel", true, LibraryModel.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is a fully qualified type name, and LibraryModel.class is passed as the requester
    // of every binding looked up here.
    signalFactoryParameterBinding = (Binding<SignalFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", LibraryModel.class);
    authenticationProviderBinding = (Binding<AuthenticationProvider>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider", LibraryModel.class);
    persistenceManagerBinding = (Binding<PersistenceManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager", LibraryModel.class);
    operationFactoryBinding = (Binding<OperationFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.operation.OperationFactory", LibraryModel.class);
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", LibraryModel.class);
    signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", LibraryModel.class);
    folioFactoryBinding = (Binding<FolioFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.model.FolioFactory", LibraryModel.class);
    assetUtilsBinding = (Binding<AssetUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.AssetUtils", LibraryModel.class);
    settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", LibraryModel.class);
  }

  /**
   * Used internally get dependencies of this class.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor arguments go into getBindings and field dependencies into injectMembersBindings,
    // so the graph can separate what get needs from what injectMembers alone needs.
    getBindings.add(signalFactoryParameterBinding);
    getBindings.add(authenticationProviderBinding);
    injectMembersBindings.add(persistenceManagerBinding);
    injectMembersBindings.add(operationFactoryBinding);
    injectMembersBindings.add(executorBinding);
    injectMembersBindings.add(signalFactoryBinding);
    injectMembersBindings.add(folioFactoryBinding);
    injectMembersBindings.add(assetUtilsBinding);
    injectMembersBindings.add(settingsServiceBinding);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<LibraryModel>}.
   */
  @Override
  public LibraryModel get() {
    // Both constructor bindings are resolved before construction. The LibraryModel constructor
    // immediately adds a handler to the authentication provider's changed signal, so that provider
    // must already be usable here.
    LibraryModel result = new LibraryModel(signalFactoryParameterBinding.get(), authenticationProviderBinding.get());
    // Fields are filled only after the constructor returns, so LibraryModel's constructor cannot
    // rely on any @Inject field such as _executor or _operationFactory.
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @}{@link javax.inject.Inject Inject} annotated fields
   * in the given instance, satisfying the contract for
   * {@code MembersInjector<LibraryModel>}.
   */
  @Override
  public void injectMembers(LibraryModel object) {
    // This writes straight into package-private fields, which only works because the adapter
    // shares LibraryModel's package. Each call asks its binding again, and a binding not yet
    // attached is still null here.
    object._persistenceManager = persistenceManagerBinding.get();
    object._operationFactory = operationFactoryBinding.get();
    object._executor = executorBinding.get();
    object._signalFactory = signalFactoryBinding.get();
    object._folioFactory = folioFactoryBinding.get();
    object._assetUtils = assetUtilsBinding.get();
    object._settingsService = settingsServiceBinding.get();
  }
}

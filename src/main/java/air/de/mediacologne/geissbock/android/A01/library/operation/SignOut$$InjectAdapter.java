/*
 * Supplies SignOut objects to Dagger's object graph. The linker first calls attach, which resolves
 * a binding for each of the six injected fields and for the members of Operation. Then get builds
 * a SignOut with its no-argument constructor, and injectMembers fills in its fields. Calling get
 * or injectMembers before attach would dereference null binding fields.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates {@link SignOut} instances and injects their fields.
 */
public final class SignOut$$InjectAdapter extends Binding<SignOut> implements MembersInjector<SignOut>, Provider<SignOut> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<EntitlementService> _entitlementService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<SettingsService> _settingsService;
  /**
   * Binding for Operation's own injected members. It is requested under the members key, so it
   * injects into an existing SignOut rather than creating an instance.
   */
  private Binding<Operation> supertype;

  public SignOut$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so each call to get returns a new
    // SignOut.
    super("air.de.mediacologne.geissbock.android.A01.library.operation.SignOut", "members/air.de.mediacologne.geissbock.android.A01.library.operation.SignOut", false, SignOut.class);
  }

  /**
   * Requests the bindings of the injected fields and of the supertype's members.
   */
  @Override public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider", SignOut.class);
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService", SignOut.class);
    _libraryModel = (Binding<LibraryModel>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel", SignOut.class);
    _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils", SignOut.class);
    _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager", SignOut.class);
    _settingsService = (Binding<SettingsService>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", SignOut.class);
    // The false flag lets Operation have no injectable members without failing the link.
    supertype = (Binding<Operation>)linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.library.operation.Operation", SignOut.class, false, true);
  }

  /**
   * Adds this binding's members-injection dependencies to {@code injectMembersBindings}.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the members-injection set and none into getBindings, because the
    // constructor that get calls takes no arguments.
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override public SignOut get() {
    SignOut result = new SignOut();
    // Fields are still empty after the constructor, so injecting here means callers of get never
    // receive a SignOut without its services.
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields of {@code object}, then into the
   * supertype's members.
   */
  @Override public void injectMembers(SignOut object) {
    object._authenticationProvider = _authenticationProvider.get();
    object._entitlementService = _entitlementService.get();
    object._libraryModel = _libraryModel.get();
    object._networkUtils = _networkUtils.get();
    object._persistenceManager = _persistenceManager.get();
    object._settingsService = _settingsService.get();
    // Runs after the SignOut fields are set, so Operation's injected members are filled last.
    supertype.injectMembers(object);
  }

}

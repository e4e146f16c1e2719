/*
 * Dagger 1 binding that builds ViewControllerFactory instances and fills their three injected
 * fields. The linker first calls attach, which looks up the bindings for SignalFactory,
 * FolioViewUtils and SettingsService by their fully qualified key strings. getDependencies then
 * reports those same three bindings to the graph. get creates the factory with its no-argument
 * constructor and passes it to injectMembers, which copies each dependency's value into the
 * instance's fields. attach must therefore run before get or injectMembers, or the binding fields
 * are still null.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.controller;

import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that supports dagger v1 {@code @Inject} annotations.
 */
public final class ViewControllerFactory$$InjectAdapter extends Binding<ViewControllerFactory> implements Provider<ViewControllerFactory>, MembersInjector<ViewControllerFactory> {
  /**
   * Filled by attach; each holds the graph's binding for one field of the factory.
   */
  private Binding<SignalFactory> _signalFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<SettingsService> _settingsService;

  /**
   * Creates a binding with the specified {@code key}.
   * Binding's {@code attach} method resolves dependencies.
   */
  public ViewControllerFactory$$InjectAdapter() {
    // The first key names what this binding provides and the second is the members-injection key;
    // true marks the binding as a singleton, matching the @Singleton annotation on the class.
    super("air.de.mediacologne.geissbock.android.A01.folioview.controller.ViewControllerFactory", "members/air.de.mediacologne.geissbock.android.A01.folioview.controller.ViewControllerFactory", true, ViewControllerFactory.class);
  }

  /**
   * Links this binding to its dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    this._signalFactory = (Binding<SignalFactory>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", ViewControllerFactory.class);
    this._folioViewUtils = (Binding<FolioViewUtils>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils", ViewControllerFactory.class);
    this._settingsService = (Binding<SettingsService>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", ViewControllerFactory.class);
  }

  /**
   * Adds this binding's dependencies to {@code dependencies}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectionDependencies, Set<Binding<?>> dependencies) {
    dependencies.add(this._signalFactory);
    dependencies.add(this._folioViewUtils);
    dependencies.add(this._settingsService);
  }

  @Override
  public ViewControllerFactory get() {
    ViewControllerFactory result = new ViewControllerFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(ViewControllerFactory object) {
    object._signalFactory = this._signalFactory.get();
    object._folioViewUtils = this._folioViewUtils.get();
    object._settingsService = this._settingsService.get();
  }

}

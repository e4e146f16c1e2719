/*
 * Dagger binding that builds the single PersistenceManager with its empty constructor and then
 * sets its cache and database helper fields. Both are member bindings, so the DAOs it creates get
 * the shared ModelObjectCache and the one ApplicationOpenHelper connection source only after
 * injectMembers has run.
 */
package air.de.mediacologne.geissbock.android.A01.persistence;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PersistenceManager$$InjectAdapter extends Binding<PersistenceManager> implements MembersInjector<PersistenceManager>, Provider<PersistenceManager> {
  private Binding<ModelObjectCache> _modelObjectCache;
  private Binding<ApplicationOpenHelper> _helper;

  public PersistenceManager$$InjectAdapter() {
    // The true flag makes the manager a singleton, so all users share one.
    super("air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager", "members/air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager", true, PersistenceManager.class);
  }

  @Override
  public void attach(Linker linker) {
    _modelObjectCache = (Binding<ModelObjectCache>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.persistence.ModelObjectCache", PersistenceManager.class);
    _helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.persistence.ApplicationOpenHelper", PersistenceManager.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> parameters, Set<Binding<?>> memberBindings) {
    memberBindings.add(_modelObjectCache);
    memberBindings.add(_helper);
  }

  @Override
  public PersistenceManager get() {
    PersistenceManager result = new PersistenceManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PersistenceManager object) {
    object._modelObjectCache = _modelObjectCache.get();
    // No supertype binding is requested here, so only these two fields are injected.
    object._helper = _helper.get();
  }
}

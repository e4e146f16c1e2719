/*
 * Dagger binding that builds the single ModelObjectCache with its no-argument constructor, then
 * injects the application ObjectGraph and the superclass members. The graph is a member binding,
 * so the cache holds it only after injectMembers, and the cache later uses it to inject the
 * objects it stores.
 */
package air.de.mediacologne.geissbock.android.A01.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ModelObjectCache$$InjectAdapter extends Binding<ModelObjectCache> implements MembersInjector<ModelObjectCache>, Provider<ModelObjectCache> {
  private Binding<ObjectGraph> applicationGraph;
  private Binding<ReferenceObjectCache> supertype;

  public ModelObjectCache$$InjectAdapter() {
    // The true flag makes the cache a singleton, so every DAO wired to it shares one cache.
    super("air.de.mediacologne.geissbock.android.A01.persistence.ModelObjectCache", "members/air.de.mediacologne.geissbock.android.A01.persistence.ModelObjectCache", true, ModelObjectCache.class);
  }

  @Override
  public void attach(Linker linker) {
    applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", ModelObjectCache.class);
    supertype = (Binding<ReferenceObjectCache>) linker.requestBinding("members/com.j256.ormlite.dao.ReferenceObjectCache", ModelObjectCache.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> parameters, Set<Binding<?>> memberBindings) {
    memberBindings.add(applicationGraph);
    memberBindings.add(supertype);
  }

  @Override
  public ModelObjectCache get() {
    ModelObjectCache result = new ModelObjectCache();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ModelObjectCache object) {
    // The graph must be set before put meets a PostConstruct object.
    object.applicationGraph = applicationGraph.get();
    supertype.injectMembers(object);
  }
}

/*
 * Shared OrmLite cache of weakly referenced entities that injects and initialises PostConstruct
 * objects when a new instance is cached for an id.
 */
package air.de.mediacologne.geissbock.android.A01.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ModelObjectCache extends ReferenceObjectCache {

	@Inject
	ObjectGraph applicationGraph;

	@Inject
	public ModelObjectCache() {
		super(true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T, ID> void put(Class<T> clazz, ID id, T data) {
		// Identity check: putting the instance already cached under this id skips both the store
		// and the hooks.
		if (get(clazz, id) != data) {
			super.put(clazz, id, data);
			if (data instanceof PostConstruct && ((PostConstruct) data).shouldPostConstruct()) {
				this.applicationGraph.inject(data);
				((PostConstruct) data).postConstruct();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T, ID> void silentPut(Class<T> clazz, ID id, T data) {
		// Stores without the identity check or the injection hooks.
		super.put(clazz, id, data);
	}
}

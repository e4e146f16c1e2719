package air.de.mediacologne.geissbock.android.A01.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding of {@link PreferencesService}s constructor.
 */
public final class PreferencesService$$InjectAdapter extends Binding<PreferencesService> implements Provider<PreferencesService> {

	/**
	 * Null until attach runs.
	 */
	private Binding<SharedPreferencesFactory> sharedPreferencesFactory;

	public PreferencesService$$InjectAdapter() {
		// Binds PreferencesService under its class name; the true flag marks the binding as a
		// singleton.
		super("air.de.mediacologne.geissbock.android.A01.utils.PreferencesService", "members/air.de.mediacologne.geissbock.android.A01.utils.PreferencesService", true, air.de.mediacologne.geissbock.android.A01.utils.PreferencesService.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time according to their dependency graph.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// The key string must equal the key SharedPreferencesFactory is bound under. The class
		// argument names the requester when linking fails.
		sharedPreferencesFactory = (Binding<SharedPreferencesFactory>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.SharedPreferencesFactory", air.de.mediacologne.geissbock.android.A01.utils.PreferencesService.class);
	}

	/**
	 * Used internally obtain dependency information, such as for cyclical graph detection.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Lets the graph check for cycles; there are no members-injection dependencies.
		getBindings.add(sharedPreferencesFactory);
	}

	/**
	 * Returns a new instance.
	 */
	@Override
	public PreferencesService get() {
		// Each call builds a new service from the linked factory.
		PreferencesService result = new PreferencesService(sharedPreferencesFactory.get());
		return result;
	}
}

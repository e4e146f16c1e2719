package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link AlertUtils}
 */
public final class AlertUtils$$InjectAdapter extends Binding<AlertUtils>
						implements MembersInjector<AlertUtils>, Provider<AlertUtils> {
	private Binding<PreferencesService> _preferencesService;
	private Binding<NetworkUtils> _networkUtils;
	private Binding<ThreadUtils> _threadUtils;
	
	/**
	 * The fully-qualified class name is used as the key.
	 */
	public AlertUtils$$InjectAdapter() {
		// First key is the provider key, second the members-injection key. singleton=true matches
		// @Singleton on AlertUtils.
		super("air.de.mediacologne.geissbock.android.A01.utils.AlertUtils",
					"members/air.de.mediacologne.geissbock.android.A01.utils.AlertUtils",
					/*singleton=*/true, AlertUtils.class);
	}

	/**
	 * Used internally to link bindings/providers together at run-time
	 * according to their dependencies.
	 *
	 * @param linker
	 *            the mechanism for linking bindings and providers.
	 */
	@SuppressWarnings("unchecked")
    @Override
	public void attach(Linker linker) {
		// Keys must equal the fully qualified type names of the injected fields.
		_preferencesService = (Binding<PreferencesService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.PreferencesService",
					AlertUtils.class);
		_networkUtils = (Binding<NetworkUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils",
					AlertUtils.class);
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils",
					AlertUtils.class);
	}

	/**
	 * Used internally to obtain the dependencies of this binding.
	 *
	 * @param d
	 *            the set to which each constructor dependency is added
	 * @param r
	 *            the set to which each injected member dependency is added
	 */
	@Override
	public void getDependencies(Set<Binding<?>> d, Set<Binding<?>> r) {
		// All three go into r because AlertUtils receives them by field injection. Its constructor
		// takes no arguments, so d stays empty.
		r.add(_preferencesService);
		r.add(_networkUtils);
		r.add(_threadUtils);
	}

	/**
	 * Creates a new instance and injects its members.
	 */
	@Override
	public AlertUtils get() {
		// Fields stay null until injectMembers returns, so the AlertUtils constructor must not use
		// them.
		AlertUtils result = new AlertUtils();
		injectMembers(result);
		return result;
	}
	
	/**
	 * Injects the fields marked {@literal @}Inject.
	 *
	 * @param object
	 *            the object to inject.
	 */
	@Override
	public void injectMembers(AlertUtils object) {
		// Assigns the package-private fields directly, which only works from the same package as
		// AlertUtils.
		object._preferencesService = _preferencesService.get();
		object._networkUtils = _networkUtils.get();
		object._threadUtils = _threadUtils.get();
	}
}

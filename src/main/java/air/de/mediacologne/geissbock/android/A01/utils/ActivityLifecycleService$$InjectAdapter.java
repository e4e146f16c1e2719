package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ActivityLifecycleService}
 */
public final class ActivityLifecycleService$$InjectAdapter extends Binding<ActivityLifecycleService>
						implements Provider<ActivityLifecycleService> {
	private Binding<MainApplication> app;
	private Binding<SignalFactory> signalFactory;
	
	/**
	 * The fully-qualified class name is used as the key.
	 */
	public ActivityLifecycleService$$InjectAdapter() {
		// First key is the provider key, second the members-injection key. singleton=true makes
		// the linker keep one instance, matching @Singleton on the class.
		super("air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService",
					"members/air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService",
					/*singleton=*/true, ActivityLifecycleService.class);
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
		// Keys must equal the fully qualified names of the constructor parameter types; moving or
		// renaming MainApplication or SignalFactory requires changing these strings.
		app = (Binding<MainApplication>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.MainApplication",
					ActivityLifecycleService.class);
		signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory",
					ActivityLifecycleService.class);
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
		// Both go into d, not r, because they are constructor arguments and the class has no
		// injected fields.
		d.add(app);
		d.add(signalFactory);
	}

	/**
	 * Creates a new instance with its constructor dependencies provided.
	 */
	@Override
	public ActivityLifecycleService get() {
		// Argument order must match the constructor's parameter order.
		return new ActivityLifecycleService(
			app.get(),
			signalFactory.get()
		);
	}
}

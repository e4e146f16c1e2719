package air.de.mediacologne.geissbock.android.A01.utils;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link AssetUtils}
 */
public final class AssetUtils$$InjectAdapter extends Binding<AssetUtils>
						implements Provider<AssetUtils> {
	private Binding<Context> context;
	
	/**
	 * The fully-qualified class name is used as the key.
	 */
	public AssetUtils$$InjectAdapter() {
		// First key is the provider key, second the members-injection key. singleton=true matches
		// @Singleton on AssetUtils.
		super("air.de.mediacologne.geissbock.android.A01.utils.AssetUtils",
					"members/air.de.mediacologne.geissbock.android.A01.utils.AssetUtils",
					/*singleton=*/true, AssetUtils.class);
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
		// Requests the plain Context key, so the graph must bind android.content.Context or
		// linking fails.
		context = (Binding<Context>) linker.requestBinding("android.content.Context",
					AssetUtils.class);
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
		// Context is a constructor argument, so it belongs in d.
		d.add(context);
	}

	/**
	 * Creates a new instance with its constructor dependencies provided.
	 */
	@Override
	public AssetUtils get() {
		// Context comes from the binding attached above.
		return new AssetUtils(
			context.get()
		);
	}
}

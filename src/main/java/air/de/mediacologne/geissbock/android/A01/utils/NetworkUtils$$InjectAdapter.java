/*
 * Supplies NetworkUtils to the Dagger graph. The linker first calls attach, which looks up
 * bindings for the three constructor dependencies by key. getDependencies reports them for graph
 * validation, and get then resolves each one and calls the constructor. get relies on attach
 * having run, because the binding fields stay null until linking.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import android.app.Application;
import android.net.ConnectivityManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding of {@link NetworkUtils}s constructor.
 */
public final class NetworkUtils$$InjectAdapter extends Binding<NetworkUtils> implements Provider<NetworkUtils> {

	/**
	 * Set by attach and null before it.
	 */
	private Binding<SignalFactory> signalFactory;
	private Binding<ConnectivityManager> connectivityManager;
	private Binding<Application> app;

	public NetworkUtils$$InjectAdapter() {
		super("air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils", "members/air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils", true, air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time according to their dependency graph.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// Keys are fully qualified type names. NetworkUtils.class is passed as the class requiring
		// the binding.
		signalFactory = (Binding<SignalFactory>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils.class);
		connectivityManager = (Binding<ConnectivityManager>)linker.requestBinding("android.net.ConnectivityManager", air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils.class);
		app = (Binding<Application>)linker.requestBinding("android.app.Application", air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils.class);
	}

	/**
	 * Used internally obtain dependency information, such as for cyclical graph detection.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Only constructor dependencies are listed. injectMembersBindings is left untouched
		// because NetworkUtils has no injected fields.
		getBindings.add(signalFactory);
		getBindings.add(connectivityManager);
		getBindings.add(app);
	}

	/**
	 * Returns a new instance.
	 */
	@Override
	public NetworkUtils get() {
		// Arguments follow the constructor's order: signal factory, connectivity manager,
		// application.
		NetworkUtils result = new NetworkUtils(signalFactory.get(), connectivityManager.get() , app.get());
		return result;
	}
}

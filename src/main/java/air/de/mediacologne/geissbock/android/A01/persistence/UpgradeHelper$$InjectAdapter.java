/*
 * Supplies UpgradeHelper instances to the Dagger 1 object graph and fills the four @Inject fields
 * of existing instances. The linker first calls attach to resolve one binding per dependency key.
 * get then builds an instance with the no-argument constructor and hands it to injectMembers,
 * which takes each dependency from its resolved binding.
 */
package air.de.mediacologne.geissbock.android.A01.persistence;

import air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.SharedPreferencesFactory;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UpgradeHelper$$InjectAdapter extends Binding<UpgradeHelper> implements
		MembersInjector<UpgradeHelper>, Provider<UpgradeHelper> {
	private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
	private Binding<EntitlementService> _entitlementService;
	private Binding<FileUtils> _fileUtils;
	private Binding<BackgroundExecutor> _backgroundExecutor;

	public UpgradeHelper$$InjectAdapter() {
		// Registers under the type key and the members key; true marks the binding as a singleton,
		// matching the @Singleton annotation on UpgradeHelper.
		super(
				"air.de.mediacologne.geissbock.android.A01.persistence.UpgradeHelper",
				"members/air.de.mediacologne.geissbock.android.A01.persistence.UpgradeHelper",
				true, air.de.mediacologne.geissbock.android.A01.persistence.UpgradeHelper.class);
	}

	@Override
	public void attach(Linker linker) {
		// Each request looks a dependency up by its fully qualified key and names UpgradeHelper as
		// the requester. attach must run before get or injectMembers, since those read these
		// fields.
		_sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker
				.requestBinding(
						"air.de.mediacologne.geissbock.android.A01.utils.SharedPreferencesFactory",
						UpgradeHelper.class);
		_entitlementService = (Binding<EntitlementService>) linker
				.requestBinding(
						"air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService",
						UpgradeHelper.class);
		_fileUtils = (Binding<FileUtils>) linker.requestBinding(
				"air.de.mediacologne.geissbock.android.A01.utils.FileUtils",
				UpgradeHelper.class);
		_backgroundExecutor = (Binding<BackgroundExecutor>) linker
				.requestBinding(
						"air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor",
						UpgradeHelper.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		// All four go into the members set, because construction itself takes no arguments.
		injectMembersBindings.add(_sharedPreferencesFactory);
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(_fileUtils);
		injectMembersBindings.add(_backgroundExecutor);
	}

	@Override
	public UpgradeHelper get() {
		UpgradeHelper result = new UpgradeHelper();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(UpgradeHelper object) {
		// Writes the package-private fields directly, which works because the adapter sits in the
		// same package.
		object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
		object._entitlementService = _entitlementService.get();
		object._fileUtils = _fileUtils.get();
		object._backgroundExecutor = _backgroundExecutor.get();
	}

}

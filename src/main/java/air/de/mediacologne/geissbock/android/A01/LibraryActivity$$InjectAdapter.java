/*
 * Dagger 1 binding that constructs and injects LibraryActivity. attach resolves eight service
 * bindings by their fully qualified type names, plus a members-only binding for the
 * PurchasingActivity superclass. getDependencies reports all nine to the linker, and injectMembers
 * fills the activity's own fields before handing the same object to the superclass binding. attach
 * must run before the other methods, because every binding field stays null until it does.
 */
package air.de.mediacologne.geissbock.android.A01;

import air.de.mediacologne.geissbock.android.A01.auth.AuthProgressDialogFactory;
import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationHandlerFactory;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingActivity;
import air.de.mediacologne.geissbock.android.A01.utils.AssetUtils;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-class injection adapter.
 */
public final class LibraryActivity$$InjectAdapter extends Binding<LibraryActivity>
		implements
			MembersInjector<LibraryActivity>,
			Provider<LibraryActivity>
{

	/**
	 * Each binding field is looked up once in attach and reused for every injection, so all
	 * activities built by this adapter draw from the same bindings.
	 */
	private Binding<DeviceUtils>							_deviceUtils;
	private Binding<LibraryModel>							_libraryModel;
	private Binding<ExternalIntentHandler>				_externalIntentHandler;
	private Binding<AuthenticationHandlerFactory>	_authenticationHandlerFactory;
	private Binding<AuthProgressDialogFactory>		_authProgressDialogFactory;
	private Binding<NetworkUtils>							_networkUtils;
	private Binding<AssetUtils>							_assetUtils;
	private Binding<SettingsService>						_settingsService;

	/**
	 * Members-injection binding of the superclass; it only fills the superclass's fields and is
	 * never used to create objects.
	 */
	private Binding<PurchasingActivity>					supertype;

	public LibraryActivity$$InjectAdapter()
	{
		// Provision key first, then the same name prefixed with members/ as the members-injection
		// key; false means a new activity is built on every get.
		super("air.de.mediacologne.geissbock.android.A01.LibraryActivity", "members/air.de.mediacologne.geissbock.android.A01.LibraryActivity",
				false, LibraryActivity.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker)
	{
		// Each request passes LibraryActivity.class as the requirer, so a missing binding is
		// reported against this activity.
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils", LibraryActivity.class);
		_libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel", LibraryActivity.class);
		_externalIntentHandler =
				(Binding<ExternalIntentHandler>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler",
						LibraryActivity.class);
		_authenticationHandlerFactory =
				(Binding<AuthenticationHandlerFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.auth.AuthenticationHandlerFactory",
						LibraryActivity.class);
		_authProgressDialogFactory =
				(Binding<AuthProgressDialogFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.auth.AuthProgressDialogFactory",
						LibraryActivity.class);
		_networkUtils = (Binding<NetworkUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils", LibraryActivity.class);
		_settingsService =
				(Binding<SettingsService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.SettingsService",
						LibraryActivity.class);
		_assetUtils = (Binding<AssetUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.AssetUtils", LibraryActivity.class);
		// The members/ prefix asks for field injection of PurchasingActivity only; the false and
		// true arguments are the Linker's mustHaveInjections and library flags.
		supertype =
				(Binding<PurchasingActivity>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingActivity",
						LibraryActivity.class, false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> injectionPoints, Set<Binding<?>> dependencies)
	{
		dependencies.add(_deviceUtils);
		dependencies.add(_libraryModel);
		dependencies.add(_externalIntentHandler);
		dependencies.add(_authenticationHandlerFactory);
		dependencies.add(_authProgressDialogFactory);
		dependencies.add(_networkUtils);
		dependencies.add(_settingsService);
		dependencies.add(_assetUtils);

		// Listing the superclass binding lets the linker link and check it together with the eight
		// service bindings before injectMembers uses it.
		dependencies.add(supertype);
	}

	@Override
	public LibraryActivity get()
	{
		LibraryActivity result = new LibraryActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(LibraryActivity object)
	{
		// Each get() asks the resolved binding for a value; whether that is a shared instance
		// depends on how the type is bound in the modules.
		object._deviceUtils = _deviceUtils.get();
		object._libraryModel = _libraryModel.get();
		object._externalIntentHandler = _externalIntentHandler.get();
		object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
		object._authProgressDialogFactory = _authProgressDialogFactory.get();
		object._networkUtils = _networkUtils.get();
		object._settingsService = _settingsService.get();
		object._assetUtils = _assetUtils.get();
		// Delegating keeps this adapter limited to LibraryActivity's own fields, and the
		// superclass binding fills whatever PurchasingActivity declares.
		supertype.injectMembers(object);
	}

}

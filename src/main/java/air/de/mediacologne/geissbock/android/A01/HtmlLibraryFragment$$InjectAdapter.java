/*
 * Dagger 1 binding that creates and injects HtmlLibraryFragment instances. attach must run first:
 * it asks the Linker for the bindings of the fragment's three injected services, keyed by their
 * fully qualified type names. getDependencies then reports those bindings so the linker can check
 * the graph. injectMembers copies each binding's value into the fragment's package-private fields,
 * and get combines construction with that injection.
 */
package air.de.mediacologne.geissbock.android.A01;

import air.de.mediacologne.geissbock.android.A01.analytics.TrackerServiceUtils;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-class injection adapter.
 */
public final class HtmlLibraryFragment$$InjectAdapter extends Binding<HtmlLibraryFragment>
		implements
			MembersInjector<HtmlLibraryFragment>,
			Provider<HtmlLibraryFragment>
{

	/**
	 * Set in attach and null until then, so getDependencies, get and injectMembers all depend on
	 * attach having run.
	 */
	private Binding<PreferencesService>	_preferencesService;
	private Binding<SettingsService>		_settingsService;
	private Binding<TrackerServiceUtils>	_trackerServiceUtils;

	public HtmlLibraryFragment$$InjectAdapter()
	{
		// The first key is the provision key and the second the members-injection key; false marks
		// the binding as not a singleton, so each get builds a new fragment.
		super("air.de.mediacologne.geissbock.android.A01.HtmlLibraryFragment", "members/air.de.mediacologne.geissbock.android.A01.HtmlLibraryFragment",
				false, HtmlLibraryFragment.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker)
	{
		// Passing the fragment class as the requirer lets the Linker name it when a requested
		// binding cannot be found.
		_preferencesService =
				(Binding<PreferencesService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.PreferencesService", HtmlLibraryFragment.class);
		_settingsService =
				(Binding<SettingsService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", HtmlLibraryFragment.class);
		_trackerServiceUtils =
				(Binding<TrackerServiceUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.analytics.TrackerServiceUtils", HtmlLibraryFragment.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> injectionPoints, Set<Binding<?>> dependencies)
	{
		dependencies.add(_preferencesService);
		dependencies.add(_settingsService);
		dependencies.add(_trackerServiceUtils);
	}

	@Override
	public HtmlLibraryFragment get()
	{
		HtmlLibraryFragment result = new HtmlLibraryFragment();
		// Injection runs right after construction, so the returned fragment has all three services
		// set.
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(HtmlLibraryFragment object)
	{
		object._preferencesService = _preferencesService.get();
		object._settingsService = _settingsService.get();
		object._trackerServiceUtils = _trackerServiceUtils.get();
	}

}

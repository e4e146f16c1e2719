/*
 * Dagger 1 binding that fills SdcardBrowserActivity's TrackerService and FolioOpenController
 * fields and then the members declared on DpsActivity. The Linker calls attach first to resolve
 * the three bindings by key. getDependencies reports those bindings, and injectMembers and get
 * read them. Because of this, injection before attach would hit null fields.
 */
package air.de.mediacologne.geissbock.android.A01.placeholder;

import air.de.mediacologne.geissbock.android.A01.analytics.TrackerService;
import air.de.mediacologne.geissbock.android.A01.library.FolioOpenController;
import air.de.mediacologne.geissbock.android.A01.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * GENERATED. Used to inject activity fields.
 */
public final class SdcardBrowserActivity$$InjectAdapter extends Binding<SdcardBrowserActivity>
implements
		MembersInjector<SdcardBrowserActivity>, Provider<SdcardBrowserActivity> {
	private Binding<TrackerService> _trackerService;
	private Binding<FolioOpenController> _folioOpenController;
	private Binding<DpsActivity> supertype;

	public SdcardBrowserActivity$$InjectAdapter() {
		// The provide key is the plain class name and the members key adds the "members/" prefix.
		// The false flag marks the binding as not a singleton, so each get builds a new activity.
		super("air.de.mediacologne.geissbock.android.A01.placeholder.SdcardBrowserActivity",
				"members/air.de.mediacologne.geissbock.android.A01.placeholder.SdcardBrowserActivity", false,
				SdcardBrowserActivity.class);
	}
	@SuppressWarnings("unchecked")
	@Override public void attach(final Linker linker) {
		_trackerService = (Binding<TrackerService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.analytics.TrackerService", SdcardBrowserActivity.class);
		_folioOpenController = (Binding<FolioOpenController>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.FolioOpenController", SdcardBrowserActivity.class);
		// Requests the supertype's members binding without requiring it to have injections of its
		// own. This lets DpsActivity contribute nothing.
		supertype = (Binding<DpsActivity>) linker.requestBinding(
				"members/air.de.mediacologne.geissbock.android.A01.utils.DpsActivity", SdcardBrowserActivity.class, false,
				true);
	}
	@Override public void getDependencies(final Set<Binding<?>> getBindings,
			final Set<Binding<?>> injectMembersBindings) {
		// All three go into the members-injection set and none into the get set, since the
		// activity is built with a no-argument constructor.
		injectMembersBindings.add(_trackerService);
		injectMembersBindings.add(_folioOpenController);
		injectMembersBindings.add(supertype);
	}
	@Override public SdcardBrowserActivity get() {
		// The activity constructor also injects itself from the application graph, so these fields
		// are set once there and again in injectMembers.
		final SdcardBrowserActivity result = new SdcardBrowserActivity();
		injectMembers(result);
		return result;
	}
	@Override public void injectMembers(final SdcardBrowserActivity object) {
		object._trackerService = _trackerService.get();
		object._folioOpenController = _folioOpenController.get();
		// The supertype's members are injected after this class's own two fields.
		supertype.injectMembers(object);
	}
}

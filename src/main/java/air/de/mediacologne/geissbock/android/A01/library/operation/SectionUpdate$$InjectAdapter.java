/*
 * Builds and injects SectionUpdate objects for Dagger. The linker calls attach first, which
 * resolves the FolioFactory binding and the members binding of the BaseSectionDownload superclass.
 * get then creates a SectionUpdate through its package-private constructor and fills it through
 * injectMembers. injectMembers sets the subclass field and then hands the object to the superclass
 * binding.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.model.FolioFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides and injects {@link air.de.mediacologne.geissbock.android.A01.library.operation.SectionUpdate}.
 */
public final class SectionUpdate$$InjectAdapter extends Binding<SectionUpdate>
		implements MembersInjector<SectionUpdate>, Provider<SectionUpdate> {
	private Binding<FolioFactory> _folioFactory;
	private Binding<BaseSectionDownload> baseSectionDownloadBinding;

	public SectionUpdate$$InjectAdapter() {
		// The first key lets Dagger provide SectionUpdate itself, the second names its members
		// injection, and false marks the binding as not a singleton.
		super("air.de.mediacologne.geissbock.android.A01.library.operation.SectionUpdate",
				"members/air.de.mediacologne.geissbock.android.A01.library.operation.SectionUpdate",
				false,
				SectionUpdate.class);
	}

	@Override
	public void attach(Linker linker) {
		_folioFactory = (Binding<FolioFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.model.FolioFactory", SectionUpdate.class);
		// The superclass is requested by its members key only, so its inherited fields are
		// injected without Dagger constructing a BaseSectionDownload.
		baseSectionDownloadBinding = (Binding<BaseSectionDownload>) linker.requestBinding(
				"members/air.de.mediacologne.geissbock.android.A01.library.operation.BaseSectionDownload",
				SectionUpdate.class, false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_folioFactory);
		injectMembersBindings.add(baseSectionDownloadBinding);
	}

	@Override
	public SectionUpdate get() {
		SectionUpdate result = new SectionUpdate();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(SectionUpdate object) {
		// Must run after attach, because both bindings are null until then.
		object._folioFactory = _folioFactory.get();
		baseSectionDownloadBinding.injectMembers(object);
	}
}

/*
 * Dagger binding that creates the single ContentFactory and fills its seven injected fields. The
 * linker calls attach first, which looks up one binding per dependency by its fully qualified
 * class name. getDependencies then reports all of these bindings as members-injection
 * dependencies. get constructs the object and hands it to injectMembers, which reads a value from
 * each binding and writes it into the matching package-visible field of ContentFactory.
 */
package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.pdf.PdfManager;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding {@link Binding} for {@link ContentFactory}
 */
public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements MembersInjector<ContentFactory>, Provider<ContentFactory> {

	
	// fields, note the use of {@link Binding} for each field (stand in)
	private Binding<RendererFactory> _rendererFactory;
	/**
	 * Each field holds the binding that attach resolves for the ContentFactory field of the same
	 * name, and stays null until attach has run, so get and injectMembers must not be called
	 * before it.
	 */
	private Binding<FolioViewUtils> _folioViewUtils;
	private Binding<BitmapFactory> _bitmapFactory;
	private Binding<PdfManager> _pdfManager;
	private Binding<FolioViewModel> _folioViewModel;
	private Binding<SignalFactory> _signalFactory;
	private Binding<ActivityLifecycleService> _activityLifecycleService;

	/**
	 * The first key is the provide key and the second the members-injection key; true makes the
	 * graph reuse one instance, and ContentFactory.class names the type this binding serves.
	 */
	public ContentFactory$$InjectAdapter() {
		super(	"air.de.mediacologne.geissbock.android.A01.content.ContentFactory",
				"members/air.de.mediacologne.geissbock.android.A01.content.ContentFactory",
				true /* singleton */, ContentFactory.class);
	}

	/**
	 * Used internally to link bindings/providers together
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// Each key must equal the bound type's fully qualified class name for the lookup to
		// succeed; ContentFactory.class is passed as the type requesting it.
		_rendererFactory = 
			(Binding<RendererFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.content.RendererFactory", ContentFactory.class);
		_folioViewUtils = 
				(Binding<FolioViewUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils", ContentFactory.class);
		_bitmapFactory = 
				(Binding<BitmapFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.image.BitmapFactory", ContentFactory.class);
		_pdfManager = 
				(Binding<PdfManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.pdf.PdfManager", ContentFactory.class);
		_folioViewModel = 
				(Binding<FolioViewModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel", ContentFactory.class);
		_signalFactory = 
				(Binding<SignalFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", ContentFactory.class);
		_activityLifecycleService = 
				(Binding<ActivityLifecycleService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService", ContentFactory.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> injectBindings, Set<Binding<?>> injectMembersBindings) {
		// All seven go into the members-injection set and none into injectBindings, because
		// ContentFactory has a no-argument constructor and receives every dependency through its
		// fields.
		injectMembersBindings.add(_rendererFactory);
		injectMembersBindings.add(_folioViewUtils);
		injectMembersBindings.add(_bitmapFactory);
		injectMembersBindings.add(_pdfManager);
		injectMembersBindings.add(_folioViewModel);
		injectMembersBindings.add(_signalFactory);
		injectMembersBindings.add(_activityLifecycleService);
	}

	/**
	 * Used by the object graph to create an injected instance of {@link ContentFactory}
	 */
	@Override
	public ContentFactory get() {
		// The no-argument constructor leaves every dependency null, so the object is only usable
		// once injectMembers below has filled them in.
		ContentFactory result = new ContentFactory();
		injectMembers(result);
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void injectMembers(ContentFactory object) {
		// Each get() returns whatever the dependency's own binding provides, which may be a shared
		// instance if that binding is scoped as a singleton.
		object._rendererFactory = _rendererFactory.get();
		object._folioViewUtils = _folioViewUtils.get();
		object._bitmapFactory = _bitmapFactory.get();
		object._pdfManager = _pdfManager.get();
		object._folioViewModel = _folioViewModel.get();
		object._signalFactory = _signalFactory.get();
		object._activityLifecycleService = _activityLifecycleService.get();
	}
}

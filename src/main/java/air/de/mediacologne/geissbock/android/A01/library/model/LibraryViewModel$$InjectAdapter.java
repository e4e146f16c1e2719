/*
 * Dagger binding that builds LibraryViewModel and fills its injected fields. attach looks up one
 * binding per dependency key, getDependencies reports them to the graph, and get calls the
 * two-argument constructor and then injectMembers to set five fields. The binding fields stay null
 * until attach has run, so attach must come before get or injectMembers. Constructor arguments are
 * listed as get dependencies, and field values as members-injection dependencies.
 */
package air.de.mediacologne.geissbock.android.A01.library.model;

import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationManager;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.RenditionUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link LibraryViewModel}.
 */
public final class LibraryViewModel$$InjectAdapter extends Binding<LibraryViewModel> implements MembersInjector<LibraryViewModel>, Provider<LibraryViewModel> {
	private Binding<SignalFactory> signalFactoryParameterBinding;
	private Binding<LibraryModel> libraryModelParameterBinding;
	private Binding<LibraryModel> libraryModelFieldBinding;
	private Binding<BackgroundExecutor> executorFieldBinding;
	private Binding<RenditionUtils> renditionUtilsFieldBinding;
	private Binding<SettingsService> settingsServiceFieldBinding;
	private Binding<OperationManager> operationManagerFieldBinding;

	public LibraryViewModel$$InjectAdapter() {
		// The first key is the provide key and the second is the members key; true registers the
		// binding as a singleton, which matches the @Singleton on the class.
		super( "air.de.mediacologne.geissbock.android.A01.library.model.LibraryViewModel", "members/air.de.mediacologne.geissbock.android.A01.library.model.LibraryViewModel", true, LibraryViewModel.class );
	}

	@Override
	public void attach ( Linker linker ) {
		signalFactoryParameterBinding = 
				(Binding<SignalFactory>) linker.requestBinding( "air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", LibraryViewModel.class );
		// LibraryModel is requested twice under the same key: this binding feeds the constructor
		// argument, and the next one feeds the _libraryModel field.
		libraryModelParameterBinding = 
				(Binding<LibraryModel>) linker.requestBinding( "air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel", LibraryViewModel.class );
		libraryModelFieldBinding = 
				(Binding<LibraryModel>) linker.requestBinding( "air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel", LibraryViewModel.class );
		executorFieldBinding = 
				(Binding<BackgroundExecutor>) linker.requestBinding( "air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", LibraryViewModel.class );
		renditionUtilsFieldBinding = 
				(Binding<RenditionUtils>) linker.requestBinding( "air.de.mediacologne.geissbock.android.A01.utils.RenditionUtils", LibraryViewModel.class );
		settingsServiceFieldBinding = 
				(Binding<SettingsService>) linker.requestBinding( "air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", LibraryViewModel.class );
		operationManagerFieldBinding = 
				(Binding<OperationManager>) linker.requestBinding( "air.de.mediacologne.geissbock.android.A01.library.operation.OperationManager", LibraryViewModel.class );
	}

	@Override
	public void getDependencies ( Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings ) {
		// Constructor inputs go into getBindings because they are needed to create the object,
		// while field inputs go into injectMembersBindings.
		getBindings.add( signalFactoryParameterBinding );
		getBindings.add( libraryModelParameterBinding );
		injectMembersBindings.add( libraryModelFieldBinding );
		injectMembersBindings.add( executorFieldBinding );
		injectMembersBindings.add( renditionUtilsFieldBinding );
		injectMembersBindings.add( settingsServiceFieldBinding );
		injectMembersBindings.add( operationManagerFieldBinding );
	}

	@Override
	public LibraryViewModel get () {
		// Both bindings must be attached, or this call dereferences a null field.
		LibraryViewModel result = new LibraryViewModel( signalFactoryParameterBinding.get(), libraryModelParameterBinding.get() );
		// The fields are assigned only after the constructor has returned, so the constructor
		// cannot rely on values set here.
		injectMembers( result );
		return result;
	}

	@Override
	public void injectMembers ( LibraryViewModel object ) {
		object._libraryModel = libraryModelFieldBinding.get();
		object._executor = executorFieldBinding.get();
		object._renditionUtils = renditionUtilsFieldBinding.get();
		object._settingsService = settingsServiceFieldBinding.get();
		object._operationManager = operationManagerFieldBinding.get();
	}

}

/*
 * Injects the dependencies of an ArticleParse operation through Dagger's member-injection
 * protocol. The linker first calls attach to resolve one binding for each injected field and one
 * for the Operation members binding. getDependencies then reports these bindings so the graph can
 * be linked. Only after that may injectMembers copy each binding's value into the fields and pass
 * the object to the Operation binding for its inherited fields.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.FolioXmlReader;
import air.de.mediacologne.geissbock.android.A01.logging.LoggingService;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleParse$$InjectAdapter extends Binding<ArticleParse> implements MembersInjector<ArticleParse>
{
	private Binding<FolioXmlReader> _folioXmlReader;
	private Binding<StreamFactory> _streamFactory;
	private Binding<FileUtils> _fileUtils;
	private Binding<PersistenceManager> _persistenceManager;
	private Binding<LoggingService> _loggingService;
	private Binding<Operation> supertype;

	public ArticleParse$$InjectAdapter()
	{
		// The null provide key means this binding can only inject members into an ArticleParse
		// that already exists and never creates one, which fits a class whose only constructor
		// takes arguments.
		super(null, "members/air.de.mediacologne.geissbock.android.A01.library.operation.ArticleParse", false, ArticleParse.class);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public void attach(Linker linker)
	{
		_folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.foliomodel.parser.FolioXmlReader",
				ArticleParse.class);
		_streamFactory = (Binding<StreamFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.factories.StreamFactory", ArticleParse.class);
		_fileUtils = (Binding<FileUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.FileUtils", ArticleParse.class);
		_persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager", ArticleParse.class);
		_loggingService = (Binding<LoggingService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.logging.LoggingService", ArticleParse.class);
		// The Operation members binding is requested with mustHaveInjections set to false, so an
		// Operation with no injectable fields does not make linking fail.
		supertype = (Binding<Operation>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.library.operation.Operation", ArticleParse.class,
				false, true);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// All bindings go into the members set and the get set stays empty, because no constructor
		// is injected.
		injectMembersBindings.add(_folioXmlReader);
		injectMembersBindings.add(_streamFactory);
		injectMembersBindings.add(_fileUtils);
		injectMembersBindings.add(_persistenceManager);
		injectMembersBindings.add(_loggingService);
		injectMembersBindings.add(supertype);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public void injectMembers(ArticleParse object)
	{
		object._folioXmlReader = _folioXmlReader.get();
		object._streamFactory = _streamFactory.get();
		object._fileUtils = _fileUtils.get();
		object._persistenceManager = _persistenceManager.get();
		object._loggingService = _loggingService.get();
		// The subclass fields are filled first, then the Operation binding fills the inherited
		// ones. attach must have run before this, or get is called on a null field.
		supertype.injectMembers(object);
	}
}

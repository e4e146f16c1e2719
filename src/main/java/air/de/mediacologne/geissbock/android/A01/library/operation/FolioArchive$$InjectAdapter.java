/*
 * Creates FolioArchive operations and fills their injected fields through Dagger's binding
 * protocol. attach resolves one binding for each of the seven instance fields and one for the
 * Operation members binding, and getDependencies reports them to the linker. get builds a new
 * archive with the package-visible no-argument constructor, and injectMembers then fills it. The
 * static PersistenceManager field is not handled here but by FolioArchive$$StaticInjection, which
 * must run before FolioArchive.getDao is first used.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioArchive$$InjectAdapter extends Binding<FolioArchive> implements MembersInjector<FolioArchive>, Provider<FolioArchive>
{
	private Binding<FileUtils> _fileUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<AuthenticationProvider> _authenticationProvider;
	private Binding<LibraryModel> _libraryModel;
	private Binding<BackgroundExecutor> _executor;
	private Binding<DownloadManager> _downloadManager;
	private Binding<MediaPlaybackManager> _mediaPlaybackManager;
	private Binding<Operation> supertype;

	public FolioArchive$$InjectAdapter()
	{
		// Both a provide key and a members key are given, so this binding can create archives as
		// well as inject existing ones. The false flag makes it non-singleton, so each get returns
		// a new instance.
		super("air.de.mediacologne.geissbock.android.A01.library.operation.FolioArchive",
				"members/air.de.mediacologne.geissbock.android.A01.library.operation.FolioArchive", false, FolioArchive.class);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public void attach(Linker linker)
	{
		_fileUtils = (Binding<FileUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.FileUtils", FolioArchive.class);
		_settingsService = (Binding<SettingsService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", FolioArchive.class);
		_authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider", FolioArchive.class);
		_libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel", FolioArchive.class);
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", FolioArchive.class);
		_downloadManager = (Binding<DownloadManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.operation.DownloadManager", FolioArchive.class);
		_mediaPlaybackManager = (Binding<MediaPlaybackManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager", FolioArchive.class);
		// The Operation binding may have no injectable fields without making linking fail.
		supertype = (Binding<Operation>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.library.operation.Operation", FolioArchive.class, false, true);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// Only members bindings are listed; get uses a constructor without parameters, so nothing
		// goes into the get set.
		injectMembersBindings.add(_fileUtils);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_authenticationProvider);
		injectMembersBindings.add(_libraryModel);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_downloadManager);
		injectMembersBindings.add(_mediaPlaybackManager);
		injectMembersBindings.add(supertype);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public FolioArchive get()
	{
		FolioArchive result = new FolioArchive();
		// An archive is never returned before its fields are set, since FolioArchive.doWork
		// dereferences several of them.
		injectMembers(result);
		return result;
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public void injectMembers(FolioArchive object)
	{
		object._fileUtils = _fileUtils.get();
		object._settingsService = _settingsService.get();
		object._authenticationProvider = _authenticationProvider.get();
		object._libraryModel = _libraryModel.get();
		object._executor = _executor.get();
		object._downloadManager = _downloadManager.get();
		object._mediaPlaybackManager = _mediaPlaybackManager.get();
		// The inherited Operation fields are filled last, after the archive's own fields. attach
		// must have run first, or these bindings are null and get throws.
		supertype.injectMembers(object);
	}
}

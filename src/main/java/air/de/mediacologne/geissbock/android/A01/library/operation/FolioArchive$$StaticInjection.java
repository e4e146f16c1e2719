/*
 * Fills FolioArchive's static PersistenceManager through a binding resolved by the linker. attach
 * must run before inject, and inject must run before FolioArchive.getDao first builds its DAO,
 * which otherwise dereferences a null manager.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class FolioArchive$$StaticInjection extends StaticInjection
{
	private Binding<PersistenceManager> _persistenceManager;

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public void attach(Linker linker)
	{
		_persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager", FolioArchive.class);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public void inject()
	{
		FolioArchive._persistenceManager = _persistenceManager.get();
	}
}

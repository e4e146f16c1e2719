/*
 * Dagger binding that supplies PersistenceUtils by calling its no-argument constructor; it has no
 * dependencies, so attach and getDependencies are not overridden, and the true flag marks it
 * singleton.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@link Binding} for {@link PersistenceUtils}
 */
public final class PersistenceUtils$$InjectAdapter extends Binding<PersistenceUtils> implements Provider<PersistenceUtils>
{
	public PersistenceUtils$$InjectAdapter()
  	{
    	super("air.de.mediacologne.geissbock.android.A01.library.operation.PersistenceUtils", "members/air.de.mediacologne.geissbock.android.A01.library.operation.PersistenceUtils", true, PersistenceUtils.class);
  	}
  
	@Override
	public PersistenceUtils get()
	{
		return new PersistenceUtils();
	}
}

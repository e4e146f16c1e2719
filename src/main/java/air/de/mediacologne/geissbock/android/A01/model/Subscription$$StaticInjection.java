/*
 * Dagger static injection that resolves the PersistenceManager binding in attach() and writes it
 * into Subscription's static field in inject().
 */
package air.de.mediacologne.geissbock.android.A01.model;

import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Injects dependencies into static fields of {@link Subscription} .
 *
 */
public final class Subscription$$StaticInjection extends StaticInjection {
  private Binding<air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager> _persistenceManager;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
        _persistenceManager = (Binding<air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager", Subscription.class);
  }

  @Override public void inject() {
        // Must run before Subscription.getDao() is first called, because getDao() dereferences
        // this field to create the DAO.
        Subscription._persistenceManager = _persistenceManager.get();
  }
}

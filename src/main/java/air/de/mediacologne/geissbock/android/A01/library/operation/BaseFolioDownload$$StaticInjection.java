/*
 * Sets BaseFolioDownload's static PersistenceManager field: attach() resolves the binding by its
 * key and inject() then writes its value, so attach() must run before inject().
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * StaticInjection for @Inject dependencies
 *
 */
public final class BaseFolioDownload$$StaticInjection extends StaticInjection {

  private Binding<PersistenceManager> _persistenceManager;

  @SuppressWarnings("unchecked")
  

  @Override public void attach(Linker linker) {
 _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager", BaseFolioDownload.class);
  }

  @Override public void inject() {
// Assigns the static field, so one value is shared by every BaseFolioDownload instance.
BaseFolioDownload._persistenceManager = _persistenceManager.get();
  }
}

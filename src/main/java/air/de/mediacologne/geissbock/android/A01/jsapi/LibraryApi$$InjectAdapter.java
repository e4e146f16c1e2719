/*
 * Provides LibraryApi as a singleton from the Dagger 1 graph. get constructs it from the
 * LibraryModel binding, then fills inherited injected fields through the members binding of
 * FolioApiService requested in attach. getDependencies lists the model as a constructor dependency
 * and the superclass binding as a members-only one. attach must run before get or injectMembers,
 * since the bindings start null.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LibraryApi$$InjectAdapter extends Binding<LibraryApi> implements MembersInjector<LibraryApi>, Provider<LibraryApi> {
  private Binding<LibraryModel> libraryModel;
  private Binding<FolioApiService> supertype;

  public LibraryApi$$InjectAdapter() {
    super("air.de.mediacologne.geissbock.android.A01.jsapi.LibraryApi", "members/air.de.mediacologne.geissbock.android.A01.jsapi.LibraryApi", true, LibraryApi.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel", LibraryApi.class);
    supertype = (Binding<FolioApiService>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.jsapi.FolioApiService", LibraryApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(libraryModel);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LibraryApi get() {
    LibraryApi result = new LibraryApi(libraryModel.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LibraryApi object) {
    // Only superclass members are injected; LibraryApi itself receives everything through its
    // constructor.
    supertype.injectMembers(object);
  }

}

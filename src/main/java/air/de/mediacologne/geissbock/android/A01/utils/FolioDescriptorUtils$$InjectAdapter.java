/*
 * Dagger binding that creates FolioDescriptorUtils and sets its LibraryModel field. attach must
 * run before get or injectMembers, because it resolves the LibraryModel binding that injectMembers
 * reads. get builds the object with the no-argument constructor and then injects it.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code air.de.mediacologne.geissbock.android.A01.utils.FolioDescriptorUtils}
 */
public final class FolioDescriptorUtils$$InjectAdapter extends Binding<FolioDescriptorUtils> implements MembersInjector<FolioDescriptorUtils>, Provider<FolioDescriptorUtils> {
  private Binding<LibraryModel> _libraryModel;

  public FolioDescriptorUtils$$InjectAdapter() {
    // The true flag registers the binding as a singleton, under both the plain key and the members
    // key.
    super("air.de.mediacologne.geissbock.android.A01.utils.FolioDescriptorUtils", "members/air.de.mediacologne.geissbock.android.A01.utils.FolioDescriptorUtils", true, FolioDescriptorUtils.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel", FolioDescriptorUtils.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a members-injection dependency because the model goes into a field, not into the
    // constructor.
    injectMembersBindings.add(_libraryModel);
  }

  @Override public FolioDescriptorUtils get() {
    FolioDescriptorUtils result = new FolioDescriptorUtils();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(FolioDescriptorUtils object) {
    object._libraryModel = _libraryModel.get();
  }

}

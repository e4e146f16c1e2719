/*
 * Dagger 1 binding that both constructs ReadingApi through its injected constructor and injects
 * its members. get resolves a FolioViewModel, passes it to the constructor and then runs
 * injectMembers. ReadingApi declares no injected fields of its own, so injectMembers only
 * delegates to the members binding of FolioApiService.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ReadingApi}'s members.
 */
public final class ReadingApi$$InjectAdapter extends Binding<ReadingApi> implements MembersInjector<ReadingApi>,
        Provider<ReadingApi> {
    private Binding<FolioViewModel> folioViewModel;
    private Binding<FolioApiService> supertype;

    public ReadingApi$$InjectAdapter() {
        // Unlike the mediator bindings, this one has a provide key, and true marks it as a
        // singleton, which matches the @Singleton annotation on ReadingApi.
        super("air.de.mediacologne.geissbock.android.A01.jsapi.ReadingApi", "members/air.de.mediacologne.geissbock.android.A01.jsapi.ReadingApi",true, ReadingApi.class);
    }

    @Override
    public void attach(Linker linker) {
        folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel", ReadingApi.class);
        supertype = (Binding<FolioApiService>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.jsapi.FolioApiService", ReadingApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> each, Set<Binding<?>> injectMembersBindings) {
        // folioViewModel is a constructor dependency, so it goes in the first set; the superclass
        // binding is used only for field injection.
        each.add(folioViewModel);
        injectMembersBindings.add(supertype);
    }

    @Override
    public ReadingApi get() {
        ReadingApi result = new ReadingApi(folioViewModel.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ReadingApi object) {
        supertype.injectMembers(object);
    }
}

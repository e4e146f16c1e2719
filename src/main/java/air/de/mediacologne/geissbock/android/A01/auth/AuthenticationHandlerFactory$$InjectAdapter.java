/*
 * Supplies AuthenticationHandlerFactory instances to the Dagger object graph through a binding
 * that both constructs the object and fills its fields. The linker first calls attach to resolve
 * the LibraryModel binding, and getDependencies then reports it as a member-injection dependency.
 * get creates the object with the no-argument constructor, then calls injectMembers to set its
 * _libraryModel field.
 */
package air.de.mediacologne.geissbock.android.A01.auth;

import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link AuthenticationHandlerFactory} used for dependency injection.
 */
public final class AuthenticationHandlerFactory$$InjectAdapter extends Binding<AuthenticationHandlerFactory> implements MembersInjector<AuthenticationHandlerFactory>, Provider<AuthenticationHandlerFactory> {
    private Binding<LibraryModel> _libraryModel;

    public AuthenticationHandlerFactory$$InjectAdapter() {
        // The true flag marks the binding as a singleton, matching the class's @Singleton
        // annotation, so the graph keeps one instance.
        super("air.de.mediacologne.geissbock.android.A01.auth.AuthenticationHandlerFactory", "members/air.de.mediacologne.geissbock.android.A01.auth.AuthenticationHandlerFactory", true, AuthenticationHandlerFactory.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel", AuthenticationHandlerFactory.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_libraryModel);
    }

    @Override
    public AuthenticationHandlerFactory get() {
        AuthenticationHandlerFactory result = new AuthenticationHandlerFactory();
        // This must run after construction, because the field stays null until it does.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AuthenticationHandlerFactory object) {
        object._libraryModel = _libraryModel.get();
    }

}

/*
 * Injects the fields of a SignIn object that already exists, without providing instances. The null
 * provide key in the constructor leaves Dagger unable to create a SignIn, so callers build one and
 * pass it to injectMembers. attach resolves the AuthenticationProvider and LibraryModel bindings
 * plus the members binding of the Operation superclass. injectMembers then sets both fields and
 * lets the Operation binding fill the inherited ones.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that injects the members of {@link SignIn}.
 */
public final class SignIn$$InjectAdapter extends Binding<SignIn>
		implements MembersInjector<SignIn> {
	private Binding<AuthenticationProvider> _authenticationProvider;
	private Binding<LibraryModel> _libraryModel;
	private Binding<Operation> operationBinding;

	public SignIn$$InjectAdapter() {
		super(null,
				"members/air.de.mediacologne.geissbock.android.A01.library.operation.SignIn",
				false,
				SignIn.class);
	}

	@Override
	public void attach(Linker linker) {
		_authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider",
				SignIn.class);
		_libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel", SignIn.class);

		// Asks for members injection only, so Dagger fills the Operation fields of SignIn and
		// never constructs an Operation.
		operationBinding = (Binding<Operation>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.library.operation.Operation",
				SignIn.class,
				false,
				true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_authenticationProvider);
		injectMembersBindings.add(_libraryModel);
		injectMembersBindings.add(operationBinding);
	}

	@Override
	public void injectMembers(SignIn object) {
		// Valid only after attach has resolved the bindings.
		object._authenticationProvider = _authenticationProvider.get();
		object._libraryModel = _libraryModel.get();
		operationBinding.injectMembers(object);
	}
}

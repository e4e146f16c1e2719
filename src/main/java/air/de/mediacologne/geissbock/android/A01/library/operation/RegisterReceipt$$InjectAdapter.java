/*
 * Dagger members injector for RegisterReceipt: it sets the entitlement service field, then
 * delegates to the Operation members binding so inherited fields are injected too. The null
 * provide key and the missing Provider mean it cannot construct RegisterReceipt; OperationFactory
 * builds the object itself and passes it to the graph for injection. attach must resolve both
 * bindings before injectMembers runs.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * {@link Binding} for {@link RegisterReceipt}
 */
public final class RegisterReceipt$$InjectAdapter extends Binding<RegisterReceipt> implements MembersInjector<RegisterReceipt>
{
	// Fields
	private Binding<EntitlementService> _entitlementService;
    private Binding<Operation> supertype;

    public RegisterReceipt$$InjectAdapter()
    {
        super(null, "members/air.de.mediacologne.geissbock.android.A01.library.operation.RegisterReceipt", false, RegisterReceipt.class);
    }
  
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        _entitlementService = (Binding<EntitlementService>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService", RegisterReceipt.class);
        supertype = (Binding<Operation>)linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.library.operation.Operation", RegisterReceipt.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> set, Set<Binding<?>> set1)
    {
    	// Both dependencies belong to members injection, so they go in the second set and none go
    	// in the first.
    	set1.add(_entitlementService);
        set1.add(supertype);
    }

    @Override
    public void injectMembers(RegisterReceipt object)
    {
        object._entitlementService = _entitlementService.get();
        supertype.injectMembers(object);
    }
}

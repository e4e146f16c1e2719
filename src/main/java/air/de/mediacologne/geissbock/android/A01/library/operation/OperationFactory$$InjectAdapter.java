/*
 * Dagger binding that builds OperationFactory through its no-argument constructor and then fills
 * its _applicationGraph field from the ObjectGraph binding. attach resolves that binding and
 * getDependencies reports it as a members-injection dependency. get creates the instance and runs
 * injectMembers, so attach must run before get or injectMembers.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link Binding} for {@link OperationFactory}
 *
 */
public final class OperationFactory$$InjectAdapter extends Binding<OperationFactory>
								           implements MembersInjector<OperationFactory>, Provider<OperationFactory>
{
    private Binding<ObjectGraph> _applicationGraph;

    public OperationFactory$$InjectAdapter()
    {
        // The third argument marks the binding as singleton, matching the @Singleton annotation on
        // the class.
        super(OperationFactory.class.getCanonicalName(), "members/" + OperationFactory.class.getCanonicalName(), true, OperationFactory.class);
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        _applicationGraph = (Binding<ObjectGraph>)linker.requestBinding("dagger.ObjectGraph", OperationFactory.class);
    }
    
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_applicationGraph);
    }
    
    @Override
    public OperationFactory get()
    {
        OperationFactory result = new OperationFactory();
        injectMembers(result);
        return result;
    }
    
    @Override
    public void injectMembers(OperationFactory object)
    {
        object._applicationGraph = _applicationGraph.get();
    }
}

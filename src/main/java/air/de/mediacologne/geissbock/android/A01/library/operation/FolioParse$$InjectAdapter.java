package air.de.mediacologne.geissbock.android.A01.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<FolioParse>} implementation which satisfies
 * dependencies of instances of {@code FolioParse}, and handles injection
 * of datamembers and methods.
 */
public final class FolioParse$$InjectAdapter extends Binding<FolioParse>
  implements MembersInjector<FolioParse>
{
  private Binding<OperationFactory>
    _operationFactory;
    
  private Binding<Operation> supertype;
  
  /**
   * Creates a new binding to {@code FolioParse} members.
   */
  public FolioParse$$InjectAdapter()
  {
    super(null, "members/air.de.mediacologne.geissbock.android.A01.library.operation.FolioParse", false, FolioParse.class); //$NON-NLS-1$
  }
  
  /**
   * Retrieves implementations of the dependencies of this binding and attaches them to those dependencies.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(final Linker linker)
  {
    this._operationFactory = (Binding<OperationFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.operation.OperationFactory", //$NON-NLS-1$
                                                                               FolioParse.class);
    this.supertype = (Binding<Operation>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.library.operation.Operation", //$NON-NLS-1$
                                                                FolioParse.class,
                                                                false,
                                                                true);
  }
  
  @Override
  public void getDependencies(final Set<Binding<?>> getBindings,
                              final Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(this._operationFactory);
    injectMembersBindings.add(this.supertype);
  }
  
  /**
   * Injects requested dependencies and invokes any injectable methods on {@code FolioParse}.
   */
  @Override
  public void injectMembers(final FolioParse folioParseInstance)
  {
    folioParseInstance._operationFactory = this._operationFactory.get();
    
    this.supertype.injectMembers(folioParseInstance);
  }
}

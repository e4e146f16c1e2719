/*
 * Dagger binding for FolioPurchase that only injects members: it fills the four injected service
 * fields and then runs the member injection registered for Operation on the same instance. attach
 * must run first, because it resolves the bindings that getDependencies and injectMembers read
 * from the fields. The Linker resolves each fully qualified key string to a binding, and
 * FolioPurchase.class is passed as the requester.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.analytics.TrackerService;
import air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingServiceFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<FolioPurchase>} implementation which satisfies
 * dependencies of instances of {@code FolioPurchase}, and handles injection
 * of datamembers and methods.
 */
public final class FolioPurchase$$InjectAdapter extends Binding<FolioPurchase>
  implements MembersInjector<FolioPurchase>
{
  /**
   * Each field holds the resolved Binding, not the service itself; injectMembers calls get() each
   * time it injects.
   */
  private Binding<EntitlementService>
    _entitlementService;
    
  private Binding<TrackerService>
    _trackerService;
    
  private Binding<PurchasingServiceFactory>
    _purchasingServiceFactory;
    
  private Binding<PersistenceManager>
    _persistenceManager;
    
  /**
   * Members binding for the superclass, so fields that Operation injects are set on the same
   * FolioPurchase instance.
   */
  private Binding<Operation> supertype;
  
  /**
   * Creates a new binding to {@code FolioPurchase} members.
   */
  public FolioPurchase$$InjectAdapter()
  {
    // The provide key is null and the members key is "members/" plus the class name, so this
    // binding only injects into existing instances. false means it is not a singleton.
    super(null, "members/air.de.mediacologne.geissbock.android.A01.library.operation.FolioPurchase", false, FolioPurchase.class); //$NON-NLS-1$
  }
  
  /**
   * Retrieves implementations of the dependencies of this binding and attaches them to those dependencies.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(final Linker linker)
  {
    this._entitlementService = (Binding<EntitlementService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService", //$NON-NLS-1$
                                                                                   FolioPurchase.class);
    this._trackerService = (Binding<TrackerService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.analytics.TrackerService", //$NON-NLS-1$
                                                                           FolioPurchase.class);
    this._purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingServiceFactory", //$NON-NLS-1$
                                                                                               FolioPurchase.class);
    this._persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager", //$NON-NLS-1$
                                                                                   FolioPurchase.class);
    // Requested with the "members/" prefix and two extra flags, unlike the service lookups, which
    // use plain type keys.
    this.supertype = (Binding<Operation>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.library.operation.Operation", //$NON-NLS-1$
                                                                FolioPurchase.class,
                                                                false,
                                                                true);
  }
  
  @Override
  public void getDependencies(final Set<Binding<?>> getBindings,
                              final Set<Binding<?>> injectMembersBindings)
  {
    // All five bindings are listed as member-injection dependencies and none as get-bindings,
    // because this adapter never provides a FolioPurchase instance.
    injectMembersBindings.add(this._entitlementService);
    injectMembersBindings.add(this._trackerService);
    injectMembersBindings.add(this._purchasingServiceFactory);
    injectMembersBindings.add(this._persistenceManager);
    injectMembersBindings.add(this.supertype);
  }
  
  /**
   * Injects requested dependencies and invokes any injectable methods on {@code FolioPurchase}.
   */
  @Override
  public void injectMembers(final FolioPurchase folioPurchaseInstance)
  {
    // The subclass's own fields are filled before the superclass injection below runs.
    folioPurchaseInstance._entitlementService = this._entitlementService.get();
    folioPurchaseInstance._trackerService = this._trackerService.get();
    folioPurchaseInstance._purchasingServiceFactory = this._purchasingServiceFactory.get();
    folioPurchaseInstance._persistenceManager = this._persistenceManager.get();
    
    // Runs last, after all four service fields are set.
    this.supertype.injectMembers(folioPurchaseInstance);
  }
}

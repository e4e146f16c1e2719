package air.de.mediacologne.geissbock.android.A01.library.model;

import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.library.operation.LibraryUpdate;
import air.de.mediacologne.geissbock.android.A01.library.operation.Operation;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationFactory;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationOwner;
import air.de.mediacologne.geissbock.android.A01.library.operation.SignIn;
import air.de.mediacologne.geissbock.android.A01.library.operation.SignOut;
import air.de.mediacologne.geissbock.android.A01.library.operation.Subscribe;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.FolioFactory;
import air.de.mediacologne.geissbock.android.A01.model.PropertyChange;
import air.de.mediacologne.geissbock.android.A01.model.Subscription;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingService;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingHashMap;
import air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingMap;
import air.de.mediacologne.geissbock.android.A01.utils.AssetUtils;
import air.de.mediacologne.geissbock.android.A01.utils.ModificationKey;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton hub for the library's folios, subscriptions and operations. At most one state-changing
 * operation is registered at a time, and only that operation holds the current _modificationKey,
 * which the validated setters require.
 */
@Singleton
public class LibraryModel implements OperationOwner
{
    /**
     * These fields are assigned directly by LibraryModel$$InjectAdapter after the constructor
     * returns, so they must not be private and are still null while the constructor runs.
     */
    @Inject              AssetUtils         _assetUtils;
    @SuppressWarnings("WeakerAccess")
    @Inject              BackgroundExecutor _executor;
    @Inject              FolioFactory       _folioFactory;
    @SuppressWarnings("WeakerAccess")
    @Inject              OperationFactory   _operationFactory;
    @SuppressWarnings("WeakerAccess")
    @Inject PersistenceManager _persistenceManager;
    @SuppressWarnings("WeakerAccess")
    @Inject SettingsService    _settingsService;
    @Inject SignalFactory      _signalFactory;

    //if you are currently performing an Operation on the Library you must have this key in order
    //to alter any live data in the library including:
    //                                            Folios
    //                                            Subscriptions
    //                                            ServerLastModifiedDate
    protected                              ModificationKey                                  _modificationKey             = new ModificationKey();
    //you MUST have the modification key to access this - BE EXTRA CAREFUL
    protected final                        SignalingHashMap<String, Operation<?>>           _currentOperations           = new SignalingHashMap<>();
    //you MUST have the modification key to access this - BE EXTRA CAREFUL
    //this is tracked differently from the _currentOperations because there can be at most ONE of these at a time
    protected                              Operation<?>                                     _currentStateChangingOperation = null;
    //true when we have loaded all the folios from persistence
    private                                AtomicBoolean                                    _haveLoadedFolios            = new AtomicBoolean(false);
    //true when we have loaded all the subscriptions from persistence
    protected                              AtomicBoolean                                    _haveLoadedSubscriptions     = new AtomicBoolean(false);
    //you MUST have the modification key to access this - BE EXTRA CAREFUL
    private final                          SignalingHashMap<String, Folio>                  _folios                      = new SignalingHashMap<>();
    /**
     * Keyed by the subscription's hash key. It is only changed through the key-checked add/remove
     * methods or the first load, and each of those ends in refreshIsCurrentlySubscribed.
     */
    private final                          SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions = new SignalingHashMap<>();
    //you MUST have the modification key to access this - BE EXTRA CAREFUL
    private                                String                                           _serverLastModifiedDate      = null;
    //This is the currently active subscription (endDate == null)
    //will be null if there isn't one
    //used for isCurrentlySubscribed flag (needs to change as endDate changes)
    private                                Subscription                                     _activeSubscription          = null;

    /**
     * Loads folios from the database on the first call only. If that fails, the error is logged
     * and the map is returned as far as it was filled, possibly empty.
     */
    public SignalingMap<String, Folio> getFolios()
    {
        try
        {
            return _getFolios();
        }
        catch( SQLException e )
        {
            DpsLog.e( DpsLogCategory.DATABASE, e, "There was a problem accessing the Database" );
        }

        return _folios;
    }

    /**
     * Lock order is _haveLoadedFolios, then this. Callers that already hold this must not call
     * here while another thread may hold _haveLoadedFolios. The flag is set before loading, so a
     * failed load is never retried and later calls get the partial map.
     */
    private SignalingHashMap<String, Folio> _getFolios() throws SQLException
    {
        synchronized( _haveLoadedFolios )
        {
            //prevent accessing the database more than once
            if( !_haveLoadedFolios.getAndSet( true ) )
            {
                //get all folios from the database
                synchronized( this )
                {
                    try
                    {
                        for( Folio f : Folio.getDao() )
                        {
                            // Folios that need no persisting and whose installed version is not
                            // above -1 are removed from the database instead of loaded.
                            if( f.shouldPersist() || f.getInstalledVersion() > -1 )
                            {
                                _folios.put( f.getId(), f );
                            }
                            else
                            {
                                f.unpersist();
                            }
                        }
                    }
                    catch( SQLException e )
                    {
                        DpsLog.e( DpsLogCategory.DATABASE, e, "There was a problem accessing the Database" );
                    }
                }
            }
        }

        return _folios;
    }

    public SignalingMap<Subscription.SubscriptionHashKey, Subscription> getSubscriptions()
    {
        return _getSubscriptions();
    }

    /**
     * Same one-time load as _getFolios, with the lock order _haveLoadedSubscriptions, then this.
     */
    private SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _getSubscriptions()
    {
        synchronized( _haveLoadedSubscriptions )
        {
            //prevent accessing the database more than once
            if( !_haveLoadedSubscriptions.getAndSet( true ) )
            {
                try
                {
                    //get all subscriptions from the database
                    synchronized( this )
                    {
                        for( Subscription s : Subscription.getDao() )
                        {
                            _subscriptions.put( s.getHashKey(), s );
                        }

                        // Computes _activeSubscription from the loaded rows. It calls back into
                        // _getSubscriptions, which returns at once because the flag is already set
                        // and both monitors are re-entrant.
                        refreshIsCurrentlySubscribed();
                    }
                }
                catch( SQLException e )
                {
                    DpsLog.e( DpsLogCategory.DATABASE, e, "There was a problem accessing the Database" );
                }
            }
        }

        return _subscriptions;
    }

    /**
     * Dagger calls this before field injection, so only the two arguments can be used here. Field
     * initializers run before this body, so _authenticationChangedHandler already exists when it
     * is added.
     */
    @Inject
    public LibraryModel( SignalFactory signalFactory, final AuthenticationProvider authenticationProvider )
    {
        _changedSignal = signalFactory.createSignal();

        //listen to authentication changes so we can tell you if you're signed in or not
        _authenticationProvider = authenticationProvider;
        _authenticationProvider.getAuthenticationChangedSignal().add( _authenticationChangedHandler );
    }

    //region CHANGE REPORTING

    private final SignalFactory.SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;
    public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal(){ return _changedSignal; }

    //endregion

    //region VALIDATED SETTERS

    public void addFolios( final ModificationKey modificationKey, final List<Folio> folios )
    {
        if( !validateKey( modificationKey ) )
        {
            throw new IllegalArgumentException( "You must have the modificationKey in order to modify this item" );
        }

        try
        {
            // Folios are keyed by id, so a later folio in the list replaces an earlier one with
            // the same id, and both replace any loaded folio with that id.
            final Map<String, Folio> newFolios = new HashMap<>();
            for( final Folio f : folios )
            {
                newFolios.put( f.getId(), f );
            }

            // Taken before locking this, to keep the lock order of _getFolios.
            final SignalingHashMap<String, Folio> existingFolios = _getFolios();

            synchronized( this )
            {
                existingFolios.putAll( newFolios );
            }
        }
        catch( SQLException e )
        {
            DpsLog.e( DpsLogCategory.DATABASE, e, "There was a problem accessing the Database" );
        }
    }

    /**
     * Accepted if the library key matches, or if every folio in the list accepts the key. With an
     * empty list and a non-matching key, found stays false and this throws.
     */
    public void removeFolios( final ModificationKey modificationKey, final List<Folio> folios )
    {
        //without the library key, every folio to remove must accept the key
        boolean found = validateKey( modificationKey );
        if( !found )
        {
            for( Iterator<Folio> i = folios.iterator(); i.hasNext(); )
            {
                Folio folio = i.next();
                found = folio.validateKey( modificationKey );
                if( !found )
                {
                    break;
                }
            }
        }

        if( !found )
        {
            throw new IllegalArgumentException( "You must have the modificationKey in order to modify this item" );
        }

        try
        {
            final List<String> idsToRemove = new ArrayList<>();
            for( final Folio f : folios )
            {
                idsToRemove.add( f.getId() );
            }

            final SignalingHashMap<String, Folio> existingFolios = _getFolios();

            synchronized( this )
            {
                existingFolios.removeAll( idsToRemove );
            }
        }
        catch( SQLException e )
        {
            DpsLog.e( DpsLogCategory.DATABASE, e, "There was a problem accessing the Database" );
        }
    }

    public void addSubscriptions( final ModificationKey modificationKey, final List<Subscription> subscriptions )
    {
        if( !validateKey( modificationKey ) )
        {
            throw new IllegalArgumentException( "You must have the modificationKey in order to modify this item" );
        }

        // A later subscription with the same hash key replaces an earlier one.
        final Map<Subscription.SubscriptionHashKey, Subscription> newSubscriptions = new HashMap<>();
        for( final Subscription s : subscriptions )
        {
            newSubscriptions.put( s.getHashKey(), s );
        }

        final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> existingSubscriptions = _getSubscriptions();

        synchronized( this )
        {
            existingSubscriptions.putAll( newSubscriptions );

            // Runs while this is held, so a resulting isCurrentlySubscribed dispatch reaches
            // listeners while the monitor is held.
            refreshIsCurrentlySubscribed();
        }
    }

    public void removeSubscriptions( final ModificationKey modificationKey, final List<Subscription> subscriptions )
    {
        if( !validateKey( modificationKey ) )
        {
            throw new IllegalArgumentException( "You must have the modificationKey in order to modify this item" );
        }

        final List<Subscription.SubscriptionHashKey> idsToRemove = new ArrayList<>();
        for( final Subscription s : subscriptions )
        {
            idsToRemove.add( s.getHashKey() );
        }

        final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> existingSubscriptions = _getSubscriptions();

        synchronized( this )
        {
            existingSubscriptions.removeAll( idsToRemove );

            refreshIsCurrentlySubscribed();
        }
    }

    //endregion

    //region OPERATIONS

    public LibraryUpdate update()
    {
        // Returns null when another state-changing operation is registered or the start is
        // rejected, so callers must handle null.
        LibraryUpdate rVal = null;
        //you can only update if there isn't currently an operation in process
        if( getCurrentStateChangingOperation() == null )
        {
            rVal = _operationFactory.createUpdate( this );

            try
            {
                rVal.start( _executor );
            }
            catch( Operation.DoubleStartException e )
            {
                DpsLog.w( DpsLogCategory.MODEL, e, "Unexpected double start" );
                rVal = null;
            }
        }

        return rVal;
    }

    public SignIn signIn( final String userName, final String password )
    {
        SignIn rVal = null;
        //you can only signIn if there isn't currently an operation in process
        if( getCurrentStateChangingOperation() == null )
        {
            rVal = _operationFactory.createSignIn( userName, password, null );

            try
            {
                rVal.start( _executor );
            }
            catch( Operation.DoubleStartException e )
            {
                DpsLog.w( DpsLogCategory.MODEL, e, "Unexpected double start" );
                rVal = null;
            }
        }

        return rVal;
    }

    /**
     * Returns the started SignOut only when nothing else is running. If a LibraryUpdate is
     * running, the sign-out is deferred until it is removed, and null is returned because the
     * later SignOut is not handed back. Any other running state-changing operation turns this into
     * a no-op that returns null.
     */
    public SignOut signOut()
    {
        //sign out is special, we allow you to stop whatever is going on currently in the library and just sign out
        SignOut rVal;
        Operation<?> currentOperation = getCurrentStateChangingOperation();
        if( currentOperation == null )
        {
            //we can just do the sign out right now
            rVal = _signOut();
        }
        else
        {
            if( currentOperation instanceof LibraryUpdate )
            {
                //wait until the Operation is completed to do the sign out
                final LibraryUpdate libraryUpdate = (LibraryUpdate)currentOperation;
                // The handler is added before cancel(), so a removal signalled while cancelling is
                // still caught. addOnce keeps it from firing for a later removal.
                libraryUpdate.getRemovedSignal().addOnce( _chainedSignOutHandler );
                //cancel the operation
                currentOperation.cancel();
            }
            //if it's any other type of operation, this becomes a no-op
            rVal = null;
        }

        return rVal;
    }

    //once signOut() decides it's safe to do, it calls this, which actually creates and starts it
    private SignOut _signOut()
    {
        SignOut rVal = null;
        //you can only signOut if there isn't currently an operation in process
        if( getCurrentStateChangingOperation() == null )
        {
            rVal = _operationFactory.createSignOut();

            try
            {
                rVal.start( _executor );
            }
            catch( Operation.DoubleStartException e )
            {
                DpsLog.w( DpsLogCategory.MODEL, e, "Unexpected double start" );
                rVal = null;
            }
        }

        return rVal;
    }

    public Subscribe subscribe( final String productId,
                                final PurchasingService.PurchaseResponse purchaseResponse
    )
    {
        Subscribe rVal = null;
        //you can only subscribe if there isn't currently an operation in process
        if( getCurrentStateChangingOperation() == null )
        {
            rVal = _operationFactory.createSubscribe( this, productId, purchaseResponse );
            try
            {
                rVal.start( _executor );
            }
            catch( Operation.DoubleStartException e )
            {
                DpsLog.w( DpsLogCategory.MODEL, e, "Unexpected double start" );
            }
        }

        return rVal;
    }

    //endregion

    //region OPERATION HELPERS

    public synchronized boolean validateKey( final ModificationKey modificationKey )
    {
        // Compares by identity. A new key object replaces the old one whenever a state-changing
        // operation completes, so earlier copies stop matching. null never matches, because
        // _modificationKey is never null.
        return modificationKey == _modificationKey;
    }

    public synchronized Operation<?> getCurrentStateChangingOperation()
    {
        return _currentStateChangingOperation;
    }

    /**
     * Throws if a second state-changing operation is registered. Non-state-changing operations are
     * only tracked and never receive the key. The change is dispatched after the put and while
     * this is held, so listeners already see the operation in _currentOperations.
     */
    @Override
    public synchronized void registerOperation( final Operation<?> operation )
    {
        List<PropertyChange<LibraryModel>> changeList = null;
        if( operation.isStateChanging() )
        {
            if( _currentStateChangingOperation != null )
            {
                throw new IllegalArgumentException( "Cannot add a StateChanging Operation when one already exists" );
            }
            _currentStateChangingOperation = operation;
            //now mark the operation as having the ability to modify the library
            //you can only modify the library if you have the modification key
            operation.provideKey( _modificationKey );

            //currentStateChangingOperation changed
            changeList = PropertyChange.createList( this, "currentStateChangingOperation", null, _currentStateChangingOperation );
        }

        _currentOperations.put( operation.getId(), operation );

        if( changeList != null )
        {
            _changedSignal.dispatch( changeList );
        }
    }

    //called when an operation completes, fails or is cancelled
    @Override
    public synchronized void operationComplete( final Operation<?> operation )
    {
        // Completing any other operation only drops it from _currentOperations. The state-changing
        // one also loses its key, because the key is replaced below.
        _currentOperations.remove( operation.getId() );
        if( _currentStateChangingOperation == operation )
        {
            _currentStateChangingOperation = null;
            //when an operation completes it expires this key so it can never be used again
            _modificationKey = new ModificationKey();

            //currentStateChangingOperation changed
            final List<PropertyChange<LibraryModel>> changeList = PropertyChange.createList( this, "currentStateChangingOperation", operation, null );
            _changedSignal.dispatch( changeList );
        }
    }

    //endregion

    //region OTHER GETTERS/SETTERS

    public synchronized String getServerLastModifiedDate()
    {
        return _serverLastModifiedDate;
    }
    /**
     * The key is checked before locking this, because validateKey locks this itself.
     */
    public void setServerLastModifiedDate( final ModificationKey modificationKey, final String serverLastModifiedDate )
    {
        if( !validateKey( modificationKey ) )
        {
            throw new IllegalArgumentException( "You must have the modificationKey in order to modify this item" );
        }

        synchronized( this )
        {
            _serverLastModifiedDate = serverLastModifiedDate;
        }
    }

    /**
     * The operation argument is ignored. Whether a sign-out actually starts is decided by
     * _signOut's own check.
     */
    private final Signal.Handler<Operation<Void>> _chainedSignOutHandler = new Signal.Handler<Operation<Void>>()
    {
        @Override
        public void onDispatch( final Operation<Void> operation )
        {
            //when we get the Operation removed signal, that means that the update has been cancelled and we can now do
            //the sign out
            _signOut();
        }
    };

    public boolean isSignedIn()
    {
        return _authenticationProvider.isAuthenticated();
    }
    final AuthenticationProvider _authenticationProvider;

    private final Signal.Handler<List<PropertyChange<Subscription>>> _subscriptionChangedHandler = new Signal.Handler<List<PropertyChange<Subscription>>>()
    {
        @Override
        public void onDispatch( final List<PropertyChange<Subscription>> propertyChanges )
        {
            //we only care about the endDate field
            for( final PropertyChange<Subscription> change : propertyChanges )
            {
                if( change.getPropertyName().equals( "endDate" ) )
                {
                    //endDate change!
                    refreshIsCurrentlySubscribed();
                }
            }
        }
    };

    /**
     * The old value is taken to be the negation of the new one. The Boolean is unboxed, so a null
     * dispatch would throw.
     */
    private final Signal.Handler<Boolean> _authenticationChangedHandler = new Signal.Handler<Boolean>()
    {
        @Override
        public void onDispatch( final Boolean authenticating )
        {
            //isSignedIn went from the opposite value to the new one
            final boolean signedIn = authenticating;
            _changedSignal.dispatch( PropertyChange.createList( LibraryModel.this, "isSignedIn", !signedIn, signedIn ) );
        }
    };

    /**
     * Forces the one-time load first, so the answer reflects persisted subscriptions and not an
     * empty map.
     */
    public boolean isCurrentlySubscribed()
    {
        //isCurrentlySubscribed means, do we have an active subscription
        //make sure we get the subscriptions
        if( !_haveLoadedSubscriptions.get() )
        {
            _getSubscriptions();
        }

        return _activeSubscription != null;
    }

    /**
     * Only the first subscription found with a null endDate is tracked, and it gets the endDate
     * listener. HashMap iteration order decides which one is tracked when several are open.
     */
    private void refreshIsCurrentlySubscribed()
    {
        //this should be called when an endDate changes anywhere in our subscriptions or when a subscription is added or removed
        //get all the subscriptions
        final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptions = _getSubscriptions();

        //must be synchronized with the parent model as we do an iteration of subscriptions here
        //that is, we can't add or remove subscriptions while this method is being called
        boolean changed       = false;
        boolean haveActiveSub = false;
        synchronized( this )
        {
            //check if there is an active subscription
            for( final Subscription subscription : subscriptions.values() )
            {
                // A null endDate marks the subscription as active.
                if( subscription.getEndDate() == null )
                {
                    //if we have an active subscription and it is different from the previously found
                    //active subscription then stop listening to the old subscription and listen to the new one
                    if( _activeSubscription != subscription )
                    {
                        if( _activeSubscription != null )
                        {
                            _activeSubscription.getChangedSignal().remove( _subscriptionChangedHandler );
                        }
                        _activeSubscription = subscription;
                        _activeSubscription.getChangedSignal().add( _subscriptionChangedHandler );
                        changed = true;
                    }
                    haveActiveSub = true;
                    break;
                }
            }

            //all subscriptions ended
            if( !haveActiveSub && _activeSubscription != null )
            {
                _activeSubscription = null;
                changed = true;
            }
        }

        //let all the listeners know if subscribed has changed
        if( changed )
        {
            //if I have an active subscription and now I don't, then I was subscribed and now i'm not = oldVal = true newVal = false
            //if I didn't have an active subscription and now I have one, then I wasn't subscribed and now i am = oldVal = false newVal = true
            final List<PropertyChange<LibraryModel>> changeList = PropertyChange.createList( this, "isCurrentlySubscribed", !haveActiveSub, haveActiveSub );
            // This dispatch is outside this method's own lock, but callers such as
            // addSubscriptions still hold this while it runs.
            _changedSignal.dispatch( changeList );
        }
    }

    //endregion

    public void persist()
    {
        //go through and persist everything you know
        try
        {
            for( final Subscription sub : _getSubscriptions().values() )
            {
                sub.persist();
            }
            for( final Folio folio : _getFolios().values() )
            {
                folio.persist();
            }
        }
        catch( SQLException e )
        {
            DpsLog.e( DpsLogCategory.DATABASE, e, "Error when trying to persist LibraryModel state to database" );
        }
    }
}

/*
 * Wires the overlay views of the current folio together. Each registered view is stored under an
 * id@articleIndex key, and the bindings on its BindableOverlay data become signal handlers on
 * target views. Match bindings listen to a target's property changes and tell the owning view
 * whether the value matched. Event bindings listen to a target's events and schedule the bound
 * action on the task scheduler. A binding whose target is not registered yet is parked as a
 * pending hookup and completed when that target registers. Pausing the FolioActivity cancels
 * queued tasks and blocks new ones until resume, while destroying it or switching folio clears all
 * state.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays.binding;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.content.overlays.IOverlayView;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.BaseOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.BindableOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.IOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.MatchOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OnEventOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.folioview.FolioActivity;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class OverlayBindingActionService
{
    /**
     * Map key whose equality and hash come only from the makeId string, so a key built from an
     * Overlay equals one built from that overlay's id string in the same article.
     */
    public static class OverlayHashKey
    {
        private final String _key;
        
        public OverlayHashKey(Article article, Overlay overlay)
        {
            _key = makeId(article, overlay.id);
        }
        
        public OverlayHashKey(Article article, String overlayId)
        {
            _key = makeId(article, overlayId);
        }
        
        @Override
        public int hashCode()
        {
            return _key.hashCode();
        }
        
        @Override
        public boolean equals(Object other)
        {
            // Anything that is not an OverlayHashKey, null included, is unequal.
            return ((other instanceof OverlayHashKey) ? _key.equals(((OverlayHashKey)other)._key) : false); 
        }
        
        @Override
        public String toString()
        {
            return _key;
        }
    }
    
    @Inject
    ActivityLifecycleService _activityLifecycleService;
    
    // maps overlay keys (id@articleIndex) to registered views, pending hookups and the handlers bound to them
    private Folio _currentFolio;
    /**
     * One view per key; a later registration under the same key is ignored, so the first view
     * stays.
     */
    private Map<OverlayHashKey, IOverlayView> _overlays = new HashMap<OverlayHashKey, IOverlayView>();
    // (overlay not yet loaded, referenced by known (loaded) overlay) -> overlays
    private Map<OverlayHashKey, Set<IOverlayView>> _pendingHookups = new HashMap<OverlayHashKey, Set<IOverlayView>>(); 
    /**
     * Handlers are kept per target key so that unregistering a target drops them with it; each
     * stored handler is also attached to the target view's signal.
     */
    private Map<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.Event>>> _eventHandlers = new HashMap<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.Event>>>();
    private Map<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.PropertyChange>>> _changeHandlers = new HashMap<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.PropertyChange>>>();
    /**
     * Also the lock for _isActivityInForeground, so a pause cannot fall between scheduleAction's
     * foreground check and its scheduling.
     */
    private final OverlayActionTaskScheduler _taskScheduler;
    /**
     * Starts true so actions can be scheduled before any resume signal arrives.
     */
    private boolean _isActivityInForeground = true;
    
    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>()
    {
        @Override
        public void onDispatch(Activity activity)
        {
            // Lifecycle changes of other activities do not affect overlay actions.
            if (activity instanceof FolioActivity)
            {
                synchronized (_taskScheduler)
                {
                    _isActivityInForeground = false;
                    // Clearing the flag and cancelling under one lock means no task queued before
                    // the pause survives it.
                    _taskScheduler.cancelAll();
                }
            }
        }
        
    };

    private final Signal.Handler<Activity> _activityDestroyedHandler = new Signal.Handler<Activity>()
    {
        @Override
        public void onDispatch(Activity activity)
        {
            if (activity instanceof FolioActivity)
            {
                // Destroy clears views, handlers and pending hookups, not only tasks.
                reset();
            }
        }
    };
    
    private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>()
    {
        @Override
        public void onDispatch(Activity activity)
        {
            if (activity instanceof FolioActivity)
            {
                synchronized (_taskScheduler)
                {
                    // Only re-enables scheduling; tasks cancelled on pause are not brought back.
                    _isActivityInForeground = true;
                }
            }
        }
    };

    
    @Inject
    public OverlayBindingActionService(BackgroundExecutor executor)
    {
        // Builds the default scheduler on the injected executor; the package-visible constructor
        // below accepts a ready scheduler instead.
        this(new OverlayActionTaskScheduler(executor, 10));
    }
    
    OverlayBindingActionService(OverlayActionTaskScheduler scheduler)
    {
        // Injection must come first: the lines below read _activityLifecycleService, which is null
        // until the graph fills it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        
        _taskScheduler = scheduler;
        // These three handlers tie scheduling to the FolioActivity lifecycle.
        _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
        _activityLifecycleService.getActivityDestroyedSignal().add(_activityDestroyedHandler);
        _activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
    }
    
    public void setCurrentFolio(Folio folio)
    {
        // Reference comparison: setting the same folio again keeps every registration, while any
        // other folio, null included, clears them.
        if (folio != _currentFolio)
        {
            _currentFolio = folio;
            reset();
        }
    }
    
    /**
     * Stores the view, processes its own bindings and any bindings waiting on it, then passes this
     * service to a bindable view's registerChildrenForBinding.
     */
    public void registerOverlay(Article article, Overlay overlay, View view)
    {
        if (view instanceof IOverlayView)
        {
            OverlayHashKey key = new OverlayHashKey(article, overlay);
            
            // A second registration would attach its bindings' handlers again, so an existing key
            // makes this call a no-op.
            if (!_overlays.containsKey(key))
            {
                IOverlayView overlayView = (IOverlayView) view;
                DpsLog.d(DpsLogCategory.OVERLAYS, "Registering overlay %s with binding service...", overlay.id);
                _overlays.put(key, overlayView);
                // A null matching id means every binding on the overlay is processed, not only
                // those aimed at one target.
                hookupListeners(article, overlayView, null);
                if (overlayView instanceof IBindableOverlayView) {
                	 ((IBindableOverlayView)overlayView).registerChildrenForBinding(this);
                }
            } else
            {
                // Ignore: overlay already registered
                DpsLog.d(DpsLogCategory.OVERLAYS, "Ignoring register to overlay %s since already there?", overlay.id);
            }
        } else
        {
            DpsLog.w(DpsLogCategory.OVERLAYS, "Ignoring register for overlay since not an IOverlayView?!?");
        }        
    }

    /**
     * If nothing was registered under the key, view is null, removeListeners ignores it and both
     * handler removals do nothing.
     */
    public void unregisterOverlay(Article article, Overlay overlay)
    {
        DpsLog.d(DpsLogCategory.OVERLAYS, "Unregistering overlay %s", overlay.id);
        OverlayHashKey key = new OverlayHashKey(article, overlay);
        IOverlayView view = _overlays.remove(key);
        
        // Clears every handler on this view's own signals, including handlers added for bindings
        // owned by other overlays.
        removeListeners(view);
        _eventHandlers.remove(key);
        _changeHandlers.remove(key);
        
        // Pending hookups that link to the removed overlay are left in place
        if (view != null && view instanceof IBindableOverlayView) {
        	((IBindableOverlayView)view).unregisterChildrenForBinding(this);
        }
    }
    
    // Call this to reset and release all overlay listeners
    public void reset()
    {
        DpsLog.d(DpsLogCategory.OVERLAYS, "Resetting binding service");
        // Queued actions are cancelled before the views they act on are released.
        _taskScheduler.cancelAll();
        
        // Listeners must be removed before the map is cleared, because the map is the only
        // reference to the registered views.
        for (IOverlayView view : _overlays.values())
        {
            removeListeners(view);
        }
        
        _overlays.clear();
        _pendingHookups.clear();
        _eventHandlers.clear();
        _changeHandlers.clear();
    }
    
    /**
     * Returns null both when no view is registered for the key and when the registered
     * IOverlayView is not an Android View.
     */
    public synchronized View getOverlayById(Article article, String overlayId)
    {
        OverlayHashKey key = new OverlayHashKey(article, overlayId);
        IOverlayView overlayView = _overlays.get(key);
        View v = (overlayView instanceof View) ? (View)overlayView : null;
        return v;
    }
    
    public void cancelEventTasksForOverlay(Article article, OnEventOverlayBinding.Type type, String id)
    {
        // Builds the task id the same way scheduleAction does, so the scheduler can match the
        // tasks it queued.
        _taskScheduler.cancelTasksByIdAndEventType(makeId(article, id), type);
    }
    
    /**
     * Queues a task for the action under the owner's key, replacing any task still queued under
     * that key; while the activity is paused, or when no task is created, nothing is queued and
     * nothing is cancelled.
     */
    private void scheduleAction(BaseOverlayAction action, IOverlayView overlayView, Article article, Overlay overlay, OnEventOverlayBinding.Type eventType)
    {
        synchronized (_taskScheduler)
        {
            if (!_isActivityInForeground)
            {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Failed to schedule overlay binding action; activity is in the background");
            } else
            {
                String id = overlay.id;
                // A null task is skipped without touching tasks already queued for this overlay.
                Runnable task = OverlayActionTasks.createTaskForAction(action, overlayView, id, eventType, this);
                if (task != null)
                {
                    // Cancel any tasks already queued for the same id before scheduling the new task
                    String taskId = makeId(article, id);
                    _taskScheduler.cancelTasksById(taskId);
                    _taskScheduler.schedule(task, taskId, eventType);
                }
            }
        }
    }
    
    /**
     * Non-bindable views have no signals, so there is nothing to remove.
     */
    private void removeListeners(IOverlayView view)
    {
        // remove any signal-based bindings (from `processBinding`)
        if (view instanceof IBindableOverlayView)
        {
            IBindableOverlayView overlayView = (IBindableOverlayView) view;
            overlayView.getEventSignal().removeAll();
            overlayView.getPropertyChangeSignal().removeAll();
        }
    }
    
    /**
     * Appends without checking for duplicates, so processing the same binding twice keeps two
     * handlers.
     */
    private void registerEventHandler(Article article, String overlayId, Signal.Handler<IBindableOverlayView.Event> handler)
    {
        OverlayHashKey key = new OverlayHashKey(article, overlayId);
        List<Signal.Handler<IBindableOverlayView.Event>> handlerList = _eventHandlers.get(key);
        if (handlerList == null)
        {
            handlerList = new ArrayList<Signal.Handler<IBindableOverlayView.Event>>();
            _eventHandlers.put(key, handlerList);
        }
        
        handlerList.add(handler);
    }
    
    /**
     * Keyed by the target overlay, whose signal the handler listens on.
     */
    private void registerChangeHandler(Article article, Overlay overlay, Signal.Handler<IBindableOverlayView.PropertyChange> handler)
    {
        OverlayHashKey key = new OverlayHashKey(article, overlay);
        List<Signal.Handler<IBindableOverlayView.PropertyChange>> handlerList = _changeHandlers.get(key);
        if (handlerList == null)
        {
            handlerList = new ArrayList<Signal.Handler<IBindableOverlayView.PropertyChange>>();
            _changeHandlers.put(key, handlerList);
        }
        
        handlerList.add(handler);
    }
    
    /**
     * Keyed by the missing target's id; the set stores an owner once even if several of its
     * bindings name that target.
     */
    private void addPendingHookup(Article article, String targetId, IOverlayView overlayView)
    {
        OverlayHashKey key = new OverlayHashKey(article, targetId);
        Set<IOverlayView> pendingHookups = _pendingHookups.get(key);
        if (pendingHookups == null)
        {
            pendingHookups = new HashSet<IOverlayView>();
            _pendingHookups.put(key, pendingHookups);
        }
        
        pendingHookups.add(overlayView);
    }
    
    // The binding service allows for out-of-order registration by storing not-yet-registered target ids as pending hookups.
    // When an overlay with that id registers, the pending bindings are processed and removed.
    private void hookupListeners(Article article, IOverlayView triggeringOverlay, String matchingTargetId)
    {
        // Bindings come from the overlay's data, so a view whose data is not a BindableOverlay
        // still releases the views waiting on it below.
        Overlay overlay = triggeringOverlay.getData();
        String overlayId = overlay.id;
        
        if (overlay instanceof BindableOverlay)
        {
            BindableOverlay bindableOverlay = (BindableOverlay) overlay;
            
            // Iterate all the bindings this overlay has
            if (bindableOverlay.bindings != null){
	            for (IOverlayBinding ipart: bindableOverlay.bindings)
	            {
	                processBinding(article, ipart, triggeringOverlay, matchingTargetId);
	            }
            }
        }

        // If any overlays are pending this overlay, iterate and process those bindings as well,
        // and remove them from the pending bindings list
        Set<IOverlayView> pendingOverlayHookups = _pendingHookups.remove(new OverlayHashKey(article, overlayId));
        if (pendingOverlayHookups != null)
        {
            for (IOverlayView pendingOverlayHookup : pendingOverlayHookups)
            {
                // Passing this overlay's id limits each waiting owner to the bindings naming it,
                // so its other bindings are not attached a second time.
                hookupListeners(article, pendingOverlayHookup, overlayId);
            }
        }
    }
    
    /**
     * Resolves the binding's target, which is the owner's own view when target is null, and
     * attaches a handler to it, or parks the owner if the target is not registered; binding types
     * other than these two are ignored.
     */
    private void processBinding(final Article article, IOverlayBinding binding, final IOverlayView triggeringOverlay, String matchingTargetId)
    {
        if (binding instanceof MatchOverlayBinding)
        {
            final MatchOverlayBinding matchOverlayBinding = (MatchOverlayBinding) binding;
            
            // If this processBinding was called in repsonse to a pending binding hookup, and the matching id is not ours, ignore
            if (matchingTargetId != null && !matchingTargetId.equals(matchOverlayBinding.target))
            {
            } else
            {
                IOverlayView targetOverlay;
                // With a null target the owner watches itself; since the owner is always present,
                // such a binding is never parked.
                if (matchOverlayBinding.target != null)
                {
                    targetOverlay = _overlays.get(new OverlayHashKey(article, matchOverlayBinding.target));
                } else
                {
                    targetOverlay = triggeringOverlay;
                }
                
                if (targetOverlay != null)
                {
                    // If either view is not bindable the binding is dropped without being parked.
                    if (targetOverlay instanceof IBindableOverlayView && triggeringOverlay instanceof IBindableOverlayView) {
                    	// both are bindable
                    	IBindableOverlayView boa = (IBindableOverlayView) targetOverlay;
                    	final IBindableOverlayView hookupView = (IBindableOverlayView) triggeringOverlay;
                    // bind on the change signal, saying whether or not it matched each time since "not matching" is as valid upon change as "matching"
                        Signal.Handler<IBindableOverlayView.PropertyChange> changeHandler =
                            new Signal.Handler<IBindableOverlayView.PropertyChange>()
                        {
                            @Override
                            public void onDispatch(IBindableOverlayView.PropertyChange change)
                            {
                                // Changes to other attributes are ignored; for this one the owner
                                // gets true or false, e.g. valueToMatch "red" and a change to
                                // "blue" reports false, because a non-match also has to be
                                // reported.
                                if (matchOverlayBinding.attributeToMatch.equals(change.name))
                                {
                                    if (matchOverlayBinding.valueToMatch != null)
                                    {
                                        hookupView.handleMatch(matchOverlayBinding, matchOverlayBinding.valueToMatch.equals(change.value));
                                    } else
                                    {
                                        DpsLog.e(DpsLogCategory.OVERLAYS, "Null match binding value to match");
                                    }
                                }
                            }
                        };
                        // Stored under the target's key, so unregistering the target drops this
                        // handler.
                        registerChangeHandler(article, targetOverlay.getData(), changeHandler);
                        boa.getPropertyChangeSignal().add(changeHandler);
                    }
                } else {
                    // add it to the pending list so the hookup is done once the target registers,
                    // keeping the original match target for later consulting
                    addPendingHookup(article, matchOverlayBinding.target, triggeringOverlay);
                }
            }
        } else if (binding instanceof OnEventOverlayBinding)
        {
            final OnEventOverlayBinding eventOverlayBinding = (OnEventOverlayBinding) binding;
            
            // If this processBinding was called in repsonse to a pending binding hookup, and the matching id is not ours, ignore
            if (matchingTargetId != null && !matchingTargetId.equals(eventOverlayBinding.target))
            {
            } else{
                IOverlayView targetOverlay;
                if (eventOverlayBinding.target != null){
                    targetOverlay = _overlays.get(new OverlayHashKey(article, eventOverlayBinding.target));
                } else {
                    targetOverlay = triggeringOverlay;
                }
                
                if (targetOverlay != null)
                {
                    // The handler goes on the target, but the action it schedules belongs to the
                    // owner.
                    addEventHandler(article, targetOverlay, triggeringOverlay, eventOverlayBinding);
                } else
                {
                    // Add to pending back bindings so that it can be retrieved if the target ever does register
                    addPendingHookup(article, eventOverlayBinding.target, triggeringOverlay);
                }
            }
        }
    }
    
    /**
     * Attaches to the target's event signal a handler that schedules the owner's action, with the
     * owner as the acting view; a non-bindable target gets no handler.
     */
    private void addEventHandler(final Article article, IOverlayView overlayView, final IOverlayView bindingOwner, final OnEventOverlayBinding eventOverlayBinding)
    {
        if (overlayView instanceof IBindableOverlayView) {
            IBindableOverlayView boa = (IBindableOverlayView) overlayView;
            
            Signal.Handler<IBindableOverlayView.Event> eventHandler = new Signal.Handler<IBindableOverlayView.Event>()
            {
                @Override
                public void onDispatch(IBindableOverlayView.Event event)
                {
					// Read on each dispatch, so the id used for the task key is the one in the
					// owner's data at that moment.
					Overlay overlay = bindingOwner.getData();

                    // Every event on the target reaches this handler; only events of the binding's
                    // own type schedule anything.
                    if (eventOverlayBinding.type == event.type){
                	    scheduleAction(eventOverlayBinding.action, bindingOwner, article, overlay, event.type);
                    }
                }
            };
            
            // Actually handle the events when they happen
            boa.getEventSignal().add(eventHandler);
            // Keyed by the target's id, the same key unregisterOverlay removes when the target
            // goes away.
            registerEventHandler(article, overlayView.getData().id, eventHandler);
        } 
    }
    
    /**
     * For example overlay "btn" in the article with index 3 gives "btn@3", and the same id in
     * another article gives a different key; article must be non-null, since getIndex is called on
     * it.
     */
    static String makeId(Article article, String overlayId)
    {
    	return overlayId+"@"+article.getIndex();
    }
}

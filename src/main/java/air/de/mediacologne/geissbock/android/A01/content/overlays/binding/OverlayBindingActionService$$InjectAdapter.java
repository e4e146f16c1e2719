/*
 * Dagger provider and members injector for OverlayBindingActionService. attach resolves both
 * dependency bindings by key through the Linker; get builds the service with the resolved
 * BackgroundExecutor and then fills its lifecycle field through injectMembers. attach must run
 * before get or injectMembers, since both read the bindings it sets.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays.binding;

import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OverlayBindingActionService$$InjectAdapter extends Binding<OverlayBindingActionService> implements MembersInjector<OverlayBindingActionService>, Provider<OverlayBindingActionService> {
    private Binding<BackgroundExecutor> executorBinding;
    private Binding<ActivityLifecycleService> activityLifecycleServiceBinding;

    public OverlayBindingActionService$$InjectAdapter() {
        // The provide key is the class name, the members key adds the members/ prefix, and true
        // marks the binding as a singleton.
        super("air.de.mediacologne.geissbock.android.A01.content.overlays.binding.OverlayBindingActionService", "members/air.de.mediacologne.geissbock.android.A01.content.overlays.binding.OverlayBindingActionService", true, OverlayBindingActionService.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", OverlayBindingActionService.class);
        activityLifecycleServiceBinding = (Binding<ActivityLifecycleService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService", OverlayBindingActionService.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(executorBinding);
        // The executor is passed to the constructor, so it is a get binding; the lifecycle service
        // only fills a field, so it is a members binding.
        injectMembersBindings.add(activityLifecycleServiceBinding);
    }

    @Override
    public OverlayBindingActionService get() {
        OverlayBindingActionService result = new OverlayBindingActionService(executorBinding.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(OverlayBindingActionService object) {
        // Assigns the package-visible field directly, so that field must stay non-private and in
        // this package.
        object._activityLifecycleService = activityLifecycleServiceBinding.get();
    }
    
}

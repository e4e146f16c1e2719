/*
 * Wires the dependencies of a FolioViewController into its injected fields. It uses Dagger 1's
 * runtime binding protocol. The linker calls attach to resolve each dependency key to a binding,
 * and getDependencies reports those bindings for graph validation. injectMembers then copies a
 * fresh value from each binding into the matching package-private field of the controller. attach
 * must have run before injectMembers, because the binding fields stay null until then.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.controller;

import air.de.mediacologne.geissbock.android.A01.analytics.AnalyticsFolioController;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager;
import air.de.mediacologne.geissbock.android.A01.content.MemoryManager;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;
import air.de.mediacologne.geissbock.android.A01.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FolioViewController$$InjectAdapter extends Binding<FolioViewController>
        implements MembersInjector<FolioViewController>
{
    /**
     * One binding per injected field of FolioViewController. Each is filled by attach and read by
     * injectMembers.
     */
    private Binding<ViewFactory> _viewFactory;
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<NavigationController> _navController;
    private Binding<AnalyticsFolioController> _analyticsFolioController;
    private Binding<ActivityLifecycleService> _activityLifecycleService;
    private Binding<MemoryManager> _memoryManager;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<FolioViewModel> _folioViewModel;
    private Binding<MediaPlaybackManager> _mediaManager;

    /**
     * Passes a null provide key, so this binding offers only members injection under the
     * "members/" key. It cannot construct a FolioViewController itself. The false flag marks it as
     * non-singleton, and the class is recorded as the requiring type.
     */
    public FolioViewController$$InjectAdapter()
    {
        super(null, "members/air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewController", false, FolioViewController.class);
    }

    /**
     * Requests a binding for each dependency by its fully qualified key. FolioViewController is
     * passed as the requiring type, so resolution errors can name it. The linker resolves these
     * keys, and a key with no matching module binding surfaces as a linking error rather than
     * here.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.factories.ViewFactory", FolioViewController.class);
        _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.controller.ViewControllerFactory", FolioViewController.class);
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils", FolioViewController.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", FolioViewController.class);
        _navController = (Binding<NavigationController>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.controller.NavigationController", FolioViewController.class);
        _analyticsFolioController = (Binding<AnalyticsFolioController>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.analytics.AnalyticsFolioController", FolioViewController.class);
        _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService", FolioViewController.class);
        _memoryManager = (Binding<MemoryManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.content.MemoryManager", FolioViewController.class);
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils", FolioViewController.class);
        _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel", FolioViewController.class);
        _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager", FolioViewController.class);
    }

    /**
     * Every dependency is reported as a members-injection dependency and none as a get dependency.
     * This matches the absence of a constructor binding. The graph uses these sets to check that
     * all requested bindings can be satisfied.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_folioViewUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_navController);
        injectMembersBindings.add(_analyticsFolioController);
        injectMembersBindings.add(_activityLifecycleService);
        injectMembersBindings.add(_memoryManager);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_folioViewModel);
        injectMembersBindings.add(_mediaManager);
    }

    /**
     * Assigns each field directly, which requires the fields to be non-private in the same
     * package. get() is called on every injection, so scoping is left to each dependency's own
     * binding. FolioViewController's constructor reaches this method through the application
     * graph's inject call.
     */
    @Override
    public void injectMembers(FolioViewController object)
    {
        object._viewFactory = _viewFactory.get();
        object._controllerFactory = _controllerFactory.get();
        object._folioViewUtils = _folioViewUtils.get();
        object._settingsService = _settingsService.get();
        object._navController = _navController.get();
        object._analyticsFolioController = _analyticsFolioController.get();
        object._activityLifecycleService = _activityLifecycleService.get();
        object._memoryManager = _memoryManager.get();
        object._threadUtils = _threadUtils.get();
        object._folioViewModel = _folioViewModel.get();
        object._mediaManager = _mediaManager.get();
    }
}

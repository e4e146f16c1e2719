/*
 * Supplies NativeLibraryFragment instances to the Dagger object graph and fills their sixteen
 * injected fields. The graph first calls attach, which asks the Linker for one binding per
 * dependency key and keeps each binding in a matching field. getDependencies then reports those
 * bindings so the graph can link and check them. After that, get builds a fragment with the
 * no-argument constructor and hands it to injectMembers, which copies each binding's value into
 * the fragment field of the same name. get and injectMembers rely on attach having run, because
 * the binding fields are null until then.
 */
package air.de.mediacologne.geissbock.android.A01;

import air.de.mediacologne.geissbock.android.A01.analytics.TrackerServiceUtils;
import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.library.PreviewCachingStrategyFactory;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryViewModel;
import air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider;
import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingServiceFactory;
import air.de.mediacologne.geissbock.android.A01.utils.AlertUtils;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;
import air.de.mediacologne.geissbock.android.A01.utils.PreferencesService;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates NativeLibraryFragment instances and injects their fields.
 */
public final class NativeLibraryFragment$$InjectAdapter extends Binding<NativeLibraryFragment> implements MembersInjector<NativeLibraryFragment>, Provider<NativeLibraryFragment> {
    /**
     * Each binding field mirrors the fragment field of the same name and stays null until attach
     * assigns it; injectMembers reads all sixteen of them.
     */
    private Binding<AlertUtils> _alertUtils;
    private Binding<AuthenticationProvider> _authenticationProvider;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<PreviewCachingStrategyFactory> _cachingStrategyFactory;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<LibraryModel> _libraryModel;
    private Binding<LibraryViewModel> _libraryViewModel;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<PreferencesService> _preferencesService;
    private Binding<FolioPreviewProvider> _previewProvider;
    private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
    private Binding<SettingsService> _settingsService;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<TrackerServiceUtils> _trackerServiceUtils;

    /**
     * The provide key is the fully qualified class name and the members key is that name prefixed
     * with members/, the two keys under which the graph finds this binding; false marks it as not
     * a singleton, and the class is passed as the type that requires the binding.
     */
    public NativeLibraryFragment$$InjectAdapter() {
        super("air.de.mediacologne.geissbock.android.A01.NativeLibraryFragment", "members/air.de.mediacologne.geissbock.android.A01.NativeLibraryFragment", false, NativeLibraryFragment.class);
    }

    /**
     * Resolves each dependency by its fully qualified type name and records
     * NativeLibraryFragment.class as the type requiring it, so an unresolvable key can be reported
     * against this class.
     */
    @Override // dagger.internal.Binding
    public void attach(Linker linker) {
        this._cachingStrategyFactory = (Binding<PreviewCachingStrategyFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.PreviewCachingStrategyFactory", NativeLibraryFragment.class);
        this._libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel", NativeLibraryFragment.class);
        this._libraryViewModel = (Binding<LibraryViewModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.model.LibraryViewModel", NativeLibraryFragment.class);
        this._externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler", NativeLibraryFragment.class);
        this._deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils", NativeLibraryFragment.class);
        this._settingsService = (Binding<SettingsService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", NativeLibraryFragment.class);
        this._purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingServiceFactory", NativeLibraryFragment.class);
        this._previewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider", NativeLibraryFragment.class);
        this._authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.auth.AuthenticationProvider", NativeLibraryFragment.class);
        this._executor = (Binding<BackgroundExecutor>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", NativeLibraryFragment.class);
        this._networkUtils = (Binding<NetworkUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils", NativeLibraryFragment.class);
        this._bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.image.BitmapFactory", NativeLibraryFragment.class);
        this._threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils", NativeLibraryFragment.class);
        this._preferencesService = (Binding<PreferencesService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.PreferencesService", NativeLibraryFragment.class);
        this._trackerServiceUtils = (Binding<TrackerServiceUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.analytics.TrackerServiceUtils", NativeLibraryFragment.class);
        this._alertUtils = (Binding<AlertUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.AlertUtils", NativeLibraryFragment.class);
    }

    /**
     * The first set holds bindings needed to construct the object and is left untouched because
     * the constructor takes no arguments; all sixteen bindings go into the second set, the
     * bindings needed to inject members.
     */
    @Override // dagger.internal.Binding
    public void getDependencies(Set<Binding<?>> set, Set<Binding<?>> set2) {
        set2.add(this._cachingStrategyFactory);
        set2.add(this._libraryModel);
        set2.add(this._libraryViewModel);
        set2.add(this._externalIntentHandler);
        set2.add(this._deviceUtils);
        set2.add(this._settingsService);
        set2.add(this._purchasingServiceFactory);
        set2.add(this._previewProvider);
        set2.add(this._authenticationProvider);
        set2.add(this._executor);
        set2.add(this._networkUtils);
        set2.add(this._bitmapFactory);
        set2.add(this._threadUtils);
        set2.add(this._preferencesService);
        set2.add(this._trackerServiceUtils);
        set2.add(this._alertUtils);
    }

    /**
     * Builds the fragment with its no-argument constructor and then assigns every injected field
     * through injectMembers, so the caller receives a fully populated instance.
     */
    @Override
    public NativeLibraryFragment get() {
        NativeLibraryFragment result = new NativeLibraryFragment();
        injectMembers(result);
        return result;
    }

    @Override // dagger.internal.Binding
    public void injectMembers(NativeLibraryFragment object) {
        object._cachingStrategyFactory = this._cachingStrategyFactory.get();
        object._libraryModel = this._libraryModel.get();
        object._libraryViewModel = this._libraryViewModel.get();
        object._externalIntentHandler = this._externalIntentHandler.get();
        object._deviceUtils = this._deviceUtils.get();
        object._settingsService = this._settingsService.get();
        object._purchasingServiceFactory = this._purchasingServiceFactory.get();
        object._previewProvider = this._previewProvider.get();
        object._authenticationProvider = this._authenticationProvider.get();
        object._executor = this._executor.get();
        object._networkUtils = this._networkUtils.get();
        object._bitmapFactory = this._bitmapFactory.get();
        object._threadUtils = this._threadUtils.get();
        object._preferencesService = this._preferencesService.get();
        object._trackerServiceUtils = this._trackerServiceUtils.get();
        object._alertUtils = this._alertUtils.get();
    }
}

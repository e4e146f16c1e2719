/*
 * Fills CoverGridView's four @Inject fields from a Dagger object graph. attach must run first to
 * look up a binding for each dependency by its fully qualified type name. getDependencies reports
 * those bindings as injected so the linker can resolve them, and injectMembers then copies each
 * binding's value into the view.
 */
package air.de.mediacologne.geissbock.android.A01.library;

import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.utils.AssetUtils;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the {@link javax.inject.Inject} fields of a {@link CoverGridView}.
 */
public final class CoverGridView$$InjectAdapter extends Binding<CoverGridView>
        implements MembersInjector<CoverGridView> {
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<LibraryModel> _libraryModel;
    private Binding<AssetUtils> _assetUtils;

    public CoverGridView$$InjectAdapter() {
        // The null provide key and the "members/" key register this binding for member injection
        // only, not for providing CoverGridView instances; false marks it as not a singleton.
        super(null, "members/air.de.mediacologne.geissbock.android.A01.library.CoverGridView", false, CoverGridView.class);
    }

    @Override
    public void attach(Linker linker) {
        _deviceUtils = (Binding<DeviceUtils>) linker
                .requestBinding("air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils", CoverGridView.class);
        _settingsService = (Binding<SettingsService>) linker
                .requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", CoverGridView.class);
        _libraryModel = (Binding<LibraryModel>) linker
                .requestBinding("air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel", CoverGridView.class);
        _assetUtils = (Binding<AssetUtils>) linker
                .requestBinding("air.de.mediacologne.geissbock.android.A01.utils.AssetUtils", CoverGridView.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectedBindings) {
        // All four go into the injected set and none into the get set, since they are used only
        // for field injection.
        injectedBindings.add(_deviceUtils);
        injectedBindings.add(_settingsService);
        injectedBindings.add(_libraryModel);
        injectedBindings.add(_assetUtils);
    }

    /**
     * Injects any {@code @Inject} fields in the given instance with the
     * corresponding values from this binding's keys.
     */
    @Override
    public void injectMembers(CoverGridView object) {
        // Assigns the package-private fields directly, so this class must stay in CoverGridView's
        // package; calling it before attach would dereference null bindings.
        object._deviceUtils = _deviceUtils.get();
        object._settingsService = _settingsService.get();
        object._libraryModel = _libraryModel.get();
        object._assetUtils = _assetUtils.get();
    }
}

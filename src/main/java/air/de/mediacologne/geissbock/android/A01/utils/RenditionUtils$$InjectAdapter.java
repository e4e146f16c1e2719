/*
 * Supplies RenditionUtils instances to the object graph. attach asks the Linker for the
 * DeviceUtils, LibraryModel and FolioDescriptorUtils bindings, and getDependencies reports those
 * three as member-injection dependencies. get builds an instance with the no-argument constructor
 * and passes it to injectMembers, which copies one value from each binding into the matching
 * field. attach must run before get or injectMembers, because the three binding fields stay null
 * until then.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code air.de.mediacologne.geissbock.android.A01.utils.RenditionUtils} that
 * creates instances via its injectable constructor and injects their members.
 */
public final class RenditionUtils$$InjectAdapter extends Binding<RenditionUtils>
        implements MembersInjector<RenditionUtils>, Provider<RenditionUtils> {
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<FolioDescriptorUtils> _folioDescriptorUtils;
    private Binding<LibraryModel> _libraryModel;

    public RenditionUtils$$InjectAdapter() {
        // The true flag marks the binding as a singleton, in line with the @Singleton annotation
        // on RenditionUtils.
        super("air.de.mediacologne.geissbock.android.A01.utils.RenditionUtils", "members/air.de.mediacologne.geissbock.android.A01.utils.RenditionUtils", true, RenditionUtils.class);
    }

    @Override public void attach(Linker linker) {
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils", RenditionUtils.class);
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel", RenditionUtils.class);
        _folioDescriptorUtils = (Binding<FolioDescriptorUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.FolioDescriptorUtils", RenditionUtils.class);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
        injectBindings.add(_deviceUtils);
        injectBindings.add(_libraryModel);
        injectBindings.add(_folioDescriptorUtils);
    }

    @Override public RenditionUtils get() {
        RenditionUtils result = new RenditionUtils();
        injectMembers(result);
        return result;
    }

    /**
     * Fields are assigned directly, so they must stay non-private in RenditionUtils and the two
     * classes must stay in the same package.
     */
    @Override public void injectMembers(RenditionUtils object) {
        object._deviceUtils = _deviceUtils.get();
        object._libraryModel = _libraryModel.get();
        object._folioDescriptorUtils = _folioDescriptorUtils.get();
    }
}

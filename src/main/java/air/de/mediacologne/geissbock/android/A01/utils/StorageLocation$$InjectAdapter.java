/*
 * Injects StorageUtils and FileUtils into existing StorageLocation instances. attach resolves the
 * two bindings through the Linker, and injectMembers copies their current values into the fields.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects the members of
 * {@code air.de.mediacologne.geissbock.android.A01.utils.StorageLocation} instances.
 */
public final class StorageLocation$$InjectAdapter extends Binding<StorageLocation> implements MembersInjector<StorageLocation> {
    private Binding<FileUtils> _fileUtils;
    private Binding<StorageUtils> _storageUtils;

    public StorageLocation$$InjectAdapter() {
        // The null provide key and false singleton flag make this a members-only binding that
        // never constructs StorageLocation, whose constructors take arguments and call the graph's
        // inject themselves.
        super(null, "members/air.de.mediacologne.geissbock.android.A01.utils.StorageLocation", false, StorageLocation.class);
    }

    @Override public void attach(Linker linker) {
        _storageUtils = (Binding<StorageUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.StorageUtils", StorageLocation.class);
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.FileUtils", StorageLocation.class);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
        injectBindings.add(_storageUtils);
        injectBindings.add(_fileUtils);
    }

    /**
     * attach must have run first; otherwise both binding fields are null here.
     */
    @Override public void injectMembers(StorageLocation object) {
        object._storageUtils = _storageUtils.get();
        object._fileUtils = _fileUtils.get();
    }
}

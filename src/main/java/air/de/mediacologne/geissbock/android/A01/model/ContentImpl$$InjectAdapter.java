/*
 * Dagger binding that fills the five injected fields of a ContentImpl instance. The Linker calls
 * attach first, which resolves each dependency from its key string. getDependencies then reports
 * those bindings as members-injection dependencies, and injectMembers copies each binding's
 * current value into the target object. Calling injectMembers before attach would dereference null
 * bindings.
 */
package air.de.mediacologne.geissbock.android.A01.model;

import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.StorageUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects {@link air.de.mediacologne.geissbock.android.A01.model.ContentImpl}
 * 's dependencies.
 */
public final class ContentImpl$$InjectAdapter extends Binding<ContentImpl> implements MembersInjector<ContentImpl> {
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<SignalFactory> _signalFactory;
    private Binding<BackgroundExecutor> _executor;
    private Binding<FileUtils> _fileUtils;
    private Binding<StorageUtils> _storageUtils;

    public ContentImpl$$InjectAdapter() {
        // The null provide key means this binding only injects members into existing instances and
        // never constructs one. The false argument marks it as not a singleton.
        super(null, "members/air.de.mediacologne.geissbock.android.A01.model.ContentImpl", false, ContentImpl.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified type name with no qualifier. Passing ContentImpl.class
        // records which class required the binding.
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager", ContentImpl.class);
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.signal.SignalFactory", ContentImpl.class);
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", ContentImpl.class);
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.FileUtils", ContentImpl.class);
        _storageUtils = (Binding<StorageUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.StorageUtils", ContentImpl.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_persistenceManager);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_storageUtils);
    }

    @Override
    public void injectMembers(ContentImpl object) {
        // These are direct assignments to ContentImpl's package-private fields, so this adapter
        // has to live in the same package.
        object._persistenceManager = _persistenceManager.get();
        object._signalFactory = _signalFactory.get();
        object._executor = _executor.get();
        object._fileUtils = _fileUtils.get();
        object._storageUtils = _storageUtils.get();
    }
}

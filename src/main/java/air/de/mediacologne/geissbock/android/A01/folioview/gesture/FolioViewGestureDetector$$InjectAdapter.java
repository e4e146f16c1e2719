/*
 * Supplies FolioViewGestureDetector instances through Dagger's binding system. attach looks up the
 * Context and FolioViewGestureListener bindings from the linker, getDependencies reports both to
 * Dagger, and get builds a detector from their current values. attach must run before get, because
 * the two binding fields stay null until then.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.gesture;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioViewGestureDetector$$InjectAdapter extends Binding<FolioViewGestureDetector> implements Provider<FolioViewGestureDetector> {
    private Binding<Context> context;
    private Binding<FolioViewGestureListener> listener;

    public FolioViewGestureDetector$$InjectAdapter() {
        // The third argument, true, marks this binding as a singleton, which matches the
        // @Singleton annotation on the detector.
        super("air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureDetector", "members/air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureDetector", true, FolioViewGestureDetector.class);
    }

    @Override
    public void attach(Linker linker) {
        context = (Binding<Context>) linker.requestBinding("android.content.Context", FolioViewGestureDetector.class);
        listener = (Binding<FolioViewGestureListener>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureListener", FolioViewGestureDetector.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings go into getBindings rather than injectMembersBindings because get passes
        // them as constructor arguments.
        getBindings.add(context);
        getBindings.add(listener);
    }

    @Override
    public FolioViewGestureDetector get() {
        return new FolioViewGestureDetector(context.get(), listener.get());
    }
}

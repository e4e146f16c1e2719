/*
 * Dagger members-injection binding for CrossfadeView. attach asks the linker for the ThreadUtils
 * binding, getDependencies reports it as a members-injection dependency, and injectMembers copies
 * its current instance into the view's _threadUtils field. attach must run before injectMembers,
 * because the field binding stays null until then.
 */
package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing an injectable {@link CrossfadeView}.
 * Injects its fields.
 */
public final class CrossfadeView$$InjectAdapter extends Binding<CrossfadeView>
    implements MembersInjector<CrossfadeView> {
    private Binding<ThreadUtils> _threadUtils;

    public CrossfadeView$$InjectAdapter() {
        // The null provide key means this binding only injects the fields of an existing instance
        // and cannot construct a CrossfadeView.
        super(null, "members/air.de.mediacologne.geissbock.android.A01.content.CrossfadeView", false,
            CrossfadeView.class);
    }

    @Override
    public void attach(Linker linker) {
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils", CrossfadeView.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_threadUtils);
    }

    @Override
    public void injectMembers(CrossfadeView object) {
        object._threadUtils = _threadUtils.get();
    }
}

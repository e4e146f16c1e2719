/*
 * Dagger members-injection binding for SlideshowAnimator: attach looks up the AnimatorSetFactory
 * binding through the linker, getDependencies reports it as a members dependency, and
 * injectMembers writes its instance into the field.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SlideshowAnimator$$InjectAdapter
extends Binding<SlideshowAnimator>
implements MembersInjector<SlideshowAnimator> {
    private Binding<AnimatorSetFactory> _animatorSetFactory;

    public SlideshowAnimator$$InjectAdapter() {
        // The null provide key and the "members/" key give a binding that only injects fields and
        // never constructs the object.
        super(null, "members/air.de.mediacologne.geissbock.android.A01.content.overlays.SlideshowAnimator", false, SlideshowAnimator.class);
    }

    @Override
    public void attach(Linker linker) {
        this._animatorSetFactory = (Binding<AnimatorSetFactory>)linker.requestBinding("air.de.mediacologne.geissbock.android.A01.content.overlays.AnimatorSetFactory", SlideshowAnimator.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this._animatorSetFactory);
    }

    @Override
    public void injectMembers(SlideshowAnimator object) {
        object._animatorSetFactory = this._animatorSetFactory.get();
    }
}

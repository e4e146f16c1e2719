/*
 * Dagger binding that builds BackgroundAudioService with its no-argument constructor and fills its
 * two @Inject fields, MediaPlaybackManager and OverlayFactory. attach() must run first, because it
 * resolves the field bindings by key string, and get() and injectMembers() then read them.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from the members below to a Java object.
 */
public final class BackgroundAudioService$$InjectAdapter
        extends Binding<BackgroundAudioService>
        implements MembersInjector<BackgroundAudioService>,
        Provider<BackgroundAudioService> {
    private Binding<MediaPlaybackManager> _mediaPlaybackManager;
    private Binding<OverlayFactory> _overlayFactory;

    public BackgroundAudioService$$InjectAdapter() {
        // The keys are fully qualified class names, the second with a members/ prefix; false marks
        // the binding as not a singleton.
        super(
                "air.de.mediacologne.geissbock.android.A01.content.overlays.BackgroundAudioService",
                "members/" +
                        "air.de.mediacologne.geissbock.android.A01.content.overlays.BackgroundAudioService",
                false, BackgroundAudioService.class);
    }

    @Override
    public void attach(Linker linker) {
        _mediaPlaybackManager =
                (Binding<MediaPlaybackManager>) linker.requestBinding(
                        "air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager",
                        BackgroundAudioService.class);
        _overlayFactory = (Binding<OverlayFactory>) linker.requestBinding(
                "air.de.mediacologne.geissbock.android.A01.content.overlays.OverlayFactory",
                BackgroundAudioService.class);
    }

    /**
     * Both dependencies are field injections, so they go only into injectBindings and none into
     * getBindings.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectBindings) {
        injectBindings.add(_mediaPlaybackManager);
        injectBindings.add(_overlayFactory);
    }

    @Override
    public BackgroundAudioService get() {
        BackgroundAudioService result = new BackgroundAudioService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(BackgroundAudioService object) {
        // Writes the service's package-private fields directly, which works because this class is
        // in the same package.
        object._mediaPlaybackManager = _mediaPlaybackManager.get();
        object._overlayFactory = _overlayFactory.get();
    }
}

/*
 * Wires five injected dependencies into the package-private fields of a VideoOverlayView through
 * Dagger's members-injection binding. The linker first calls attach to look up one binding per
 * field type. getDependencies then reports those bindings so the graph can link them.
 * injectMembers later copies each binding's current value into the view, so attach must run before
 * injectMembers or the binding fields are still null.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureDetector;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class VideoOverlayView$$InjectAdapter extends Binding<VideoOverlayView> implements MembersInjector<VideoOverlayView>
{
    private Binding<FolioViewGestureDetector> _gestureDetector;
    private Binding<FolioViewModel> _folioViewModel;
    private Binding<BackgroundExecutor> _executor;
    private Binding<MediaPlaybackManager> _mediaManager;
    private Binding<ThreadUtils> _threadUtils;

    public VideoOverlayView$$InjectAdapter()
    {
        // The null provide key means this binding only injects members into an existing instance
        // and never constructs one; false marks it as not a singleton.
        super(null, "members/air.de.mediacologne.geissbock.android.A01.content.overlays.VideoOverlayView", false, VideoOverlayView.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        // Keys are fully qualified type names; VideoOverlayView.class is passed as the requesting
        // class, and the casts are unchecked because requestBinding returns an untyped binding.
        _gestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureDetector", VideoOverlayView.class);
        _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel", VideoOverlayView.class);
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor", VideoOverlayView.class);
        _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager", VideoOverlayView.class);
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils", VideoOverlayView.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All five go into the members-injection set, since they feed field assignment rather than
        // a constructor.
        injectMembersBindings.add(_gestureDetector);
        injectMembersBindings.add(_folioViewModel);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_mediaManager);
        injectMembersBindings.add(_threadUtils);
    }

    @Override
    public void injectMembers(VideoOverlayView object)
    {
        // Assignment works because the view's fields are package-private and this class shares its
        // package.
        object._gestureDetector = _gestureDetector.get();
        object._folioViewModel = _folioViewModel.get();
        object._executor = _executor.get();
        object._mediaManager = _mediaManager.get();
        object._threadUtils = _threadUtils.get();
    }
}

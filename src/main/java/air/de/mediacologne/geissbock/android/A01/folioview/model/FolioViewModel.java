/*
 * Holds app-wide viewing state: the current folio and its anchor scale, the orientation, the
 * fullscreen video overlay, and a cache of overlay view models for the current folio. Scalar state
 * is guarded by the instance monitor and the cache by its own monitor. setCurrentFolio takes both,
 * in that order, while getOverlay takes only the cache's. Switching folio removes listeners from
 * the old folio's scroll signals, empties the cache and fires the folio-changed signal with the
 * old and new folio.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.model;

import air.de.mediacologne.geissbock.android.A01.content.overlays.binding.OverlayBindingActionService;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.SupportedOrientations;
import air.de.mediacologne.geissbock.android.A01.foliomodel.VideoOverlay;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.signal.ChangeSignalMessage;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewModel {

    private OverlayBindingActionService _bindingService;

    private volatile Folio _currentFolio = null;
    private volatile float _currentFolioAnchorScale = 1f;
    private volatile Orientation _currentOrientation = null;
    private final Map<Overlay, ContentViewModel<?>> _currentOverlays = new HashMap<Overlay, ContentViewModel<?>>();

    private VideoOverlayViewModel _fullscreenVideoOverlay = null;

    @Inject
    public FolioViewModel(OverlayBindingActionService bindingService, SignalFactory signalFactory) {
        super();
        _bindingService = bindingService;
        _currentFolioChangedSignal = signalFactory.createSignal();
    }

    public synchronized void setCurrentFolio(final Folio folio) {
        _bindingService.setCurrentFolio(folio);
        synchronized(_currentOverlays) {
            // Setting the same folio again keeps the cache and listeners, and a null old folio has
            // nothing to detach. Switching to null still clears.
            if(_currentFolio != null && _currentFolio != folio) {
                _currentFolio.getScrollPositionChangedSignal().removeAll();
                for(Article article : _currentFolio.getArticles())
                    article.getScrollPositionChangedSignal().removeAll();
                //dispose old overlays when switching folio
                _currentOverlays.clear();
            }
        }
        // A message is built only for a real change, so setting the same folio again dispatches
        // nothing. The anchor scale below is still reset to 1.
        ChangeSignalMessage<Folio> msg = null;
        if(_currentFolio != folio)
            msg = new ChangeSignalMessage<Folio>(_currentFolio, folio, this);
        _currentFolio = folio;
        _currentFolioAnchorScale = 1;
        // Dispatch comes after the field update while the monitor is still held. Listeners on this
        // thread see the new folio, and other threads' synchronized calls wait until they finish.
        if(msg != null)
            _currentFolioChangedSignal.dispatch(msg);
    }

    public synchronized Folio getCurrentFolio() {
        return _currentFolio;
    }

    public synchronized void setCurrentFolioAnchorScale(float anchorScale) {
        _currentFolioAnchorScale = anchorScale;
    }

    public synchronized float getCurrentFolioAnchorScale() {
        return _currentFolioAnchorScale;
    }

    public synchronized void setCurrentOrientation(final Orientation orientation) {
        _currentOrientation = orientation;
    }

    public synchronized Orientation getCurrentOrientation() {
        return _currentOrientation;
    }

    public ContentViewModel<?> getOverlay(final Overlay overlay, final Article article) {
        synchronized(_currentOverlays) {
            ContentViewModel<?> ret = _currentOverlays.get(overlay);
            if(ret == null) {
                // Only video overlays get a view model. Any other uncached overlay returns null
                // and nothing is stored. Lookup depends on Overlay's equals and hashCode.
                if(overlay instanceof VideoOverlay) {
                    VideoOverlayViewModel vm = new VideoOverlayViewModel((VideoOverlay)overlay, article);
                    _currentOverlays.put(overlay, vm);
                    ret = vm;
                }
            }

            return ret;
        }
    }

    public synchronized void setFullscreenVideoOverlay(final VideoOverlayViewModel fullscreen) {
        _fullscreenVideoOverlay = fullscreen;
    }

    public synchronized VideoOverlayViewModel getFullscreenVideoOverlay() {
        return _fullscreenVideoOverlay;
    }

    /**
     * This reads the volatile folio without synchronizing. A folio must have been set, or the null
     * folio throws here.
     */
    public SupportedOrientations getOrientationToRequest() {
        return _currentFolio.getSupportedOrientations();
    }

    /**
     * The null initializer runs before the constructor body, so the signal created there is kept
     * even though this declaration comes later.
     */
    private SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> _currentFolioChangedSignal = null;

    public SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> getCurrentFolioChangedSignal() {
        return _currentFolioChangedSignal;
    }
}

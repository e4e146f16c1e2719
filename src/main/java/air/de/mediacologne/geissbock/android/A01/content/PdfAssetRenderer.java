/*
 * Renders one page of a PDF asset into a ref-counted bitmap on a background thread, using either a
 * synchronous library call or an asynchronous one whose callback is awaited. Setters store zoom,
 * viewport, window size, justification and scaling behavior in fields. render() copies them into a
 * PdfPageBitmapRequest, computes the source rectangle from the asset size and scaling factor, and
 * picks a backend by PdfUtils.enableMuPDF. Both backends create and open a shared PdfDocument on
 * first use and keep it until unload() releases it. Response statuses become an OutOfMemoryError,
 * CancellationException or IllegalStateException; on success the bitmap is tagged with its
 * viewport, scale and crop box.
 */
package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.HorizontalJustification;
import air.de.mediacologne.geissbock.android.A01.foliomodel.PdfAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ScalingBehavior;
import air.de.mediacologne.geissbock.android.A01.foliomodel.VerticalJustification;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;
import air.de.mediacologne.geissbock.android.A01.image.RefCountedPdfBitmap;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.pdf.PdfDocument;
import air.de.mediacologne.geissbock.android.A01.pdf.PdfManager;
import air.de.mediacologne.geissbock.android.A01.pdf.PdfPageBitmapRequest;
import air.de.mediacologne.geissbock.android.A01.pdf.PdfPageBitmapResponse;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.PdfUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.PrioritizedTaskScheduler;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.reader.IPdfDocumentAdviseSink;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * render() reads whatever the setters last stored, so a setter called between two renders changes
 * the next request.
 */
public class PdfAssetRenderer extends AbstractRenderer {

    /**
     * Only setScalingBehavior sets this; once true, calculateSrcRect uses overlay clipping instead
     * of viewport intersection.
     */
    private boolean _isOverlay = false;
    /**
     * Fixed at construction; when false, setViewport throws and setScalingFactor clamps to the
     * asset's maximum anchor factor.
     */
    private boolean _isViewportScalable = false;
    private float _scalingFactor = 1.0f;
    private float _anchorScalingFactor = 1.0f;

    /**
     * Viewport used by the previous render; it stays empty until a render runs with a non-empty
     * viewport, so the first render skips the viewport-change check.
     */
    private Rect _prevViewportRect = new Rect();
    private Rect _viewportRect = new Rect();

    private Dimension _contentDeclaredSize = null;

    private Dimension _windowSize = null;
    private HorizontalJustification _horizontalJustification = HorizontalJustification.LEFT;
    private VerticalJustification _verticalJustification = VerticalJustification.TOP;

    private ScalingBehavior _scalingBehavior = null;

    /**
     * Non-null only while a Tetra request is running; unload() detaches whatever sink is current.
     */
    private PdfDocumentAdviseSink _sink = null;

    /**
     * Upper bound for the anchor scaling factor on non-scalable renderers, computed once from the
     * asset.
     */
    private final float _maxAnchorScalingFactor;
    private final PdfAsset _asset;
    /**
     * Created on the first render by either backend and reused by later renders until unload()
     * sets it back to null.
     */
    private PdfDocument _pdfDoc = null;
    private PdfManager _pdfManager;

    ThreadUtils _threadUtils;

    BitmapFactory _bitmapFactory;

    final FileUtils _fileUtils;

    /**
     * The article is only checked: it and its folio must be non-null or construction fails.
     */
    public PdfAssetRenderer(Article article, PdfAsset asset, PrioritizedTaskScheduler<LoadPriority> scheduler, PdfManager pdfManager, boolean viewportScalable, FolioViewUtils folioViewUtils, ThreadUtils threadUtils, BitmapFactory bitmapFactory, FileUtils fileUtils) {
        super(scheduler);

        if (article == null || article.getFolio() == null) {
            throw new IllegalArgumentException("Article/Folio is NULL.");
        }

        _isViewportScalable = viewportScalable;
        _asset = asset;
        _pdfManager = pdfManager;
        _threadUtils = threadUtils;
        _bitmapFactory = bitmapFactory;
        _fileUtils = fileUtils;

        _maxAnchorScalingFactor = PdfUtils.calculateMaxAnchorScalingFactor(asset);
    }

    @Override
    public RefCountedBitmap render() throws InterruptedException, ExecutionException {
        // Rendering blocks the caller, for up to 15 seconds in the asynchronous path, so it is
        // refused on the main thread.
        if (_threadUtils.isMainThread()) {
            throw new IllegalStateException("Should never render a PDF on the main thread!");
        }

        // A non-scalable renderer must keep one viewport: once a render has recorded a non-empty
        // viewport, a later render with a different one throws.
        if (!_prevViewportRect.isEmpty() && !_prevViewportRect.equals(_viewportRect) && !_isViewportScalable) {
            throw new IllegalStateException("Should not render with a diff viewport on a non-Scalable render.");
        }

        _prevViewportRect.set(_viewportRect);

        final String filePath = _fileUtils.normalizeUnicodeInFilePath(_asset.uri.getPath());
        // The asset's page index counts from 1; for example, page index 3 requests page 2, and
        // index 0 or 1 both request page 0.
        final int pageNum = Math.max(_asset.pageIndex - 1, 0); // 0-based

        PdfPageBitmapRequest request = new PdfPageBitmapRequest();
        request.filePath = filePath;
        request.pageNum = pageNum;
        request.zoomLevel = _scalingFactor;
        request.anchorZoomLevel = _anchorScalingFactor;
        request.scalingBehavior = _scalingBehavior;
        request.srcRect = calculateSrcRect();
        request.declaredSize = _contentDeclaredSize;
        // The request holds the same Rect object as the field, not a copy, so a later setViewport
        // changes what this request refers to.
        request.viewportRect = _viewportRect;
        request.windowSize = _windowSize;
        request.horizontalJustification = _horizontalJustification;
        request.verticalJustification = _verticalJustification;
        request.isOverlay = _isOverlay;

        PdfPageBitmapResponse response = null;

        RefCountedPdfBitmap result = null;

        if(PdfUtils.enableMuPDF) {
            response = getPageBitmapViaMuPDF(request);
        } else {
            response = getPageBitmapViaTetra(request);
        }

        // Statuses 5 and 6 both surface as cancellation; any other non-zero status, or a success
        // with no bitmap, is a general failure.
        if (response != null) {
            // status 7: out of memory, 5: timed out, 6: canceled, 0: success
            if (response.status == 7) {
                throw new OutOfMemoryError("getPageBitmap failed due to out of memory");
            } else if (response.status == 6 || response.status == 5) {
                throw new CancellationException("getPageBitmap is canceled.");
            } else if (response.status != 0 || response.refPdfBitmap == null) {
                throw new IllegalStateException("getPageBitmap failed");
            }

            if (response.refPdfBitmap != null)
            {
                // Stores the source rectangle, scaling factor and crop box on the bitmap itself;
                // the MuPDF path always leaves the crop box null.
                response.refPdfBitmap.setViewport(request.srcRect);
                response.refPdfBitmap.setScalingFactor(_scalingFactor);
                response.refPdfBitmap.setCropBox(response.cropBox);

                result = response.refPdfBitmap;
            }
        }
        return result;
    }

    /**
     * Registers a fresh sink, starts an asynchronous page render and blocks on a per-call monitor
     * until the sink's callback sets a status. The wait ends when a response arrives, on
     * interruption (status 6, after cancelling the request), or after 15000 ms in total (status
     * 5). Statuses 5 and 7 also close and release the document, so the next render creates a new
     * one.
     */
    private PdfPageBitmapResponse getPageBitmapViaTetra(PdfPageBitmapRequest request) {
        if (_pdfDoc == null) {
            _pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(request.filePath);
            if(_pdfDoc == null) {
                throw new IllegalArgumentException("Failed to create PdfDocument.");
            }
        }

        // A new monitor for each call, so a wake-up is tied to this request's sink only.
        final Object responseReadySignal = new Object();

        _sink = new PdfDocumentAdviseSink(responseReadySignal);

        _pdfDoc.attachSink(_sink);

        // The document is opened only once; later renders reuse the opened document.
        if (!_pdfDoc.isOpened() && !_pdfDoc.open()) {
            DpsLog.e(DpsLogCategory.PDF,"Failed to open: %s, page %d", request.filePath, request.pageNum);
            throw new IllegalStateException("Failed to open PDF file.");
        }

        final long startTime = System.currentTimeMillis();

        _pdfDoc.getPageBitmapAsync(request);

        // The request starts before the lock is taken, but the callback sets the status before it
        // locks the monitor. So a response that arrives early leaves the status at something other
        // than -1, the loop is skipped, and no notification is lost.
        synchronized (responseReadySignal) {
            // -1 means no response from the sink yet
            while (_sink._status == -1) {
                try {
                    // A wait can return early, so the elapsed time below is measured from the
                    // request start and the limit covers all passes. Example: a wake-up at 9000 ms
                    // with no status waits again, and the check at 15000 ms or later sets status
                    // 5.
                    responseReadySignal.wait(15000L);
                } catch (InterruptedException e) {
                    DpsLog.d(DpsLogCategory.PDF, "getPageBitmap is interrupted: %s, page %d, time %d", request.filePath, request.pageNum, System.currentTimeMillis() - startTime);
                    _pdfDoc.cancelGetPageBitmap();
                    _sink._status = 6;
                    break;
                }

                long diffTime = System.currentTimeMillis() - startTime;
                if (diffTime >= 15000L) {
                    DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is timed out: %s, page %d, time %d", request.filePath, request.pageNum, diffTime);
                    _sink._status = 5;
                }

                // After a timeout or an out-of-memory response, the document is closed and
                // released instead of being kept for the next render.
                if (_sink._status == 5 || _sink._status == 7) {
                    _pdfDoc.close();

                    unload();
                    break;
                }
            }
        }

        // unload() sets _pdfDoc to null, so the sink is detached only if the document survived.
        if (_pdfDoc != null) {
            _pdfDoc.detachSink(_sink);
        }

        PdfPageBitmapResponse response = new PdfPageBitmapResponse();

        response.status = _sink._status;

        // A success counts only if the sink reports the requested page; otherwise status 1 makes
        // render() throw IllegalStateException.
        if (response.status == 0) {
            if (request.pageNum == _sink._pageNum) {
                response.pageNum = _sink._pageNum;

                if (_sink._bitmap != null) {
                    // The copy can run out of memory; this becomes status 7, which render()
                    // rethrows as an OutOfMemoryError.
                    try {
                        // Copy the sink's bitmap into a ref-counted PDF bitmap
                        response.refPdfBitmap = _bitmapFactory.copyAndCreateRefCountedPdfBitmap(_sink._bitmap);
                        response.cropBox = _sink._cropBox;
                    } catch (OutOfMemoryError e) {
                        DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
                        response.refPdfBitmap = null;
                        response.status = 7;
                    }
                }
            } else {
                DpsLog.e(DpsLogCategory.PDF, "getPageBitmap returns invalid pageNum: %s, page %d, time %d", request.filePath, request.pageNum, System.currentTimeMillis() - startTime);
                response.status = 1;
            }
        }

        // Clearing the finished sink means a later unload() detaches null rather than this sink.
        _sink = null;

        return response;
    }

    /**
     * Renders synchronously on the calling thread. A null bitmap is reported as status 6, which
     * render() treats as cancellation. The finally block releases the bitmap returned by the
     * synchronous call whether or not the conversion with toPdf succeeded.
     */
    private PdfPageBitmapResponse getPageBitmapViaMuPDF(PdfPageBitmapRequest request) {
        if (_pdfDoc == null) {
            _pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(request.filePath);
            if(_pdfDoc == null) {
                throw new IllegalArgumentException("Failed to create PdfDocument.");
            }
        }

        if (!_pdfDoc.isOpened() && !_pdfDoc.open()) {
            DpsLog.e(DpsLogCategory.PDF,"Failed to open: %s, page %d", request.filePath, request.pageNum);
            throw new IllegalStateException("Failed to open PDF file.");
        }

        PdfPageBitmapResponse response = null;
        RefCountedBitmap resultBitmap = null;
        try
        {
            resultBitmap = _pdfDoc.getPageBitmapSync(request);

            response = new PdfPageBitmapResponse();
            if (resultBitmap != null)
            {
                response.status = 0;
                response.refPdfBitmap = resultBitmap.toPdf();
                response.cropBox = null;
            }
            else
            {
                response.refPdfBitmap = null;
                response.status = 6;
            }
        }
        catch (OutOfMemoryError ignored)
        {
            DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
            // Memory can run out inside getPageBitmapSync, before a response exists, or inside
            // toPdf, after one has been created.
            if (response == null) {
                response = new PdfPageBitmapResponse();
            }
            response.refPdfBitmap = null;
            response.status = 7;
        }
        finally
        {
            if (resultBitmap != null)
            {
                resultBitmap.release();
            }
        }
        return response;
    }

    @Override
    public boolean isViewportScalable() {
        return _isViewportScalable;
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float scalingFactor) {

        if (!_isViewportScalable) {
            // Non-scalable renderers ignore the second argument and use the clamped anchor for
            // both. Example: with a maximum of 2.0, anchor 3.5 and scale 5.0, both factors become
            // 2.0.
            _anchorScalingFactor = Math.min(_maxAnchorScalingFactor, anchorScalingFactor);
            _scalingFactor = _anchorScalingFactor;
        }
        else {
            _anchorScalingFactor = anchorScalingFactor;
            _scalingFactor = scalingFactor;
        }
    }

    @Override
    public void setViewport(Rect viewport) {
        if (!_isViewportScalable) {
            throw new IllegalStateException("Only viewport scalable renderers take viewports. Non-viewport scalable renderers will render the entire pdf");
        }

        // A null or empty viewport is ignored and the previous one stays.
        if (viewport != null && !viewport.isEmpty()) {
            _viewportRect.set(viewport);
        }
    }

    @Override
    public Rect getViewport() {
        // Returns the live field, so a caller that changes it also changes the next render's
        // viewport.
        return _viewportRect;
    }

    @Override
    public void setContentDeclaredSize(Dimension size) {
        _contentDeclaredSize = size;
    }

    @Override
    public void setScalingBehavior(ScalingBehavior behavior) {
        // Any call, even with null, marks the renderer as an overlay, and no method clears that
        // flag.
        _isOverlay = true;
        _scalingBehavior = behavior;
    }

    @Override
    public void setWindowSize(Dimension windowSize) {
        _windowSize = windowSize;
    }

    @Override
    public void setHorizontalJustification(HorizontalJustification horizontalJustification) {
        _horizontalJustification = horizontalJustification;
    }

    @Override
    public void setVerticalJustification(VerticalJustification verticalJustification) {
        _verticalJustification = verticalJustification;
    }

    /**
     * Detaches the current sink, which is null unless a Tetra request is running, and gives the
     * document back to the library; the next render creates a new one.
     */
    @Override
    public void unload() {
        if (_pdfDoc != null) {
            _pdfDoc.detachSink(_sink);

            _pdfManager.getPdfLibrary().releasePdfDocument(_pdfDoc);
            _pdfDoc = null;
        }
    }

    private Rect calculateSrcRect() {
        // Starts from the whole page at the current scale: a 600x800 asset at 1.5 gives
        // (0,0,900,1200). A non-empty viewport of (100,100,1000,500) then cuts this to
        // (100,100,900,500); if the two do not overlap, Rect.intersect leaves the full page
        // unchanged.
        Rect srcRect = new Rect(0, 0, Math.round(_asset.size.width * _scalingFactor), Math.round(_asset.size.height * _scalingFactor));

        if (_isOverlay) {
            srcRect = PdfUtils.calculateOverlaySrcRectClippedToViewport(_windowSize, _asset.size, _viewportRect, _scalingBehavior, _scalingFactor, _verticalJustification, _horizontalJustification);
        } else {
            if (_viewportRect != null && !_viewportRect.isEmpty()) {
                srcRect.intersect(_viewportRect);
            }
        }

        // Logs 0 for any missing window or viewport value.
        DpsLog.v(DpsLogCategory.PDF, "PdfAssetRenderer.calculateSrcRect srcRect(%d, %d, %d, %d) _windowSize(%d, %d), viewportRect(%d, %d, %d, %d)",
                srcRect.left, srcRect.top, srcRect.right, srcRect.bottom,
                _windowSize != null ? _windowSize.width : 0, _windowSize != null ? _windowSize.height : 0,
                _viewportRect != null ? _viewportRect.left : 0, _viewportRect != null ? _viewportRect.top : 0,
                _viewportRect != null ? _viewportRect.right : 0, _viewportRect != null ? _viewportRect.bottom : 0);
        return srcRect;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", uri:" + _asset.uri;
    }

    /**
     * The library's callback fills these fields, and status -1 means no response yet. The fields
     * are written before the callback takes the monitor, and the waiter reads them under that same
     * monitor, so it sees them once notified.
     */
    class PdfDocumentAdviseSink implements IPdfDocumentAdviseSink {
        public int _status = -1;

        public int _pageNum = -1;

        public Bitmap _bitmap = null;

        public Rect _cropBox = null;

        private final Object _responseReadySignal;

        public PdfDocumentAdviseSink(Object responseReadySignal) {
            _responseReadySignal = responseReadySignal;
        }

        @Override
        public void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox) {
            _status = status;
            _pageNum = pageNum;
            _cropBox = cropBox;
            _bitmap = bitmap;

            synchronized (_responseReadySignal) {
                _responseReadySignal.notify();
            }
        }
    }
}

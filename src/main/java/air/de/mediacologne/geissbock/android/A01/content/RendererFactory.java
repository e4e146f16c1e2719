/*
 * Creates renderers for folio assets and owns the two priority schedulers they run on, one for PDF
 * assets and one for raster assets, both backed by the injected background executor. PDF renderers
 * receive the injected PDF manager and helpers, and rendererForAsset picks the renderer type by
 * asset class. releaseResources cancels pending work on both schedulers, then queues a release of
 * the PDF library's resources on the PDF scheduler.
 */
package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.foliomodel.Asset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.PdfAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.RasterAsset;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.pdf.PdfLibrary;
import air.de.mediacologne.geissbock.android.A01.pdf.PdfManager;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.PrioritizedTaskScheduler;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RendererFactory {

    private final BackgroundExecutor _executor;
    private final PrioritizedTaskScheduler<LoadPriority> _pdfScheduler;
    private final PrioritizedTaskScheduler<LoadPriority> _rasterScheduler;

    @Inject
    public RendererFactory(BackgroundExecutor executor) {
        _executor = executor;
        // PDF and raster renderers get separate scheduler instances over the same executor, each
        // built with 1 as its second argument.
        _pdfScheduler = new PrioritizedTaskScheduler<LoadPriority>(_executor, 1);
        _rasterScheduler = new PrioritizedTaskScheduler<LoadPriority>(_executor, 1);
    }

    @Inject
    PdfManager _pdfManager;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    FileUtils _fileUtils;

    public AbstractRenderer rendererForAsset(Article article, Asset asset)
    {
        AbstractRenderer renderer;
        if (asset instanceof PdfAsset) {
            // Renderers from this path are never viewport-scalable, so their viewport cannot
            // change between renders.
            renderer = new PdfAssetRenderer(article, (PdfAsset)asset, _pdfScheduler, _pdfManager, false, _folioViewUtils, _threadUtils, _bitmapFactory, _fileUtils);

            // The asset's own size is used as the declared content size.
            renderer.setContentDeclaredSize(asset.size);
        } else if (asset instanceof RasterAsset) {
            renderer = new RasterAssetRenderer((RasterAsset)asset, _rasterScheduler, _bitmapFactory);
        } else {
            // Any other asset subclass is rejected; a null asset also fails here, with a
            // NullPointerException from getClass.
            throw new IllegalArgumentException("Invalid asset type: " + asset.getClass().getName());
        }
        return renderer;
    }

    /**
     * Lets the caller choose viewport scalability; the renderer shares the PDF scheduler with the
     * PDF renderers from rendererForAsset.
     */
    public AbstractRenderer rendererForPdfAsset(Article article, PdfAsset pdfAsset, boolean isOverlay, boolean isViewportScalable) {
        AbstractRenderer renderer;
        renderer = new PdfAssetRenderer(article, pdfAsset, _pdfScheduler, _pdfManager, isViewportScalable, _folioViewUtils, _threadUtils, _bitmapFactory, _fileUtils);

        renderer.setContentDeclaredSize(pdfAsset.size);

        return renderer;
    }

    public void releaseResources()
    {
        _pdfScheduler.cancelAll();
        _rasterScheduler.cancelAll();

        // The release runs as a task on the PDF scheduler after the pending work is cancelled, not
        // on the caller's thread.
        final ListenableFutureTask<Boolean> callable = ListenableFutureTask.create(newPDFLibraryReleaseResourceCallable(_pdfManager.getPdfLibrary()));
        _pdfScheduler.schedule(callable, null);
    }

    private static Callable<Boolean> newPDFLibraryReleaseResourceCallable(final PdfLibrary pdfLib)
    {
        return new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                // Returns true once the library has released its resources; an exception instead
                // propagates into the future task.
                pdfLib.releaseResources();
                return true;
            }
        };
    }

}

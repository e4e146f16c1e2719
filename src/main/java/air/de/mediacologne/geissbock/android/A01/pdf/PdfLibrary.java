/*
 * Base for the PDF engines, holding in static fields a path-keyed map of open documents and the
 * one document currently being rendered. Rendering a document makes it current: onGetPageBitmap
 * adds a reference to it and releases the previous current one. A document is closed and removed
 * from the map once its count reaches zero. releaseResources drops the current document and
 * force-closes any documents still mapped.
 */
package air.de.mediacologne.geissbock.android.A01.pdf;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PdfLibrary {
    protected static ConcurrentHashMap<String, PdfDocument> _pdfDocMap = null;
    protected static PdfDocument _currentPdf = null;
    protected static Context _appContext = null;
    protected static boolean _initialized = false;

    public PdfLibrary(Context appContext) {
        if (appContext == null) {
            throw new NullPointerException("context was null");
        }
        _appContext = appContext;
        // Each construction replaces the static map, discarding documents cached by an earlier
        // instance.
        _pdfDocMap = new ConcurrentHashMap<>();
    }

    public synchronized void releasePdfDocument(PdfDocument pdfDocument) {
        if (_initialized && pdfDocument != null) {
            if (pdfDocument.Release() == 0) {
                DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.releasePdfDocument: %s", pdfDocument.getFilePath());
                pdfDocument.close();
                _pdfDocMap.remove(pdfDocument.getFilePath());
            }
        }
    }

    public synchronized void onGetPageBitmap(PdfDocument pdfDocument) {
        DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.onGetPageBitmap: %s", pdfDocument.getFilePath());
        // Release happens before the new reference is added. Re-selecting the current document at
        // count 2 goes 2 to 1 and back to 2, so it is never closed in between.
        releasePdfDocument(_currentPdf);
        _currentPdf = pdfDocument;
        _currentPdf.AddRef();
    }

    public abstract PdfDocument newPdfDocument(String file_path);

    public synchronized void releaseResources() {
        if (_initialized) {
            releasePdfDocument(_currentPdf);
            _currentPdf = null;

            // Anything left was not released by its callers, so it is closed whatever its count.
            if (!_pdfDocMap.isEmpty()) {
                DpsLog.w(DpsLogCategory.PDF, "PdfLibrary.releaseResources: PdfDocument leak(%d) is detected", _pdfDocMap.size());
                for (Map.Entry<String, PdfDocument> entry : _pdfDocMap.entrySet()) {
                    PdfDocument pdfDoc = entry.getValue();
                    pdfDoc.close();
                }
                _pdfDocMap.clear();
            }
        }
    }

    public PdfDocument getCurrentPdf() {
        return _currentPdf;
    }

    public abstract void postToWorkerThread(Runnable runnable);
}

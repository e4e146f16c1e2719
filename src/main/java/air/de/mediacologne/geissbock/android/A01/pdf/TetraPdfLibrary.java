/*
 * PdfLibrary backed by a native reader engine. The constructor loads the native library from the
 * app's lib directory and, only if that succeeds, initializes ARApp and creates the ARViewer that
 * accepts worker-thread tasks. When loading fails, _initialized stays false, newPdfDocument
 * returns null, and postToWorkerThread does nothing. Documents are cached per path and reference
 * counted as in the base class.
 */
package air.de.mediacologne.geissbock.android.A01.pdf;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;

import android.content.Context;

import com.adobe.reader.ARApp;
import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.ARViewer;
import com.adobe.reader.JNIInitializer;

public class TetraPdfLibrary extends PdfLibrary {
	private static ARViewer _arViewer = null;

	public TetraPdfLibrary(Context appContext) {
		super(appContext);

		_initialized = JNIInitializer.ensureInit(appContext.getApplicationInfo().dataDir + "/lib/libAdobeReader.so");
		if (_initialized) {
			ARApp.init(_appContext);
			_arViewer = new ARViewer(_appContext, this);
		} else {
			DpsLog.e(DpsLogCategory.PDF, "PdfLibrary initialization failed.");
		}
	}

	public synchronized PdfDocument newPdfDocument(String file_path) {
		PdfDocument pdfDocument = null;

		if (file_path == null || file_path.isEmpty())
			throw new IllegalArgumentException("PDF filePath argument is invalid.");

		if (!_initialized)
			return null;

		// The bitmap pool is notified on every call, even when a cached document is returned.
		ARApp.getBitmapPool().onNewPDFDocument();
		pdfDocument = (PdfDocument) _pdfDocMap.get(file_path);
		if (pdfDocument == null) {
			DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", file_path);
			pdfDocument = new TetraPdfDocument(this, file_path);
			_pdfDocMap.put(file_path, pdfDocument);
		}

		pdfDocument.AddRef();
		return pdfDocument;
	}

	@Override
	public void postToWorkerThread(Runnable runnable) {
		if (_arViewer != null)
			_arViewer.postToWorkerThread(runnable);
	}

	@Override
	public synchronized void releaseResources() {
		// Base cleanup runs first, so documents are closed before the viewer cache is trimmed and
		// the bitmap pool released.
		super.releaseResources();
		trimCache(null);
		ARApp.getBitmapPool().releaseResource();
	}

	public synchronized void trimCache(ARDocViewManager viewManager)
	{
		// Does nothing when the engine failed to initialize and no viewer exists.
		if (_arViewer != null)
			_arViewer.trimCache(viewManager);
	}
}

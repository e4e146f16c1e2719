/*
 * PdfLibrary that renders through MuPDF and caches one MuPdfDocument per file path. The
 * constructor starts a dedicated worker thread and blocks until the thread reports ready, so
 * postToWorkerThread can hand work to its handler straight away. Each newPdfDocument call adds a
 * reference that releasePdfDocument must later drop.
 */
package air.de.mediacologne.geissbock.android.A01.pdf;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.image.BitmapPool;

import android.content.Context;

import javax.inject.Inject;

public class MuPdfLibrary extends PdfLibrary
{
	@Inject
	static BitmapPool _bitmapPool;
	private static MuPdfWorkerThread _workerThread = null;

	public MuPdfLibrary(Context appContext)
	{
		super(appContext);
		_initialized = true;

		// Creates the worker thread
		Object readySignal = new Object();
		_workerThread = new MuPdfWorkerThread(readySignal);
		_workerThread.start();
		synchronized(readySignal)
		{
			try {
				// The loop covers wakeups that arrive before the thread is ready. An interrupt
				// ends the wait early without waiting for readiness.
				while (!_workerThread.isReady()) {
					readySignal.wait();
				}
			} catch (InterruptedException e) { }
		}
	}

	public synchronized MuPdfDocument newPdfDocument(String filePath)
	{
		if (filePath == null || filePath.isEmpty())
			throw new IllegalArgumentException("PDF filePath argument is invalid.");

		MuPdfDocument pdfDocument = (MuPdfDocument)_pdfDocMap.get(filePath);
		if (pdfDocument == null)
		{
			DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);
			// Uses the statically injected pool, so static injection must have happened before the
			// first document is created.
			pdfDocument = new MuPdfDocument(this, _bitmapPool, filePath);
			_pdfDocMap.put(filePath, pdfDocument);
		}

		pdfDocument.AddRef();
		return pdfDocument;
	}

	@Override
	public void postToWorkerThread(Runnable runnable)
	{
		_workerThread.post(runnable);
	}
}

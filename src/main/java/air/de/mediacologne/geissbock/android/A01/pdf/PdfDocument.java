/*
 * Base class for one PDF file, shared between callers through a reference count. Subclasses render
 * page bitmaps and use _renderPending to allow only one render at a time; close() clears the flag
 * and marks the document closed. Listeners registered with attachSink are told of completed
 * renders through onPageBitmapReady.
 */
package air.de.mediacologne.geissbock.android.A01.pdf;

import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.reader.IPdfDocumentAdviseSink;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PdfDocument
{
	protected final String _filePath;
	protected final PdfLibrary _pdfLibrary;
	protected int _refCount = 0;
	protected List<IPdfDocumentAdviseSink> _sinkList = new ArrayList<IPdfDocumentAdviseSink>();
	/**
	 * Set by compareAndSet when a render starts. A second request while it is true throws
	 * UnsupportedOperationException.
	 */
	protected AtomicBoolean _renderPending = new AtomicBoolean(false);

	protected volatile boolean _opened = false;

	public PdfDocument(PdfLibrary pdfLib, String filePath)
	{
		_pdfLibrary = pdfLib;
		_filePath = filePath;
	}

	public synchronized void AddRef()
	{
		_refCount++;
	}

	/**
	 * Returns the remaining count, and zero tells the library to close the document and drop it
	 * from its map. Releasing at zero throws rather than going negative.
	 */
	public synchronized int Release()
	{
		if (_refCount <= 0)
		{
			throw new UnsupportedOperationException("Invalid refCount in PdfDocument.Release().");
		}

		_refCount--;
		return _refCount;
	}

	public synchronized void attachSink(IPdfDocumentAdviseSink sink)
	{
		// Null and already attached sinks are ignored, so each sink is notified at most once per
		// completed render.
		if (sink != null && !_sinkList.contains(sink))
			_sinkList.add(sink);
	}

	public synchronized void detachSink(IPdfDocumentAdviseSink sink)
	{
		if (sink != null && _sinkList.contains(sink))
			_sinkList.remove(sink);
	}

	/**
	 * Opening happens elsewhere; this always reports success.
	 */
	public boolean open() { return true; }

	public boolean isOpened()
	{
		return _opened;
	}

	public synchronized void close()
	{
		_renderPending.set(false);
		_opened = false;
	}

	public abstract RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request);

	public abstract void getPageBitmapAsync(PdfPageBitmapRequest request);

	public abstract void cancelGetPageBitmap();

	public String getFilePath()
	{
		return _filePath;
	}

	public void onPageBitmapReady(int requestSerial, int pageNum, Bitmap bitmap, Rect cropBox) {
		_renderPending.set(false);

		// Copies the sink list under the lock, then notifies outside it.
		List<IPdfDocumentAdviseSink> hookList;
		synchronized(this) {
			hookList = new ArrayList<IPdfDocumentAdviseSink>(_sinkList);
		}

		for (IPdfDocumentAdviseSink sink : hookList)
			sink.onPageBitmapReady(requestSerial, pageNum, bitmap, cropBox);
	}
}

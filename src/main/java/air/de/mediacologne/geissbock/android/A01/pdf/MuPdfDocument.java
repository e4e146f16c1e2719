/*
 * PdfDocument backed by a MuPDFCore that is opened in the constructor and renders page regions
 * synchronously into bitmaps taken from a shared BitmapPool. The constructor records the page
 * count and sets _opened. getPageBitmapSync uses the inherited _renderPending flag to refuse
 * overlapping calls. After close(), the core is destroyed on the library's worker thread. Drawing
 * and destruction both lock on this document, so a render either finishes before the core is freed
 * or finds it null and gives up.
 */
package air.de.mediacologne.geissbock.android.A01.pdf;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.image.BitmapPool;
import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;

import android.graphics.Bitmap;

import com.adobe.mupdf.MuPDFCore;

public class MuPdfDocument extends PdfDocument
{
	private final BitmapPool _bitmapPool;
	private MuPDFCore _muPdfCore = null;
	private int _numPages = 0;

	public MuPdfDocument(MuPdfLibrary pdfLib, BitmapPool bitmapPool, String filePath)
	{
		super(pdfLib, filePath);
		_bitmapPool = bitmapPool;

		try
		{
			_muPdfCore = new MuPDFCore(null, filePath);
			_numPages = _muPdfCore.countPages();
			_opened = true;
		}
		catch (Exception e)
		{
			_opened = false;
		}

		// A failed open is only logged, and the document is still handed out. With _opened false,
		// getPageBitmapSync then returns null.
		if (!_opened || _numPages == 0)
			DpsLog.e(DpsLogCategory.PDF, "Invalid PDF file: " + filePath);
	}

	@Override
	public synchronized void close()
	{
		super.close();
		// closeInternal needs this document's lock, so on the worker thread it waits for any draw
		// in progress to finish.
		_pdfLibrary.postToWorkerThread(new Runnable() {
			@Override
			public void run() {
				closeInternal();
			}
		});
	}

	@Override
	public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request)
	{
		RefCountedBitmap refBitmap = null;
		if (_opened)
		{
			if (_renderPending.compareAndSet(false, true))
			{
				_pdfLibrary.onGetPageBitmap(this);

				Dimension srcRectSize = new Dimension(request.srcRect.width(), request.srcRect.height());
				try
				{
					refBitmap = _bitmapPool.getBitmap(srcRectSize, Bitmap.Config.ARGB_8888, false);
					if (refBitmap != null)
					{
						// Full page size at this zoom: a 600x800 declared size at zoom 1.5 gives
						// 900x1200. srcRect selects the part of that page drawn into the bitmap.
						int pageWidth = (int)Math.round(request.declaredSize.width * request.zoomLevel);
						int pageHeight = (int)Math.round(request.declaredSize.height * request.zoomLevel);
						synchronized (this)
						{
							if (_muPdfCore == null)
							{
								refBitmap.release();
								return null;
							}
							_muPdfCore.drawPage(refBitmap.getBitmap(), request.pageNum, pageWidth, pageHeight,
									request.srcRect.left, request.srcRect.top, request.srcRect.width(), request.srcRect.height(),
									request.isOverlay);
						}

						// Thread.interrupted also clears the flag. An interrupted render returns
						// its bitmap to the pool and yields null.
						if (Thread.interrupted())
						{
							refBitmap.release();
							return null;
						}
					}
				}
				catch (OutOfMemoryError e)
				{
					throw e;
				}
				finally
				{
					// Cleared on every exit, including the early null returns and errors, so the
					// next request is not rejected.
					_renderPending.set(false);
				}
			}
			else
			{
				throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
			}
		}
		return refBitmap;
	}

	@Override
	public void getPageBitmapAsync(PdfPageBitmapRequest request) { }

	@Override
	public void cancelGetPageBitmap()
	{
		_renderPending.set(false);
	}

	private synchronized void closeInternal()
	{
		if (_muPdfCore != null)
		{
			_muPdfCore.onDestroy();
			_muPdfCore = null;
		}
	}
}

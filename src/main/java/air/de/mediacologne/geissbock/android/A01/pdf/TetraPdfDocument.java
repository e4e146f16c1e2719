/*
 * PdfDocument that delegates opening and rendering to a PageView and renders only asynchronously.
 * The first getPageBitmapAsync call, while _opened is false, opens the document through the
 * PageView. onOpened then sets _opened so later requests go straight to rendering.
 */
package air.de.mediacologne.geissbock.android.A01.pdf;

import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;

import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.PageView;

public class TetraPdfDocument extends PdfDocument {
	private final PageView _pageView = new PageView(this);

	public TetraPdfDocument(TetraPdfLibrary tetraPdfLib, String file_path) {
		super(tetraPdfLib, file_path);
	}

	@Override
	public synchronized void close() {
		super.close();
		_pageView.closeDocument();
	}

	public void postToWorkerThread(Runnable runnable) {
		if (_pdfLibrary == null) {
			throw new IllegalStateException("_pdfLibrary is null");
		}
		((TetraPdfLibrary) _pdfLibrary).postToWorkerThread(runnable);
	}

	@Override
	public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request) {
		// Synchronous rendering is not offered, so callers always get null.
		return null;
	}

	@Override
	public void getPageBitmapAsync(PdfPageBitmapRequest request) {
		if (_renderPending.compareAndSet(false, true)) {
			_pdfLibrary.onGetPageBitmap(this);
			synchronized (this) {
				if (!_opened) {
					_pageView.openDocument(request);
				} else {
					_pageView.getPageBitmap(request);
				}
			}
		} else {
			throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
		}
	}

	@Override
	public void cancelGetPageBitmap() {
		// getAndSet clears the flag and reports whether a render was pending, so the PageView is
		// cancelled only when one was.
		if (_renderPending.getAndSet(false))
			_pageView.cancelGetPageBitmap();
	}

	public void trimCache(ARDocViewManager viewManager)
	{
		if (_pdfLibrary != null)
			((TetraPdfLibrary)_pdfLibrary).trimCache(viewManager);
	}

	public void onOpened() { _opened = true; }

	public PageView getPageView() { return _pageView; }
}

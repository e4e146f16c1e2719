/*
 * Asks the folio preview provider for a folio's cover bitmap at the given orientation and size,
 * retains that bitmap while the request's done signal is dispatched, and writes it as a PNG file
 * into the previews folder of the app cache. The worker thread waits on a latch that the signal
 * handler releases, then writes the file and releases the bitmap on every path. The operation is
 * cancelable but not state-changing.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;
import air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider;
import air.de.mediacologne.geissbock.android.A01.library.preview.PreviewDescriptor;
import air.de.mediacologne.geissbock.android.A01.library.preview.PreviewLoadPriority;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;

import android.graphics.Bitmap;

import com.google.common.util.concurrent.Futures;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * Loads a folio's cover preview for the HTML library and writes it as a PNG file, whose path
 * {@link #getPreviewImagePath()} gives once the operation has completed.
 */
public class LoadPreview extends Operation<Void>
{
	/**
	 * One generator shared by all instances; each request takes a new priority from it, with
	 * reason IN_VIEW.
	 */
	private static final PreviewLoadPriority.PreviewLoadPriorityGenerator PRIORITIES =
			new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);

	@Inject FolioPreviewProvider _folioPreviewProvider;
	@Inject FileUtils _fileUtils;

	private final Folio _folio;
	private final Orientation _orientation;
	private final int _width;
	private final int _height;
	/**
	 * Volatile because it is written on the worker thread and read by callers on other threads
	 * after completion.
	 */
	private volatile String _previewImagePath;

	public LoadPreview(Folio folio, Orientation orientation, int width, int height)
	{
		// Not state-changing, so the owner hands it no modification key; cancel is its only
		// control.
		super(false);
		_isCancelable = true;
		_folio = folio;
		_orientation = orientation;
		_width = width;
		_height = height;
		setOwner(folio);
	}

	public String getPreviewImagePath()
	{
		return _previewImagePath;
	}

	@Override
	protected void doWork() throws Throwable
	{
		PreviewDescriptor descriptor = new PreviewDescriptor(_folio, _orientation, new Dimension(_width, _height));
		FolioPreviewProvider.RequestFuture future = _folioPreviewProvider.getPreviewFuture(descriptor, PRIORITIES.generate());
		// The provider releases its bitmap right after handing it out, so a reference is taken
		// while the future's done signal is dispatched (which get() may return before).
		final AtomicReference<RefCountedBitmap> held = new AtomicReference<RefCountedBitmap>();
		// Counted down in the handler's finally, so await returns even when the future failed.
		final CountDownLatch dispatched = new CountDownLatch(1);
		Signal.Handler<FolioPreviewProvider.RequestFuture> retainer = new Signal.Handler<FolioPreviewProvider.RequestFuture>() {
			@Override
			public void onDispatch(FolioPreviewProvider.RequestFuture done) {
				try {
					// A cancelled future yields no bitmap.
					RefCountedBitmap bitmap = done.isCancelled() ? null : Futures.getUnchecked(done);
					if (bitmap != null) {
						bitmap.retain();
						held.set(bitmap);
					}
				} finally {
					dispatched.countDown();
				}
			}
		};
		// Added before submit, so a request that completes at once still reaches the handler.
		future.getDoneSignal().add(retainer);
		_folioPreviewProvider.submit(future);
		try {
			dispatched.await();
		} catch (InterruptedException e) {
			future.getDoneSignal().remove(retainer);
			future.cancel(true);
			// The handler may have retained a bitmap before the interrupt; it is released here so
			// no reference is kept.
			RefCountedBitmap late = held.getAndSet(null);
			if (late != null) {
				late.release();
			}
			throw e;
		}
		future.getDoneSignal().remove(retainer);
		RefCountedBitmap preview = held.get();
		if (preview == null) {
			// Checked first, so a cancelled operation ends as cancelled rather than with this
			// error.
			checkForInterruption();
			throw new IllegalStateException("No preview for " + descriptor);
		}
		try {
			checkForInterruption();
			File directory = _fileUtils.ensureDirExists(new File(MainApplication.getAppContext().getCacheDir(), "previews"));
			// Named from folio id, orientation and size; e.g. a 768 by 1024 request ends in
			// -768x1024.png, and the same request rewrites the same file.
			File file = new File(directory, _folio.getId() + "-" + _orientation + "-" + _width + "x" + _height + ".png");
			OutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value 100 has no effect.
				preview.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			_previewImagePath = file.getAbsolutePath();
		} finally {
			// Balances the retain in the handler on every path.
			preview.release();
		}
	}
}

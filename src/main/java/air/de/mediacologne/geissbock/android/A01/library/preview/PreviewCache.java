package air.de.mediacologne.geissbock.android.A01.library.preview;

import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;
import air.de.mediacologne.geissbock.android.A01.model.Folio;

import java.util.List;

/**
 * A preview source that previews can be put into.
 */
public interface PreviewCache extends PreviewProvider
{
	@Override
	RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws InterruptedException;

	/**
	 * Stores the preview; the cache takes its own reference where it keeps the bitmap.
	 */
	void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) throws InterruptedException;

	/**
	 * Drops every preview of a folio that is not in the given list.
	 */
	void trimCache(List<Folio> foliosToKeep) throws InterruptedException;
}

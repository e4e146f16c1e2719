/*
 * Holds previews in a synchronized in-memory map, retaining each bitmap it stores and releasing it
 * when it is replaced or trimmed.
 */
package air.de.mediacologne.geissbock.android.A01.library.preview;

import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;
import air.de.mediacologne.geissbock.android.A01.model.Folio;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps previews in memory, holding one reference to each. getPreview hands out the cache's own
 * reference: a caller that keeps the bitmap retains it.
 */
public class MemoryPreviewCache implements PreviewCache
{
	private final Map<PreviewDescriptor, RefCountedBitmap> _previews = new HashMap<PreviewDescriptor, RefCountedBitmap>();

	@Override
	public synchronized RefCountedBitmap getPreview(PreviewDescriptor descriptor)
	{
		return _previews.get(descriptor);
	}

	@Override
	public synchronized void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor)
	{
		// Retaining before releasing the previous value keeps the count above zero when the same
		// bitmap is cached again under the same key.
		bitmap.retain();
		RefCountedBitmap previous = _previews.put(descriptor, bitmap);
		if (previous != null)
		{
			previous.release();
		}
	}

	@Override
	public synchronized void trimCache(List<Folio> foliosToKeep)
	{
		Iterator<Map.Entry<PreviewDescriptor, RefCountedBitmap>> iterator = _previews.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<PreviewDescriptor, RefCountedBitmap> entry = iterator.next();
			// Folios are matched with List.contains, so by Folio.equals; removal goes through the
			// iterator to avoid a ConcurrentModificationException.
			if (!foliosToKeep.contains(entry.getKey().folio))
			{
				entry.getValue().release();
				iterator.remove();
			}
		}
	}
}

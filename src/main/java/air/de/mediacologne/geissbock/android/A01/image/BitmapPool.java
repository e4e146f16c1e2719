package air.de.mediacologne.geissbock.android.A01.image;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.utils.BitmapUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;

import java.util.Iterator;
import java.util.LinkedList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out reference-counted bitmaps and keeps released mutable ones for reuse, so that bitmaps of
 * the same size and config are not allocated again and again. The kept bitmaps are bounded to an
 * eighth of the heap; beyond that, released bitmaps are recycled.
 */
@Singleton
public class BitmapPool
{
	private final BitmapUtils _bitmapUtils;
	private final long _maxFreeBytes = Runtime.getRuntime().maxMemory() / 8;
	private final LinkedList<Bitmap> _freeBitmaps = new LinkedList<Bitmap>();
	private long _freeBytes = 0;

	@Inject
	public BitmapPool(BitmapUtils bitmapUtils)
	{
		_bitmapUtils = bitmapUtils;
	}

	/**
	 * A bitmap of exactly the given size and config: a kept one if there is one, else a new one;
	 * null if memory runs out.
	 *
	 * @param eraseContent true clears a reused bitmap to transparent; false leaves its old pixels
	 *            for the caller to overwrite.
	 */
	public synchronized RefCountedBitmap getBitmap(Dimension size, Bitmap.Config config, boolean eraseContent)
	{
		for (Iterator<Bitmap> iterator = _freeBitmaps.iterator(); iterator.hasNext();)
		{
			Bitmap bitmap = iterator.next();
			if (bitmap.getWidth() == size.width && bitmap.getHeight() == size.height && bitmap.getConfig() == config)
			{
				iterator.remove();
				_freeBytes -= bitmap.getByteCount();
				if (eraseContent)
				{
					bitmap.eraseColor(Color.TRANSPARENT);
				}
				return new RefCountedBitmap(this, bitmap, null);
			}
		}

		if (!canCreateBitmap(size.width, size.height, config))
		{
			drain();
		}
		try
		{
			return new RefCountedBitmap(this, Bitmap.createBitmap(size.width, size.height, config), null);
		}
		catch (OutOfMemoryError e)
		{
			DpsLog.w(DpsLogCategory.BITMAP_POOLING, "No memory for a %s bitmap", size);
			drain();
			return null;
		}
	}

	/**
	 * Puts a bitmap made elsewhere under reference counting; null for a null bitmap.
	 */
	public RefCountedBitmap refCountBitmap(Bitmap bitmap, Options options)
	{
		return bitmap == null ? null : new RefCountedBitmap(this, bitmap, options);
	}

	public RefCountedPdfBitmap refCountPdfBitmap(Bitmap bitmap, Options options)
	{
		return bitmap == null ? null : new RefCountedPdfBitmap(this, bitmap, options);
	}

	/**
	 * Whether the heap has room for such a bitmap beside what is in use now.
	 */
	public boolean canCreateBitmap(int width, int height, Bitmap.Config config)
	{
		Runtime runtime = Runtime.getRuntime();
		long used = runtime.totalMemory() - runtime.freeMemory();
		return used + _bitmapUtils.getEstimatedBitmapSizeInBytes(width, height, config) < runtime.maxMemory();
	}

	/**
	 * Recycles every kept bitmap.
	 */
	public synchronized void drain()
	{
		for (Bitmap bitmap : _freeBitmaps)
		{
			bitmap.recycle();
		}
		_freeBitmaps.clear();
		_freeBytes = 0;
	}

	public void releaseResources(boolean doLogging)
	{
		if (doLogging)
		{
			DpsLog.i(DpsLogCategory.BITMAP_POOLING, "Releasing %d kept bitmaps (%d bytes)", _freeBitmaps.size(), _freeBytes);
		}
		drain();
	}

	/**
	 * Takes back a bitmap whose last reference is gone.
	 */
	synchronized void recycle(Bitmap bitmap)
	{
		if (bitmap == null || bitmap.isRecycled())
		{
			return;
		}
		if (bitmap.isMutable() && _freeBytes + bitmap.getByteCount() <= _maxFreeBytes)
		{
			_freeBitmaps.addFirst(bitmap);
			_freeBytes += bitmap.getByteCount();
		}
		else
		{
			bitmap.recycle();
		}
	}
}

package air.de.mediacologne.geissbock.android.A01.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;

/**
 * A bitmap shared by counted references. It starts with one reference; each retain adds one and
 * each release drops one, and the last release gives the bitmap back to its pool.
 */
public class RefCountedBitmap
{
	private final BitmapPool _pool;
	private final Bitmap _bitmap;
	private Options _options;
	private int _refCount = 1;

	/**
	 * The region of the content that the bitmap holds, and the scale it was made at; null and 1
	 * unless a renderer sets them.
	 */
	protected Rect _viewport = null;
	protected float _scalingFactor = 1f;

	RefCountedBitmap(BitmapPool pool, Bitmap bitmap, Options options)
	{
		_pool = pool;
		_bitmap = bitmap;
		_options = options;
	}

	public Bitmap getBitmap()
	{
		return _bitmap;
	}

	/**
	 * The decode options that can decode into this bitmap again; null if it was not decoded.
	 */
	public void setOptions(Options options)
	{
		_options = options;
	}

	public synchronized void retain()
	{
		if (_refCount <= 0)
		{
			throw new IllegalStateException("Bitmap already released");
		}
		_refCount++;
	}

	public void release()
	{
		synchronized (this)
		{
			if (_refCount <= 0)
			{
				throw new IllegalStateException("Bitmap released too often");
			}
			if (--_refCount > 0)
			{
				return;
			}
		}
		free();
	}

	/**
	 * Called once, when the last reference is gone.
	 */
	protected void free()
	{
		_pool.recycle(_bitmap);
	}

	/**
	 * A PDF bitmap that shares these pixels and holds its own reference to them, so this one may be
	 * released at once.
	 */
	public RefCountedPdfBitmap toPdf()
	{
		retain();
		return new RefCountedPdfBitmap(this);
	}

	public Rect getViewport()
	{
		return _viewport;
	}

	public float getScalingFactor()
	{
		return _scalingFactor;
	}
}

package air.de.mediacologne.geissbock.android.A01.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;

/**
 * A rendered PDF region: the bitmap with the page area it shows (viewport, in page pixels at the
 * scaling factor) and the page's crop box.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap
{
	/**
	 * The bitmap whose pixels this one shares, or null if it owns them.
	 */
	private final RefCountedBitmap _source;
	private Rect _cropBox = null;

	RefCountedPdfBitmap(BitmapPool pool, Bitmap bitmap, Options options)
	{
		super(pool, bitmap, options);
		_source = null;
	}

	RefCountedPdfBitmap(RefCountedBitmap source)
	{
		super(null, source.getBitmap(), null);
		_source = source;
	}

	@Override
	protected void free()
	{
		if (_source != null)
		{
			_source.release();
		}
		else
		{
			super.free();
		}
	}

	public void setViewport(Rect viewport)
	{
		_viewport = viewport;
	}

	public void setScalingFactor(float scalingFactor)
	{
		_scalingFactor = scalingFactor;
	}

	public Rect getCropBox()
	{
		return _cropBox;
	}

	public void setCropBox(Rect cropBox)
	{
		_cropBox = cropBox;
	}
}

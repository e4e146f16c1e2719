/*
 * Bitmap memory helpers: decoder options that reuse an existing bitmap, and byte estimates from
 * width, height and pixel format.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapUtils {
	@Inject
	public BitmapUtils() {
	}

	/**
	 * Creates a mutable BitmapFactory.Options instance that decodes into the given bitmap
	 * via {@link android.graphics.BitmapFactory.Options#inBitmap}.
	 *
	 * @return a BitmapFactory.Options instance suitable for reusing.
	 */
	public BitmapFactory.Options createOptionsToRecycle(Bitmap inBitmap, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inBitmap = inBitmap;
		options.inSampleSize = inSampleSize;
		// Decoding into inBitmap needs a mutable target, so this flag is set along with it.
		options.inMutable = true;
		return options;
	}

	public int getEstimatedBitmapSizeInBytes(int width, int height) {
		// Assumes four bytes per pixel. For example, 100 by 50 gives 100*50*4 = 20000 bytes.
		return getEstimatedBitmapSizeInBytes(width, height, Bitmap.Config.ARGB_8888);
	}

	public int getEstimatedBitmapSizeInBytes(int width, int height, Bitmap.Config bitmapConfig) {
		return width * height * getBytesPerPixel(bitmapConfig);
	}

	public int getBytesPerPixel(Bitmap.Config config) {
		switch (config) {
		case ALPHA_8:
			return 1;
		case RGB_565:
			return 2;
		case ARGB_4444:
			// ARGB_4444 counts as 4 bytes from KitKat on and as 2 before it, so estimates depend
			// on the platform level.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				return 4;
			}
			return 2;
		case ARGB_8888:
			return 4;
		default:
			// Any config not listed here is rejected rather than guessed.
			throw new IllegalArgumentException("Unsupported config: " + config);
		}
	}
}

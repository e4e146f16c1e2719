/*
 * Decodes image files, byte arrays and assets into bitmaps whose sides are capped by
 * `MAX_BITMAP_SIZE`, reusing pooled bitmaps where the size allows. Each decode first reads only
 * the image header to get its size. It then picks a power-of-two sample size with
 * `getMinimumInSampleSize` and scales the size with `getScaledDimensions`. At sample size 1 it
 * asks `BitmapPool` for a bitmap of exactly that size and decodes into it. Otherwise it decodes
 * into a new bitmap and hands that to the pool for reference counting. Scaling and PDF copies also
 * take their bitmaps from the pool.
 */
package air.de.mediacologne.geissbock.android.A01.image;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.content.MemoryManager;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Asset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.utils.BitmapUtils;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapFactory {
	
	/**
	 * Shared by all instances and set through `BitmapFactory$$StaticInjection`, not by instance
	 * injection.
	 */
	@Inject static DeviceUtils _deviceUtils;
	@Inject BitmapPool _bitmapPool;
	@Inject BitmapUtils _bitmapUtils;
	@Inject FileUtils _fileUtils;
    @Inject MemoryManager _memoryManager;
	
	/**
	 * Computed once, when the class loads, from the display size. Every sample-size calculation
	 * compares image sides against this value.
	 */
	public static final int MAX_BITMAP_SIZE =BitmapFactory.getMaxBitmapSize();
	
	@Inject
	@SuppressWarnings("unused")
	FolioViewModel _model;
	@Inject
	SettingsService _settingService;

	@Inject public BitmapFactory() {
		// Fills the injected fields from the application graph during construction.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}
	
	/**
	 * Decodes the asset file and returns the options with `inBitmap` set to the decoded bitmap, so
	 * a caller can pass them back on the next call for reuse. Given options keep their `inBitmap`
	 * only when `inSampleSize` is 1 and the bitmap matches `asset.size` exactly. For example, a
	 * 1024x768 `inBitmap` is kept for a 1024x768 asset.
	 */
	public Options decodeAssetWithoutBitmapPool(Article article, Overlay override, IContentLifecycle.LifecycleState state, Asset asset, Options options) {
		Bitmap bmp = null;
		if (options == null) {
			options = new Options();
			options.inMutable = true;
			options.inSampleSize = getMinimumInSampleSize(asset.size);

		} else if (options.inBitmap != null && (options.inSampleSize != 1 || asset.size.width != options.inBitmap.getWidth() || asset.size.height != options.inBitmap.getHeight())) {
			// A mismatched reuse bitmap is recycled and dropped before decoding. Given options
			// without an `inBitmap` keep their own `inSampleSize`.
			options.inBitmap.recycle();
			options.inBitmap = null;
			options.inSampleSize = getMinimumInSampleSize(asset.size);
		}

		String sFilePath = asset.uri.getPath();
		try {
			bmp = android.graphics.BitmapFactory.decodeFile(sFilePath, options);
		} catch (OutOfMemoryError exception) {
			// On out-of-memory, the memory manager is told with the overlay and lifecycle state,
			// and `bmp` stays null. The returned options then carry a null `inBitmap`.
			_memoryManager.onOutOfMemory(override, state);
		}
		options.inBitmap = bmp;
		return options;
	}

	public RefCountedBitmap decodeFile(String path) {
		RefCountedBitmap refBmp = null;
		// The path is normalized before both the header read and the full decode, so both read the
		// same file.
		String cleanedPath=_fileUtils.normalizeUnicodeInFilePath(path);
		
		// Der Bitmap in sie nicht verwertbar wenn maximale Groesse ueberschritten wurde, skalieren!
		Dimension bmpDim=getDimensions(cleanedPath);
		int inSampleSize = getMinimumInSampleSize(bmpDim);
		Dimension scaledDim=getScaledDimensions(bmpDim, inSampleSize);
		
		// Only unscaled images are decoded into a pooled bitmap of exactly the file's size. A null
		// from the pool leaves `refBmp` null, and that is logged and returned without a fresh
		// decode.
		if (inSampleSize == 1) {
			refBmp = _bitmapPool.getBitmap(scaledDim, Bitmap.Config.ARGB_8888, false);
			if (refBmp != null) {
				Options decodeOptions = _bitmapUtils.createOptionsToRecycle(refBmp.getBitmap(), inSampleSize);
				Bitmap resultBmp = android.graphics.BitmapFactory.decodeFile(cleanedPath, decodeOptions);
				// The identity check confirms the decoder wrote into the pooled bitmap. Otherwise
				// this method's reference is released and null is returned.
				if ((resultBmp != null) && (resultBmp == refBmp.getBitmap())) {
					refBmp.setOptions(decodeOptions);
				} else {
					refBmp.release();
					refBmp = null;
				}
			}
		} else {
			// With sampling, the decoded size differs from the file's size, so the image is
			// decoded into a new bitmap and registered with the pool.
			Options decodeOptions = _bitmapUtils.createOptionsToRecycle(null, inSampleSize);
			Bitmap resultBmp = android.graphics.BitmapFactory.decodeFile(cleanedPath, decodeOptions);
			refBmp = _bitmapPool.refCountBitmap(resultBmp, decodeOptions);
		}

		if (refBmp == null) {
			DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
		}
		return refBmp;
	}

	/**
	 * Same flow as `decodeFile`, reading `length` bytes of `data` starting at `offset`. Returns
	 * null on failure.
	 */
	public RefCountedBitmap decodeByteArray(byte[] data, int offset, int length) {
		RefCountedBitmap refBmp = null;

		// Der Bitmap in sie nicht verwertbar wenn maximale Groesse ueberschritten wurde, skalieren!
		Dimension bmpDim=getDimensions(data,offset,length);
		int inSampleSize = getMinimumInSampleSize(bmpDim);
		Dimension scaledDim=getScaledDimensions(bmpDim, inSampleSize);
		
		if (inSampleSize == 1) {
			refBmp = _bitmapPool.getBitmap(scaledDim, Bitmap.Config.ARGB_8888, false);
			if (refBmp != null) {
				Options decodeOptions = _bitmapUtils.createOptionsToRecycle(refBmp.getBitmap(), 1);
				Bitmap resultBmp = android.graphics.BitmapFactory.decodeByteArray(data, offset, length, decodeOptions);
				if ((resultBmp != null) && (resultBmp == refBmp.getBitmap())) {
					refBmp.setOptions(decodeOptions);
				} else {
					DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeByteArray failed.");
					refBmp.release();
					refBmp = null;
				}
			}
		} else {
			Options decodeOptions = _bitmapUtils.createOptionsToRecycle(null, inSampleSize);
			Bitmap resultBmp = android.graphics.BitmapFactory.decodeByteArray(data, offset, length, decodeOptions);
			refBmp = _bitmapPool.refCountBitmap(resultBmp, decodeOptions);
		}

		if (refBmp == null) {
			DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
		}
		return refBmp;
	}
	
	/**Ermittelt die minimale inSampleSize (nur 2er Potenzen, damit die BitmapFactory das anwenden kann) 
	 * mit der die ankommende Dimensionsgroesse so verkleinert wird, dass sie geladen werden kann.
	 * @return der inSampleSize Wert
	 */
	public int getMinimumInSampleSize(Dimension dim){
		int inSample=1;
		
		if ( dim.width > MAX_BITMAP_SIZE || dim.height > MAX_BITMAP_SIZE )
		{
			// The longer side decides the factor. With a cap of 2048 and a 5000x3000 image,
			// `radix` is ceil(5000/2048) = 3.
			int radix=dim.width > dim.height ? (int) Math.ceil((double) dim.width/MAX_BITMAP_SIZE) : (int) Math.ceil((double) dim.height/MAX_BITMAP_SIZE) ;
			// Rounds `radix` up to a power of two, which the platform decoder can apply exactly.
			// For example, `radix` 3 gives log2 about 1.58, rounded up to 2, so the result is 4. A
			// 4096x1000 image gives `radix` 2 and a result of 2.
			inSample=(int) Math.pow( 2, (int) Math.ceil(Math.log(radix)/Math.log(2)));
		}
		return inSample;
	}
	
	/**Ermittelt (mithilfe des inSampleSize Wertes) die neuen Dimensionen, nachdem die Originaldimension skaliert wurde
	 * @return eine neue Dimension, die die skalierten Werte (abgerundete) besitzt
	 */
	public Dimension getScaledDimensions(Dimension dim, int inSample) {
		// For `inSample` equal to 1, the same `Dimension` instance is returned, not a copy.
		Dimension scaledDim = dim;
		if (inSample < 1) {
			throw new IllegalArgumentException("inSample size must be greater than 0");
		} else if (inSample != 1) {
			// Integer division rounds down. For example, 5000x3001 at sample size 4 becomes
			// 1250x750.
			scaledDim = new Dimension(dim.width / inSample, dim.height / inSample);
		}

		return scaledDim;
	}

	/**
	 * Returns `originalBitmap` itself when the sizes already match. Otherwise it returns a pooled
	 * `dstWidth` x `dstHeight` bitmap with the original drawn into it. `originalBitmap` is not
	 * released here, so the caller still holds its reference.
	 */
	public RefCountedBitmap createScaledBitmap(RefCountedBitmap originalBitmap, int dstWidth, int dstHeight) {
		Bitmap oldBitmap = originalBitmap.getBitmap();
		int srcWidth = oldBitmap.getWidth();
		int srcHeight = oldBitmap.getHeight();
		
		RefCountedBitmap refCountedScaledBitmap = originalBitmap;

		if ((dstWidth != srcWidth) || (dstHeight != srcHeight)) {
			refCountedScaledBitmap = _bitmapPool.getBitmap(new Dimension(dstWidth, dstHeight), Bitmap.Config.ARGB_8888, false);
			Canvas canvas = new Canvas();
			Paint paint = new Paint();
			// Bitmap filtering smooths the result when drawing rescales the whole source into the
			// target rectangle.
			paint.setFilterBitmap(true);
			canvas.setBitmap(refCountedScaledBitmap.getBitmap());
			canvas.drawBitmap(oldBitmap, null, new Rect(0, 0, dstWidth, dstHeight), paint);
			// The scaled bitmap gets null options, because its pixels come from drawing rather
			// than from a decode.
			refCountedScaledBitmap.setOptions(null);
		}

		return refCountedScaledBitmap;
	}

	/**
	 * Returns null for a null input. Otherwise it copies the bitmap with the same config and
	 * mutability, and the pool counts references to the copy. The input bitmap is left as it is.
	 */
	public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap bitmap) {
		RefCountedPdfBitmap refCountBmp = null;
		if (bitmap != null) {
			if (!_bitmapPool.canCreateBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig())) {
				// Draining the pool first frees pooled bitmaps when the pool reports it cannot
				// make room for a bitmap of this size and config.
				_bitmapPool.drain();
			}
			Bitmap newBmp = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
			Options opt = _bitmapUtils.createOptionsToRecycle(newBmp, 1);
			refCountBmp = _bitmapPool.refCountPdfBitmap(newBmp, opt);
		}
		return refCountBmp;
	}

	public void releaseResources(boolean doLogging) {
		_bitmapPool.releaseResources(doLogging);
	}

	/*######################################
	 * PRIVATE
	 ########################################*/

	/** Ermittelt (ohne komplettes Decoding) die Original Bildgroesse und returned sie in ihren Dimensionen (breite und hoehe)
	 * @param path Dokumentpfad der Datei, die geladen werden soll
	 * @return die Originaldimensionen des Bitmaps
	 */
	private Dimension getDimensions(String path) {
		Options decodeOptions = new Options();
		// Only the header is read, so no pixel memory is allocated. If the header cannot be read,
		// the platform reports -1 for both sides.
		decodeOptions.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeFile(path, decodeOptions);
		return new Dimension(decodeOptions.outWidth, decodeOptions.outHeight);
	}

	/** Ermittelt (ohne komplettes Decoding) die Original Bildgroesse und returned sie in ihren Dimensionen (breite und hoehe)
	 * @param data die byte-Daten, die in ein Bitmap umgewandelt werden sollen.
	 * @param offset Eintrittspunkt, der angefasst werden soll, ab wo das bildnis anfangen kann
	 * @param length Anzahl der Datenbytes, die angefasst werden sollen
	 * @return die Originaldimensionen des Bitmaps
	 */
	private Dimension getDimensions(byte[] data, int offset, int length) {
		Options decodeOptions = new Options();
		decodeOptions.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeByteArray(data, offset, length, decodeOptions);
		return new Dimension(decodeOptions.outWidth, decodeOptions.outHeight);
	}

	/**
	 * @return die Maximal unterstuetzte Bitmapgroesse, abhaengig von der Bildschirmgroesse
	 */
	private static int getMaxBitmapSize() {
		// Screens up to 2048 px on the longer side keep 2048. For example, a 2560 px side gets
		// 4096, and a 5000 px side is logged as unsupported and also gets 4096.
		int maxBitmapSize = 2048;

		// Maximal Size will change depending on device size
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		int maxMetrics = Math.max(metrics.widthPixels, metrics.heightPixels);
		if (maxMetrics > 2048 && maxMetrics <= 4096) {
			maxBitmapSize = 4096;
		} else if (maxMetrics > 4096) {
			DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize NOT SUPPORTED(%d)", maxMetrics);
			maxBitmapSize = 4096;
		}

		DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize = %d", maxBitmapSize);
		return maxBitmapSize;
	}
	
}

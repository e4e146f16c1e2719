package air.de.mediacologne.geissbock.android.A01.library.preview;

import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;

/**
 * A source of preview images. The caller owns one reference to the returned bitmap; null means
 * this source has no such preview.
 */
public interface PreviewProvider
{
	RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws Exception;
}

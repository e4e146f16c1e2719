/*
 * Downloads a preview image over HTTP from the URL the distribution service builds from the
 * descriptor's folio, orientation and size, decodes it with the bitmap factory and scales it to
 * the requested size. A non-success status or bytes that do not decode throw IOException. A width
 * of zero or less returns the decoded bitmap unscaled.
 */
package air.de.mediacologne.geissbock.android.A01.library.preview;

import air.de.mediacologne.geissbock.android.A01.distribution.DistributionService;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;
import air.de.mediacologne.geissbock.android.A01.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a preview from the distribution server at the URL that DistributionService names, and
 * scales it to the requested width (and height, where one is given).
 */
public class RemotePreviewProvider implements PreviewProvider
{
	private final DistributionService _distributionService;

	private final BitmapFactory _bitmapFactory;

	public RemotePreviewProvider(DistributionService distributionService, BitmapFactory bitmapFactory)
	{
		_distributionService = distributionService;
		_bitmapFactory = bitmapFactory;
	}

	@Override
	public RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws IOException
	{
		String url = _distributionService.getPreviewUrl(descriptor.folio, descriptor.orientation,
				descriptor.dimensions.width, descriptor.dimensions.height);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		byte[] data;
		try
		{
			// The status is checked before the body is read, so an error page is never handed to
			// the decoder.
			if (!HttpUtils.isHttpSuccessful(connection.getResponseCode()))
			{
				throw new IOException("Preview request answered " + connection.getResponseCode() + ": " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int count; (count = in.read(buffer)) != -1;)
			{
				out.write(buffer, 0, count);
			}
			data = out.toByteArray();
		}
		finally
		{
			// Runs whether the read succeeded or threw, so the connection is closed before
			// decoding starts.
			connection.disconnect();
		}

		RefCountedBitmap bitmap = _bitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null)
		{
			throw new IOException("Preview could not be decoded: " + url);
		}
		int width = descriptor.dimensions.width;
		int height = descriptor.dimensions.height;
		if (width <= 0)
		{
			return bitmap;
		}
		if (height <= 0)
		{
			// With no height given the aspect ratio is kept: an 800x600 image at width 400 gives
			// 600*400/800 = 300. Math.max keeps a very wide image from scaling to height 0.
			height = Math.max(1, bitmap.getBitmap().getHeight() * width / bitmap.getBitmap().getWidth());
		}
		RefCountedBitmap scaled = _bitmapFactory.createScaledBitmap(bitmap, width, height);
		// When the factory returns a new bitmap, the decoded one is released so the caller holds
		// only the returned reference. When it returns the same instance, releasing it would drop
		// the caller's reference.
		if (scaled != bitmap)
		{
			bitmap.release();
		}
		return scaled;
	}
}

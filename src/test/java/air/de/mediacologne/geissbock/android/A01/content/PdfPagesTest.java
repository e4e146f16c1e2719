/*
 * Renders pages of the sample PDF through the app's renderer and content factories and checks the
 * size, the colour and the failure case. Rendering runs on its own single-thread executor and the
 * test blocks on the future, so an exception thrown while rendering reaches the test wrapped in an
 * ExecutionException.
 */
package air.de.mediacologne.geissbock.android.A01.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.PdfAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Tile;
import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;
import air.de.mediacologne.geissbock.android.A01.model.Article;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

/**
 * A PDF article's pages go through RendererFactory's PDF renderer and the PDF library to the
 * renderer stand-in, which draws a plain page of the asked size.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfPagesTest {

	/**
	 * A relative path, so the tests must run from the repository's root; each use takes the
	 * absolute file before building the URI.
	 */
	private static final File SAMPLE = new File("stubs/server/samples/sample-free/article-5/pages.pdf");

	private Article article() {
		return TestArticles.create("PDF pages");
	}

	/**
	 * Runs render() on another thread and waits for it; get() returns the bitmap or throws
	 * ExecutionException if rendering failed.
	 */
	private static RefCountedBitmap renderOffMainThread(final AbstractRenderer renderer) throws Exception {
		return Executors.newSingleThreadExecutor().submit(new Callable<RefCountedBitmap>() {
			@Override
			public RefCountedBitmap call() throws Exception {
				return renderer.render();
			}
		}).get();
	}

	@Test
	public void pageRendersAtItsDeclaredSizeTimesTheScale() throws Exception {
		RendererFactory factory = MainApplication.getApplication().getApplicationGraph().get(RendererFactory.class);
		AbstractRenderer renderer = factory.rendererForPdfAsset(article(), new PdfAsset(Uri.fromFile(SAMPLE.getAbsoluteFile()), 2, new Dimension(768, 1024)), false, false);
		// Declared size 768x1024 times the scale 0.5 on each axis gives the 384x512 bitmap checked
		// below, whose centre pixel (192, 256) must be white.
		renderer.setContentDeclaredSize(new Dimension(768, 1024));
		renderer.setScalingFactor(0.5f, 0.5f);

		RefCountedBitmap page = renderOffMainThread(renderer);
		Bitmap bitmap = page.getBitmap();
		assertEquals(384, bitmap.getWidth());
		assertEquals(512, bitmap.getHeight());
		assertEquals(Color.WHITE, bitmap.getPixel(192, 256));
		// Gives back this test's reference to the ref-counted bitmap once the checks are done.
		page.release();
	}

	@Test
	public void aPdfTileWithoutARasterThumbnailGetsItsPageView() throws Exception {
		ContentFactory factory = MainApplication.getApplication().getApplicationGraph().get(ContentFactory.class);
		PdfAsset pdf = new PdfAsset(Uri.fromFile(SAMPLE.getAbsoluteFile()), 1, new Dimension(768, 1024));
		// The tile's last two arguments are null, so there is no raster thumbnail; the factory
		// must still give content for the PDF page.
		assertNotNull(factory.contentForTile(article(), new Tile(0, pdf, new Rect(0, 0, 768, 1024), null, null), RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aPageBeyondTheDocumentFails() throws Exception {
		RendererFactory factory = MainApplication.getApplication().getApplicationGraph().get(RendererFactory.class);
		// Asks for page 3 while the assertion message counts 2 pages; reaching the
		// assertTrue(false) line fails the test, and only an ExecutionException from the render
		// lets it pass.
		AbstractRenderer renderer = factory.rendererForPdfAsset(article(), new PdfAsset(Uri.fromFile(SAMPLE.getAbsoluteFile()), 3, new Dimension(768, 1024)), false, false);
		renderer.setContentDeclaredSize(new Dimension(768, 1024));
		renderer.setScalingFactor(0.5f, 0.5f);
		try {
			renderOffMainThread(renderer);
			assertTrue("page 3 of 2 rendered", false);
		} catch (ExecutionException expected) {
		}
	}
}

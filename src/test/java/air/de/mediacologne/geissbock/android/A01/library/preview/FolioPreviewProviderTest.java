package air.de.mediacologne.geissbock.android.A01.library.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dagger.ObjectGraph;

/**
 * Cover previews as the library loads them: from the local server of stubs/ (on localhost:18080),
 * then from the caches. Bitmaps are decoded as on a device (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolioPreviewProviderTest
{
	@Test
	public void previewFromTheServerIsCachedInMemoryAndOnDisk() throws Exception
	{
		ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
		Folio folio = firstServerFolio(graph.get(LibraryModel.class));
		FolioPreviewProvider provider = graph.get(FolioPreviewProvider.class);
		provider.setPortraitWidthToCache(96);
		provider.setFoliosToCacheInMemory(new ArrayList<Folio>(Arrays.asList(folio)));
		provider.setFoliosToCacheOnDisk(new ArrayList<Folio>(Arrays.asList(folio)));
		PreviewDescriptor descriptor = new PreviewDescriptor(folio, Orientation.PORTRAIT, new Dimension(96, 0));

		RefCountedBitmap remote = load(provider, descriptor);
		assertEquals(96, remote.getBitmap().getWidth());

		// A cache of the same directory and table as the provider's disk cache.
		PreviewCache disk = graph.get(FolioPreviewProviderDependencyFactory.class).createDiskCache();
		RefCountedBitmap fromDisk = null;
		for (long end = System.currentTimeMillis() + 10000; fromDisk == null && System.currentTimeMillis() < end; Thread.sleep(20))
		{
			fromDisk = disk.getPreview(descriptor);
		}
		assertNotNull("no preview on disk", fromDisk);
		assertEquals(96, fromDisk.getBitmap().getWidth());

		assertSame("not served from memory", remote, load(provider, descriptor));
	}

	@Test
	public void previewsInViewComeBeforePrefetchesAndEarlierRequestsFirst()
	{
		PreviewLoadPriority.PreviewLoadPriorityGenerator inView = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);
		PreviewLoadPriority.PreviewLoadPriorityGenerator memory = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.MEMORY_PRE_CACHE);
		PreviewLoadPriority.PreviewLoadPriorityGenerator disk = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.DISK_PRE_CACHE);
		PreviewLoadPriority diskFirst = disk.generate();
		PreviewLoadPriority memoryFirst = memory.generate();
		PreviewLoadPriority inViewFirst = inView.generate();
		PreviewLoadPriority inViewSecond = inView.generate();

		List<PreviewLoadPriority> priorities = new ArrayList<PreviewLoadPriority>(Arrays.asList(diskFirst, inViewSecond, memoryFirst, inViewFirst));
		Collections.sort(priorities);
		assertEquals(Arrays.asList(inViewFirst, inViewSecond, memoryFirst, diskFirst), priorities);
	}

	private static RefCountedBitmap load(FolioPreviewProvider provider, PreviewDescriptor descriptor) throws Exception
	{
		FolioPreviewProvider.RequestFuture future = provider.getPreviewFuture(descriptor,
				new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW).generate());
		provider.submit(future);
		RefCountedBitmap bitmap = future.get(20, TimeUnit.SECONDS);
		assertNotNull("no preview for " + descriptor, bitmap);
		return bitmap;
	}

	private static Folio firstServerFolio(LibraryModel library) throws Exception
	{
		library.update();
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (!library.getFolios().isEmpty())
				return library.getFolios().values().iterator().next();
		}
		throw new AssertionError("the server's folios did not arrive");
	}
}

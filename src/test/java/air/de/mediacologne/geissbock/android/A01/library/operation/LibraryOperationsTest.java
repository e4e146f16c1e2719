package air.de.mediacologne.geissbock.android.A01.library.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.FolioDownloadException;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.OtherFolioPart;
import air.de.mediacologne.geissbock.android.A01.model.Section;
import air.de.mediacologne.geissbock.android.A01.model.Subscription;
import air.de.mediacologne.geissbock.android.A01.persistence.ApplicationOpenHelper;
import air.de.mediacologne.geissbock.android.A01.persistence.ModelObjectCache;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.j256.ormlite.dao.DaoManager;

import dagger.ObjectGraph;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The library's operations as the app runs them (LibraryModel, OperationFactory, the app's graph)
 * against the local server of stubs/server on localhost:18080, which .ci/run starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryOperationsTest
{
	private static final String FREE = "sample-free";
	private static final String PAID = "sample-paid";

	private ObjectGraph _graph;
	private LibraryModel _libraryModel;
	private OperationFactory _operationFactory;
	private BackgroundExecutor _executor;

	/** Tables whose DAO a static field keeps. */
	private static final Class<?>[] DAO_HOLDERS = { Subscription.class, Folio.class, Section.class, Article.class, OtherFolioPart.class,
			SectionDownload.class, SectionUpdate.class, FolioDownload.class, FolioUpdate.class, FolioArchive.class };

	/**
	 * What the end of the process drops on a device: the one database helper and the DAOs bound to
	 * it (Robolectric keeps the classes from test to test).
	 */
	@After
	public void endProcess()
	{
		ReflectionHelpers.<AtomicInteger> getStaticField(ApplicationOpenHelper.class, "_instanceCount").set(0);
		DaoManager.clearCache();
		for (Class<?> holder : DAO_HOLDERS) {
			ReflectionHelpers.setStaticField(holder, "_dao", null);
		}
	}

	@Before
	public void setUp()
	{
		// a device whose storage is mounted
		File storage = MainApplication.getAppContext().getExternalFilesDir(null);
		ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
		_graph = MainApplication.getApplication().getApplicationGraph();
		_libraryModel = _graph.get(LibraryModel.class);
		_operationFactory = _graph.get(OperationFactory.class);
		_executor = _graph.get(BackgroundExecutor.class);
	}

	private interface Condition
	{
		boolean holds();
	}

	/** Lets the main looper run while waiting (up to a minute) for the condition. */
	private static void waitFor(String what, Condition condition) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 60000;
		while (!condition.holds()) {
			assertTrue("timed out waiting until " + what, System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private <T extends Operation<?>> T finish(final T operation) throws InterruptedException
	{
		final OperationManager manager = _graph.get(OperationManager.class);
		waitFor(operation + " is removed", new Condition()
		{
			@Override
			public boolean holds()
			{
				return operation.isDone() && !manager.getCurrentOperations().containsValue(operation);
			}
		});
		return operation;
	}

	private Folio refreshedFolio(String id) throws InterruptedException
	{
		if (!_libraryModel.getFolios().containsKey(id)) {
			assertNull(finish(_libraryModel.update()).getThrowable());
		}
		return _libraryModel.getFolios().get(id);
	}

	private <T extends Operation<?>> T run(T operation) throws Exception
	{
		operation.start(_executor);
		return finish(operation);
	}

	private FolioDownload startDownload(Folio folio) throws Exception
	{
		FolioDownload download = _operationFactory.createFolioDownload(folio);
		download.start(_executor);
		return download;
	}

	@Test
	public void refreshFillsTheLibraryAndASecondRefreshKeepsIt() throws Exception
	{
		LibraryUpdate update = finish(_libraryModel.update());
		assertEquals(OperationState.COMPLETED, update.getState());
		Folio free = _libraryModel.getFolios().get(FREE);
		assertNotNull(free);
		assertTrue(free.isFree());
		assertTrue(_libraryModel.getFolios().containsKey(PAID));
		int count = _libraryModel.getFolios().size();

		assertNull(finish(_libraryModel.update()).getThrowable());
		assertEquals(count, _libraryModel.getFolios().size());
		assertSame(free, _libraryModel.getFolios().get(FREE));
	}

	@Test
	public void aFreeFolioDownloadsToInstalledAndViewableWithProgress() throws Exception
	{
		Folio folio = refreshedFolio(FREE);
		FolioDownload download = _operationFactory.createFolioDownload(folio);
		final List<Long> downloaded = new ArrayList<Long>();
		Signal.Handler<Operation<FolioDownloadProgress>> progress = new Signal.Handler<Operation<FolioDownloadProgress>>()
		{
			@Override
			public void onDispatch(Operation<FolioDownloadProgress> operation)
			{
				downloaded.add(operation.getProgress().getBytesDownloaded());
			}
		};
		download.getProgressSignal().add(progress);
		download.start(_executor);
		finish(download);

		assertNull(download.getThrowable());
		assertEquals(OperationState.COMPLETED, download.getState());
		assertEquals(FolioDownloadProgress.State.COMPLETED, download.getProgress().getState());
		assertEquals(folio.getDownloadSize(), (long) downloaded.get(downloaded.size() - 1));
		assertTrue(folio.isInstalled());
		assertTrue(folio.isViewable());
		assertFalse(folio.getArticles().isEmpty());
		for (Article article : folio.getArticles()) {
			assertTrue(article.isInstalled());
			assertTrue(new File(article.getRoot(), "Folio.xml").isFile());
		}
		assertNull(FolioDownload.getDao().queryForId(download.getId()));
	}

	@Test
	public void aPausedDownloadResumesAndACancelledOneLeavesTheFolioNotDownloaded() throws Exception
	{
		Folio folio = refreshedFolio(FREE);
		final FolioDownload download = startDownload(folio);
		assertTrue(download.pause());
		waitFor("the download is paused", new Condition()
		{
			@Override
			public boolean holds()
			{
				return download.isPaused();
			}
		});
		assertFalse(folio.isInstalled());
		assertTrue(download.resume());
		assertEquals(OperationState.COMPLETED, finish(download).getState());
		assertTrue(folio.isInstalled());

		run(_operationFactory.createFolioArchive(folio));
		FolioDownload cancelled = startDownload(folio);
		assertTrue(cancelled.cancel());
		assertEquals(OperationState.CANCELLED, finish(cancelled).getState());
		assertFalse(folio.isInstalled());
		assertFalse(folio.isDownloading());
	}

	@Test
	public void aPaidFolioWithoutEntitlementStopsWithTheEntitlementError() throws Exception
	{
		FolioDownload download = finish(startDownload(refreshedFolio(PAID)));
		assertEquals(OperationState.FAILED, download.getState());
		assertEquals(ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED, ((FolioDownloadException) download.getThrowable()).getErrorCode());
		assertFalse(download.getFolio().isInstalled());
	}

	@Test
	public void anArchivedFolioShowsAsNotDownloaded() throws Exception
	{
		Folio folio = refreshedFolio(FREE);
		finish(startDownload(folio));
		assertTrue(folio.getArticles().get(0).getRoot().isDirectory());

		assertEquals(OperationState.COMPLETED, run(_operationFactory.createFolioArchive(folio)).getState());
		assertFalse(folio.isInstalled());
		assertFalse(folio.isViewable());
		assertTrue(folio.getArticles().isEmpty());
	}

	@Test
	public void aDownloadStoppedByTheAppsEndResumesFromItsRow() throws Exception
	{
		Folio folio = refreshedFolio(FREE);
		final FolioDownload download = startDownload(folio);
		assertTrue(download.pause());
		waitFor("the paused download is stored", new Condition()
		{
			@Override
			public boolean holds()
			{
				try {
					FolioDownload row = FolioDownload.getDao().queryForId(download.getId());
					return row != null && row.isPaused();
				} catch (java.sql.SQLException e) {
					return false;
				}
			}
		});
		String folioKey = folio.getLocalStorageId();

		// a new process: nothing held in memory, the rows read back from the database
		_graph.get(ModelObjectCache.class).clearAll();
		Folio restored = Folio.getDao().queryForId(folioKey);
		Operation<?> operation = restored.getCurrentStateChangingOperation();
		assertTrue(operation instanceof FolioDownload);
		assertTrue(operation != download);
		assertEquals(download.getId(), operation.getId());
		assertTrue(operation.isPaused());

		assertTrue(operation.resume());
		assertEquals(OperationState.COMPLETED, finish(operation).getState());
		assertTrue(restored.isInstalled());
	}

	@Test
	public void folioInfoFetchesOneFolioByProductId() throws Exception
	{
		String productId = refreshedFolio(FREE).getProductId();
		GetFolioInfo info = run(_operationFactory.createGetFolioInfo(null, productId, _libraryModel));
		assertNull(info.getThrowable());
		assertEquals(FREE, info.getFolio().getId());
	}

	@Test
	public void signInAndOutThroughTheLibraryAndSignOutCancelsAPaidDownload() throws Exception
	{
		assertNotNull(finish(_libraryModel.signIn("guest@example.com", "wrong-pass")).getThrowable());
		assertFalse(_libraryModel.isSignedIn());

		assertNull(finish(_libraryModel.signIn("reader@example.com", "reader-pass")).getThrowable());
		assertTrue(_libraryModel.isSignedIn());
		assertNull(finish(_libraryModel.update()).getThrowable());
		Folio paid = _libraryModel.getFolios().get(PAID);
		final FolioDownload download = startDownload(paid);
		assertTrue(download.pause());

		assertNull(finish(_libraryModel.signOut()).getThrowable());
		assertFalse(_libraryModel.isSignedIn());
		assertEquals(OperationState.CANCELLED, finish(download).getState());
		assertFalse(paid.isInstalled());
	}
}

/*
 * Runs the library's operations through the app's object graph against a stub server: library
 * refresh, folio download, update and archive, folio info, sign-in and sign-out. It checks their
 * states, error codes, the files on disk and the database rows. setUp takes the collaborators from
 * the graph, and the tests start operations on the shared BackgroundExecutor. finish then polls
 * until an operation is done and gone from OperationManager's current operations, idling the main
 * looper meanwhile so that main-thread dispatches happen. Tests that change the server's samples
 * or settings create an OwnServer, which is removed after each test. restartApp replays the app's
 * end and start so that stored operation rows can be read back.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.OwnServer;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.FolioDownloadException;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.persistence.AppRestart;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;
import air.de.mediacologne.geissbock.android.A01.utils.PreferencesService;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import dagger.ObjectGraph;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The library's operations as the app runs them (LibraryModel, OperationFactory, the app's graph)
 * against the local server of stubs/server on localhost:18080, which .ci/run starts; the tests that change
 * the server's samples or settings start one of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryOperationsTest
{
	/**
	 * Folio ids of the server's two samples. After a refresh, the library holds both of them.
	 */
	private static final String FREE = "sample-free";
	private static final String PAID = "sample-paid";

	/**
	 * These are set again by setUp, which restartApp calls after the restart so that they point at
	 * the new MainApplication's graph.
	 */
	private ObjectGraph _graph;
	private LibraryModel _libraryModel;
	private OperationFactory _operationFactory;
	private BackgroundExecutor _executor;

	/** The test's own local server, for the tests that change the server's samples or settings. */
	private OwnServer _ownServer;

	@After
	public void removeOwnServer() throws Exception
	{
		// _ownServer stays null in tests that use the server started outside the test.
		if (_ownServer != null) {
			_ownServer.remove();
		}
	}

	/** A new MainApplication on the same files, as the platform creates it after the app's end. */
	private void restartApp()
	{
		// setUp has to follow the restart, or the fields would keep the old application's objects.
		AppRestart.restart();
		setUp();
	}

	@Before
	public void setUp()
	{
		// a device whose storage is mounted
		File storage = MainApplication.getAppContext().getExternalFilesDir(null);
		// Marks the app's external files dir as mounted and registers 100000 blocks as total, free
		// and available, so that downloads find storage.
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
		// Each pass checks the condition, then fails once 60000 ms have passed. Otherwise it idles
		// the main looper so posted work runs, and sleeps 20 ms to let the background threads go
		// on. A condition that already holds returns at once.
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
				// Both checks are needed, since an operation may still be in the manager's map
				// after it reports done.
				return operation.isDone() && !manager.getCurrentOperations().containsValue(operation);
			}
		});
		return operation;
	}

	private Folio refreshedFolio(String id) throws InterruptedException
	{
		// The refresh runs only when the id is missing, and it must finish without a throwable.
		if (!_libraryModel.getFolios().containsKey(id)) {
			assertNull(finish(_libraryModel.update()).getThrowable());
		}
		return _libraryModel.getFolios().get(id);
	}

	private <T extends Operation<?>> T run(T operation) throws Exception
	{
		// Operations from OperationFactory start here. The ones that LibraryModel returns are
		// already started and only go through finish.
		operation.start(_executor);
		return finish(operation);
	}

	/** A finished download's or update's row goes in the background. */
	private static void waitForNoRow(final com.j256.ormlite.dao.Dao<?, String> dao, final String id) throws InterruptedException
	{
		waitFor("the row of " + id + " is gone", new Condition()
		{
			@Override
			public boolean holds()
			{
				try {
					// A query error counts as the row still being there, so the wait goes on until
					// the deadline.
					return !dao.idExists(id);
				} catch (java.sql.SQLException e) {
					return false;
				}
			}
		});
	}

	private FolioDownload startDownload(Folio folio) throws Exception
	{
		// The download is not waited for, so the caller can pause or cancel it while it works.
		FolioDownload download = _operationFactory.createFolioDownload(folio);
		download.start(_executor);
		return download;
	}

	@Test
	public void refreshFillsTheLibraryAndASecondRefreshKeepsIt() throws Exception
	{
		LibraryUpdate update = finish(_libraryModel.update());
		assertEquals(OperationState.COMPLETED, update.getState());
		// Starting a completed operation again must throw DoubleStartException.
		try {
			update.start(_executor);
			fail("an operation runs once");
		} catch (Operation.DoubleStartException expected) {
			// as LibraryModel expects
		}
		Folio free = _libraryModel.getFolios().get(FREE);
		assertNotNull(free);
		assertTrue(free.isFree());
		assertTrue(_libraryModel.getFolios().containsKey(PAID));
		int count = _libraryModel.getFolios().size();

		// The second refresh must keep the count and the very same Folio object for FREE, so the
		// library's folios are kept, not replaced.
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
		// Records the byte count of each progress dispatch. The last entry must equal the folio's
		// download size.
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
		// Waits for the finished download's row to leave FolioDownload's table.
		waitForNoRow(FolioDownload.getDao(), download.getId());
	}

	@Test
	public void aPausedDownloadResumesAndACancelledOneLeavesTheFolioNotDownloaded() throws Exception
	{
		Folio folio = refreshedFolio(FREE);
		final FolioDownload download = startDownload(folio);
		// pause returns true when the pause is accepted. The paused state is then polled for.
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
		// The throwable's text is the assert message, so a failure shows its cause.
		assertEquals(String.valueOf(finish(download).getThrowable()), OperationState.COMPLETED, download.getState());
		assertTrue(folio.isInstalled());

		// Archiving makes the folio not installed again, so the second download has work to
		// cancel.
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
		// The cast makes the test fail if the throwable is not a FolioDownloadException.
		assertEquals(ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED, ((FolioDownloadException) download.getThrowable()).getErrorCode());
		// a download's failure leaves it resumable
		assertFalse(download.isFailureTerminal());
		assertFalse(download.getFolio().isInstalled());
	}

	@Test
	public void anUpdateOfAnInstalledFolioWithNothingChangedKeepsItsArticles() throws Exception
	{
		Folio folio = refreshedFolio(FREE);
		assertEquals(OperationState.COMPLETED, finish(startDownload(folio)).getState());
		List<Article> articles = new ArrayList<Article>(folio.getArticles());
		assertFalse(articles.isEmpty());

		FolioUpdate update = run(_operationFactory.createFolioUpdate(folio));
		assertNull(update.getThrowable());
		assertEquals(OperationState.COMPLETED, update.getState());
		assertTrue(folio.isInstalled());
		assertTrue(folio.isViewable());
		// The article list must equal the copy taken before the update.
		assertEquals(articles, folio.getArticles());
		waitForNoRow(FolioUpdate.getDao(), update.getId());
	}

	@Test
	public void anUpdateAfterARefreshBringsTheArticleThatChangedOnTheServer() throws Exception
	{
		// The test uses its own server because it rewrites the sample's files.
		_ownServer = new OwnServer(_graph.get(SettingsService.class));
		Folio folio = refreshedFolio(FREE);
		assertEquals(OperationState.COMPLETED, finish(startDownload(folio)).getState());
		assertFalse(folio.canUpdate());
		List<Article> before = new ArrayList<Article>(folio.getArticles());

		// on the server: a page of article-2 changes in the folio's version 2; the others stay at 1
		File sample = new File(_ownServer.getDir(), "samples/" + FREE);
		File page = new File(sample, "article-2/page-1.png");
		// article-3's page becomes the new content for article-2. The assert makes sure that the
		// two really differ.
		byte[] newPage = Files.readAllBytes(new File(sample, "article-3/page-1.png").toPath());
		assertFalse(Arrays.equals(newPage, Files.readAllBytes(page.toPath())));
		Files.write(page.toPath(), newPage);
		File properties = new File(sample, "folio.properties");
		String text = new String(Files.readAllBytes(properties.toPath()), "UTF-8").replace("serverVersion=1", "serverVersion=2");
		// Appends one serverVersion line for each of the four articles that do not change.
		for (String article : new String[] { "article-1", "article-3", "article-4", "article-5" }) {
			text += "article." + article + ".serverVersion=1\n";
		}
		Files.write(properties.toPath(), text.getBytes("UTF-8"));
		// The server is restarted so that it serves the changed files.
		_ownServer.restart();

		assertNull(finish(_libraryModel.update()).getThrowable());
		// canUpdate is expected to turn true only after the refresh reads version 2.
		assertTrue(folio.canUpdate());
		FolioUpdate update = run(_operationFactory.createFolioUpdate(folio));
		assertNull(update.getThrowable());
		assertEquals(OperationState.COMPLETED, update.getState());
		assertFalse(folio.canUpdate());
		assertEquals(2, folio.getInstalledVersion());
		assertTrue(folio.isViewable());
		// article-2 is a new, installed part with the new page; the others are kept as they were
		Article changed = folio.getArticles().get(1);
		assertEquals("article-2", changed.getId());
		assertTrue(changed != before.get(1));
		assertTrue(changed.isInstalled());
		assertArrayEquals(newPage, Files.readAllBytes(new File(changed.getRoot(), "page-1.png").toPath()));
		// With the new article put in the old list, the equality check covers the other four
		// articles as the objects they were before.
		before.set(1, changed);
		assertEquals(before, folio.getArticles());
	}

	@Test
	public void aDownloadIsRefusedWhenThePublishersQuotaIsUsedUp() throws Exception
	{
		// Passes "downloadQuota=0" to the own server as its setting.
		_ownServer = new OwnServer(_graph.get(SettingsService.class), "downloadQuota=0");
		FolioDownload download = finish(startDownload(refreshedFolio(FREE)));
		assertEquals(OperationState.FAILED, download.getState());
		FolioDownloadException refusal = (FolioDownloadException) download.getThrowable();
		assertEquals(ViewerExceptionCode.DOWNLOAD_VERIFICATION_FAILED, refusal.getErrorCode());
		// The message shown to the user is the general download-failed string.
		assertEquals(MainApplication.getAppContext().getString(R.string.error_download_failed), refusal.getUserFacingErrorMessage());
		assertFalse(download.getFolio().isInstalled());
	}

	@Test
	public void anArchivedFolioShowsAsNotDownloaded() throws Exception
	{
		Folio folio = refreshedFolio(FREE);
		assertEquals(OperationState.COMPLETED, finish(startDownload(folio)).getState());
		// The root is taken before archiving, since the article list is empty afterwards.
		java.io.File articleRoot = folio.getArticles().get(0).getRoot();
		assertTrue(articleRoot.isDirectory());

		assertEquals(OperationState.COMPLETED, run(_operationFactory.createFolioArchive(folio)).getState());
		assertFalse(articleRoot.exists());
		assertFalse(folio.isInstalled());
		assertFalse(folio.isViewable());
		assertTrue(folio.getArticles().isEmpty());
	}

	/** A download paused as it starts, then the app's end and start: the download as read back. */
	private FolioDownload downloadReadBackAfterARestart() throws Exception
	{
		Folio folio = refreshedFolio(FREE);
		final FolioDownload download = _operationFactory.createFolioDownload(folio);
		// paused as it starts, so the pause writes its row and nothing else does
		Signal.Handler<Operation<?>> pauseOnStart = new Signal.Handler<Operation<?>>()
		{
			@Override
			public void onDispatch(Operation<?> operation)
			{
				// isActive guards the pause, so state changes after the start, including the pause
				// itself, do not pause again.
				if (operation.isActive()) {
					operation.pause();
				}
			}
		};
		download.getStateChangeSignal().add(pauseOnStart);
		download.start(_executor);
		// Polls for the stored row in the PAUSED state, since the row is what the restart reads
		// back.
		waitFor("the paused download is stored", new Condition()
		{
			@Override
			public boolean holds()
			{
				try {
					return FolioDownload.getDao().queryBuilder().where().eq("id", download.getId()).and()
							.eq("state", OperationState.PAUSED).countOf() == 1;
				} catch (java.sql.SQLException e) {
					return false;
				}
			}
		});
		// The key is taken before the restart so the folio can be looked up in the new app's
		// database.
		String folioKey = folio.getLocalStorageId();

		restartApp();
		// The operation is read through the folio's row. It must be a different FolioDownload
		// object with the same id, still paused.
		Operation<?> operation = Folio.getDao().queryForId(folioKey).getCurrentStateChangingOperation();
		assertTrue(operation instanceof FolioDownload);
		assertTrue(operation != download);
		assertEquals(download.getId(), operation.getId());
		assertTrue(operation.isPaused());
		return (FolioDownload) operation;
	}

	@Test
	public void aDownloadStoppedByTheAppsEndResumesFromItsRow() throws Exception
	{
		FolioDownload operation = downloadReadBackAfterARestart();
		// The download read back resumes from its stored state and must complete the install.
		assertTrue(operation.resume());
		assertEquals(OperationState.COMPLETED, finish(operation).getState());
		assertTrue(operation.getFolio().isInstalled());
	}

	@Test
	public void aDownloadReadBackAfterTheAppsEndCanBeCancelled() throws Exception
	{
		final FolioDownload operation = downloadReadBackAfterARestart();
		assertTrue(operation.cancel());
		assertEquals(OperationState.CANCELLED, finish(operation).getState());
		assertFalse(operation.getFolio().isDownloading());
		// After the cancel, the download's row must also leave the table.
		waitForNoRow(FolioDownload.getDao(), operation.getId());
	}

	@Test
	public void folioInfoFetchesOneFolioByProductId() throws Exception
	{
		String productId = refreshedFolio(FREE).getProductId();
		// Called with null as the first argument, the product id and the library model. The result
		// must be the FREE folio.
		GetFolioInfo info = run(_operationFactory.createGetFolioInfo(null, productId, _libraryModel));
		assertNull(info.getThrowable());
		assertEquals(FREE, info.getFolio().getId());
	}

	@Test
	public void signInAndOutThroughTheLibraryAndSignOutCancelsAPaidDownload() throws Exception
	{
		// A wrong password fails terminally, so resume is refused and the user stays signed out.
		SignIn refused = finish(_libraryModel.signIn("guest@example.com", "wrong-pass"));
		assertNotNull(refused.getThrowable());
		assertTrue(refused.isFailureTerminal());
		assertFalse(refused.resume());
		assertFalse(_libraryModel.isSignedIn());

		// The library is refreshed after signing in so the paid folio is known while signed in.
		assertNull(finish(_libraryModel.signIn("reader@example.com", "reader-pass")).getThrowable());
		assertTrue(_libraryModel.isSignedIn());
		assertNull(finish(_libraryModel.update()).getThrowable());
		Folio paid = _libraryModel.getFolios().get(PAID);
		final FolioDownload download = startDownload(paid);
		// The download is paused so that sign-out meets a paid download that has not finished.
		assertTrue(download.pause());

		assertNull(finish(_libraryModel.signOut()).getThrowable());
		assertFalse(_libraryModel.isSignedIn());
		// Signing out must cancel the paused paid download and leave the folio not installed.
		assertEquals(OperationState.CANCELLED, finish(download).getState());
		assertFalse(paid.isInstalled());
	}

	private static void setNetwork(int type)
	{
		ConnectivityManager connectivity = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected network of the given type through the shadow ConnectivityManager.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	@Test
	public void aSwitchToAMeteredNetworkPausesTheDownloadUntilAllowedAndResumed() throws Exception
	{
		Folio folio = refreshedFolio(FREE);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		final NetworkUtils networkUtils = _graph.get(NetworkUtils.class);
		final FolioDownload download = _operationFactory.createFolioDownload(folio);
		// the device changes to a mobile network while the download works (as the connectivity
		// broadcast would report it)
		Signal.Handler<Operation<?>> switchOnFirstProgress = new Signal.Handler<Operation<?>>()
		{
			@Override
			public void onDispatch(Operation<?> operation)
			{
				// The handler removes itself first, so only the first progress dispatch switches
				// the network.
				operation.getProgressSignal().remove(this);
				setNetwork(ConnectivityManager.TYPE_MOBILE);
				// Makes NetworkUtils read the new network, as the connectivity broadcast would.
				networkUtils.updateNetworkInfo();
			}
		};
		download.getProgressSignal().add(switchOnFirstProgress);
		download.start(_executor);
		waitFor("the download is paused", new Condition()
		{
			@Override
			public boolean holds()
			{
				return download.isPaused();
			}
		});
		assertFalse(folio.isInstalled());

		// Downloads on metered networks are allowed before resume, so the resumed download may go
		// on over the mobile network.
		_graph.get(PreferencesService.class).setBoolean(R.string.pref_download_on_metered, true);
		assertTrue(download.resume());
		assertEquals(String.valueOf(finish(download).getThrowable()), OperationState.COMPLETED, download.getState());
		assertTrue(folio.isInstalled());
	}
}

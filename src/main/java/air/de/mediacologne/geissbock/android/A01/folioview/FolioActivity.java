/*
 * Shows one folio for reading. onCreate resolves the folio from the intent extras, either by
 * library id or by parsing a manifest under a directory URI. It rejects folios that are not
 * viewable or have no supported orientation, builds the HUD and folio view controllers, and starts
 * a background parse at the folio's focus index. Signal handlers tie the activity to the
 * navigation controller (back button visibility), to storage changes (finishing when the folio's
 * volume is gone) and to the parse result (finishing on error). If the displayed orientation
 * differs from the device's, it posts its own recreate. onDestroy cancels the parse, releases
 * image resources and removes the handlers it added.
 */
package air.de.mediacologne.geissbock.android.A01.folioview;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.content.ContentFactory;
import air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager;
import air.de.mediacologne.geissbock.android.A01.content.RendererFactory;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.SupportedOrientations;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.FolioReaderException;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.FolioXmlReader;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewController;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.HudViewController;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.NavigationController;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.ViewControllerFactory;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureDetector;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.FolioViewGestureListener;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.folioview.view.FolioDrawerLayout;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.image.BitmapPool;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioParse;
import air.de.mediacologne.geissbock.android.A01.library.operation.Operation;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationFactory;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.ContentImpl;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.FolioPart;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.model.ScrollPosition;
import air.de.mediacologne.geissbock.android.A01.pdf.PdfManager;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.DpsActivity;
import air.de.mediacologne.geissbock.android.A01.utils.ModificationKey;
import air.de.mediacologne.geissbock.android.A01.utils.StorageLocation;
import air.de.mediacologne.geissbock.android.A01.utils.StorageUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;

import javax.inject.Inject;

public class FolioActivity extends DpsActivity {

	@Inject
	DeviceUtils _deviceUtils;

	@Inject
	NavigationController _navigationController;

	@Inject
	ContentFactory _contentFactory;

	@Inject
	FolioXmlReader _folioXmlReader;

	@Inject
	ViewControllerFactory _controllerFactory;

	@Inject
	LibraryModel _libraryModel;

	@Inject
	OperationFactory _operationFactory;

	@Inject
	BackgroundExecutor _executor;

	@Inject
	FolioViewModel _viewModel;

	@Inject
	RendererFactory _rendererFactory;

	@Inject
	BitmapFactory _bitmapFactory;

	@Inject
	BitmapPool _bitmapPool;
	
	@Inject
	PdfManager _pdfManager;
	
	@Inject
	MediaPlaybackManager _mediaPlaybackManager;
	
	@Inject
	PersistenceManager _persistenceManager;
	
	@Inject
	ThreadUtils _threadUtils;
	
	@Inject
	StorageUtils _storageUtils;
	
	@Inject
	FolioViewGestureDetector _gestureDetector;
	
	@Inject
	FolioViewGestureListener _gestureListener;

	/**
	 * Stays null when onCreate returned early or only requested a rotation. onCreateOptionsMenu
	 * and onDestroy test it before use.
	 */
	private FolioViewController _folioViewController;

	/**
	 * Created in onCreate after the folio is validated. The lifecycle, focus, menu-key and
	 * navigation handlers all call it.
	 */
	private HudViewController _hudController;

	public FolioActivity()
	{
		// Android, not the object graph, constructs activities, so the instance asks the
		// application graph to fill its @Inject fields here. That way every injected field is set
		// before onCreate runs.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	/**
	 * The parse currently in flight, read and written only while holding _folioParseOperationLock.
	 * onCreate replaces it, the completion handler clears it and onDestroy cancels it.
	 */
	private FolioParse _folioParseOperation;

	final private Object _folioParseOperationLock = new Object();

	/**
	 * Attached with addOnce, so it runs at most once per operation. It does not touch views
	 * directly; any error goes through postParseError, which switches to the UI thread.
	 */
	private final Signal.Handler<Operation<FolioParse.Progress>> _folioParseHandler = new Signal.Handler<Operation<FolioParse.Progress>>()
	{
		@Override
		public void onDispatch(final Operation<FolioParse.Progress> operation)
		{
			String folioId = null;
			synchronized(_folioParseOperationLock)
			{
				if(_folioParseOperation != null)
				{
					folioId = _folioParseOperation.getFolioId();
				}

				// Clearing under the lock means a later onDestroy will not try to cancel an
				// operation that has already finished.
				_folioParseOperation = null;
			}

			DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Lazy parse of %s completed!", (folioId == null ? "<unknown>" : folioId));

			final Throwable error = operation.getThrowable();
			if(error != null)
			{
				postParseError(error);
			}
		}
	};
	
	/**
	 * Set only once the options menu is built. Both navigation handlers check it for null, because
	 * signals can fire before the menu exists.
	 */
	private MenuItem _backButton = null;

	/**
	 * Fixed in onCreate. When true, this instance only requests the new orientation and skips
	 * building views and adding navigation handlers. onDestroy reads the same flag to decide
	 * whether to remove those handlers, so the two must stay in step.
	 */
	private boolean _activityNeedsRotation = false;

	@Override
	public void onCreate(final Bundle bundle)
	{
		super.onCreate(bundle);
		
		final Folio argumentFolio = getFolioFromExtras(getIntent().getExtras());
		
		// Only viewable folios are opened in this activity.
		if(argumentFolio == null || !argumentFolio.isViewable())
		{
			DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Failed to load a folio from the Activity extras");
			finish();

			return;
		}

		// Set before the storage handler is added, because that handler reads the current folio
		// from the view model.
		_viewModel.setCurrentFolio(argumentFolio);
		
		_storageChangedHandler = new Signal.Handler<Void>()
		{
			
			@Override
			public void onDispatch(Void value)
			{
				Folio currentFolio = _viewModel.getCurrentFolio();
				if(currentFolio != null)
				{
					StorageLocation location = _storageUtils.getLocation(currentFolio.getVolumeId());
					// A null location means the volume is no longer known; a non-writable one is
					// treated the same way. In both cases the activity finishes.
					if(location == null || !location.canWrite())
					{
						// Either the folios storage location has
						// been removed or the storage root for the
						// folio has been removed. We do not handle
						// this gracefully right now so we'll just
						// close the folio view.
						DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Storage location removed");
						finish();
					}
				}
			}
		};
		_storageUtils.getStorageChangedSignal().add(_storageChangedHandler);
		
		_hudController = _controllerFactory.createHudViewController(this, argumentFolio);
		// The HUD starts hidden. A single tap or a navigation event brings it back.
		_hudController.hideHud();
		
		final SupportedOrientations requestedOrientation = _viewModel.getOrientationToRequest();

		// NONE means the folio offers no orientation that can be shown, so there is nothing to
		// display.
		if(requestedOrientation == SupportedOrientations.NONE)
		{
			// Toast and exit.
			DpsLog.toast(DpsLogCategory.FOLIO_VIEW, getString(R.string.unable_to_display_folio));
			finish();

			return;
		}
		else
		{
			final Orientation deviceOrientation = _deviceUtils.getCurrentOrientation();
			
			// A mismatch means the orientation request below will rotate the device, for example
			// PORTRAIT_ONLY while the device reports LANDSCAPE. All further setup then waits for
			// the instance created after the rotation.
			if(requestedOrientation == SupportedOrientations.PORTRAIT_ONLY &&
					deviceOrientation == Orientation.LANDSCAPE)
			{
				_activityNeedsRotation = true;
			}
			else if(requestedOrientation == SupportedOrientations.LANDSCAPE_ONLY &&
					deviceOrientation == Orientation.PORTRAIT)
			{
				_activityNeedsRotation = true;
			}

			_deviceUtils.setRequestedOrientation(this, requestedOrientation, true);
			if(!_activityNeedsRotation)
			{
				// Makes the hardware volume keys adjust media playback volume while the folio is
				// open.
				this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

				_navigationController.setCurrentFolio(argumentFolio);
				// These two handlers are removed in onDestroy only when _activityNeedsRotation is
				// false, which matches the only branch that adds them.
				_navigationController.getNewPositionSavedSignal().add(_backStackSavedHandler);
				_navigationController.getNavigatedBackSignal().add(_navigatedBackHandler);
				
				_folioViewController = _controllerFactory.createFolioController(argumentFolio, this);

				// The controller's view must be a FolioDrawerLayout, because toggleToc opens and
				// closes its left drawer.
				_contentView = (FolioDrawerLayout) _folioViewController.getView();
				setContentView(_contentView);

				// Update the view model with the current orientation.
				_viewModel.setCurrentOrientation(deviceOrientation);
				
				_gestureListener.setRoot(_contentView);
				_gestureListener.setUnhandledOnDoubleTapListener(new GestureDetector.OnDoubleTapListener(){
					// A single tap hides the soft keyboard and toggles the HUD.
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e)
					{
						// A tap counts as handled only if a HUD controller exists. Hiding the
						// keyboard alone does not consume it.
						boolean isEventHandled = false;
						
						View focusedView = FolioActivity.this.getCurrentFocus();
						if(focusedView != null)
						{
							((InputMethodManager) FolioActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
							focusedView.clearFocus();
						}
						
						if(_hudController != null)
						{
							if(_hudController.hudIsVisible())
							{
								_hudController.hideHud();
							}
							else
							{
								_hudController.showHud();
							}
							
							isEventHandled = true;
						}
						
						return isEventHandled;
					}
					
					@Override
					public boolean onDoubleTapEvent(MotionEvent e)
					{
						return false;
					}
					
					@Override
					public boolean onDoubleTap(MotionEvent e)
					{
						return false;
					}
				});
				
				// Kick off lazy parsing at the requested focus index.
				final String folioId = argumentFolio.getId();
				// The start index depends on binding. At the beginning, a left-bound folio opens
				// at article 0 and a right-bound one at the last article; with 12 articles and
				// right binding that is 11. Any other scroll position uses its stored focus index.
				int focusIndex = 0;
				ScrollPosition scrollPosition = argumentFolio.getScrollPosition();
				if(scrollPosition.equals(ScrollPosition.BEGINNING))
				{
					if(argumentFolio.isRightBinding())
					{
						focusIndex = argumentFolio.getArticles().size() - 1;
					}
				}
				else
					focusIndex = scrollPosition.getFocusIndex();
				// Cancels an older parse before replacing it, so two parses never run at once for
				// this activity.
				synchronized(_folioParseOperationLock)
				{
					if(_folioParseOperation != null)
					{
						_folioParseOperation.cancel();
						_folioParseOperation = null;
					}

					_folioParseOperation = _operationFactory.createFolioParse(argumentFolio, focusIndex);
					_folioParseOperation.getWorkDoneSignal().addOnce(_folioParseHandler);
					DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Kicking off lazy parse of %s...", folioId);
					try
					{
						// A second start of the same operation is only logged. The parse is then
						// not running and the completion handler will not fire.
						_folioParseOperation.start(_executor);
					}
					catch(Operation.DoubleStartException e)
					{
						DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
					}
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume hides the HUD and checks again whether the orientation changed while the
		// activity was in the background.
		_hudController.hideHud();

		if(shouldRecreate()){
			recreateActivity();
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Raw touches outside child views go to the shared gesture detector. Its listener has
		// _contentView as root and receives the single-tap handling set up in onCreate.
		return _gestureDetector.onTouchEvent(ev);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Folio getFolioFromExtras(final Bundle extras)
	{
		Folio folio = null;
		if(extras == null)
		{
			DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "Bundle extras are null. Arguments are required to start the folio activity");
		}
		else if(extras.getString("folioId") != null)
		{
			String folioId = extras.getString("folioId");
			folio = (Folio) _libraryModel.getFolios().get(folioId);
		}
		else
		{
			Object folioRootDirVal = extras.get("folio_dir");
			if(folioRootDirVal == null)
			{
				DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "Folio root directory was null");
				
				return null;
			}

			Object scheme = extras.get("folio_scheme");
			String schemeStr = (scheme instanceof String) ? (String)scheme : ContentResolver.SCHEME_FILE;
			Object manifestName = extras.get("folio_manifest");
			String manifestStr = (manifestName instanceof String) ? (String)manifestName : "Folio.xml";
			
			Uri folioRootDirUri = (folioRootDirVal instanceof Uri) ? (Uri)folioRootDirVal : Uri.parse(schemeStr + "://" + folioRootDirVal.toString());
			Uri folioManUri = Uri.withAppendedPath(folioRootDirUri, manifestStr);
			Context ctx = getApplicationContext();
			
			InputStream folioStream = null;
			try
			{
				folioStream = ctx.getContentResolver().openInputStream(folioManUri);
				
				folio = _folioXmlReader.readTopLevelFolioXml(folioStream,
						folioRootDirUri);

				// Locally parsed folios are marked as installed and viewable on the internal volume.
				try
				{
					// The setters need the object's private modificationKey, read here by
					// reflection from ContentImpl. Each part is marked installed with its own key.
					// Any failure in this block discards the parsed folio.
					Field field = ContentImpl.class.getDeclaredField("modificationKey");
					field.setAccessible(true);
					
					final ModificationKey modificationKey = (ModificationKey)field.get(folio);

					folio.setInstalled(modificationKey, true);
					folio.setViewable(modificationKey, true);
					folio.setVolumeId(modificationKey, "internal");

					for(String folioPartId : folio.getPartsMap().keySet()) {
						FolioPart part = (FolioPart) folio.getPartsMap().get(folioPartId);
						
						part.setInstalled((ModificationKey)field.get(part), true);
					}
				}
				catch (Exception e)
				{
					DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
					folio = null;
				}
			}
			catch(FolioReaderException e)
			{
				// A manifest that cannot be parsed gives null without logging.
				folio = null;
			}
			catch(FileNotFoundException e)
			{
				DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
				folio = null;
			}
			finally
			{
				// Closed on every path, including after a parse failure. An error while closing is
				// only logged.
				if(folioStream != null)
				{
					try
					{
						folioStream.close();
					}
					catch(IOException e)
					{
						DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
					}
				}
			}
		}

		return folio;
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// The fullscreen flag is added only while the HUD is hidden, so the HUD's bars are not
		// hidden under it.
		if(hasFocus)
		{
			if(!_hudController.hudIsVisible())
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		final Folio folio = _viewModel.getCurrentFolio();
		if(folio != null)
		{
			// Persisting runs on the background executor and keeps its own folio reference.
			// onDestroy later clearing the view model therefore does not affect it. A SQLException
			// is only logged.
			_executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					DpsLog.d(DpsLogCategory.FOLIO_VIEWMODEL, "Persisting folio model for folio view: id = %s", folio.getId());
					try
					{
						folio.persist();
					}
					catch(SQLException e)
					{
						DpsLog.e(DpsLogCategory.DATABASE, e);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Cleanup runs only when the activity is finishing or being recreated for a configuration
		// change. A destroy for any other reason skips all of it.
		if(isFinishing() || isChangingConfigurations()) {
			synchronized(_folioParseOperationLock)
			{
				if(_folioParseOperation != null)
				{
					_folioParseOperation.cancel();
					_folioParseOperation = null;
				}
			}

			if(_folioViewController != null) {
				_folioViewController.onDestroy();
				_folioViewController = null;
			}
			
			_rendererFactory.releaseResources();
			_bitmapFactory.releaseResources(false);
			
			// Clearing the orientation too makes the next instance start with no displayed
			// orientation.
			_viewModel.setCurrentFolio(null);
			_viewModel.setCurrentOrientation(null);

			if(!_activityNeedsRotation)
			{
				_navigationController.getNewPositionSavedSignal().remove(_backStackSavedHandler);
				_navigationController.getNavigatedBackSignal().remove(_navigatedBackHandler);
			}
			_storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The menu is built only when the folio view was set up. The info item is removed after
		// inflating.
		if(_folioViewController != null)
		{
			getMenuInflater().inflate(R.menu.menu_folio_view, menu);
			
			menu.removeItem(R.id.action_info);
			
			_backButton = menu.findItem(R.id.action_back);
			// The back item shows only while a previous reading position exists. The navigation
			// handlers update it later.
			_backButton.setVisible(_navigationController.canGoToPreviousReadingPosition());
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home returns to the library, back jumps to the last saved reading position and the TOC
		// item toggles the drawer. Unlisted items go to the superclass.
		switch(item.getItemId())
		{
			case R.id.action_info:
				showAboutDialog();
				
				break;
			case android.R.id.home:
				_navigationController.gotoLibrary();
				break;
			case R.id.action_back:
				_navigationController.goToLastSavedPosition();
				break;
			case R.id.action_toc:
				toggleToc();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Stays null when onCreate did not build the folio view. toggleToc checks it for null.
	 */
	private FolioDrawerLayout _contentView = null;

	@Override
	protected void onNewIntent(final Intent intent)
	{
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onNewIntent()", this.getClass().getSimpleName(), Integer.toHexString(hashCode()));
		
		final Bundle bundle = intent.getExtras();
		final Folio folio = getFolioFromExtras(bundle);
		// Recreates only when the new extras name a different folio object or ask for a reset. The
		// comparison is by identity, so a folio parsed from a directory always counts as
		// different. setIntent makes the recreated onCreate read the new extras.
		final boolean resetActivity = bundle != null && bundle.getBoolean("isResetActivity");
		final boolean currentFolioDifferentNewFolio = (folio != null && folio != _viewModel.getCurrentFolio());
		if(currentFolioDifferentNewFolio || resetActivity)
		{
			setIntent(intent);
			recreate();
		}
	}

	private void postParseError(final Throwable ex)
	{
		// Parse completion may arrive off the UI thread, so the toast and finish are posted to it.
		// The error itself is not shown to the user.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				DpsLog.toast(DpsLogCategory.FOLIO_VIEW, getString(R.string.unable_to_display_folio));
				finish();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onConfigurationChanged()", this.getClass().getSimpleName(), Integer.toHexString(hashCode()));
		
		super.onConfigurationChanged(newConfig);
		
		// A configuration change that leaves the shown orientation out of step with the device
		// triggers the same delayed recreate as onResume.
		if(shouldRecreate()){
			recreateActivity();
		}
	}

	/**
	 * Fires when the navigation controller saves a new position. The back item is shown on the UI
	 * thread, and only if it is hidden.
	 */
	private final Signal.Handler<Void> _backStackSavedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void value)
		{
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if(_backButton != null && !_backButton.isVisible())
					{
						_backButton.setVisible(true);
					}
				}
			});
		}
	};
	
	/**
	 * Hides the back item once no earlier position is left. It always restarts the HUD timer, even
	 * when _backButton is null.
	 */
	private final Signal.Handler<Void> _navigatedBackHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void value)
		{
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if(_backButton != null && !_navigationController.canGoToPreviousReadingPosition())
					{
						_backButton.setVisible(false);
					}
					
					_hudController.startHudTimer();
				}
			});
		}
	};
	
	/**
	 * Created in onCreate once the folio is known to be viewable, and removed in onDestroy.
	 */
	private Signal.Handler<Void> _storageChangedHandler = null;
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		boolean eventHandled = false;
		
		switch(keyCode) {
			// The menu key toggles the table of contents so that users can
			// easily navigate the folio.
			case KeyEvent.KEYCODE_MENU:
				toggleToc();
				
				eventHandled = true;
				break;

			default:
				// Keys other than the menu key keep their normal behaviour, such as back and
				// volume.
				eventHandled = super.onKeyDown(keyCode, event);
				break;
		}
		
		return eventHandled;
	}

	/**
	 * Toggles the table-of-contents drawer on the left edge. The HUD is hidden either way, even
	 * when there is no content view.
	 */
	private void toggleToc() {
		if(_contentView != null)
		{
			if(_contentView.isDrawerOpen(Gravity.LEFT))
			{
				_contentView.closeDrawer(Gravity.LEFT);
			}
			else
			{
				_contentView.openDrawer(Gravity.LEFT);
			}
		}
		
		_hudController.hideHud();
	}
	
	private void showAboutDialog()
	{
		final Folio folio = _viewModel.getCurrentFolio();
		if(folio != null)
		{
			String msg = "Folio ID: " + folio.getLocalStorageId() + "\n";
			
			// Uses the article at the folio's current focus index. The dialog opens on the
			// application's current activity, which may not be this one.
			Article article = (Article) folio.getArticles().get(folio.getScrollPosition().getFocusIndex());
			msg += "Article ID: " + article.getLocalStorageId();
			
			Activity currentActivity = MainApplication.getCurrentActivity();
			if(currentActivity != null)
			{
				new AlertDialog.Builder(currentActivity).setMessage(msg)
				.setPositiveButton(R.string.dialog_ok, null).show();
			}
			else
			{
				DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show about dialog because the currentActivity is null");
			}
		}
	}

	/**
	 * The view model's orientation is null before setup and after onDestroy. In that state it
	 * never matches a real device orientation.
	 */
	private boolean isDisplayedFolioOrientationMatchDeviceOrientation() {
		final Orientation currentOrientation = _viewModel.getCurrentOrientation();
		final Orientation deviceOrientation = _deviceUtils.getCurrentOrientation();

		return (deviceOrientation == currentOrientation);
	}

	/**
	 * Recreates only when all three hold: the keyguard is not restricting input, the screen is on,
	 * and the displayed orientation differs from the device's.
	 */
	private boolean shouldRecreate() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		//Normally the system destroys any activity if it needs to change the configuration to better comply with the new state.
		// If we need to change the orientation to a lock orientation of the folio, it could destroy the activity and prevent its recreation. So we recreate it by ourself.
		// This is a workaround to get the desired lock orientation for the configuration.
		// Only recreate it if the screen is on (so that it is not created before an unpause) and if we are currently not paused.
		if(!isActivityPaused() && pm.isScreenOn() && !isDisplayedFolioOrientationMatchDeviceOrientation()) {
			return true;
		}else{
			return false;
		}
	}

	private void recreateActivity(){
		//We want to recreate the activity after the configuration change has been processed.
		// Trying to do it out of a 'onResume' or 'onConfigurationChanged' does not work. It just works on the UI thread when the activity has been created.
		_threadUtils.postOnUiThread(new Runnable() {
			@Override
			public void run() {
				recreate();
			}
		}, 1, false);
	}

	/**
	 * This checks only the keyguard state, not the activity's own lifecycle state.
	 */
	private boolean isActivityPaused(){
		// While the keyguard restricts input, the activity is treated as paused.
		KeyguardManager kigu = (KeyguardManager) MainApplication.getAppContext().getSystemService(Activity.KEYGUARD_SERVICE);

		return kigu.inKeyguardRestrictedInputMode();
	}
}

/*
 * Single shared instance that keeps a filtered and sorted copy of the library's folios and signals
 * listeners when that copy changes. updateDisplayableFolios rebuilds the list from LibraryModel,
 * either on the caller's thread or on the BackgroundExecutor. It filters by viewer mode and a text
 * constraint, then sorts with _folioComparator. It listens for changes to the model's current
 * state-changing operation, and when a LibraryUpdate or SignOut finishes without a throwable it
 * schedules an asynchronous rebuild.
 */
package air.de.mediacologne.geissbock.android.A01.library.model;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioArchive;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioDownload;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioDownloadProgress;
import air.de.mediacologne.geissbock.android.A01.library.operation.LibraryUpdate;
import air.de.mediacologne.geissbock.android.A01.library.operation.Operation;
import air.de.mediacologne.geissbock.android.A01.library.operation.OperationManager;
import air.de.mediacologne.geissbock.android.A01.library.operation.SignOut;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.PropertyChange;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.RenditionUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LibraryViewModel {

	/**
	 * Stays null until the first rebuild, so getDisplayableFolios returns null before then.
	 */
	private List<Folio>                _displayableFolios = null;
	private final     SignalFactory.SignalImpl<Void> _changedSignal;
	private           String                         _filterConstraint;
	@Inject OperationManager _operationManager;
	@Inject BackgroundExecutor _executor;
	@Inject LibraryModel       _libraryModel;
	@Inject RenditionUtils     _renditionUtils;
	@Inject
	SettingsService _settingsService;

	@Inject
	public LibraryViewModel ( SignalFactory signalFactory, LibraryModel libraryModel ) {
		// Fills the @Inject fields from the application graph before they are used. The adapter
		// injects only after construction, so without this _operationManager would still be null
		// on the next line.
		MainApplication.getApplication().getApplicationGraph().inject( this );
		_operationManager.getCurrentOperations().getAddSignal().add( _operationAddedHandler );
		_changedSignal = signalFactory.createSignal();
		// Subscribes through the constructor argument, not the _libraryModel field.
		libraryModel.getChangedSignal().add( _changeHandler );
	}

	public SignalFactory.SignalImpl<Void> getChangedSignal () {
		return _changedSignal;
	}

	/**
	 * Returns at once; the rebuild and any change signal happen on the executor's thread.
	 */
	public void updateDisplayableFoliosAsync () {
		_executor.execute( new Runnable() {

			@Override
			public void run () {
				updateDisplayableFolios();
			}
		} );
	}

	public void updateDisplayableFolios () {
		String filterConstraint = getFilterConstraint();
		// Works on a copy, so the removals below leave the model's map untouched.
		List<Folio> newDisplayableFolios = new ArrayList<Folio>( _libraryModel.getFolios().values() );
		for( Iterator<Folio> i = newDisplayableFolios.iterator(); i.hasNext(); ) {
			Folio folio = i.next();
			// In this mode a folio is kept only if it is free or viewable and also matches the
			// constraint.
			if ( _settingsService.isAdobeContentViewer() ) {
				if ( ( !folio.isFree() && !folio.isViewable() ) || !( folioMatchesConstraint( folio, filterConstraint ) ) ) {
					i.remove();
				}

				continue;
			}

			// Outside that mode a folio is dropped only when all five conditions hold, or when it
			// fails the constraint. For example, a folio that is neither free nor viewable but has
			// a price stays.
			if ( ( !folio.isViewable() && folio.getCurrentStateChangingOperation() == null && !folio.isFree()
					&& Strings.isNullOrEmpty( folio.getEntitlementType() ) && Strings.isNullOrEmpty( folio.getPrice() ) ) || !( folioMatchesConstraint( folio, filterConstraint ) ) ) {
				i.remove();
			}
		}
		Collections.sort( newDisplayableFolios, _folioComparator );
		// List equality compares the folios element by element. Because the field starts as null,
		// the first rebuild always dispatches.
		if ( !( newDisplayableFolios.equals( _displayableFolios ) ) ) {
			_displayableFolios = newDisplayableFolios;
			_changedSignal.dispatch( null );
		}
	}

	public List<Folio> getDisplayableFolios () {
		return _displayableFolios;
	}

	private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {

		@Override
		public void onDispatch ( List<PropertyChange<LibraryModel>> changes ) {
			for( PropertyChange<LibraryModel> change : changes ) {
				if ( change.getPropertyName().equals( "currentStateChangingOperation" ) ) {
					Operation operation = _libraryModel.getCurrentStateChangingOperation();
					if ( operation instanceof LibraryUpdate || operation instanceof SignOut ) {
						// addOnce attaches the handler for this single run of the operation only.
						operation.getWorkDoneSignal().addOnce( _updateDoneHandler );
					}
				}
			}
		}
	};

	private final Signal.Handler<Operation<Void>> _updateDoneHandler = new Signal.Handler<Operation<Void>>() {

		@Override
		public void onDispatch ( Operation<Void> operation ) {
			// A failed update leaves the displayed list unchanged.
			if ( operation.getThrowable() == null ) {
				updateDisplayableFoliosAsync();
			}
		}
	};
	private final Signal.Handler<Operation<FolioDownloadProgress>> _folioDownloadDoneHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {

		@Override
		public void onDispatch ( Operation<FolioDownloadProgress> operation ) {
		}
	};
	private final Signal.Handler<Operation<Void>>                  _folioArchiveDoneHandler  = new Signal.Handler<Operation<Void>>() {

		@Override
		public void onDispatch ( Operation<Void> operation ) {
		}
	};
	private final Signal.Handler<List<Operation<?>>>               _operationAddedHandler    = new Signal.Handler<List<Operation<?>>>() {

		@Override
		public void onDispatch ( List<Operation<?>> operation ) {
			// Only the first element is inspected, and an empty list throws
			// IndexOutOfBoundsException here.
			Operation<?> op = operation.get( 0 );
			if ( op != null ) {
				if ( op instanceof FolioDownload ) {
					( (FolioDownload)op ).getRemovedSignal().add( _folioDownloadDoneHandler );
				}
				else if ( op instanceof FolioArchive ) {
					( (FolioArchive)op ).getRemovedSignal().add( _folioArchiveDoneHandler );
				}
			}
		}
	};

	/**
	 * Sorts by date with the newest first, then by magazine title, then by folio number, and
	 * finally stage folios ahead of non-stage ones. At each step a null value sorts before any
	 * non-null value.
	 */
	public final Comparator<Folio> _folioComparator = new Comparator<Folio>() {

		@Override
		public int compare ( Folio lhs, Folio rhs ) {
			int result;
			Date date1 = lhs.getDate();
			Date date2 = rhs.getDate();
			if ( date1 == null && date2 == null ) {
				result = 0;
			}
			else if ( date1 == null ) {
				result = -1;
			}
			else if ( date2 == null ) {
				result = 1;
			}
			else {
				// Negating the comparison gives descending order, so a later date returns -1 and
				// comes first.
				result = -date1.compareTo( date2 );
			}
			if ( result == 0 ) {
				String magazineTitle1 = lhs.getMagazineTitle();
				String magazineTitle2 = rhs.getMagazineTitle();
				if ( magazineTitle1 == null && magazineTitle2 == null ) {
					result = 0;
				}
				else if ( magazineTitle1 == null ) {
					result = -1;
				}
				else if ( magazineTitle2 == null ) {
					result = 1;
				}
				else {
					result = magazineTitle1.compareToIgnoreCase( magazineTitle2 );
				}
				if ( result == 0 ) {
					String folioNumber1 = lhs.getFolioNumber();
					String folioNumber2 = rhs.getFolioNumber();
					if ( folioNumber1 == null && folioNumber2 == null ) {
						result = 0;
					}
					else if ( folioNumber1 == null ) {
						result = -1;
					}
					else if ( folioNumber2 == null ) {
						result = 1;
					}
					else {
						result = folioNumber1.compareToIgnoreCase( folioNumber2 );
					}
				}
				if ( result == 0 ) {
					Boolean productPreviewType1 = lhs.isStage();
					Boolean productPreviewType2 = rhs.isStage();
					// With the arguments reversed, true sorts before false, because
					// Boolean.compareTo orders false below true.
					result = productPreviewType2.compareTo( productPreviewType1 );
				}
			}
			return result;
		}
	};

	/**
	 * Case-insensitive substring match against the title, folio number or product id. A constraint
	 * of "abc" matches the title "xABCy", and a null or empty constraint matches every folio.
	 */
	private boolean folioMatchesConstraint ( Folio folio, CharSequence constraint ) {
		if ( constraint == null || constraint.length() == 0 ) {
			return true;
		}
		String string = constraint.toString().toUpperCase();
		return ( ( folio.getMagazineTitle() != null && folio.getMagazineTitle().toUpperCase().contains( string ) ) ||
				( folio.getFolioNumber() != null && folio.getFolioNumber().toUpperCase().contains( string ) ) ||
				( folio.getProductId() != null && folio.getProductId().toUpperCase().contains( string ) ) );
	}

	/**
	 * The monitor is shared with the getter because the rebuild may read the constraint on the
	 * executor's thread.
	 */
	public synchronized void setFilterConstraint ( String constraint ) {
		_filterConstraint = constraint;
	}

	public synchronized String getFilterConstraint () {
		return _filterConstraint;
	}
}

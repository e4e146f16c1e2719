/*
 * ORMLite-mapped record of one subscription purchase, holding product id, start date and end date,
 * with product id plus start date as a unique column pair. Instances come either from the
 * no-argument constructor, which marks them as already stored, or from a subscription Receipt,
 * which marks them as new. After field injection, postConstruct() caches the row, builds the hash
 * key and creates the change signal that updateWith() dispatches on. updateWith() lets only the
 * end date change, and persist() writes at most once per instance.
 */
package air.de.mediacologne.geissbock.android.A01.model;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.persistence.ModelObjectCache;
import air.de.mediacologne.geissbock.android.A01.persistence.Persistable;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.persistence.PostConstruct;
import air.de.mediacologne.geissbock.android.A01.purchasing.Product;
import air.de.mediacologne.geissbock.android.A01.purchasing.Receipt;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.ModificationKey;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class Subscription implements Persistable, PostConstruct
{
	@Inject
	static PersistenceManager _persistenceManager;

	@Inject
	SignalFactory _signalFactory;

	@Inject
	LibraryModel _libraryModel;

	/**
	 * Database-generated row id; -1 means no id has been assigned yet, which postConstruct()
	 * checks before caching.
	 */
	@DatabaseField( generatedId = true )
	private int _id = -1;

	@DatabaseField( columnName = "productId", uniqueCombo = true )
	protected String _productId;

	@DatabaseField( columnName = "startDate", uniqueCombo = true )
	protected Date _startDate;

	@DatabaseField( columnName = "endDate" )
	protected Date _endDate;

	private SubscriptionHashKey _hashKey;

	private final Object _persistenceLock = new Object();

	/**
	 * Holds false only while a write is pending; persist() flips it with getAndSet, so only the
	 * first caller that sees false writes the row.
	 */
	protected AtomicBoolean _persisted = new AtomicBoolean( false );

	private boolean _hasPostConstructed = false;

	private SignalFactory.SignalImpl<List<PropertyChange<Subscription>>> _changedSignal;

	/**
	 * Lazily creates one DAO shared by all instances; the static PersistenceManager must be
	 * injected first.
	 */
	public static Dao<Subscription, Integer> getDao() throws SQLException
	{
		if( _dao == null )
			_dao = _persistenceManager.createDao( Subscription.class, Integer.class );
		return _dao;
	}

	static Dao<Subscription, Integer> _dao = null;

	Subscription()
	{
		// Marked persisted, so persist() does nothing for instances built this way.
		_persisted.set( true );
	}

	/**
	 * Copies the three stored fields from the receipt and leaves the object unpersisted, so the
	 * first persist() writes it; a non-subscription receipt is rejected.
	 */
	Subscription( Receipt receipt )
	{
		if( receipt.type != Product.Type.SUBSCRIPTION )
			throw new IllegalArgumentException( "Subscription receipt needed." );

		_productId = receipt.productId;
		_startDate = receipt.subscriptionStartDate;
		_endDate = receipt.subscriptionEndDate;

		_persisted.set( false );
	}

	public void postConstruct()
	{
		_hasPostConstructed = true;

		// Only rows with an assigned id go into the object cache, keyed by that id.
		if( _id != -1 )
		{
			try
			{
				((ModelObjectCache) getDao().getObjectCache()).silentPut( Subscription.class, _id, this );
			}
			catch( SQLException exception )
			{
				DpsLog.e( DpsLogCategory.DATABASE, exception, "The was a problem adding a Subscription to the database cache" );
			}
		}

		_hashKey = new SubscriptionHashKey( _productId, _startDate );
		_changedSignal = _signalFactory.createSignal();
	}

	public boolean shouldPostConstruct()
	{
		return _hasPostConstructed == false;
	}

	/**
	 * Returns true only if the end date changed. Example: with stored end date A, a receipt with
	 * the same product id and start date but end date B records one endDate change from A to B,
	 * sets the field, dispatches the list and returns true. A null or equal receipt end date
	 * returns false and dispatches nothing.
	 */
	public boolean updateWith( ModificationKey key, Receipt receipt )
	{
		if( !validateKey( key ) )
			throw new IllegalArgumentException( "You must have a valid modificationKey in order to modify this item" );

		boolean changed = false;

		List<PropertyChange<Subscription>> propertyChanges = new ArrayList<PropertyChange<Subscription>>();

		if( receipt.productId.equals( _productId ) && receipt.subscriptionStartDate.equals( _startDate ) )
		{
			if( receipt.subscriptionEndDate != null && receipt.subscriptionEndDate.equals( _endDate ) == false )
			{
				propertyChanges.add( new PropertyChange<Subscription>( this, "endDate", _endDate, receipt.subscriptionEndDate ) );
				_endDate = receipt.subscriptionEndDate;
			}
		}
		else
		{
			// Product id and start date form the row's unique pair and its hash key, so a receipt
			// for any other pair is refused.
			throw new IllegalArgumentException( "A subscription's productId and startDate cannot change!" );
		}

		if( propertyChanges.size() > 0 )
		{
			_changedSignal.dispatch( propertyChanges );
			changed = true;
		}

		return changed;
	}

	/**
	 * The row id as text; "-1" before the first persist.
	 */
	public String getId()
	{
		return String.valueOf( _id );
	}

	public Date getEndDate()
	{
		return _endDate;
	}

	public SubscriptionHashKey getHashKey()
	{
		return _hashKey;
	}

	public Signal<List<PropertyChange<Subscription>>> getChangedSignal()
	{
		return _changedSignal;
	}

	/**
	 * Identity by product id and start date only, so it stays the same when updateWith() changes
	 * the end date, unlike Subscription.hashCode().
	 */
	public static class SubscriptionHashKey
	{
		protected final String _productId;
		protected final Date _startDate;

		public SubscriptionHashKey( String productId, Date startDate )
		{
			_productId = productId;
			_startDate = startDate;
		}

		@Override
		public int hashCode()
		{
			return Objects.hashCode( _productId, _startDate );
		}

		@Override
		public boolean equals( Object obj )
		{
			if( obj instanceof SubscriptionHashKey )
			{
				SubscriptionHashKey that = (SubscriptionHashKey) obj;

				return Objects.equal( this._productId, that._productId ) && Objects.equal( this._startDate, that._startDate );
			}

			return false;
		}
	}

	@Override
	public String toString()
	{
		return com.google.common.base.MoreObjects.toStringHelper( this ).add( "productId", _productId ).add( "startDate", _startDate ).add( "endDate", _endDate ).toString();
	}

	@Override
	public int hashCode()
	{
		// Includes the end date, so the hash changes after a successful updateWith(); use
		// getHashKey() for lookups that must survive updates.
		return Objects.hashCode( _productId, _startDate, _endDate );
	}

	@Override
	public boolean equals( Object obj )
	{
		if( obj instanceof Subscription )
		{
			Subscription that = (Subscription) obj;

			return Objects.equal( this._productId, that._productId ) && Objects.equal( this._startDate, that._startDate ) && Objects.equal( this._endDate, that._endDate );
		}

		return false;
	}

	/*
	 * @see air.de.mediacologne.geissbock.android.A01.persistence.Persistable#persist()
	 */
	@Override
	public void persist() throws SQLException
	{
		if( _persisted.getAndSet( true ) == false )
		{
			// Same lock as unpersist(), so a write and a delete on this instance never overlap.
			synchronized( _persistenceLock )
			{
				getDao().createOrUpdate( this );
			}
		}
	}

	/*
	 * @see air.de.mediacologne.geissbock.android.A01.persistence.Persistable#unpersist()
	 */
	@Override
	public void unpersist() throws SQLException
	{
		synchronized( _persistenceLock )
		{
			getDao().delete( this );
		}
	}

	public boolean validateKey( ModificationKey key )
	{
		// Delegates the check to the injected LibraryModel; updateWith() throws when this returns
		// false.
		return _libraryModel.validateKey( key );
	}

}

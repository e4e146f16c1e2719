package air.de.mediacologne.geissbock.android.A01.model;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.SupportedOrientations;
import air.de.mediacologne.geissbock.android.A01.foliomodel.TargetDimension;
import air.de.mediacologne.geissbock.android.A01.library.operation.BaseFolioDownload;
import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleDescriptor;
import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;
import air.de.mediacologne.geissbock.android.A01.model.vo.SectionDescriptor;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.signal.ChangeSignalMessage;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingArrayList;
import air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingHashMap;
import air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingMap;
import air.de.mediacologne.geissbock.android.A01.utils.ModificationKey;
import air.de.mediacologne.geissbock.android.A01.utils.Version;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Queue;

import javax.inject.Inject;

/**
 * An issue of the library: its store and manifest data, its sections and parts (the articles
 * among them, in reading order) and the reading position. Stored in the table folio with its
 * sections and parts in their own tables; loading a folio loads them again.
 */
@DatabaseTable(tableName = "folio")
public class Folio extends ContentImpl<Folio> {

	@Inject
	static PersistenceManager _folioPersistenceManager;

	private static Dao<Folio, String> _dao = null;

	public static Dao<Folio, String> getDao() throws SQLException {
		if (_dao == null)
			_dao = _folioPersistenceManager.createDao(Folio.class);
		return _dao;
	}

	/**
	 * Orders articles by manifest index; descending for right-bound folios, whose first article is
	 * on the right.
	 */
	public static class ArticleComparatorByIndex implements Comparator<Article> {
		private final boolean _isRightBinding;

		public ArticleComparatorByIndex(boolean isRightBinding) {
			_isRightBinding = isRightBinding;
		}

		@Override
		public int compare(Article lhs, Article rhs) {
			int result = Integer.compare(lhs.getIndex(), rhs.getIndex());
			return _isRightBinding ? -result : result;
		}
	}

	@Inject
	FolioFactory _folioFactory;

	/** Looked up on use: the library model is built after the folios it loads. */
	@Inject
	javax.inject.Provider<air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel> _libraryModel;

	/**
	 * The library's current operation (a library update, a sign-out) changes the library's folios
	 * with the library's key.
	 */
	@Override
	public boolean validateKey(ModificationKey key) {
		return super.validateKey(key) || (_libraryModel != null && _libraryModel.get().validateKey(key));
	}

	@DatabaseField(columnName = "id")
	protected String _id;
	@DatabaseField(columnName = "productId")
	protected String _productId;
	@DatabaseField(columnName = "issueId")
	protected String _issueId;
	@DatabaseField(columnName = "magazineTitle")
	protected String _magazineTitle;
	@DatabaseField(columnName = "folioNumber")
	protected String _folioNumber;
	@DatabaseField(columnName = "description", dataType = DataType.LONG_STRING)
	protected String _description;
	@DatabaseField(columnName = "storeDescription", dataType = DataType.LONG_STRING)
	protected String _storeDescription;
	@DatabaseField(columnName = "filter")
	protected String _filter;
	@DatabaseField(columnName = "subpath")
	protected String _subpath;
	@DatabaseField(columnName = "date")
	protected Date _date;
	@DatabaseField(columnName = "lastUpdated")
	protected Date _lastUpdated;
	@DatabaseField(columnName = "formatVersion", dataType = DataType.SERIALIZABLE)
	protected Version _formatVersion;
	@DatabaseField(columnName = "targetViewerVersion", dataType = DataType.SERIALIZABLE)
	protected Version _targetViewerVersion;
	@DatabaseField(columnName = "targetDimensions", dataType = DataType.SERIALIZABLE)
	protected TargetDimension _targetDimensions;
	@DatabaseField(columnName = "orientation")
	protected SupportedOrientations _orientation;
	@DatabaseField(columnName = "isRightBinding")
	protected boolean _isRightBinding;
	@DatabaseField(columnName = "isFree")
	protected boolean _isFree;
	@DatabaseField(columnName = "downloadSize")
	protected long _downloadSize = -1;
	@DatabaseField(columnName = "price")
	protected String _price;
	@DatabaseField(columnName = "priceAmountMicros")
	protected String _priceAmountMicros;
	@DatabaseField(columnName = "priceCurrencyCode")
	protected String _priceCurrencyCode;
	@DatabaseField(columnName = "entitlementType")
	protected String _entitlementType;
	@DatabaseField(columnName = "isViewable")
	protected boolean _isViewable;
	@DatabaseField(columnName = "scrollPosition", dataType = DataType.SERIALIZABLE)
	protected ScrollPosition _scrollPosition = ScrollPosition.BEGINNING;

	private final SignalingArrayList<Article> _articles = new SignalingArrayList<Article>();
	private final SignalingHashMap<String, FolioPart<?>> _partsMap = new SignalingHashMap<String, FolioPart<?>>();
	private final SignalingHashMap<String, Section> _sections = new SignalingHashMap<String, Section>();
	private Dimension _scaleHtmlArticlesToFillDimension;
	private SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal;
	private final boolean _loadedFromDatabase;

	Folio(NewInstanceKey key) {
		super(key);
		_loadedFromDatabase = false;
	}

	Folio() { // Needed for ORM
		_loadedFromDatabase = true;
	}

	/**
	 * A folio read from the database brings back its sections and parts; the folio is already in
	 * the object cache here, so their folio fields resolve to this instance.
	 */
	@Override
	public void postConstruct() {
		super.postConstruct();
		_scrollPositionChangedSignal = _signalFactory.createSignal();
		if (_loadedFromDatabase) {
			try {
				for (Section section : Section.getDao().queryForEq("folioId", _localStorageId)) {
					section.associateFolio(this);
					_sections.put(section.getName(), section);
				}
				List<FolioPart<?>> parts = new ArrayList<FolioPart<?>>(Article.getDao().queryForEq("folioId", _localStorageId));
				parts.addAll(OtherFolioPart.getDao().queryForEq("folioId", _localStorageId));
				for (FolioPart<?> part : parts) {
					part.associateFolio(this);
					if (part.getSection() != null && _sections.get(part.getSection().getName()) != null)
						part.associateSection(_sections.get(part.getSection().getName()), true);
				}
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the parts of [%s]", this);
			}
		}
	}

	// =========================================================================
	// Update
	// =========================================================================

	/**
	 * Takes every non-null value of the descriptor (a partial descriptor, e.g. only an entitlement,
	 * changes only those values), then its sections and parts: known ones are updated, new ones
	 * created. Returns whether the folio's own values changed.
	 */
	public boolean updateWith(ModificationKey key, FolioDescriptor d) {
		if (validateKey(key) == false)
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		Queue<Object> oldValues = getCalculatedPropertyValues();
		_writeLock.lock();
		try {
			_id = (String) Article.takeNew(changes, this, "id", _id, d.id);
			_productId = (String) Article.takeNew(changes, this, "productId", _productId, d.productId);
			_issueId = (String) Article.takeNew(changes, this, "issueId", _issueId, d.issueId);
			_magazineTitle = (String) Article.takeNew(changes, this, "magazineTitle", _magazineTitle, d.magazineTitle);
			_folioNumber = (String) Article.takeNew(changes, this, "folioNumber", _folioNumber, d.folioNumber);
			_description = (String) Article.takeNew(changes, this, "description", _description, d.description);
			_storeDescription = (String) Article.takeNew(changes, this, "storeDescription", _storeDescription, d.storeDescription);
			_filter = (String) Article.takeNew(changes, this, "filter", _filter, d.filter);
			_subpath = (String) Article.takeNew(changes, this, "subpath", _subpath, d.subpath);
			_date = (Date) Article.takeNew(changes, this, "date", _date, d.date);
			_lastUpdated = (Date) Article.takeNew(changes, this, "lastUpdated", _lastUpdated, d.lastUpdated);
			_formatVersion = (Version) Article.takeNew(changes, this, "formatVersion", _formatVersion, d.formatVersion);
			_targetViewerVersion = (Version) Article.takeNew(changes, this, "targetViewerVersion", _targetViewerVersion, d.targetViewerVersion);
			_targetDimensions = (TargetDimension) Article.takeNew(changes, this, "targetDimensions", _targetDimensions, d.targetDimensions);
			_orientation = (SupportedOrientations) Article.takeNew(changes, this, "supportedOrientations", _orientation, d.orientation);
			_isRightBinding = (Boolean) Article.takeNew(changes, this, "isRightBinding", _isRightBinding, d.isRightBinding);
			_isFree = (Boolean) Article.takeNew(changes, this, "isFree", _isFree, d.isFree);
			_downloadSize = (Long) Article.takeNew(changes, this, "downloadSize", _downloadSize, d.downloadSize);
			_price = (String) Article.takeNew(changes, this, "price", _price, d.price);
			_priceAmountMicros = (String) Article.takeNew(changes, this, "priceAmountMicros", _priceAmountMicros, d.priceAmountMicros);
			_priceCurrencyCode = (String) Article.takeNew(changes, this, "priceCurrencyCode", _priceCurrencyCode, d.priceCurrencyCode);
			_entitlementType = (String) Article.takeNew(changes, this, "entitlementType", _entitlementType, d.entitlementType);
			_currentServerVersion = (Integer) Article.takeNew(changes, this, "currentServerVersion", _currentServerVersion, d.serverVersion);
			if (!changes.isEmpty())
				_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
		for (SectionDescriptor sectionDescriptor : d.sectionDescriptors) {
			Section section = getOrCreateSection(sectionDescriptor.name);
			if (sectionDescriptor.serverVersion != null && section.getCurrentServerVersion() != sectionDescriptor.serverVersion)
				section.updateServerVersion(sectionDescriptor.serverVersion);
		}
		for (ArticleDescriptor partDescriptor : d.articleDescriptors) {
			FolioPart<?> part = _partsMap.get(partDescriptor.id);
			if (part instanceof Article)
				((Article) part).updateWith(((Article) part).modificationKey, partDescriptor);
			else if (part != null)
				part.updatePartWith(partDescriptor, new ArrayList());
			else
				part = _folioFactory.createPart(partDescriptor, this);
			part.associateSection(getOrCreateSection(partDescriptor.section), true);
		}
		changes.addAll(getCalculatedChanges(oldValues));
		if (!changes.isEmpty())
			_changedSignal.dispatch(changes);
		return !changes.isEmpty();
	}

	/**
	 * Parts without a section name share the section named "". A new section starts at the
	 * folio's server version.
	 */
	private Section getOrCreateSection(String name) {
		name = Strings.nullToEmpty(name);
		synchronized (_sections) {
			Section section = _sections.get(name);
			if (section == null) {
				section = _folioFactory.createSection(name, this);
				_sections.put(name, section);
			}
			return section;
		}
	}

	/**
	 * Called by FolioPart.associateFolio: keeps the parts map and the ordered article list.
	 */
	void addPart(FolioPart<?> part) {
		FolioPart<?> previous = _partsMap.put(part.getId(), part);
		if (previous == part || !(part instanceof Article))
			return;
		synchronized (_articles) {
			if (previous != null)
				_articles.remove(previous);
			_articles.add((Article) part);
			Collections.sort(_articles, new ArticleComparatorByIndex(_isRightBinding));
		}
	}

	void removePart(FolioPart<?> part) {
		if (_partsMap.get(part.getId()) == part)
			_partsMap.remove(part.getId());
		synchronized (_articles) {
			_articles.remove(part);
		}
	}

	/**
	 * Back to not downloaded (after an archive or a failed download): not installed or viewable, the
	 * reading position at the start, and the parts and sections gone from the folio and the
	 * database. The store data stays.
	 */
	public void reset(ModificationKey key) {
		setInstalled(key, false);
		setInstalledVersion(key, -1);
		setViewable(key, false);
		List<ContentImpl<?>> children = new ArrayList<ContentImpl<?>>(_partsMap.values());
		children.addAll(_sections.values());
		for (ContentImpl<?> child : children) {
			try {
				child.unpersist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to remove [%s]", child);
			}
		}
		_partsMap.clear();
		_sections.clear();
		synchronized (_articles) {
			_articles.clear();
		}
		_writeLock.lock();
		try {
			_scrollPosition = ScrollPosition.BEGINNING;
			_root = null;
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
	}

	// =========================================================================
	// Persistence
	// =========================================================================

	/**
	 * Saves the folio, then its sections and parts (e.g. the article positions on leaving the
	 * reader).
	 */
	@Override
	public void persist() throws SQLException {
		super.persist();
		for (Section section : new ArrayList<Section>(_sections.values()))
			section.persist();
		for (FolioPart<?> part : new ArrayList<FolioPart<?>>(_partsMap.values()))
			part.persist();
	}

	@Override
	public void unpersist() throws SQLException {
		super.unpersist();
		for (Section section : new ArrayList<Section>(_sections.values()))
			section.unpersist();
		for (FolioPart<?> part : new ArrayList<FolioPart<?>>(_partsMap.values()))
			part.unpersist();
	}

	@Override
	protected Dao<Folio, String> getInternalDao() throws SQLException {
		return getDao();
	}

	// =========================================================================
	// Calculated properties
	// =========================================================================

	/** The base values, then canPurchase. */
	@Override
	protected Queue<Object> getCalculatedPropertyValues() {
		Queue<Object> queue = super.getCalculatedPropertyValues();
		queue.add(canPurchase());
		return queue;
	}

	@Override
	protected List<PropertyChange<Folio>> getCalculatedChanges(Queue<Object> oldValues) {
		List<PropertyChange<Folio>> changes = super.getCalculatedChanges(oldValues);
		Object oldValue = oldValues.remove();
		if ((Boolean) oldValue != canPurchase())
			changes.add(new PropertyChange<Folio>(this, "canPurchase", oldValue, canPurchase()));
		return changes;
	}

	/**
	 * A paid issue with a store product that the user is not entitled to, not installed and with no
	 * operation running on it.
	 */
	public boolean canPurchase() {
		boolean allowed = isNewStateChangingOperationAllowed();
		_readLock.lock();
		try {
			return allowed && !_isFree && !Strings.isNullOrEmpty(_productId) && Strings.isNullOrEmpty(_entitlementType)
					&& !_isInstalled;
		} finally {
			_readLock.unlock();
		}
	}

	/** Whether this viewer can show the folio: it targets no newer viewer than this one. */
	public boolean isCompatible() {
		return _targetViewerVersion == null || _targetViewerVersion.compareTo(MainApplication.VIEWER_VERSION) <= 0;
	}

	public boolean isDownloading() {
		return getCurrentStateChangingOperation() instanceof BaseFolioDownload;
	}

	/** A stage (preview) rendition has a sub path. */
	public boolean isStage() {
		return !Strings.isNullOrEmpty(_subpath);
	}

	public boolean isViewable() {
		return _isViewable;
	}

	public void setViewable(ModificationKey key, boolean value) {
		if (validateKey(key) == false)
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		if (_isViewable != value) {
			_isViewable = value;
			_persisted.set(false);
			_changedSignal.dispatch(PropertyChange.createList(this, "isViewable", !value, value));
		}
	}

	// =========================================================================
	// Reading position
	// =========================================================================

	public ScrollPosition getScrollPosition() {
		return _scrollPosition;
	}

	/**
	 * Stores the position (saved on the next persist) and tells listeners who set it. An
	 * unchanged position is only dispatched when dispatchIfUnchanged is set.
	 */
	public void setScrollPosition(ScrollPosition position, Object sender, boolean dispatchIfUnchanged) {
		ScrollPosition old = _scrollPosition;
		if (old.equals(position) && !dispatchIfUnchanged)
			return;
		_scrollPosition = position;
		_persisted.set(false);
		_scrollPositionChangedSignal.dispatch(new ChangeSignalMessage<ScrollPosition>(old, position, sender));
	}

	public Signal<ChangeSignalMessage<ScrollPosition>> getScrollPositionChangedSignal() {
		return _scrollPositionChangedSignal;
	}

	public void setScaleHtmlArticlesToFillDimension(Dimension dimension) {
		_scaleHtmlArticlesToFillDimension = dimension;
	}

	// =========================================================================
	// Structure and values
	// =========================================================================

	public SignalingArrayList<Article> getArticles() {
		return _articles;
	}

	/** All parts by id, articles included. */
	public SignalingHashMap<String, FolioPart<?>> getPartsMap() {
		return _partsMap;
	}

	public SignalingMap<String, Section> getSections() {
		return _sections;
	}

	@Override
	public long getDownloadSize() {
		return _downloadSize;
	}

	public String getId() {
		return _id;
	}

	public String getProductId() {
		return _productId;
	}

	public String getIssueId() {
		return _issueId;
	}

	public String getMagazineTitle() {
		return _magazineTitle;
	}

	public String getFolioNumber() {
		return _folioNumber;
	}

	public String getDescription() {
		return _description;
	}

	public String getStoreDescription() {
		return _storeDescription;
	}

	public String getFilter() {
		return _filter;
	}

	public Date getDate() {
		return _date;
	}

	public TargetDimension getTargetDimensions() {
		return _targetDimensions;
	}

	public Version getFormatVersion() {
		return _formatVersion;
	}

	public Version getTargetViewerVersion() {
		return _targetViewerVersion;
	}

	public SupportedOrientations getSupportedOrientations() {
		return _orientation;
	}

	public boolean isRightBinding() {
		return _isRightBinding;
	}

	public boolean isFree() {
		return _isFree;
	}

	public String getPrice() {
		return _price;
	}

	public String getPriceAmountMicros() {
		return _priceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return _priceCurrencyCode;
	}

	public String getEntitlementType() {
		return _entitlementType;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("id", _id).add("productId", _productId).add("localStorageId", _localStorageId).toString();
	}
}

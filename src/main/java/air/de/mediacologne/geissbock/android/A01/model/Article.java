/*
 * Holds one article's metadata as a database row, and its per-session manifest data (layout
 * policies, tiles) in memory only. updateWith merges a descriptor field by field through takeNew,
 * which Folio also uses. It collects PropertyChange entries under the write lock, marks the row
 * unpersisted and dispatches the list on the changed signal after the lock is released. The
 * reading position is stored and signalled separately through setScrollPosition. The DAO is
 * created lazily from the shared part persistence manager, and postConstruct must have run before
 * any scroll position change is dispatched.
 */
package air.de.mediacologne.geissbock.android.A01.model;

import air.de.mediacologne.geissbock.android.A01.foliomodel.LayoutType;
import air.de.mediacologne.geissbock.android.A01.foliomodel.SupportedOrientations;
import air.de.mediacologne.geissbock.android.A01.foliomodel.TargetDimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Tile;
import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleDescriptor;
import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleInstallationDescriptor;
import air.de.mediacologne.geissbock.android.A01.signal.ChangeSignalMessage;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.ModificationKey;
import air.de.mediacologne.geissbock.android.A01.utils.Version;

import android.net.Uri;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An article of a folio. The metadata comes from the folio manifest; the tiles and layout come
 * from the article's own manifest, parsed again in every session (ArticleParse), so they are not
 * stored.
 */
@DatabaseTable(tableName = "article")
public class Article extends FolioPart<Article> {

	/**
	 * Created on the first getDao call and then reused by every article; getInternalDao hands it
	 * to the base class for persisting.
	 */
	private static Dao<Article, String> _dao = null;

	public static Dao<Article, String> getDao() throws SQLException {
		if (_dao == null)
			_dao = _partPersistenceManager.createDao(Article.class);
		return _dao;
	}

	/**
	 * Starts at BEGINNING, so setScrollPosition has an old value to call equals on for a new
	 * article.
	 */
	@DatabaseField(columnName = "articleScrollPosition", dataType = DataType.SERIALIZABLE)
	protected ScrollPosition _scrollPosition = ScrollPosition.BEGINNING;
	@DatabaseField(columnName = "orientations")
	protected SupportedOrientations _orientations;
	@DatabaseField(columnName = "title")
	protected String _title;
	@DatabaseField(columnName = "description", dataType = DataType.LONG_STRING)
	protected String _description;
	@DatabaseField(columnName = "author")
	protected String _author;
	@DatabaseField(columnName = "kicker")
	protected String _kicker;
	@DatabaseField(columnName = "hasPhoto")
	protected boolean _hasPhoto;
	@DatabaseField(columnName = "hasVideo")
	protected boolean _hasVideo;
	@DatabaseField(columnName = "hasAudio")
	protected boolean _hasAudio;
	@DatabaseField(columnName = "hasSlideshow")
	protected boolean _hasSlideshow;
	@DatabaseField(columnName = "isAdvertisement")
	protected boolean _isAdvertisement;
	@DatabaseField(columnName = "hideFromToc")
	protected boolean _hideFromToc;
	/** -1 while unknown. */
	@DatabaseField(columnName = "portraitPages")
	protected int _portraitPages = -1;
	/**
	 * Like the portrait count, -1 until a descriptor supplies a value.
	 */
	@DatabaseField(columnName = "landscapePages")
	protected int _landscapePages = -1;
	@DatabaseField(columnName = "portraitSmoothScrolling")
	protected boolean _portraitSmoothScrolling;
	@DatabaseField(columnName = "landscapeSmoothScrolling")
	protected boolean _landscapeSmoothScrolling;
	@DatabaseField(columnName = "targetDimensions", dataType = DataType.SERIALIZABLE)
	protected TargetDimension _targetDimensions;
	@DatabaseField(columnName = "formatVersion", dataType = DataType.SERIALIZABLE)
	protected Version _formatVersion;
	@DatabaseField(columnName = "targetViewerVersion", dataType = DataType.SERIALIZABLE)
	protected Version _targetViewerVersion;
	@DatabaseField(columnName = "portraitThumbnail")
	protected String _portraitThumbnail;
	@DatabaseField(columnName = "landscapeThumbnail")
	protected String _landscapeThumbnail;
	@DatabaseField(columnName = "tocThumbnail")
	protected String _tocThumbnail;
	@DatabaseField(columnName = "lastUpdated", dataType = DataType.DATE_STRING)
	protected Date _lastUpdated;
	@DatabaseField(columnName = "alwaysDisplayOverlays")
	protected boolean _alwaysDisplayOverlays;
	@DatabaseField(columnName = "enableZooming")
	protected boolean _enableZooming;
	/** tags, intents and other metadata as one JSON object */
	@DatabaseField(columnName = "collectionData", dataType = DataType.LONG_STRING)
	protected String _collectionData;
	/**
	 * -1 until a descriptor supplies it. Folio's ArticleComparatorByIndex orders the folio's
	 * article list by this value.
	 */
	@DatabaseField(columnName = "index")
	protected int _index = -1;
	@DatabaseField(columnName = "isTrustedContent")
	protected boolean _isTrustedContent;

	// From the article manifest, per session
	private LayoutType _portraitLayoutPolicy;
	private LayoutType _landscapeLayoutPolicy;
	private List<Tile> _portraitTiles;
	private List<Tile> _landscapeTiles;
	/**
	 * Turns true on the first descriptor that carries tiles and never goes back to false within
	 * the session.
	 */
	private boolean _isArticleManifestLoaded = false;
	/**
	 * Session-only; read and cleared by getAndResetNamedAnchor.
	 */
	private String _namedAnchor;

	/**
	 * Null after either constructor; created in postConstruct.
	 */
	private SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal;

	Article(NewInstanceKey key) {
		super(key);
	}

	Article() { // Needed for ORM
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		// Neither constructor creates the signal, so setScrollPosition only works once this has
		// run.
		_scrollPositionChangedSignal = _signalFactory.createSignal();
	}

	/**
	 * Takes every non-null value of the descriptor and dispatches the changes. A descriptor with
	 * tiles comes from the article manifest and marks it loaded. Returns whether anything changed.
	 */
	public boolean updateWith(ModificationKey key, ArticleDescriptor d) {
		// The key is checked before anything is read or changed, so a rejected call leaves the
		// article untouched.
		if (validateKey(key) == false)
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

		List<PropertyChange<Article>> changes = new ArrayList<PropertyChange<Article>>();
		// Base-class fields are merged first, outside this lock, into the same list, so one
		// dispatch carries all changes.
		updatePartWith(d, changes);
		_writeLock.lock();
		try {
			// Each takeNew keeps the old value when the descriptor's value is null, so a partial
			// descriptor leaves the other fields alone. For primitive fields the old value is
			// boxed and never null, so the unboxing casts never see null. For example, hasPhoto
			// true stays true when d.hasPhoto is null.
			_orientations = (SupportedOrientations) takeNew(changes, this, "orientations", _orientations, d.orientations);
			_title = (String) takeNew(changes, this, "title", _title, d.title);
			_description = (String) takeNew(changes, this, "description", _description, d.description);
			_author = (String) takeNew(changes, this, "author", _author, d.author);
			_kicker = (String) takeNew(changes, this, "kicker", _kicker, d.kicker);
			_hasPhoto = (Boolean) takeNew(changes, this, "hasPhoto", _hasPhoto, d.hasPhoto);
			_hasVideo = (Boolean) takeNew(changes, this, "hasVideo", _hasVideo, d.hasVideo);
			_hasAudio = (Boolean) takeNew(changes, this, "hasAudio", _hasAudio, d.hasAudio);
			_hasSlideshow = (Boolean) takeNew(changes, this, "hasSlideshow", _hasSlideshow, d.hasSlideshow);
			_isAdvertisement = (Boolean) takeNew(changes, this, "isAdvertisement", _isAdvertisement, d.isAdvertisement);
			_hideFromToc = (Boolean) takeNew(changes, this, "hideFromToc", _hideFromToc, d.hideFromToc);
			_portraitPages = (Integer) takeNew(changes, this, "portraitPages", _portraitPages, d.portraitPages);
			_landscapePages = (Integer) takeNew(changes, this, "landscapePages", _landscapePages, d.landscapePages);
			// The change names here differ from the column names; listeners receive the name given
			// in the takeNew call.
			_portraitSmoothScrolling = (Boolean) takeNew(changes, this, "isPortraitSmoothscrolling", _portraitSmoothScrolling, d.isPortraitSmoothscrolling);
			_landscapeSmoothScrolling = (Boolean) takeNew(changes, this, "isLandscapeSmoothscrolling", _landscapeSmoothScrolling, d.isLandscapeSmoothscrolling);
			_targetDimensions = (TargetDimension) takeNew(changes, this, "targetDimensions", _targetDimensions, d.targetDimensions);
			_formatVersion = (Version) takeNew(changes, this, "formatVersion", _formatVersion, d.formatVersion);
			_targetViewerVersion = (Version) takeNew(changes, this, "targetViewerVersion", _targetViewerVersion, d.targetViewerVersion);
			_portraitThumbnail = (String) takeNew(changes, this, "portraitThumbnail", _portraitThumbnail, d.portraitThumbnail);
			_landscapeThumbnail = (String) takeNew(changes, this, "landscapeThumbnail", _landscapeThumbnail, d.landscapeThumbnail);
			_tocThumbnail = (String) takeNew(changes, this, "tocThumbnail", _tocThumbnail, d.tocThumbnail);
			_lastUpdated = (Date) takeNew(changes, this, "lastUpdated", _lastUpdated, d.lastUpdated);
			_alwaysDisplayOverlays = (Boolean) takeNew(changes, this, "alwaysDisplayOverlays", _alwaysDisplayOverlays, d.alwaysDisplayOverlays);
			_enableZooming = (Boolean) takeNew(changes, this, "enableZooming", _enableZooming, d.enableZooming);
			_index = (Integer) takeNew(changes, this, "index", _index, d.index);
			_isTrustedContent = (Boolean) takeNew(changes, this, "isTrustedContent", _isTrustedContent, d.isTrustedContent);
			// The collection data is rebuilt from scratch whenever any of the three parts is
			// given. putOpt leaves null parts out, so a descriptor with only tags replaces stored
			// JSON that also held intents with one holding only tags.
			if (d.tags != null || d.intents != null || d.otherMetadata != null) {
				JSONObject json = new JSONObject();
				try {
					json.putOpt("tags", d.tags).putOpt("intents", d.intents).putOpt("otherMetadata", d.otherMetadata);
				} catch (org.json.JSONException e) {
					// only null keys throw
				}
				_collectionData = (String) takeNew(changes, this, "collectionData", _collectionData, json.toString());
			}
			// Layout policies are session-only: they are replaced without a recorded change and
			// without marking the row unpersisted.
			if (d.portraitLayoutPolicy != null)
				_portraitLayoutPolicy = d.portraitLayoutPolicy;
			if (d.landscapeLayoutPolicy != null)
				_landscapeLayoutPolicy = d.landscapeLayoutPolicy;
			// Both tile lists are taken together: a descriptor with only portrait tiles sets the
			// landscape tiles to null.
			if (d.portraitTiles != null || d.landscapeTiles != null) {
				_portraitTiles = d.portraitTiles;
				_landscapeTiles = d.landscapeTiles;
				if (!_isArticleManifestLoaded) {
					_isArticleManifestLoaded = true;
					// Recorded only on the first load; later tile updates replace the lists
					// without any change entry.
					changes.add(new PropertyChange<Article>(this, "isArticleManifestLoaded", false, true));
				}
			}
			// Any recorded change marks the row for writing on the next persist.
			if (!changes.isEmpty())
				_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
		// Dispatched after the write lock is released, so listeners never run while this article
		// holds it.
		if (!changes.isEmpty())
			_changedSignal.dispatch(changes);
		return !changes.isEmpty();
	}

	/**
	 * The new value if it is non-null (recording a change when it differs), else the old one.
	 */
	static <T> Object takeNew(List<PropertyChange<T>> changes, T owner, String name, Object oldValue, Object newValue) {
		// Null means not supplied, so takeNew can never clear a field to null. Old "A" with new
		// null returns "A" and records nothing; new "B" records A to B and returns "B"; new "A"
		// records nothing and returns "A".
		if (newValue == null)
			return oldValue;
		if (!Objects.equal(oldValue, newValue))
			changes.add(new PropertyChange<T>(owner, name, oldValue, newValue));
		return newValue;
	}

	@Override
	public ArticleInstallationDescriptor createArticleInstallationDescriptor(boolean withInstallationState) {
		// Base fields are filled first; the article fields are copied under the read lock so a
		// concurrent updateWith is not seen half applied.
		ArticleInstallationDescriptor d = super.createArticleInstallationDescriptor(withInstallationState);
		_readLock.lock();
		try {
			d.index = _index;
			d.orientations = _orientations;
			d.title = _title;
			d.description = _description;
			d.author = _author;
			d.kicker = _kicker;
			d.isAdvertisement = _isAdvertisement;
			d.hideFromToc = _hideFromToc;
			d.targetDimensions = _targetDimensions;
			d.tocThumbnail = _tocThumbnail;
			d.isTrustedContent = _isTrustedContent;
		} finally {
			_readLock.unlock();
		}
		return d;
	}

	/** The index in the folio manifest. */
	public int getIndex() {
		return _index;
	}

	public String getTitle() {
		return _title;
	}

	public String getKicker() {
		return _kicker;
	}

	public String getAuthor() {
		return _author;
	}

	public String getDescription() {
		return _description;
	}

	/**
	 * The TOC thumbnail inside the article's directory, or null without one.
	 */
	public Uri getTocThumbnail() {
		File root = getRoot();
		// Null when either the thumbnail name or the article root is missing; otherwise the name
		// is resolved relative to the root, so "toc.png" becomes a file URI under the article's
		// directory.
		return _tocThumbnail == null || root == null ? null : Uri.fromFile(new File(root, _tocThumbnail));
	}

	public boolean hideFromToc() {
		return _hideFromToc;
	}

	public boolean isAdvertisement() {
		return _isAdvertisement;
	}

	public boolean isTrustedContent() {
		return _isTrustedContent;
	}

	public boolean isZoomingEnabled() {
		return _enableZooming;
	}

	/**
	 * Set by a navto: link to an anchor inside the article; the next HTML view of the article
	 * jumps there once.
	 */
	public void setNamedAnchor(String anchor) {
		_namedAnchor = anchor;
	}

	/**
	 * Being synchronized makes the read and the clear one step for callers of this method, so two
	 * callers never both receive the same anchor.
	 */
	public synchronized String getAndResetNamedAnchor() {
		String anchor = _namedAnchor;
		_namedAnchor = null;
		return anchor;
	}

	public SupportedOrientations getOrientations() {
		return _orientations;
	}

	public TargetDimension getTargetDimensions() {
		return _targetDimensions;
	}

	public LayoutType getPortraitLayoutPolicy() {
		return _portraitLayoutPolicy;
	}

	public LayoutType getLandscapeLayoutPolicy() {
		return _landscapeLayoutPolicy;
	}

	public int getPortraitPages() {
		return _portraitPages;
	}

	public int getLandscapePages() {
		return _landscapePages;
	}

	public List<Tile> getPortraitTiles() {
		return _portraitTiles;
	}

	public List<Tile> getLandscapeTiles() {
		return _landscapeTiles;
	}

	public boolean isPortraitSmoothscrolling() {
		return _portraitSmoothScrolling;
	}

	public boolean isLandscapeSmoothscrolling() {
		return _landscapeSmoothScrolling;
	}

	public boolean isArticleManifestLoaded() {
		return _isArticleManifestLoaded;
	}

	public ScrollPosition getScrollPosition() {
		return _scrollPosition;
	}

	/**
	 * Stores the page position (saved with the article on the next persist) and tells listeners
	 * who set it. An unchanged position is only dispatched when dispatchIfUnchanged is set.
	 */
	public void setScrollPosition(ScrollPosition position, Object sender, boolean dispatchIfUnchanged) {
		// With dispatchIfUnchanged set, an equal position still dispatches a message whose old and
		// new values are equal.
		ScrollPosition old = _scrollPosition;
		if (old.equals(position) && !dispatchIfUnchanged)
			return;
		_scrollPosition = position;
		// Only marked unpersisted; the position reaches the database on this article's next
		// persist, which Folio.persist also performs for every part.
		_persisted.set(false);
		_scrollPositionChangedSignal.dispatch(new ChangeSignalMessage<ScrollPosition>(old, position, sender));
	}

	public Signal<ChangeSignalMessage<ScrollPosition>> getScrollPositionChangedSignal() {
		return _scrollPositionChangedSignal;
	}

	@Override
	protected Dao<Article, String> getInternalDao() throws SQLException {
		return getDao();
	}

	@Override
	public String toString() {
		// Identifies the article by its id, index and local storage id for logging.
		return MoreObjects.toStringHelper(this).add("id", _id).add("index", _index).add("localStorageId", _localStorageId).toString();
	}
}

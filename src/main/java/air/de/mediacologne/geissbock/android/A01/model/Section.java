package air.de.mediacologne.geissbock.android.A01.model;

import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;
import air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingHashMap;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Queue;

import javax.inject.Inject;

/**
 * A named group of a folio's parts that is downloaded (and updated) as one. Sections are queued
 * by their first article, so the front of the folio comes first; a section without articles (only
 * other parts) goes before all.
 */
@DatabaseTable(tableName = "section")
public class Section extends ContentImpl<Section> implements Comparable<Section> {

	@Inject
	static PersistenceManager _sectionPersistenceManager;

	private static Dao<Section, String> _dao = null;

	public static Dao<Section, String> getDao() throws SQLException {
		if (_dao == null)
			_dao = _sectionPersistenceManager.createDao(Section.class);
		return _dao;
	}

	@DatabaseField(columnName = "name")
	protected String _name;
	@DatabaseField(columnName = "folioId", foreign = true)
	protected Folio _folio;

	/** Filled by the folio when it loads or creates its parts; keyed by part id. */
	private final SignalingHashMap<String, FolioPart<?>> _partsMap = new SignalingHashMap<String, FolioPart<?>>();

	Section(NewInstanceKey key) {
		super(key);
	}

	Section() { // Needed for ORM
	}

	public String getName() {
		return _name;
	}

	/** The section's name, which is unique within its folio. */
	public String getId() {
		return _name;
	}

	void setName(String name) {
		_name = name;
		_persisted.set(false);
	}

	/** From the folio's section list; canUpdate follows it. */
	void updateServerVersion(int serverVersion) {
		Queue<Object> oldValues = getCalculatedPropertyValues();
		List<PropertyChange<Section>> changes = PropertyChange.createList(this, "currentServerVersion", _currentServerVersion, serverVersion);
		_currentServerVersion = serverVersion;
		_persisted.set(false);
		changes.addAll(getCalculatedChanges(oldValues));
		_changedSignal.dispatch(changes);
	}

	public Folio getFolio() {
		return _folio;
	}

	public void associateFolio(Folio folio) {
		if (_folio != folio) {
			_folio = folio;
			_persisted.set(false);
		}
	}

	public SignalingHashMap<String, FolioPart<?>> getPartsMap() {
		return _partsMap;
	}

	/** The sum of its parts' sizes. */
	@Override
	public long getDownloadSize() {
		long size = 0;
		for (FolioPart<?> part : _partsMap.values())
			size += Math.max(0, part.getDownloadSize());
		return size;
	}

	private int getFirstArticleIndex() {
		int first = -1;
		for (FolioPart<?> part : _partsMap.values()) {
			if (part instanceof Article && (first == -1 || ((Article) part).getIndex() < first))
				first = ((Article) part).getIndex();
		}
		return first;
	}

	@Override
	public int compareTo(Section other) {
		return Integer.compare(getFirstArticleIndex(), other.getFirstArticleIndex());
	}

	@Override
	protected Dao<Section, String> getInternalDao() throws SQLException {
		return getDao();
	}
}

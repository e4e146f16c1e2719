package air.de.mediacologne.geissbock.android.A01.model;

import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleDescriptor;
import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleInstallationDescriptor;
import air.de.mediacologne.geissbock.android.A01.model.vo.DownloadPriority;
import air.de.mediacologne.geissbock.android.A01.persistence.PersistenceManager;

import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

/**
 * A downloadable part of a folio (an article or another part such as shared resources). It belongs
 * to one section of one folio; the columns below are shared by the tables article and
 * otherfoliopart.
 */
public abstract class FolioPart<T> extends ContentImpl<T> {

	/**
	 * Used by the static getDao() of Article and OtherFolioPart.
	 */
	@Inject
	static PersistenceManager _partPersistenceManager;

	@DatabaseField(columnName = "id")
	protected String _id;
	@DatabaseField(columnName = "folioId", foreign = true)
	protected Folio _folio;
	@DatabaseField(columnName = "section", foreign = true)
	protected Section _section;
	@DatabaseField(columnName = "downloadSize")
	protected long _downloadSize = -1;
	@DatabaseField(columnName = "uncompressedSize")
	protected long _uncompressedSize = -1;
	@DatabaseField(columnName = "md5")
	protected String _md5;
	@DatabaseField(columnName = "downloadPriority")
	protected DownloadPriority _downloadPriority = DownloadPriority.MEDIUM;

	FolioPart(NewInstanceKey key) {
		super(key);
	}

	FolioPart() { // Needed for ORM
	}

	/**
	 * Looks the id up among the articles first, then among the other parts; null if neither has it.
	 */
	public static FolioPart<?> queryForId(String localStorageId) throws SQLException {
		FolioPart<?> part = Article.getDao().queryForId(localStorageId);
		return part != null ? part : OtherFolioPart.getDao().queryForId(localStorageId);
	}

	public String getId() {
		return _id;
	}

	public Folio getFolio() {
		return _folio;
	}

	public Section getSection() {
		return _section;
	}

	@Override
	public long getDownloadSize() {
		return _downloadSize;
	}

	public DownloadPriority getDownloadPriority() {
		return _downloadPriority;
	}

	/**
	 * Takes the part fields of a descriptor; null values keep the current ones. The server version
	 * becomes the current server version.
	 */
	protected void updatePartWith(ArticleDescriptor descriptor, List<PropertyChange<T>> changes) {
		_writeLock.lock();
		try {
			if (descriptor.id != null)
				_id = descriptor.id;
			if (descriptor.serverVersion != null && descriptor.serverVersion != _currentServerVersion) {
				changes.add(new PropertyChange<T>((T) this, "currentServerVersion", _currentServerVersion, descriptor.serverVersion));
				_currentServerVersion = descriptor.serverVersion;
			}
			if (descriptor.downloadSize != null)
				_downloadSize = descriptor.downloadSize;
			if (descriptor.uncompressedSize != null)
				_uncompressedSize = descriptor.uncompressedSize;
			if (descriptor.md5 != null)
				_md5 = descriptor.md5;
			if (descriptor.downloadPriority != null)
				_downloadPriority = descriptor.downloadPriority;
			// A part read from a folio folder (not downloaded) keeps the folder it was read from.
			if (descriptor.root != null)
				_root = descriptor.root;
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
	}

	/**
	 * Describes this part so that a replacement can be created from it. Without the installation
	 * state the replacement gets its own storage id and starts uninstalled.
	 */
	public ArticleInstallationDescriptor createArticleInstallationDescriptor(boolean withInstallationState) {
		ArticleInstallationDescriptor descriptor = new ArticleInstallationDescriptor();
		_readLock.lock();
		try {
			descriptor.id = _id;
			descriptor.serverVersion = _currentServerVersion;
			descriptor.downloadSize = _downloadSize;
			descriptor.uncompressedSize = _uncompressedSize;
			descriptor.md5 = _md5;
			descriptor.downloadPriority = _downloadPriority;
			descriptor.section = _section != null ? _section.getName() : null;
			if (withInstallationState) {
				descriptor.isInstalled = _isInstalled;
				descriptor.installedVersion = _installedVersion;
				descriptor.localStorageId = _localStorageId;
			}
		} finally {
			_readLock.unlock();
		}
		return descriptor;
	}

	/**
	 * Detaches the part from its section and folio (unless another part has taken its place there)
	 * and drops both references, so the stored row no longer loads with the folio.
	 */
	public void orphan() {
		Section section = _section;
		Folio folio = _folio;
		if (section != null && section.getPartsMap().get(_id) == this)
			section.getPartsMap().remove(_id);
		if (folio != null)
			folio.removePart(this);
		_writeLock.lock();
		try {
			_section = null;
			_folio = null;
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
	}

	public void associateSection(Section section, boolean addToSection) {
		_writeLock.lock();
		try {
			if (_section != section) {
				_section = section;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
		if (addToSection)
			section.getPartsMap().put(_id, this);
	}

	/**
	 * Sets the folio and registers the part with it; an earlier part of the same id is replaced.
	 */
	public void associateFolio(Folio folio) {
		_writeLock.lock();
		try {
			if (_folio != folio) {
				_folio = folio;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
		folio.addPart(this);
	}
}

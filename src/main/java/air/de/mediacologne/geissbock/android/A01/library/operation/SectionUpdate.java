package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.FolioFactory;
import air.de.mediacologne.geissbock.android.A01.model.FolioPart;
import air.de.mediacologne.geissbock.android.A01.model.OtherFolioPart;
import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleInstallationDescriptor;
import air.de.mediacologne.geissbock.android.A01.persistence.ModelObjectCache;
import air.de.mediacologne.geissbock.android.A01.signal.collection.SignalingMap;

import android.util.Base64;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Update of an installed section. It replaces outdated parts with new instances and orphans parts
 * the server no longer lists. It persists both lists so they survive a reload.
 */
@DatabaseTable
public class SectionUpdate extends BaseSectionDownload<SectionUpdate> {
	private static Dao<SectionUpdate, String> _dao = null;

	/**
	 * Holds the orphaned list followed by the new list, written by persist. It is read once by
	 * loadSerializedData and decoded as Base64.
	 */
	@DatabaseField(columnName = "serializedUpdatedParts")
	protected String _serializedUpdatedParts;

	@Inject
	FolioFactory _folioFactory;

	private ArrayList<FolioPart<?>> _orphanedParts;
	private ArrayList<FolioPart<?>> _newParts;
	/**
	 * Set on the first load attempt, whether or not the read succeeds.
	 */
	private AtomicBoolean _haveLoadedSerializedData;

	public static Dao<SectionUpdate, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(SectionUpdate.class);
		}

		return _dao;
	}

	SectionUpdate() {
		super();
		_haveLoadedSerializedData = new AtomicBoolean(false);
		_orphanedParts = new ArrayList<FolioPart<?>>();
		_newParts = new ArrayList<FolioPart<?>>();
	}

	/**
	 * Puts this instance into the object cache.
	 */
	@Override
	public void postConstruct() {
		// put self into objectcache if we have an id so that we always get the same object instead
		// of us loading from the database and potentially creating multiple instances
		if (getId() != null) {
			try {
				ModelObjectCache objectCache = (ModelObjectCache) getDao().getObjectCache();
				objectCache.silentPut(SectionUpdate.class, getId(), this);
			} catch (SQLException exception) {
				DpsLog.e(DpsLogCategory.DATABASE,
						"The was a problem adding a SectionUpdate to the database cache",
						exception);
			}
		}

		// execute super
		super.postConstruct();
	}

	@Override
	public void persist() throws SQLException {
		// serialize new and orphaned parts if either collection has parts
		if (_getOrphanedParts().size() > 0 || _getNewParts().size() > 0) {
			DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting SectionDownload w/id: %s and section: %s", getId(), getSection());
			// Index 0 holds the orphaned parts and index 1 the new parts. This must match the read
			// order in loadSerializedData.
			ArrayList collectionList = new ArrayList(2);
			collectionList.add(0, _getOrphanedParts());
			collectionList.add(1, _getNewParts());
			try {
				_serializedUpdatedParts = _persistenceUtils.writeObjectCollectionsForPersistence(collectionList);
			} catch (IOException exception) {
				DpsLog.e(DpsLogCategory.DOWNLOAD,
						exception,
						"There was a problem serializing the FolioPart collections for sectionupdate [%s]",
						this);
			}
		}

		// call super
		super.persist();
	}

	/**
	 * The returned info shares these list instances and does not copy them.
	 */
	public SectionBackupInfo getSectionBackupInfo() {
		return new SectionBackupInfo(_getOrphanedParts(), _getNewParts());
	}

	@Override
	public Dao<SectionUpdate, String> getInternalDao() throws SQLException {
		return getDao();
	}

	@Override
	protected void createQueuesAndProgress() {
		DpsLog.d(DpsLogCategory.DOWNLOAD, "SectionUpdate.createQueuesAndProgress: getState=%s", getState().toString());

		// The orphan/replace pass runs only while ACTIVE. In any other state the base behavior
		// builds the queues.
		if (getState() != OperationState.ACTIVE) {
			// not currently active, do default behavior
			super.createQueuesAndProgress();
		} else {
			// make sure that all of the parts on the section are ready for download and that they are in the download and/or active queue
			long dataTotal = 0;
			long dataDownloaded = 0;
			long dataValidated = 0;
			long dataExtracted = 0;

			// Progress counts only parts still on the server. Current parts count as fully
			// downloaded, validated and extracted. For example, parts of 10 and 30 bytes, with the
			// 10-byte part current, give a total of 40 and 10 downloaded.
			SignalingMap partsMap = getSection().getPartsMap();

			synchronized (_downloadQueue) {
				// build the lists of orphaned and new parts
				ArrayList<FolioPart<?>> orphanedParts = new ArrayList<FolioPart<?>>();
				ArrayList<FolioPart<?>> newParts = new ArrayList<FolioPart<?>>();

				// sort the section's parts into orphaned and new parts
				for (FolioPart<?> part : (Collection<FolioPart<?>>) partsMap.values()) {
					// A server version of -1 sends the part straight to the orphan list and leaves
					// its size out of the totals.
					if (part.getCurrentServerVersion() != -1) {
						// add sizes to progress
						dataTotal += part.getDownloadSize();

						// if the part is installed and does not need to be updated, add the values to progress
						if (part.isInstalled() && !part.canUpdate()) {
							// add data values to progress
							dataDownloaded += part.getDownloadSize();
							dataValidated += part.getDownloadSize();
							dataExtracted += part.getDownloadSize();
						} else {
							// installed with older version or not installed
							if (part.getInstalledVersion() > -1) {
								// remove progress from old part, will not be added back
								Progress._partProgressMap.remove(part);

								// get the updated descriptor for the part
								ArticleInstallationDescriptor descriptor = part.createArticleInstallationDescriptor(false);

								// create a new article or other folio part
								FolioPart<?> newPart = null;
								// An installed part with an older version is replaced by a new
								// object built from an updated descriptor, and the old object is
								// orphaned.
								if (part instanceof Article) {
									newPart = _folioFactory.createArticle(descriptor, _getSection().getFolio());
								} else if (part instanceof OtherFolioPart) {
									// move the old part directory aside before creating the new part
									backupOtherFolioPartDir(part);
									// The old part's files are renamed to the backup path before
									// the replacement part is created.
									newPart = _folioFactory.createOtherFolioPart(descriptor, _getSection().getFolio());
								}

								DpsLog.d(DpsLogCategory.DOWNLOAD,
										"FolioUpdate.createQueuesAndProgress: replace article, old=%s, new=%s",
										part.getLocalStorageId(),
										newPart.getLocalStorageId());

								// flag the old part for removal and add the new part to the active queue
								orphanedParts.add(part);
								newParts.add(newPart);
							} else {
								// new part that is already associated with the folio
								newParts.add(part);
							}
						}
					} else {
						// orphan the part since it was not found on the server
						orphanedParts.add(part);
					}
				}

				// orphan and persist all of the parts that need to be removed
				for (FolioPart part : orphanedParts) {
					// If persisting one part fails, the error is logged and the loop continues
					// with the remaining parts.
					part.orphan();
					try {
						part.persist();
					} catch (SQLException exception) {
						// TODO: Propagate exception
						DpsLog.e(DpsLogCategory.DATABASE, exception);
					}

					// remove the part from the progress map
					Progress._partProgressMap.remove(part);
				}

				// The lists are appended to, not replaced, so they accumulate across calls and
				// include anything loaded from the serialized column.
				_getOrphanedParts().addAll(orphanedParts);

				// process all of the new (current) parts that exist on the section
				for (FolioPart part : newParts) {
					// associate the part with the parent section
					part.associateSection(_getSection(), true);

					// associate the part with the parent folio
					part.associateFolio(_getSection().getFolio());

					// add the part to the download queue if not already queued or active
					if (!_getDownloadQueue().contains(part) && !_activeDownloads.contains(part)) {
						// Prevents a part from being queued twice or queued while it is already
						// downloading.
						_getDownloadQueue().add(part);
					}

					try {
						part.persist();
					} catch (SQLException exception) {
						// TODO: Propagate exception
						DpsLog.e(DpsLogCategory.DATABASE, exception);
					}

					// remove the part from the progress map
					Progress._partProgressMap.remove(part);
				}

				_getNewParts().addAll(newParts);

				// re-sort the folio's articles by index
				Collections.sort(_getSection().getFolio().getArticles(),
						new Folio.ArticleComparatorByIndex(_getSection().getFolio().isRightBinding()));
			}

			// Replaces the section's progress with values computed in this pass.
			Progress progress = new Progress(_getSection(), dataTotal);
			progress._bytesDownloaded = dataDownloaded;
			progress._bytesValidated = dataValidated;
			progress._bytesExtracted = dataExtracted;
			updateProgress(progress);
		}
	}

	@Override
	protected void preDownloadSection() {
		try {
			persist();

			// No queue is built here, unlike SectionDownload.preDownloadSection. The queue is
			// filled by createQueuesAndProgress.
			_getSection().setInstalledVersion(_key, _getSection().getCurrentServerVersion());
		} catch (SQLException exception) {
			DpsLog.e(DpsLogCategory.DOWNLOAD,
					"SQLException in SectionDownload.preDownloadSection, err=%s",
					exception.toString());
		}
	}

	private ArrayList<FolioPart<?>> _getOrphanedParts() {
		// Loads the persisted lists on first access, so a reloaded instance sees them before any
		// use.
		loadSerializedData();
		return _orphanedParts;
	}

	private ArrayList<FolioPart<?>> _getNewParts() {
		loadSerializedData();
		return _newParts;
	}

	@SuppressWarnings({"unchecked"})
	private void loadSerializedData() {
		// make sure that we only execute this once
		synchronized (_haveLoadedSerializedData) {
			// The flag is set before reading, so a read that throws is never retried.
			if (!_haveLoadedSerializedData.getAndSet(true)) {
				try {
					// load the previously persisted object collections
					synchronized (_orphanedParts) {
						synchronized (_newParts) {
							// Only fills the lists when both are still empty and there is stored
							// text.
							if (_serializedUpdatedParts != null && _serializedUpdatedParts.length() > 0 && _orphanedParts.size() == 0 && _newParts.size() == 0) {
								// decode and deserialize the lists of orphaned and new parts
								byte[] serializedObject = Base64.decode(_serializedUpdatedParts, 0);
								ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(serializedObject));
								Queryable queryable = (new Queryable<FolioPart<?>>() {
									@Override
									public FolioPart<?> queryForId(String id) throws SQLException {
										return FolioPart.queryForId(id);
									}
								});
								// The order of the two reads must match the write order in
								// persist: orphaned parts first, then new parts.
								_persistenceUtils.readPersistedObjectCollection(objectInputStream, _orphanedParts, queryable);
								_persistenceUtils.readPersistedObjectCollection(objectInputStream, _newParts, queryable);
								objectInputStream.close();
							}
						}
					}
				} catch (SQLException exception) {
					DpsLog.w(DpsLogCategory.DATABASE, exception, "Unable to read persisted data for sectionupdate [%s]", this);
				} catch (IOException exception) {
					DpsLog.w(DpsLogCategory.DOWNLOAD, exception, "Unable to read persisted data for sectionupdate [%s]", this);
				}
			}
		}
	}


	/**
	 * Renames the directory of an OtherFolioPart to a backup directory and points the part's root to it.
	 *
	 * @param part the part whose directory is backed up
	 */
	private void backupOtherFolioPartDir(FolioPart<?> part) {
		// if the part is an OtherFolioPart and has a directory we need to rename it
		if (part instanceof OtherFolioPart) {
			File otherPartOldDirectory = part.getRoot();
			if (otherPartOldDirectory != null) {
				try {
					// Roots that are not directories are left unchanged.
					if (otherPartOldDirectory.isDirectory()) {

						// TEMP_BACKUP is appended directly to the path, so "dir" becomes
						// "dirTEMP_BACKUP".
						File newDirectory = new File(otherPartOldDirectory.getAbsolutePath() + "TEMP_BACKUP");
						DpsLog.d(
								DpsLogCategory.DOWNLOAD,
								"create new directory for non artilce. old filename=%s, new filename=%s",
								part.getRoot().getAbsolutePath(),
								newDirectory.getAbsolutePath()
						);

						// If the rename fails, the part keeps its old root and only a warning is
						// logged.
						if (otherPartOldDirectory.renameTo(newDirectory)) {
							((OtherFolioPart) part).setRoot(_key, newDirectory);
						} else {
							DpsLog.w(DpsLogCategory.DOWNLOAD, "rename part to new file[%s] failed", newDirectory.getAbsolutePath());
						}

					}
				} catch (SecurityException e) {
					DpsLog.w(DpsLogCategory.DOWNLOAD, "rename file [%s] to new file failed because of SecurityException",
							otherPartOldDirectory.getAbsolutePath()
					);
				} catch (NullPointerException e) {
					DpsLog.w(DpsLogCategory.DOWNLOAD, "rename file [%s] to new file failed because of NullPointerException",
							otherPartOldDirectory.getAbsolutePath()
					);
				}
			}

		}

	}


	// inner classes

	public static class SectionBackupInfo {
		/**
		 * These are the same list instances SectionUpdate holds, so later changes there show up
		 * here.
		 */
		private ArrayList<FolioPart<?>> _orphanedParts;
		private ArrayList<FolioPart<?>> _newParts;

		SectionBackupInfo(ArrayList<FolioPart<?>> orphanedParts, ArrayList<FolioPart<?>> newParts) {
			_orphanedParts = orphanedParts;
			_newParts = newParts;
		}

		public ArrayList<FolioPart<?>> getOrphanedParts() {
			return _orphanedParts;
		}

		public ArrayList<FolioPart<?>> getNewParts() {
			return _newParts;
		}
	}

}

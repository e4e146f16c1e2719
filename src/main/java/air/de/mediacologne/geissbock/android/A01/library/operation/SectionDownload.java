package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.FolioPart;
import air.de.mediacologne.geissbock.android.A01.model.OtherFolioPart;
import air.de.mediacologne.geissbock.android.A01.model.vo.DownloadPriority;
import air.de.mediacologne.geissbock.android.A01.persistence.ModelObjectCache;
import air.de.mediacologne.geissbock.android.A01.persistence.Persistable;
import air.de.mediacologne.geissbock.android.A01.persistence.PostConstruct;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Persisted download of one section's parts. It keeps a single live instance per id through the
 * object cache, and signals when the high-priority parts have finished.
 */
@DatabaseTable
public class SectionDownload extends BaseSectionDownload<SectionDownload>
		implements Persistable, PostConstruct {
	/**
	 * Created on the first getDao call and reused after that.
	 */
	private static Dao<SectionDownload, String> _dao = null;

	private SignalFactory.SignalImpl<Void> _highPriorityDoneSignal;
	/**
	 * Set in preDownloadSection only when a high-priority part is pending. It is cleared when the
	 * signal fires, so each setting dispatches at most once.
	 */
	private boolean _shouldNotifyHighPriorityDone;

	public static Dao<SectionDownload, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(SectionDownload.class);
		}

		return _dao;
	}

	@Override
	protected void notifyOthersPartDone() {
		// Check if all high priority parts are downloaded. If yes dispatch signal
		if (_shouldNotifyHighPriorityDone && !hasHighPriorityPart()) {
			// Cleared before dispatch, so a listener that triggers another part completion cannot
			// cause a second dispatch.
			_shouldNotifyHighPriorityDone = false;
			_highPriorityDoneSignal.dispatch(null);
		}
	}

	SectionDownload() {
		super();
		_shouldNotifyHighPriorityDone = false;
	}

	// only implemented if viewable
	boolean reprioritizeArticle(Article article) {
		// Folios that aren't viewable return false and leave both collections untouched.
		if (_getSection().getFolio().isViewable()) {
			if (article.isInstalled() || _downloadQueue.peek() == article) {
				// the article is installed or will be downloaded anyway, no need to do anything
				return true;
			}

			// Recorded before the queues change, so it is already set when downloading resumes.
			_prioritizedArticle = article;

			// pause all active downloads except this article (don't pause it if it's already active)
			synchronized (_activeDownloads) {
				boolean isActive = false;
				for (FolioPart part : _activeDownloads) {
					Operation operation = part.getCurrentStateChangingOperation();
					if (part.equals(article) && operation != null && !operation.isCancelled() && !operation.isSuspended()) {
						isActive = true;
					} else {
						if (operation != null) {
							operation.suspend();
						}
					}
				}
				// Suspended parts are dropped from the active set. Because they aren't installed,
				// they go back through the rebuilt queue below.
				_activeDownloads.clear();

				if (isActive) {
					// the article should be in active downloads and should be unsuspended
					if (!article.getCurrentStateChangingOperation().isActive()) {
						article.getCurrentStateChangingOperation().resume();
					}
					_activeDownloads.add(article);
				}
			}

			// set state to paused so that we can safely change the queue
			synchronized (_activeDownloads) {
				// The locks are taken in the order _activeDownloads, then _downloadQueue, the same
				// order preDownloadSection uses.
				synchronized (_downloadQueue) {
					setState(OperationState.PAUSED);

					// remove all items from the download queue and put them back in with the correct priority
					_downloadQueue.clear();
					for (FolioPart part : getSection().getPartsMap().values()) {
						if (!part.isInstalled() && !_activeDownloads.contains(part)) {
							_downloadQueue.add(part);
						}
					}
				}
			}

			// make sure that there is only one active download
			NUM_SIMULTANEOUS_PART_DOWNLOADS = 1;
			// Leaves the PAUSED state set above and continues from the rebuilt queue.
			resume();

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Puts this instance into the object cache and creates the high priority done signal.
	 */
	@Override
	public void postConstruct() {
		// put self into objectcache if we have an id so that we always get the same object instead
		// of us loading from the database and potentially creating multiple instances
		if (getId() != null) {
			try {
				ModelObjectCache objectCache = (ModelObjectCache) getDao().getObjectCache();
				objectCache.silentPut(SectionDownload.class, getId(), this);
			} catch (SQLException exception) {
				DpsLog.e(DpsLogCategory.DATABASE,
						"The was a problem adding a SectionDownload to the database cache",
						exception);
			}
		}

		// execute super
		super.postConstruct();

		// Created only after super.postConstruct, so getPriorityDownloadDoneSignal returns null
		// before then.
		_highPriorityDoneSignal = _signalFactory.createSignal();
	}

	/**
	 * Returns a Signal object that is dispatched when downloading and installing high priority
	 * parts is done
	 */
	public SignalFactory.SignalImpl<Void> getPriorityDownloadDoneSignal() {
		return _highPriorityDoneSignal;
	}

	@Override
	public Dao<SectionDownload, String> getInternalDao() throws SQLException {
		return getDao();
	}

	@Override
	protected void preDownloadSection() {
		try {
			// An SQLException here skips both the installed-version update and the queue build.
			persist();

			// explicitly save the current server version of the section as the installed version
			_getSection().setInstalledVersion(_key, _getSection().getCurrentServerVersion());

			// create the queue and start downloading the parts
			synchronized (_activeDownloads) {
				synchronized (_downloadQueue) {
					_downloadQueue.clear();

					for (FolioPart part : getSection().getPartsMap().values()) {
						if (!part.isInstalled() && !_activeDownloads.contains(part)) {
							_downloadQueue.add(part);
						}
					}

					// Evaluated after the queue is filled, because hasHighPriorityPart looks at
					// the queue head. Re-entrant monitors let it take the same locks again.
					_shouldNotifyHighPriorityDone = hasHighPriorityPart();
				}
			}
		} catch (SQLException exception) {
			DpsLog.e(DpsLogCategory.DOWNLOAD,
					"SQLException in SectionDownload.preDownloadSection, err=%s",
					exception.toString());
		}
	}

	/**
	 * Checks the currently active downloads and the head of the download queue for high priority parts.
	 *
	 * @return true if there are high priority parts, false else
	 */
	private boolean hasHighPriorityPart() {
		// Check already active parts
		synchronized (_activeDownloads) {
			for (FolioPart part : _activeDownloads) {
				if (isHighPriorityPart(part)) {
					return true;
				}
			}
		}

		// Check for pending parts, not started yet
		synchronized (_downloadQueue) {
			// Only the head is inspected, so a high-priority part queued behind another part is
			// not seen.
			FolioPart peekedPart = _getDownloadQueue().peek();
			return peekedPart != null && isHighPriorityPart(peekedPart);
		}
	}

	/**
	 * Returns true if the given part is a high priority one: a part with high download priority,
	 * an other folio part or the first article.
	 *
	 * @param part the part to check
	 * @return true if part is a high priority part, false otherwise
	 */
	private boolean isHighPriorityPart(FolioPart<?> part) {
		// && binds tighter than ||, so only an Article whose index is 0 qualifies by index,
		// whatever its download priority.
		return part.getDownloadPriority().equals(DownloadPriority.HIGH) ||
				part instanceof OtherFolioPart ||
				part instanceof Article && ((Article) part).getIndex() == 0;
	}

}

package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.analytics.AnalyticsFolioDownloadPathingState;
import air.de.mediacologne.geissbock.android.A01.analytics.PurchaseType;
import air.de.mediacologne.geissbock.android.A01.analytics.TrackEventType;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.Section;

/**
 * What the download and the update of a folio share: starting a section operation so that its
 * signals reach this download, and the analytics events of the download's steps.
 */
abstract class TrackedFolioDownload<T> extends BaseFolioDownload<T>
{
	/**
	 * Starts the section's operation held paused until this download watches it, so a quick
	 * section cannot finish unseen.
	 */
	protected void startSection(BaseSectionDownload<?> operation, Section section)
	{
		operation.pause();
		try {
			operation.start(_executor);
		} catch (DoubleStartException e) {
			DpsLog.w(DpsLogCategory.DOWNLOAD, e, "Unexpected double start of %s", operation);
		}
		watchOperation(section);
		operation.resume();
	}

	/**
	 * The manifest just read may have brought sections: each one to download joins the queue once.
	 */
	@Override
	protected void preDownloadExtra()
	{
		for (Section section : _getFolio().getSections().values()) {
			if (!_getSectionQueue().contains(section) && !_getActiveSections().contains(section)) {
				addSection(section);
			}
		}
		super.preDownloadExtra();
	}

	@Override
	protected void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> operation)
	{
		DpsLog.d(DpsLogCategory.DOWNLOAD, "Section operation %s of %s ended %s", operation, getFolioName(), operation.getState());
	}

	private void track(TrackEventType type, AnalyticsFolioDownloadPathingState state, Throwable throwable)
	{
		Folio folio = _getFolio();
		_trackerService.trackFolioDownload(type, folio.getProductId(), folio.getIssueId(),
				PurchaseType.calculateDownloadEntitlementType(folio), state, throwable);
	}

	@Override
	protected void trackStartResume()
	{
		track(TrackEventType.FOLIO_DOWNLOAD_START, AnalyticsFolioDownloadPathingState.STARTED, null);
	}

	@Override
	protected void trackRecoverableError(Throwable throwable)
	{
		track(TrackEventType.FOLIO_DOWNLOAD_RECOVERABLE_ERROR, AnalyticsFolioDownloadPathingState.RECOVERABLE_ERROR, throwable);
	}

	@Override
	protected void trackPausedByAnotherDownload()
	{
		track(TrackEventType.FOLIO_DOWNLOAD_PAUSE, AnalyticsFolioDownloadPathingState.PAUSED_BY_ANOTHER_DOWNLOAD, null);
	}

	@Override
	protected void trackPaused()
	{
		track(TrackEventType.FOLIO_DOWNLOAD_PAUSE, AnalyticsFolioDownloadPathingState.PAUSED, null);
	}

	@Override
	protected void trackCancel()
	{
		track(TrackEventType.FOLIO_DOWNLOAD_CANCEL, AnalyticsFolioDownloadPathingState.CANCELLED, null);
	}

	@Override
	protected void trackComplete()
	{
		track(TrackEventType.FOLIO_DOWNLOAD_COMPLETE, AnalyticsFolioDownloadPathingState.COMPLETED, null);
	}

	@Override
	protected void trackFailure(Throwable throwable)
	{
		track(TrackEventType.FOLIO_DOWNLOAD_FAIL, AnalyticsFolioDownloadPathingState.FAILED, throwable);
	}
}

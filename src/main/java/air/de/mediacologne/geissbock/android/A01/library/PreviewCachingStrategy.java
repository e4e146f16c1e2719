package air.de.mediacologne.geissbock.android.A01.library;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the preview caches in memory and on disk in line with the visible region of the cover grid.
 */
public class PreviewCachingStrategy extends DataSetObserver implements View.OnLayoutChangeListener, AbsListView.OnScrollListener
{
	private final static int SIDE_WINDOW_WIDTH_MEMORY = 8;
	private final static int SIDE_WINDOW_WIDTH_DISK = 500;
	private final static int DISK_UPDATE_THRESHOLD = 250;

	private int _lastMemoryUpdatePosition = -1;
	private int _lastDiskUpdatePosition = -1;

	private final CoverGridView _view;
	private final FolioPreviewProvider _previewProvider;

	public PreviewCachingStrategy(CoverGridView view, FolioPreviewProvider previewProvider)
	{
		_previewProvider = previewProvider;
		_previewProvider.setHighPriorityPrefetchingOrientation(Orientation.PORTRAIT);
		_view = view;
		_view.addOnLayoutChangeListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Not implemented
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		updateCachingWindows(firstVisibleItem, visibleItemCount, totalItemCount);
	}

	private void updateCachingWindows(int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Do we know what the user is seeing?
		if (visibleItemCount > 0 && totalItemCount > 0) {
			// We do, so precache images relative to the visible region of the adapter
			// In-memory
			if (_lastMemoryUpdatePosition != firstVisibleItem) {
				int lowerBound = Math.max(0, firstVisibleItem - SIDE_WINDOW_WIDTH_MEMORY);
				int upperBound = Math.max(0,
						Math.min(totalItemCount - 1, firstVisibleItem + visibleItemCount - 1 + SIDE_WINDOW_WIDTH_MEMORY));

				// We need to expand the sequence in the adapter
				List<Folio> listContents = new ArrayList<Folio>(upperBound - lowerBound + 1);
				for (int index = lowerBound; index <= upperBound; index++) {
					@SuppressWarnings("unchecked")
					List<Folio> indexFolios = (List<Folio>) _view.getItemAtPosition(index);
					if (indexFolios != null) {
						listContents.addAll(indexFolios);
					}
				}

				_previewProvider.setFoliosToCacheInMemory(listContents);

				DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "In-memory cache adjusted to window: (%d, %d)", lowerBound, upperBound);
				_lastMemoryUpdatePosition = firstVisibleItem;
			}

			// On-disk
			// We don't update the cache on disk all the time
			if (_lastDiskUpdatePosition != -1 && Math.abs(_lastDiskUpdatePosition - firstVisibleItem) < DISK_UPDATE_THRESHOLD) {
				return;
			}

			int lowerBound = Math.max(0, firstVisibleItem - SIDE_WINDOW_WIDTH_DISK);
			int upperBound = Math.max(
					0,
					Math.min(totalItemCount - 1,
							firstVisibleItem + visibleItemCount - 1 + SIDE_WINDOW_WIDTH_DISK));

			// We need to expand the sequence in the adapter
			List<Folio> listContents = new ArrayList<Folio>(upperBound - lowerBound + 1);
			for (int index = lowerBound; index <= upperBound; index++) {
				@SuppressWarnings("unchecked")
				List<Folio> indexFolios = (List<Folio>) _view.getItemAtPosition(index);
				if (indexFolios != null) {
					listContents.addAll(indexFolios);
				}
			}

			_previewProvider.setFoliosToCacheOnDisk(listContents);

			DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "On-disk cache adjusted to window: (%d, %d)", lowerBound, upperBound);
			_lastDiskUpdatePosition = firstVisibleItem;
		}
	}

	private void invalidateCurrentCachingWindow()
	{
		_lastMemoryUpdatePosition = -1;
		_lastDiskUpdatePosition = -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnLayoutChangeListener#onLayoutChange(android.view.View, int, int, int, int, int, int, int, int)
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		int visibleItemCount = _view.getLastVisiblePosition() - _view.getFirstVisiblePosition() + 1;
		if (visibleItemCount > 0) {
			invalidateCurrentCachingWindow();
			updateCachingWindows(_view.getFirstVisiblePosition(), visibleItemCount, _view.getAdapter().getCount());
		}
	}
}

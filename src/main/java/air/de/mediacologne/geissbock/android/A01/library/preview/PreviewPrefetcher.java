/*
 * Runs one background pass that copies the folio list, trims the cache to it, then builds a
 * descriptor for each folio and orientation and waits for each request before sending the next.
 * cancel sets a volatile flag that the loop checks, and it also cancels the request in flight.
 */
package air.de.mediacologne.geissbock.android.A01.library.preview;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the previews of a list of folios one after another through the FolioPreviewProvider,
 * whose done handler puts them into the caches. The high priority orientation goes first; an
 * orientation whose width is 0 is skipped. The cache is first trimmed to the folios of the list.
 */
public class PreviewPrefetcher
{
	private final PreviewCache _cache;

	private final FolioPreviewProvider _provider;

	private final PreviewLoadPriority.PreviewLoadPriorityGenerator _generator;

	private final int _portraitWidth;

	private final int _landscapeWidth;

	private final List<Folio> _folios;

	private final Orientation _highPriorityOrientation;

	private final BackgroundExecutor _executor;

	private volatile boolean _cancelled = false;

	/**
	 * The request currently awaited, so that cancel on another thread can interrupt it; it is null
	 * before a pass starts and after the pass ends.
	 */
	private volatile FolioPreviewProvider.RequestFuture _currentFuture = null;

	public PreviewPrefetcher(PreviewCache cache, FolioPreviewProvider provider,
			PreviewLoadPriority.PreviewLoadPriorityGenerator generator, int portraitWidth, int landscapeWidth,
			List<Folio> folios, Orientation highPriorityOrientation, SignalFactory signalFactory,
			BackgroundExecutor executor)
	{
		_cache = cache;
		_provider = provider;
		_generator = generator;
		_portraitWidth = portraitWidth;
		_landscapeWidth = landscapeWidth;
		_folios = folios;
		_highPriorityOrientation = highPriorityOrientation;
		_executor = executor;
	}

	public void start()
	{
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				prefetch();
			}
		});
	}

	public void cancel()
	{
		_cancelled = true;
		// Read once into a local so that the null check and the cancel see the same request.
		FolioPreviewProvider.RequestFuture future = _currentFuture;
		if (future != null)
		{
			future.cancel(true);
		}
	}

	private void prefetch()
	{
		List<Folio> folios;
		// Copied under the list's monitor so the pass works on a snapshot; callers that change the
		// list while synchronized on it do not disturb the loop.
		synchronized (_folios)
		{
			folios = new ArrayList<Folio>(_folios);
		}
		Orientation otherOrientation = _highPriorityOrientation == Orientation.PORTRAIT ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
		try
		{
			_cache.trimCache(folios);
			for (Orientation orientation : new Orientation[] { _highPriorityOrientation, otherOrientation })
			{
				int width = orientation == Orientation.PORTRAIT ? _portraitWidth : _landscapeWidth;
				// A width of 0 skips the whole orientation; with PORTRAIT as the high priority,
				// the order is portrait first, then landscape.
				for (int i = 0; width > 0 && i < folios.size() && !_cancelled; i++)
				{
					PreviewDescriptor descriptor = new PreviewDescriptor(folios.get(i), orientation, new Dimension(width, 0));
					FolioPreviewProvider.RequestFuture future = _provider.getPreviewFuture(descriptor, _generator.generate());
					_currentFuture = future;
					// A cancel that lands after the loop check but before _currentFuture was set
					// found nothing to cancel, so this second check stops before submitting.
					if (_cancelled)
						return;
					_provider.submit(future);
					try
					{
						future.get();
					}
					catch (Exception e)
					{
						// An interrupt ends the pass with the thread's flag restored; any other
						// failure, such as a cancelled or failed request, is logged and the next
						// folio follows.
						if (e instanceof InterruptedException)
						{
							Thread.currentThread().interrupt();
							DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Prefetcher] Interrupted.");
							return;
						}
						DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Prefetcher] [%s] Request ended without a preview.", descriptor);
					}
				}
			}
		}
		catch (InterruptedException e)
		{
			DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Prefetcher] Interrupted.");
		}
		finally
		{
			_currentFuture = null;
		}
	}
}

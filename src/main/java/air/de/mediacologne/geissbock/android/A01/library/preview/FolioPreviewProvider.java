/*
 * Serves folio preview bitmaps, sharing one request per PreviewDescriptor, and copies finished
 * loads into memory and disk caches. A caller builds a RequestFuture with getPreviewFuture and
 * passes it to submit. submit attaches it to the RequestFulfiller kept for that descriptor in a
 * concurrent map, creating one if none is there; each fulfiller is handed both caches, the remote
 * provider and the two schedulers. When a fulfiller finishes, its bitmap is cached if the
 * descriptor fits the configured widths and folio lists. The orientation, width and folio-list
 * setters rebuild the prefetchers under this object's monitor.
 */
package air.de.mediacologne.geissbock.android.A01.library.preview;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.PrioritizedTaskScheduler;

import android.os.Process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioPreviewProvider {

	/**
	 * Future handed to callers. It completes only when setFinalResult runs it with a bitmap, or
	 * when it is cancelled, and done() fires the done signal on each completion.
	 */
	public static class RequestFuture extends FutureTask<RefCountedBitmap>
	{
		/**
		 * Volatile, and cleared once the result is delivered. setFinalResult dereferences it, so
		 * it runs at most once per future.
		 */
		private volatile RequestCallable _callable;
		
		private final PreviewDescriptor _descriptor;
		
		private final PreviewLoadPriority _priority;
		
		private final SignalFactory.SignalImpl<RequestFuture> _doneSignal;
		
		RequestFuture(RequestCallable callable, PreviewDescriptor descriptor, 
				PreviewLoadPriority priority, SignalFactory signalFactory)
		{
			super(callable);
			
			_callable = callable;
			
			_descriptor = descriptor;
			
			_priority = priority;
			
			_doneSignal = signalFactory.createSignal();
		}
		
		/**
		 * Stores the bitmap in the callable, then runs the FutureTask on the calling thread so
		 * call() returns that bitmap as the result. On a future already cancelled, run() does
		 * nothing and the bitmap is not kept.
		 */
		public void setFinalResult(RefCountedBitmap bitmap)
		{
			_callable.setFinalResult(bitmap);
			run();
			_callable = null;
		}
		
		public PreviewLoadPriority getPriority()
		{
			return _priority;
		}
		
		public PreviewDescriptor getDescriptor()
		{
			return _descriptor;
		}
		
		public Signal<RequestFuture> getDoneSignal()
		{
			return _doneSignal;
		}
		
		/**
		 * FutureTask calls this on every completion, including cancel(), so subscribers such as
		 * the provider's cleanup handler also see cancelled futures.
		 */
		@Override
		protected void done()
		{
			super.done();
			_doneSignal.dispatch(this);
		}
	}
	
	/**
	 * Does no work of its own: call() just returns the bitmap set beforehand, or null if none was
	 * set.
	 */
	static class RequestCallable implements Callable<RefCountedBitmap>
	{
		private volatile RefCountedBitmap _refCountedBitmap = null;

		@Override
		public RefCountedBitmap call() throws Exception
		{
			return _refCountedBitmap;
		}

		public void setFinalResult(RefCountedBitmap bitmap)
		{
			_refCountedBitmap = bitmap;
		}
	}
	
	FolioPreviewProviderDependencyFactory _dependencyFactory;
	
	SignalFactory _signalFactory;
	
	BackgroundExecutor _executor;
	
	/**
	 * Null until a reset meets all prefetch conditions. Each later reset cancels it before any
	 * replacement is made.
	 */
	private PreviewPrefetcher _memoryCachePrefetcher;
	
	private PreviewPrefetcher _diskCachePrefetcher;
	
	private final PreviewCache _memoryCache;
	
	private final PreviewCache _diskCache;
	
	private final PreviewProvider _remoteProvider;
	
	private PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;
	
	private PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
	
	/**
	 * Null until set; the done handler treats null as cache nothing for that tier.
	 */
	private List<Folio> _foliosToCacheInMemory = null;
	
	private List<Folio> _foliosToCacheOnDisk = null;
	
	private int _portraitWidth = 0; //invalid width indicator width
	
	private int _landscapeWidth = 0; //invalid width indicator width
	
	/**
	 * While this is null, neither prefetcher can be created.
	 */
	private Orientation _highPriorityOrientation = null;
	
	@Inject
	FolioPreviewProvider(FolioPreviewProviderDependencyFactory dependencyFactory,
			SignalFactory signalFactory, BackgroundExecutor executor)
	{
		super();
		
		_dependencyFactory = dependencyFactory;
		
		_signalFactory = signalFactory;
		
		_executor = executor;
		
		_memoryCache = dependencyFactory.createMemoryCache();
		
		_diskCache = dependencyFactory.createDiskCache();
		
		_remoteProvider = dependencyFactory.createRemotePreviewProvider();
		
		// Remote and disk loads get separate schedulers over the same executor, with identical
		// settings. Both are passed to every fulfiller.
		_remoteLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>(_executor,  2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
		
		_diskLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>(_executor, 2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
	}
	
	/**
	 * Only builds the future; nothing is loaded until it is passed to submit. Descriptor and
	 * priority stay fixed for the future's life.
	 */
	public RequestFuture getPreviewFuture(final PreviewDescriptor descriptor, PreviewLoadPriority priority)
	{
		RequestCallable callable = new RequestCallable();
		
		return new RequestFuture(callable, descriptor, priority, _signalFactory);
	}
	
	public void submit(final RequestFuture future)
	{
		// Subscribed before the future is attached anywhere, so a cancellation at any later point
		// reaches the cleanup handler.
		future.getDoneSignal().add(_requestFutureCleanupHandler);
		
		PreviewDescriptor descriptor = future.getDescriptor();
		
		RequestFulfiller fulfiller = null;
		
		boolean futureAdded = false;
		
		// Retry until the future is attached to a fulfiller that has not finished yet.
		while(!futureAdded)
		{
			// Ends only with a fulfiller that was in the map when seen: either one found there or
			// one this call inserted.
			while(fulfiller == null)
			{
				fulfiller = _descriptorToFulfillerMap.get(descriptor);
				
				if(fulfiller == null)
				{
					fulfiller =  new RequestFulfiller(descriptor, _memoryCache, _diskCache, _remoteProvider,
							_diskLoadScheduler, _remoteLoadScheduler, _signalFactory);
					
					DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, 
							"[%s] [Preview Provider] [%s] No fulfiller found, creating new one [%s].", 
							Process.myTid(), descriptor, System.identityHashCode(fulfiller));
					
					// Subscribed before putIfAbsent publishes the fulfiller, so no other thread
					// sees it without the handler.
					fulfiller.getDoneSignal().add(_fulfillerDoneHandler);
					
					// putIfAbsent makes creation race-safe. When two threads miss the lookup
					// together, only one insert wins; the loser gets the winner back, drops its
					// unused fulfiller and looks up again.
					RequestFulfiller current = _descriptorToFulfillerMap.putIfAbsent(descriptor, fulfiller);

					if (current != null) {
						DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
								"[%s] [Preview Provider] [%s] Failed to add fulfiller since current fulfiller [%s] was found. Starting over.",
								Process.myTid(), descriptor, System.identityHashCode(current));
						
						fulfiller.getDoneSignal().remove(_fulfillerDoneHandler);
						fulfiller = null; // retry
					}

				}
				else
				{
					DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, 
							"[%s] [Preview Provider] [%s] Existing fulfiller [%s] found.", 
							Process.myTid(), descriptor, System.identityHashCode(fulfiller));
				}
			}

			// Returns false once the fulfiller has finished, and the done handler may already have
			// removed it from the map. The loop then starts over with a fresh lookup and, if
			// needed, a new fulfiller.
			futureAdded = fulfiller.addRequestFuture(future);
			
			if(!futureAdded)
			{
				DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, 
						"[%s] [Preview Provider] [%s] Failed to add future since fulfiller [%s] already finished. Starting over.", 
						Process.myTid(), descriptor, System.identityHashCode(fulfiller));
				
				fulfiller.getDoneSignal().remove(_fulfillerDoneHandler);
				fulfiller = null; // retry
			}
			else
			{
				DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, 
						"[%s] [Preview Provider] [%s] Future added to fulfiller [%s].", 
						Process.myTid(), descriptor, System.identityHashCode(fulfiller));
			}
		}
	}
	
	/**
	 * Rebuilds both prefetchers on every call, even when the orientation is unchanged.
	 */
	public synchronized void setHighPriorityPrefetchingOrientation(Orientation orientation)
	{
		_highPriorityOrientation = orientation;
		
		resetBothPrefetchers();
	}
	
	public synchronized void setPortraitWidthToCache(int width)
	{
		// Example: width 0 to 768 resets, 768 to 768 does nothing, 768 to 1024 resets. Passing 0
		// while the width is still 0 also resets.
		if(_portraitWidth == 0 || _portraitWidth != width)
		{
			_portraitWidth = width;
			
			resetBothPrefetchers();
		}
	}
	
	/**
	 * The caller's list is wrapped, not copied, so changes made through the original reference
	 * bypass the wrapper's lock. Only the memory prefetcher is rebuilt.
	 */
	public synchronized void setFoliosToCacheInMemory(List<Folio> folios)
	{
		_foliosToCacheInMemory = Collections.synchronizedList(folios);
		
		resetMemoryPrefetcher();
	}
	
	public synchronized void setFoliosToCacheOnDisk(List<Folio> folios)
	{
		_foliosToCacheOnDisk = Collections.synchronizedList(folios);
		
		resetDiskPrefetcher();
	}
	
	/**
	 * Empties the memory folio list, cancels both prefetchers without creating new ones, then
	 * trims the memory cache against the empty list. The disk folio list stays as it is.
	 */
	public synchronized void stopCachingAndClearMemoryCache()
	{
		_foliosToCacheInMemory = Collections.synchronizedList(new ArrayList<Folio>());
		
		if(_memoryCachePrefetcher != null)
		{
			_memoryCachePrefetcher.cancel();
		}
		
		if(_diskCachePrefetcher != null)
		{
			_diskCachePrefetcher.cancel();
		}
		
		try
		{
			_memoryCache.trimCache(_foliosToCacheInMemory);
		}
		catch (InterruptedException e)
		{
			// Trimming is skipped when interrupted.
		}
	}
	
	
	/**
	 * Runs when a fulfiller finishes, on whatever thread dispatches its signal, and decides
	 * whether its bitmap also goes into a cache.
	 */
	private Signal.Handler<RequestFulfiller.Result> _fulfillerDoneHandler = new Signal.Handler<RequestFulfiller.Result>(){
		@Override
		public void onDispatch(RequestFulfiller.Result result) {
			
			RequestFulfiller fulfiller = result.fulfiller;
			
			PreviewDescriptor descriptor = fulfiller.getDescriptor();
			
			fulfiller.getDoneSignal().remove(this);
			
			// The two-argument remove deletes the entry only while it still maps to this
			// fulfiller, so a newer fulfiller that submit inserted for the same descriptor is
			// kept.
			_descriptorToFulfillerMap.remove(descriptor, fulfiller);
			
			RefCountedBitmap bitmap = result.previewBitmap;
			
			if(bitmap != null)
			{	
				// Holds an extra reference during the checks below. Each cacheInBackgroundThread
				// call retains its own, so the release() at the end drops only this one.
				bitmap.retain();
				
				synchronized(FolioPreviewProvider.this)
				{
					// Bitmaps for another width are not cached. Example: with 768 configured for
					// portrait, a portrait bitmap 1024 wide is skipped.
					if(descriptorMatchesCurrentConfiguration(descriptor))
					{
						if(_foliosToCacheInMemory != null && _foliosToCacheInMemory.contains(descriptor.folio))
						{
							cacheInBackgroundThread(bitmap, descriptor, _memoryCache);
						}

						if(_foliosToCacheOnDisk != null && _foliosToCacheOnDisk.contains(descriptor.folio))
						{
							cacheInBackgroundThread(bitmap, descriptor, _diskCache);
						}
					}
				}
				
				bitmap.release();
			}
		}
	};
	
	/**
	 * Synchronized, so cancelling and replacing cannot interleave with the setters. A new
	 * prefetcher is created and started only when an orientation is set, the memory folio list is
	 * non-empty and at least one width is positive; otherwise the old one is just cancelled.
	 */
	private synchronized void resetMemoryPrefetcher()
	{
		if(_memoryCachePrefetcher != null)
		{
			_memoryCachePrefetcher.cancel();
		}
		
		if (_highPriorityOrientation != null && _foliosToCacheInMemory != null &&
				!_foliosToCacheInMemory.isEmpty() &&
				(_portraitWidth > 0 || _landscapeWidth > 0))
		{
			_memoryCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(
					_memoryCache, this, 
					new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.MEMORY_PRE_CACHE),
					_portraitWidth, _landscapeWidth, _foliosToCacheInMemory, _highPriorityOrientation);
			
			_memoryCachePrefetcher.start();
		}
	}
	
	/**
	 * Same steps as resetMemoryPrefetcher, for the disk cache and the disk folio list, with the
	 * DISK_PRE_CACHE load reason.
	 */
	private synchronized void resetDiskPrefetcher()
	{
		if(_diskCachePrefetcher != null)
		{
			_diskCachePrefetcher.cancel();
		}
		
		if (_highPriorityOrientation != null && _foliosToCacheOnDisk != null &&
				!_foliosToCacheOnDisk.isEmpty() &&
				(_portraitWidth > 0 || _landscapeWidth > 0))
		{
			_diskCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(
					_diskCache, this, 
					new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.DISK_PRE_CACHE),
					_portraitWidth, _landscapeWidth, _foliosToCacheOnDisk, _highPriorityOrientation);
			
			_diskCachePrefetcher.start();
		}
	}
	
	/**
	 * Acts only on cancelled futures. If the descriptor still has a fulfiller in the map, the
	 * future is detached from it on the executor.
	 */
	private Signal.Handler<RequestFuture> _requestFutureCleanupHandler = new Signal.Handler<RequestFuture>(){

		@Override
		public void onDispatch(final RequestFuture future) {

			if(future.isCancelled())
			{
				PreviewDescriptor descriptor = future.getDescriptor();
				
				final RequestFulfiller fulfiller = _descriptorToFulfillerMap.get(descriptor);
				
				if(fulfiller != null)
				{
					// On the executor: the prefetchers cancel under this provider's monitor, while a
					// fulfiller takes that monitor (the done handler) under its own.
					_executor.execute(new Runnable() {
						@Override
						public void run() {
							fulfiller.removeRequestFuture(future);
						}
					});
				}
			}
		}
	};
	
	
	/**
	 * Holds at most one fulfiller per descriptor. Entries are added only by submit through
	 * putIfAbsent and removed only by the done handler's conditional remove.
	 */
	private final ConcurrentHashMap<PreviewDescriptor, RequestFulfiller> _descriptorToFulfillerMap = 
			new ConcurrentHashMap<PreviewDescriptor, RequestFulfiller>();

	/**
	 * Resets memory first, then disk, within one hold of the monitor.
	 */
	private synchronized void resetBothPrefetchers()
	{
		resetMemoryPrefetcher();
		resetDiskPrefetcher();
	}
	
	/**
	 * Example: with _portraitWidth 768, a PORTRAIT descriptor 768 wide matches. While a width is
	 * still 0, no descriptor of that orientation with a positive width matches.
	 */
	private synchronized boolean descriptorMatchesCurrentConfiguration(PreviewDescriptor descriptor)
	{
		return (descriptor.orientation == Orientation.PORTRAIT && descriptor.dimensions.width == _portraitWidth) ||
				(descriptor.orientation == Orientation.LANDSCAPE && descriptor.dimensions.width == _landscapeWidth);
	}
	
	/**
	 * Hands one caching job to the executor and returns at once. The bitmap is retained here so it
	 * stays valid until the task ends.
	 */
	private synchronized void cacheInBackgroundThread(final RefCountedBitmap bitmap,
			final PreviewDescriptor descriptor, final PreviewCache cache)
	{
		bitmap.retain();

		_executor.execute(new FutureTask<Void>(new Callable<Void>()
		{
			@Override
			public Void call() throws Exception
			{
				cache.cachePreview(bitmap, descriptor);
				
				return null;
			}
		})
		{
			// Called when the task completes, whether cachePreview returns, throws or the task is
			// cancelled, so the retain above is balanced in each of those cases.
			@Override
			protected void done()
			{
				bitmap.release();
			}
		});
	}
}

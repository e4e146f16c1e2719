/*
 * Builds the parts FolioPreviewProvider uses: a memory cache, a disk cache in a private app
 * directory with a record manager over the database helper, a remote preview provider, and
 * prefetchers. It keeps the services given at construction and passes them on, so each create call
 * returns a new object wired to those same services. The helper is field-injected, so
 * createDiskCache works only after injection.
 */
package air.de.mediacologne.geissbock.android.A01.library.preview;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.distribution.DistributionService;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.persistence.ApplicationOpenHelper;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;
import air.de.mediacologne.geissbock.android.A01.utils.factories.StreamFactory;

import android.content.Context;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioPreviewProviderDependencyFactory
{

	private final SignalFactory _signalFactory;
	
	private final BackgroundExecutor _executor;
	
	private final FileUtils _fileUtils;
	
	private final BitmapFactory _bitmapFactory;
	
	/**
	 * Assigned after the constructor runs, so it is still null inside the constructor.
	 */
	@Inject
	ApplicationOpenHelper _helper;
	
	private final StreamFactory _streamFactory;
	
	private final DistributionService _distributionService;
	
	@Inject
	public FolioPreviewProviderDependencyFactory(
			SignalFactory signalFactory, 
			BackgroundExecutor executor, 
			FileUtils fileUtils,
			BitmapFactory bitmapFactory, 
			StreamFactory streamFactory, 
			DistributionService distributionService)
	{
		_signalFactory = signalFactory;
		
		_executor = executor;
		
		_fileUtils = fileUtils;
		
		_bitmapFactory = bitmapFactory;
		
		_streamFactory = streamFactory;
		
		_distributionService = distributionService;
	}
	
	/**
	 * getDir creates the directory if needed and returns the same one on each call; MODE_PRIVATE
	 * keeps it private to this app.
	 */
	private static File getCacheDirectory()
	{
		return MainApplication.getAppContext().getDir("FolioPreviewProviderCache", Context.MODE_PRIVATE);
	}
	
	public PreviewCache createDiskCache()
	{
		return new DiskPreviewCache(getCacheDirectory(), new DiskPreviewCache.RecordManager(_helper),
				_fileUtils, _streamFactory, _bitmapFactory, _executor);
	}
	
	/**
	 * Returns a new instance per call; the provider, a singleton, calls it once.
	 */
	public PreviewCache createMemoryCache()
	{
		return new MemoryPreviewCache();
	}
	
	public PreviewProvider createRemotePreviewProvider()
	{
		return new RemotePreviewProvider(_distributionService, _bitmapFactory);
	}
	
	/**
	 * The provider passes its current widths, folio list and orientation, and calls start() on the
	 * result itself.
	 */
	public PreviewPrefetcher createPreviewPrefetcher(PreviewCache cache, 
			FolioPreviewProvider provider, PreviewLoadPriority.PreviewLoadPriorityGenerator generator,
			int portraitWidth, int landscapeWidth, List<Folio> folios, Orientation orientation)
	{
		return new PreviewPrefetcher(cache, provider, generator, portraitWidth,
				landscapeWidth, folios, orientation, _signalFactory, _executor);
	}
	
}

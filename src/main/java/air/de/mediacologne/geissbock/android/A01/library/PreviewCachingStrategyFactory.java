/*
 * Singleton factory that pairs a cover grid with the injected FolioPreviewProvider, so every
 * strategy it creates shares that one provider.
 */
package air.de.mediacologne.geissbock.android.A01.library;

import air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates {@link PreviewCachingStrategy} instances backed by the shared folio preview provider.
 */
@Singleton
public class PreviewCachingStrategyFactory
{

	@Inject
	FolioPreviewProvider _folioPreviewProvider;

	@Inject
	public PreviewCachingStrategyFactory()
	{
	}

	/**
	 * Each call builds a new strategy, which adds itself as a layout listener on the given view.
	 */
	public PreviewCachingStrategy create(CoverGridView view)
	{
		return new PreviewCachingStrategy(view, _folioPreviewProvider);
	}
}

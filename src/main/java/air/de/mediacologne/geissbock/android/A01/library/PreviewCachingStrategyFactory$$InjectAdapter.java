/*
 * Dagger binding that constructs PreviewCachingStrategyFactory and injects its
 * FolioPreviewProvider field. attach resolves the provider binding, and getDependencies reports it
 * as a members dependency. get builds the factory through its no-argument constructor, then fills
 * the field via injectMembers.
 */
package air.de.mediacologne.geissbock.android.A01.library;

import air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding between {@link PreviewCachingStrategyFactory}'s constructor
 * parameters, injectable fields, and the class itself.
 */
public final class PreviewCachingStrategyFactory$$InjectAdapter
    extends Binding<PreviewCachingStrategyFactory>
        implements MembersInjector<PreviewCachingStrategyFactory>, Provider<PreviewCachingStrategyFactory>
{
    private Binding<FolioPreviewProvider> _folioPreviewProvider;

    public PreviewCachingStrategyFactory$$InjectAdapter()
    {
        // True marks a singleton binding, so the graph keeps one factory, in line with the class's
        // annotation.
        super("air.de.mediacologne.geissbock.android.A01.library.PreviewCachingStrategyFactory",
              "members/air.de.mediacologne.geissbock.android.A01.library.PreviewCachingStrategyFactory",
              true,
              PreviewCachingStrategyFactory.class);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked") @Override
    public void attach(Linker linker)
    {
        _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding(
            "air.de.mediacologne.geissbock.android.A01.library.preview.FolioPreviewProvider",
            PreviewCachingStrategyFactory.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings)
    {
        // The provider is listed among members bindings rather than get bindings because the
        // factory's constructor takes no parameters.
        injectMembersBindings.add(_folioPreviewProvider);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PreviewCachingStrategyFactory get()
    {
        PreviewCachingStrategyFactory result = new PreviewCachingStrategyFactory();
        // Without this step the factory would pass a null provider to each strategy it creates,
        // and the PreviewCachingStrategy constructor calls a method on that provider at once.
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(PreviewCachingStrategyFactory object)
    {
        object._folioPreviewProvider = _folioPreviewProvider.get();
    }
}

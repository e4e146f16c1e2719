/*
 * Dagger binding that builds FolioOpenController and fills its settings field. The linker first
 * calls attach to look up the SettingsService binding, and getDependencies reports that binding as
 * a members dependency. get then constructs the controller through its no-argument constructor and
 * passes it to injectMembers, which copies the service in.
 */
package air.de.mediacologne.geissbock.android.A01.library;

import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding between {@link FolioOpenController}'s constructor
 * parameters, injectable fields, and the class itself.
 */
public final class FolioOpenController$$InjectAdapter
    extends Binding<FolioOpenController> implements MembersInjector<FolioOpenController>, Provider<FolioOpenController>
{
    private Binding<SettingsService> _settingsService;

    public FolioOpenController$$InjectAdapter()
    {
        // The true flag marks a singleton binding, so the graph hands out one shared controller,
        // in line with the class's own annotation.
        super("air.de.mediacologne.geissbock.android.A01.library.FolioOpenController",
              "members/air.de.mediacologne.geissbock.android.A01.library.FolioOpenController",
              true,
              FolioOpenController.class);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked") @Override
    public void attach(Linker linker)
    {
        _settingsService = (Binding<SettingsService>) linker.requestBinding(
            "air.de.mediacologne.geissbock.android.A01.configuration.SettingsService",
            FolioOpenController.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings)
    {
        // The service is listed only among members bindings because the constructor takes no
        // parameters.
        injectMembersBindings.add(_settingsService);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FolioOpenController get()
    {
        FolioOpenController result = new FolioOpenController();
        // This must follow construction. Without it _settingsService stays null, and
        // canAutoOpenFolio dereferences it on its first call.
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(FolioOpenController object)
    {
        object._settingsService = _settingsService.get();
    }
}

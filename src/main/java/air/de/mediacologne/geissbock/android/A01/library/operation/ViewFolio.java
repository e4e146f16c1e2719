/*
 * When run, opens the given folio through the injected FolioOpenController, with that folio set as
 * the operation's owner after the base postConstruct.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.library.FolioOpenController;
import air.de.mediacologne.geissbock.android.A01.model.Folio;

import javax.inject.Inject;

public class ViewFolio extends Operation<Void>
{
    @Inject
    FolioOpenController _folioOpenController;

    Folio _folio;

    protected ViewFolio(Folio folio)
    {
        super(false);
        _folio = folio;
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();
        setOwner(_folio);
    }

    @Override
    protected void doWork() throws Throwable
    {
        // Requires member injection to have happened first, since only the injector sets the
        // controller field.
        _folioOpenController.openFolio(_folio);
    }
}

/*
 * Singleton factory that creates the folio view's controllers. Only the back-stack manager and the
 * HUD controller use the injected services; the other methods just forward their arguments to the
 * controller constructors. The three fields are filled after construction by the injection
 * adapter, so a factory made with plain new would pass null services to those two methods.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.controller;

import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import android.app.Activity;
import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewControllerFactory {

    @Inject public ViewControllerFactory() {}

    public ArticleViewController createArticleController(final Article article, final int leafIndex, final Context context, final int articleIndexInLeaf, final boolean hasHeadline, final float ratio, final Dimension dimension)
    {
        return new ArticleViewController(article,leafIndex,context,articleIndexInLeaf,hasHeadline, ratio, dimension);
    }

    public ArticleContentViewController createArticleContentController(final Article article,final Context context, final int leafIndex, final boolean hasHeadline, final float ratio, final Dimension dimension)
    {
        return new ArticleContentViewController(article,context, leafIndex, hasHeadline, ratio, dimension);
    }

    public FolioViewController createFolioController(final Folio folio,final Context context)
    {
       return new FolioViewController(folio,context);
    }

    public FolioBackStackManager createBackStackManager(final Folio folio)
    {
        return new FolioBackStackManager(folio,_signalFactory,_folioViewUtils);
    }

    public HudViewController createHudViewController(final Activity mainActivity,final Folio folio)
    {
      final HudViewController rv = new HudViewController(mainActivity,_settingsService);
      // The HUD controller is bound to the folio here, so callers receive it already initialised
      // with that folio.
      rv.initWithFolio(folio);
      return rv;
    }

    /**
     * Package-private so the generated adapter in the same package can assign them directly.
     */
    @Inject SignalFactory _signalFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject SettingsService _settingsService;
}

package air.de.mediacologne.geissbock.android.A01;

import air.de.mediacologne.geissbock.android.A01.library.operation.FolioArchive;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioDownload;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioUpdate;
import air.de.mediacologne.geissbock.android.A01.library.operation.SectionDownload;
import air.de.mediacologne.geissbock.android.A01.library.operation.SectionUpdate;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.OtherFolioPart;
import air.de.mediacologne.geissbock.android.A01.model.Section;
import air.de.mediacologne.geissbock.android.A01.model.Subscription;
import air.de.mediacologne.geissbock.android.A01.persistence.ApplicationOpenHelper;

import com.j256.ormlite.dao.DaoManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps the app's classes from test to test while it builds the application anew:
 * end() drops what the end of the process drops on a device (the one database helper and the
 * DAOs bound to it). Tests call it after each test.
 */
public final class AppProcess {

    /** Classes whose DAO a static field keeps. */
    private static final Class<?>[] DAO_HOLDERS = { Subscription.class, Folio.class, Section.class, Article.class,
            OtherFolioPart.class, SectionDownload.class, SectionUpdate.class, FolioDownload.class, FolioUpdate.class,
            FolioArchive.class };

    private AppProcess() {
    }

    public static void end() {
        ReflectionHelpers.<AtomicInteger> getStaticField(ApplicationOpenHelper.class, "_instanceCount").set(0);
        DaoManager.clearCache();
        for (Class<?> holder : DAO_HOLDERS) {
            ReflectionHelpers.setStaticField(holder, "_dao", null);
        }
    }
}

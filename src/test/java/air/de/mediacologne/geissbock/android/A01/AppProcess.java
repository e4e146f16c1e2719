package air.de.mediacologne.geissbock.android.A01;

import air.de.mediacologne.geissbock.android.A01.library.operation.FolioArchive;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioDownload;
import air.de.mediacologne.geissbock.android.A01.library.operation.FolioUpdate;
import air.de.mediacologne.geissbock.android.A01.library.operation.Operation;
import air.de.mediacologne.geissbock.android.A01.library.operation.SectionDownload;
import air.de.mediacologne.geissbock.android.A01.library.operation.SectionUpdate;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.OtherFolioPart;
import air.de.mediacologne.geissbock.android.A01.model.Section;
import air.de.mediacologne.geissbock.android.A01.model.Subscription;
import air.de.mediacologne.geissbock.android.A01.persistence.ApplicationOpenHelper;

import android.os.Environment;
import android.os.Looper;

import com.j256.ormlite.dao.DaoManager;

import java.io.File;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Assert;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps the app's classes from test to test while it builds the application anew:
 * end() drops what the end of the process drops on a device (the one database helper and the
 * DAOs bound to it). Tests call it after each test. await() lets the main looper run while an
 * operation works on its background thread.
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

    /** The device's storage is mounted and has room (downloads check both). */
    public static void mountStorage() {
        File storage = MainApplication.getAppContext().getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
    }

    public static <T extends Operation<?>> T await(T operation) throws InterruptedException {
        Assert.assertNotNull(operation);
        long end = System.currentTimeMillis() + 60000;
        while (!operation.isDone()) {
            Assert.assertTrue(operation + " did not end", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return operation;
    }
}

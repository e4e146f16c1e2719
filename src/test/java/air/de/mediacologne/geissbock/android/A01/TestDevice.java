package air.de.mediacologne.geissbock.android.A01;

import air.de.mediacologne.geissbock.android.A01.library.operation.Operation;

import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.junit.Assert;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device around a test: its storage, and time for an operation to end while the main looper
 * runs.
 */
public final class TestDevice {

    private TestDevice() {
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

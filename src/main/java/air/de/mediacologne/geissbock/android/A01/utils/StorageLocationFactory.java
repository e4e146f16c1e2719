package air.de.mediacologne.geissbock.android.A01.utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory for storage locations
 */
@Singleton
public class StorageLocationFactory {

    @Inject
    public StorageLocationFactory() { }

    /**
     * An IOException gives null, so callers must check the result. A NullPointerException for a
     * null file is not caught.
     */
    StorageLocation createStorageLocation(File file) {
        StorageLocation retval = null;
        try {
            retval = new StorageLocation(file);
        } catch (IOException e) {
            // the location could not be set up; null is returned
        }
        return retval;
    }

    /**
     * This constructor throws no checked exception, so there is no null case here.
     */
    StorageLocation createStorageLocation(String volumeId, long totalBytes) {
        return new StorageLocation(volumeId, totalBytes);
    }
}

/*
 * Wraps one storage directory, or a volume known only by id and size, and reports its volume id,
 * total space and free space. The File constructor injects its helpers from the application graph
 * and creates the directory. Unless the directory is the app's external files directory, it then
 * reads or writes a .volumeid file and a .nomedia file; that directory instead gets the fixed id
 * "internal". Equality and hashing use only the file and the volume id.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;

import com.google.common.base.Charsets;
import com.google.common.base.Objects;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;

/**
 * StorageLocation represents an actual mounted location. 
 * Locations must not change during the lifetime of a 
 * StorageLocation as soon as it has been created
 *
 */
public class StorageLocation {

    @Inject StorageUtils _storageUtils;
    @Inject FileUtils _fileUtils;

    private String _volumeId = null;

    private final File _file;

    private Long _totalBytes = null;
    private final boolean _isInternal;

    /**
     * Creates a new storage location off of a file/directory
     */
    StorageLocation(File file) throws IOException {
        // Injection must come first because _fileUtils is used a few steps below.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if (file == null) {
            throw new NullPointerException("file must not be null");
        }

        _file = file;

        // The location counts as internal only when it equals the app's external files directory.
        _isInternal = _file.equals(MainApplication.getAppContext().getExternalFilesDir(null));

        _fileUtils.ensureDirExists(_file);

        if(!_isInternal) {
            boolean isOk = false;

            File volumeIdFile = _fileUtils.createFile(_file, ".volumeid");

            if(volumeIdFile.exists()) {
                try {
                    String volumeId = _fileUtils.readFirstLine(volumeIdFile, Charsets.UTF_8);
                    // A null first line leaves isOk false, so a fresh id is written below.
                    if (volumeId != null) {
                        _volumeId = volumeId;
                        isOk = true;
                    }
                }
                catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't read volume id file");
                }
            }

            if (!isOk) {
                // A new random UUID replaces a missing or unreadable id. If writing it fails, the
                // IOException is rethrown, so no location is built without a stored id.
                String volumeId = UUID.randomUUID().toString();
                try {
                    _fileUtils.write(volumeId.getBytes(Charsets.UTF_8), volumeIdFile);
                    _volumeId = volumeId;
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .volumeid file");
                    throw e;
                }
            }

            // An empty .nomedia file keeps Android's media scanner out of this directory; if it
            // can't be created, construction also fails.
            File noMediaFile = _fileUtils.createFile(_file, ".nomedia");
            if (!noMediaFile.exists()) {
                try {
                    _fileUtils.touch(noMediaFile);
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .nomedia file");
                    throw e;
                }
            }
        } else {
            // Internal volume IDs are constant
            _volumeId = "internal";
        }
    }

    /**
     * Describes a volume that has no File: getFile returns null, canWrite hands null to
     * canWriteCompat, getFreeBytes reports 0 and getTotalBytes returns the given size.
     */
    StorageLocation(String volumeId, long totalBytes) {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _volumeId = volumeId;
        _totalBytes = totalBytes;
        _isInternal = false;
        _file = null;
    }

    public boolean canWrite() {
        return _fileUtils.canWriteCompat(_file);
    }

    public String getVolumeId() {
        return _volumeId;
    }

    public long getTotalBytes() {
        // Total space is read once and cached; a location without a File yields 0.
        if (_totalBytes == null) {
            _totalBytes = (_file==null)?0:_file.getTotalSpace();
        }
        return _totalBytes;
    }

    public long getFreeBytes() {
        // Free space is read fresh on every call, unlike the cached total.
        return (_file==null)?0:_file.getUsableSpace();
    }

    public File getFile() {
        return _file;
    }

    public boolean isInternal() {
        return _isInternal;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals so that equal locations hash alike.
        return Objects.hashCode(_file, _volumeId);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof StorageLocation) {
            StorageLocation that = (StorageLocation)obj;
            return Objects.equal(this._file, that._file)
                    && Objects.equal(this._volumeId, that._volumeId);
        }
        return false;
    }

    @Override
    public String toString() {
        return com.google.common.base.MoreObjects.toStringHelper(this)
            .add("file", _file)
            .add("volumedId", _volumeId)
            .toString();
    }
}

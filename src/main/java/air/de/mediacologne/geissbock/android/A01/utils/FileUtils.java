package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;

import android.os.StatFs;
import android.support.v4.os.EnvironmentCompat;
import android.util.Pair;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Normalizer;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Wraps File, StatFs and Guava Files calls behind instance methods.
 */
@Singleton
public class FileUtils {
    /**
     * Order matters: the decomposed form is tried before the composed one, and the first
     * normalized path that exists is returned.
     */
    private static final Normalizer.Form[] UNICODE_NORMALIZATION_FORMS = { Normalizer.Form.NFD, Normalizer.Form.NFC };

    /**
     * Indexed by powers of 1024, from bytes at 0 to terabytes at 4. The strings are read once,
     * when the class is initialised.
     */
    private static final String[] FILE_SIZE_UNITS = {
		    MainApplication.getResourceString(R.string.file_size_b),
		    MainApplication.getResourceString(R.string.file_size_kb),
		    MainApplication.getResourceString(R.string.file_size_mb),
		    MainApplication.getResourceString(R.string.file_size_gb),
		    MainApplication.getResourceString(R.string.file_size_tb)};
    
    @Inject
    public FileUtils() {}
    
    /**
     * Recursively delete the given {@link File} and optionally allow matching files to be deleted.
     * 
     * @param fileOrDirectory        The {@link File} to delete.
     * @param filterDeleteCandidates The (optional) {@link FileFilter} used to determine which
     *                               files may be deleted.
     *                               
     * @return A boolean indicating whether the operation was completely successful.
     */
    public boolean recursiveDelete(File fileOrDirectory, FileFilter filterDeleteCandidates) {
        // A null root fails fast. A null filter lets every file and directory be deleted.
        if (fileOrDirectory == null) {
            throw new NullPointerException();
        }

        boolean success = true;

        if (fileOrDirectory.isDirectory()) {
            // listFiles gives null on an I/O error; the children are then skipped and the
            // directory's own delete decides the result.
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Every child is visited even after a failure, so as much as possible is
                    // removed.
                    if (!recursiveDelete(child, filterDeleteCandidates)) {
                        success = false;
                    }
                }
            }
        }

        // A directory is only deleted when all of its children succeeded. A file the filter
        // rejects is kept but counts as success, so deleting its parent then fails because the
        // parent is not empty.
        if (success && (filterDeleteCandidates == null || filterDeleteCandidates.accept(fileOrDirectory))) {
            return fileOrDirectory.delete();
        } else {
            return success;
        }
    }

    /**
     * Create a temporary {@link File} in the provided {@code directory}
     */
    public File createTempFile(String prefix, String suffix, File directory) throws IOException {
        return File.createTempFile(prefix, suffix, directory);
    }

    /**
     * Create a {@link File} for the provided {@code path}
     */
    public File createFile(String path) {
        return new File(path);
    }

    /**
     * Create a {@link File} with the specified {@code pathname} in the given {@code parent}.
     *
     * @param parent   A parent {@link File}
     * @param pathname A relative pathname
     *
     * @return A {@link File} representing the specified {@code pathname} in the given {@code parent}
     */
    public File createFile(File parent, String pathname) {
        return new File(parent, pathname);
    }

    /**
     * Append a file path/ pathname to an existing {@link File}
     */
    public File appendPathToFile(File file, String pathOfConcatenatedFile) {
        // Joins onto the absolute path with the platform separator, so a relative base is first
        // resolved against the working directory.
        return this.createFile(file.getAbsolutePath() + File.separatorChar + pathOfConcatenatedFile);
    }

    /**
     * Create a {@link StatFs} for the provided {@code path}
     */
    public StatFs createStatFs(String path) {
        return new StatFs(path);
    }

    /**
     * Determine whether the specified {@code path} exists
     */
    public boolean pathExists(String path) {
        return new File(path).exists();
    }

    /**
     * Returns an equivalent Unicode string in normalized form for the path specified by the argument.
     * Needed on some file systems to find files with umlauts -- special characters in German
     * (such as ä, ö, ü) and other Western European languages -- because a filesystem is allowed to 
     * store a UTF-8 string as either precomposed or decomposed.
     *
     * @param path Path possibly containing decomposed Unicode characters
     * @return An equivalent string
     */
    public String normalizeUnicodeInFilePath(String path) {
        // Only a missing path is retried; an existing path is returned unchanged even if it is not
        // normalized.
        if (!pathExists(path)) {
            for (Normalizer.Form form : UNICODE_NORMALIZATION_FORMS) {
                // A path already in this form would normalize to the same missing path, so it is
                // skipped.
                if (!Normalizer.isNormalized(path, form)) {
                    final String normalizedPath = Normalizer.normalize(path, form);
                    if (pathExists(normalizedPath)) {
                        return normalizedPath;
                    }
                }
            }
        }
        // Falls back to the input when no normalized variant exists on disk.
        return path;
    }
    
    /**
     * Returns the magnitude and unit of the provided file size in bytes. The magnitude is 
     * sometimes truncated after the first fractional digit.
     * Example: Pair: sizeMagnitude = 1,5; sizeUnit = GB
     * 
     * @param sizeInBytes The file size in bytes.
     * @return A pair containing the magnitude of the given file size and the unit.
     */
    public Pair<String, String> getReadableFileSize(long sizeInBytes) {
        // Zero and negative sizes give "0" with an empty unit.
        if (sizeInBytes <= 0) {
            return new Pair<>("0", "");
        }

        // Floor of the base-1024 logarithm, e.g. 1,610,612,736 bytes gives 3.06, so index 3 (GB)
        // and magnitude 1.5.
        final int unitIndex = (int) (Math.log10(sizeInBytes) / Math.log10(1024));
        // At most one fractional digit, rounded half-even, with the default locale's separators,
        // e.g. 1536 bytes gives "1.5" or "1,5".
        final DecimalFormat magnitudeFormatter = new DecimalFormat("#,##0.#");
        final String sizeMagnitude = magnitudeFormatter.format(sizeInBytes / Math.pow(1024, unitIndex));
        final String sizeUnit = FILE_SIZE_UNITS[unitIndex];

        return new Pair<>(sizeMagnitude, sizeUnit);
    }

    /**
     * A variant of {@link EnvironmentCompat#getStorageState(File)} that also accepts an
     * unknown storage state, by checking again with {@link File#canWrite()}.
     * 
     * If this variant also returns false, you should consider calling 
     * File "parent" = {@link File#getParentFile()} until parent has returned true.
     */
    public boolean canWriteCompat (File path) {
        if (path == null) {
            return false;
        }
        
        final String state = EnvironmentCompat.getStorageState(path);
        // A mounted volume counts as writable without checking the file itself. For an unknown
        // state canWrite decides, and every other state gives false.
        return "mounted".equals(state) ||
                ("unknown".equals(state) &&
                 path.canWrite());
    }

    /**
     * Build a {@link File} object to point to a certain file and path by appending the
     * required path elements to a given {@code File}
     *
     * @param file The base {@link File} that will be referenced to append additional path elements. Pass
     *             {@code null} if you just want to create a path from the specified {@code pathElements}
     * @param pathElements One or more {@link File} path elements
     */
    public File buildPath(File file, String... pathElements) {
        // With a null base the first element starts the path. With no elements the base is
        // returned as is, possibly null.
        File builtFile = file;

        for (String pathElement : pathElements) {
            if (builtFile == null) {
                builtFile = new File(pathElement);
            } else {
                builtFile = new File(builtFile, pathElement);
            }
        }

        return builtFile;
    }

    /**
     * Make sure that the specified {@link File} directory exists. Method will create all necessary
     * parent directories
     *
     * @param file The {@link File} directory that should exist
     * @return The {@link File} directory if it already existed or could have been successfully created,
     *         else it will return {@code null}
     */
    public File ensureDirExists(File file) {
        // If mkdirs() returned false, check for the actual existence of the directory again.
        if (!file.exists() && !file.mkdirs() && !file.exists()) {
            // Reached only when the directory is still missing after mkdirs; callers must handle
            // the null result.
            DpsLog.v(DpsLogCategory.UTILS, "Failed to ensure existence of directory: %s", file);
            return null;
        } else {
            return file;
        }
    }

    /**
     * Guava returns null for an empty file.
     */
    public String readFirstLine(File file, Charset charSet) throws IOException {
        return Files.readFirstLine(file, charSet);
    }

    public void write(byte[] array, File file) throws IOException {
        // Replaces any existing content of the file.
        Files.write(array, file);
    }

    public void touch(File file) throws IOException {
        // Creates an empty file or updates the modification time of an existing one.
        Files.touch(file);
    }
}

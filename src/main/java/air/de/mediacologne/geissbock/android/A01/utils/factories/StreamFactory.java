/*
 * Builds buffered file streams, zip readers and MD5 digests behind one injectable singleton. The
 * monitored variant wraps a buffered file input stream in MonitoredInputStream. That class
 * forwards every read to the wrapped stream and adds up the bytes returned. Callers must close
 * each stream they get, and closing a MonitoredInputStream closes the stream it wraps.
 */
package air.de.mediacologne.geissbock.android.A01.utils.factories;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StreamFactory {
    @Inject public StreamFactory() {}

    public InputStream createFileInputStream(File file) throws FileNotFoundException {
        // Uses BufferedInputStream's default buffer size; the overload below takes an explicit
        // size.
        return new BufferedInputStream(new FileInputStream(file));
    }

    public InputStream createFileInputStream(File file, int bufferSize) throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(file), bufferSize);
    }

    /**
     * The buffer sits beneath the counter, so the count shows the bytes handed to the caller, not
     * the bytes fetched from the file.
     */
    public MonitoredInputStream createMonitoredFileInputStream(File file, int bufferSize) throws FileNotFoundException {
        return new MonitoredInputStream(createFileInputStream(file, bufferSize));
    }

    /**
     * When append is true, writes go to the end of an existing file; when it is false, the file is
     * truncated.
     */
    public OutputStream createFileOutputStream(File file, boolean append) throws FileNotFoundException {
        return new BufferedOutputStream(new FileOutputStream(file, append));
    }

    public OutputStream createFileOutputStream(File file, boolean append, int bufferSize) throws FileNotFoundException {
        return new BufferedOutputStream(new FileOutputStream(file, append), bufferSize);
    }
    
    /**
     * ZipInputStream reads from the given stream as it is, and closing it closes that stream too.
     */
    public ZipInputStream createZipInputStream(InputStream inputStream) {
        return new ZipInputStream(inputStream);
    }

    public MessageDigest getMD5Digest() throws NoSuchAlgorithmException {
        // getInstance throws if no provider offers MD5. Each call returns a new digest object, so
        // callers do not share digest state.
        return MessageDigest.getInstance("MD5");
    }

    public static class MonitoredInputStream extends InputStream {
        private final InputStream _fos;
        /**
         * Running total of bytes returned by reads. As an int it wraps to a negative value after
         * 2,147,483,647 bytes.
         */
        private int _bytesRead = 0;

        public MonitoredInputStream(InputStream fos) throws FileNotFoundException {
            _fos = fos;
        }

        @Override
        public int read() throws IOException {
            final int value = _fos.read();
            // -1 marks the end of the stream and is not counted; any other value is one byte.
            if (value != -1) {
                _bytesRead++;
            }
            return value;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            final int count = _fos.read(buffer);
            // Only positive counts are added, so -1 at end of stream and 0 for an empty buffer
            // leave the total unchanged. For example, reads returning 8192, 8192 and then 100 give
            // a total of 16484.
            if (count > 0) {
                _bytesRead += count;
            }
            return count;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            final int count = _fos.read(buffer, offset, length);
            if (count > 0) {
                _bytesRead += count;
            }
            return count;
        }

        @Override
        public void close() throws IOException {
            // InputStream.close does nothing, so the wrapped stream's close is what releases the
            // file.
            _fos.close();
            super.close();
        }
    }
}

/*
 * Reads and writes whole files, passing the bytes through cipherContext when one is set.
 * resolveDir gives a path under the shared storage root, createDir makes that folder, writeBytes
 * stores data in it and readText returns it as UTF-8 text. Text must be read with the same cipher
 * state it was written with: encrypted bytes read with no cipher come back garbled, and a
 * different key usually makes decrypt throw, so the read gives "". No method throws; failures are
 * logged and reported as false or "".
 */
package app.files;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.common.Logger;

/**
 * File access for the app's folders. While cipherContext is set, writeBytes encrypts and readText
 * decrypts; with it null, files are plain. The field stays as set until it is changed again.
 */
public class EncryptedFileStore {

    public static final String TAG = "EncryptedFileStore";

    public final Context context;
    /**
     * Read on every call rather than captured, so setting it between a write and a read changes
     * how the read decodes the file.
     */
    public CipherContext cipherContext;

    public EncryptedFileStore(Context context) {
        this.context = context;
    }

    /**
     * Absolute path of a folder below the shared storage root: "Documents/x" becomes
     * "/storage/emulated/0/Documents/x". Nothing is created.
     */
    public String resolveDir(String relativePath) {
        return new File(Environment.getExternalStorageDirectory(), relativePath).getAbsolutePath();
    }

    /**
     * Creates the folder and any missing parents. True when the folder exists afterwards.
     */
    public boolean createDir(String dirPath) {
        File dir = new File(dirPath);
        // isDirectory is tried first because mkdirs returns false for a folder that already
        // exists; if a plain file sits at dirPath, both checks fail and the result is false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Replaces the file's content. False when encrypting or writing fails; the error is logged.
     */
    public boolean writeBytes(String path, byte[] data) {
        OutputStream outputStream = null;
        try {
            // Encryption runs before the stream is opened, so if it throws the existing file is
            // untouched; once FileOutputStream opens the path, the old content is already
            // truncated.
            byte[] bytes = cipherContext != null ? cipherContext.encrypt(data) : data;
            outputStream = new FileOutputStream(path);
            outputStream.write(bytes);
            outputStream.flush();
            return true;
        } catch (Exception e) {
            Logger.logException(TAG, "write failed: " + path, e);
            return false;
        } finally {
            // Runs on success and failure alike; outputStream is still null when encryption threw,
            // and closeQuietly skips it.
            closeQuietly(outputStream);
        }
    }

    /**
     * The file's content as UTF-8 text. A missing file, or one that cannot be read or decrypted,
     * gives ""; the error is logged.
     */
    public String readText(String path) {
        File file = new File(path);
        // A directory at path also fails isFile, so it gives "" too and nothing is logged.
        if (!file.isFile()) {
            return "";
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int bytesRead;
            // Only the first bytesRead bytes of chunk are copied, since a read may fill it partly;
            // a 20000-byte file may arrive as 8192, 8192 and 3616 bytes.
            while ((bytesRead = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, bytesRead);
            }
            byte[] bytes = buffer.toByteArray();
            if (cipherContext != null) {
                bytes = cipherContext.decrypt(bytes);
            }
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.logException(TAG, "read failed: " + path, e);
            return "";
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Close failures are logged, not thrown, so they never replace the result already chosen in
     * the try or catch block.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.logException(TAG, "close failed", e);
            }
        }
    }
}

/*
 * Locates app folders under the shared Documents directory through the EncryptedFileStore held by
 * DeviceHelper, and reads, writes and deletes files there after checking storage permission. The
 * methods handle a missing permission differently: requireFilesDir, readFilesDirFile and
 * getPdfDirPath throw SecurityException, while the other helpers toast or return "", null, false
 * or true. The password helpers set an AES cipher on that shared store only around their own read
 * or write of the app-private .p file. backupStashData writes the subject feed as JSON when auto
 * backup is enabled.
 */
package app.storage;

import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.lornelio.malt.api.model.ShareFeedData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.common.Prefs;
import app.common.ToastUtils;
import app.db.transaction.SubjectHelper;
import app.files.CipherContext;
import app.files.EncryptedFileStore;
import app.files.crypto.AesCipher;
import app.network.json.JsonUtils;
import app.util2.CryptoUtils;
import app.webtools.DeviceHelper;

public class StorageHelper {

  /**
   * savePassword and getPassword both pass this array and the same string literal to
   * AesCipher.init, so a password is read back with the same cipher setup it was saved with.
   */
  public static byte[] ivBytes = "0100111100101101".getBytes();

  public static String getFilesDir() {
    try {
      // Any failure, including the SecurityException for missing permission, becomes a toast and
      // an empty string instead of propagating.
      return requireFilesDir();
    } catch (Exception e) {
      ToastUtils.showShort(DeviceHelper.INSTANCE.application, e.getMessage());
    }
    return "";
  }

  public static String requireFilesDir() {
    boolean hasPermission = DeviceHelper.hasStoragePermission();
    if (!hasPermission) {
      // Callers that need the path, such as saveTextToFilesDir, receive this exception;
      // getFilesDir catches it.
      throw new SecurityException("没有存储空间权限~");
    }
    EncryptedFileStore config = DeviceHelper.INSTANCE.fileStore;
    String relativePath = Environment.DIRECTORY_DOCUMENTS + File.separator + "悬浮阅读/files";
    String parentDir = config.resolveDir(relativePath);
    config.createDir(parentDir);
    return parentDir;
  }

  public static void copyStreamToFilesDir(InputStream inputStream, String filename) throws IOException {
    File outputFile = new File(StorageHelper.getFilesDir(), filename);
    OutputStream outputStream = new FileOutputStream(outputFile);
    // Both streams are closed in finally, whether copying finishes or throws, so the input stream
    // passed in is consumed and closed here.
    try {
      byte[] buffer = new byte[8192];
      int bytesRead;
      // read returns -1 at end of stream, and only bytesRead bytes of each chunk are written, so a
      // short final read is not padded.
      while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
        outputStream.write(buffer, 0, bytesRead);
      }
    } finally {
      outputStream.close();
      inputStream.close();
    }
  }

  public static boolean saveTextToFilesDir(String name, String content) {
    // Uses requireFilesDir, so without permission this throws SecurityException instead of
    // returning false.
    String parentDir = requireFilesDir();
    StringBuilder builder = new StringBuilder();
    String parentPath = builder.append(parentDir).append(File.separator).append(name).toString();
    EncryptedFileStore config = DeviceHelper.INSTANCE.fileStore;
    byte[] plainText = content.getBytes(StandardCharsets.UTF_8);
    return config.writeBytes(parentPath, plainText);
  }

  public static String readFilesDirFile(String filePath) {
    boolean hasPermission = DeviceHelper.hasStoragePermission();
    if (!hasPermission) {
      throw new SecurityException("没有存储空间权限~");
    }
    EncryptedFileStore config = DeviceHelper.INSTANCE.fileStore;
    // The whole relative path, including filePath, goes through resolveDir, not only the folder.
    String parentDir = config.resolveDir(Environment.DIRECTORY_DOCUMENTS + File.separator + "悬浮阅读/files"
        + File.separator + filePath);
    return config.readText(parentDir);
  }

  public static boolean deleteFile(String absolutePath) {
    try {
      boolean hasPermission = DeviceHelper.hasStoragePermission();
      // Existence is checked through the file store, but deletion uses java.io.File. A missing
      // permission or a missing file counts as success and returns true.
      if (hasPermission && DeviceHelper.INSTANCE.fileStore.exists(absolutePath)) {
        File destFile = new File(absolutePath);
        return destFile.delete();
      }
      return true;
    } catch (Exception e) {
      ToastUtils.showShort(DeviceHelper.INSTANCE.application, e.getMessage());
      return false;
    }
  }

  public static boolean deleteFromFilesDir(String filename) {
    try {
      boolean hasPermission = DeviceHelper.hasStoragePermission();
      if (hasPermission) {
        StringBuilder builder = new StringBuilder();
        EncryptedFileStore config = DeviceHelper.INSTANCE.fileStore;
        String parentDir = config.resolveDir(builder.append(Environment.DIRECTORY_DOCUMENTS)
            .append(File.separator).append("悬浮阅读/files").toString());
        String parentPath = parentDir + File.separator + filename;
        // Returns true when there is nothing to delete or no permission. It returns false only
        // when delete fails or an exception is caught.
        if (new File(parentPath).exists()) {
          builder.setLength(0);
          File destFile = new File(parentDir, filename);
          parentPath = builder.append(destFile.getAbsolutePath()).toString();
          return new File(parentPath).delete();
        }
      }
      return true;
    } catch (Exception e) {
      ToastUtils.showShort(DeviceHelper.INSTANCE.application, e.getMessage());
      return false;
    }
  }

  public static String getDocumentsDir() {
    try {
      boolean hasPermission = DeviceHelper.hasStoragePermission();
      // Without permission this returns "" with no toast; the toast appears only for an exception.
      if (hasPermission) {
        EncryptedFileStore config = DeviceHelper.INSTANCE.fileStore;
        StringBuilder builder = new StringBuilder();
        String destPath = builder.append("悬浮阅读").toString();
        builder.setLength(0);
        String parentPath = builder.append(Environment.DIRECTORY_DOCUMENTS)
            .append(File.separator).append(destPath).toString();
        String parentDir = config.resolveDir(parentPath);
        config.createDir(parentDir);
        return parentDir;
      }
    } catch (Exception e) {
      ToastUtils.showShort(DeviceHelper.INSTANCE.application, e.getMessage());
    }
    return "";
  }

  /**
   * 获取PDF文件夹
   */
  public static File getPdfDirFile() {
    try {
      // getPdfDirPath throws without permission, so this returns null after a toast, and callers
      // must check for null.
      return new File(getPdfDirPath());
    } catch (Exception e) {
      ToastUtils.showShort(DeviceHelper.INSTANCE.application, e.getMessage());
    }
    return null;
  }

  public static boolean isExistingFile(String filePath) {
    boolean hasPermission = DeviceHelper.hasStoragePermission();
    // Returns false when storage permission is missing, even if the file exists.
    if (!hasPermission) {
      return false;
    }
    File f = new File(filePath);
    return f.isFile() && f.exists();
  }

  public static String getPdfDirPath() {
    boolean hasPermission = DeviceHelper.hasStoragePermission();
    if (!hasPermission) {
      throw new SecurityException("没有存储空间权限~");
    }
    EncryptedFileStore config = DeviceHelper.INSTANCE.fileStore;
    StringBuilder builder = new StringBuilder();
    String destPath = builder.append("悬浮阅读").append("/PDFs").toString();
    builder.setLength(0);
    String parentPath = builder.append(Environment.DIRECTORY_DOCUMENTS)
        .append(File.separator).append(destPath).toString();
    String parentDir = config.resolveDir(parentPath);
    config.createDir(parentDir);
    return parentDir;
  }

  public static void savePassword(String userId, String password) {
    AesCipher cipher = new AesCipher();
    // copyOfRange pads with zero bytes when the converted id is shorter than 16 bytes and
    // truncates it when longer. For example, a 10-byte result gets six trailing zeros.
    byte[] keyPadding = Arrays.copyOfRange(CryptoUtils.toBytes(userId), 0, 16);
    cipher.init("stashboxstashbox", keyPadding, ivBytes);
    CipherContext cipherContext = new CipherContext(cipher, null);
    EncryptedFileStore config = DeviceHelper.INSTANCE.fileStore;
    config.cipherContext = cipherContext;
    StringBuilder builder = new StringBuilder();
    // The password is kept in the app-private files directory, not in the Documents folder the
    // other helpers use.
    String parentPath = builder.append(config.context.getFilesDir().getAbsolutePath())
        .append(File.separator).append(".p").toString();
    byte[] plainText = password.getBytes();
    config.writeBytes(parentPath, plainText);
    // The store is shared: attachments and the backup file stay plain, so the cipher goes again.
    config.cipherContext = null;
  }

  public static String getPassword(String userId) {
    // An empty or null user id returns "" without touching the preferences or the .p file.
    if (TextUtils.isEmpty(userId)) {
      return "";
    }
    String storageKey = "sp_web_dav_password_key";
    String defaultVal = "";
    String pwd = Prefs.getString(storageKey, defaultVal);
    // On this path the preference value is returned directly and the .p file is not read.
    if (!TextUtils.isEmpty(pwd)) {
      // 将偏好设置中的密码转存到加密文件，并删除偏好设置中的记录
      savePassword(userId, pwd);
      SharedPreferences preferences = Prefs.instance.preferences;
      if (preferences != null && !TextUtils.isEmpty(storageKey)) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(storageKey);
        editor.apply();
      }
      return pwd;
    }
    AesCipher cipher = new AesCipher();
    // Uses the same cipher setup as savePassword, so the file is read with the cipher configured
    // for the user id given here.
    byte[] keyPadding = Arrays.copyOfRange(CryptoUtils.toBytes(userId), 0, 16);
    cipher.init("stashboxstashbox", keyPadding, ivBytes);
    CipherContext cipherContext = new CipherContext(cipher, null);
    EncryptedFileStore config = DeviceHelper.INSTANCE.fileStore;
    config.cipherContext = cipherContext;
    StringBuilder builder = new StringBuilder();
    String parentPath = builder.append(config.context.getFilesDir().getAbsolutePath())
        .append(File.separator).append(".p").toString();
    pwd = config.readText(parentPath);
    config.cipherContext = null;
    return pwd;
  }

  public static boolean backupStashData() {
    // The feed is built on every call, even when auto backup is off and nothing is written.
    ShareFeedData feedData = SubjectHelper.buildShareFeedData();
    boolean autoBackup = Prefs.getBoolean("sp_auto_sdcard_backup_key", false);
    if (autoBackup) {
      StringBuilder builder = new StringBuilder();
      String parentPath = builder.append(getDocumentsDir()).append(File.separator)
          .append("stash_box_data.txt").toString();
      // Returns the result of writeBytes; with the preference off, the method returns false.
      return DeviceHelper.INSTANCE.fileStore.writeBytes(parentPath,
          JsonUtils.toJson(feedData).getBytes(StandardCharsets.UTF_8));
    }
    return false;
  }


}

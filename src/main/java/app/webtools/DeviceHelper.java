/*
 * Static helpers that work through the single enum instance: reading and clearing the system
 * clipboard, checking write access to shared storage, saving images into the public DCIM folder,
 * and inflating the empty-state view for lists. The clipboard helpers, and the permission check on
 * API 23 and up, read INSTANCE.application, so that field must be assigned before they are called.
 * Both save methods follow one pattern: they write the file inside try, then in finally register
 * it with MediaStore, send a new-picture broadcast, toast the folder path and close the stream.
 */
package app.webtools;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.solnorio.android.galreto.R;
import com.solnorio.android.views.EmptyViewInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.common.ToastUtils;
import app.util2.CryptoUtils;
import app.files.EncryptedFileStore;

/**
 * Enum with one constant, used as a process-wide holder; its public fields are shared mutable
 * state that any caller may read or write.
 */
public enum DeviceHelper {
    INSTANCE;

    /**
     * One-element array; hasStoragePermission checks index 0.
     */
    public static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The clipboard helpers dereference this field without a null check, so a null value makes
     * them throw NullPointerException.
     */
    public Application application;
    public EncryptedFileStore fileStore;
    public boolean showImage;
    public int count;
    public boolean feedsChanged = false;

    public static void clearClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager)INSTANCE.application.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            // Clearing works by replacing the primary clip with a plain-text clip whose label and
            // text are both empty.
            ClipData clipData = ClipData.newPlainText("", "");
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    public static boolean hasStoragePermission() {
        // Before API 23 permissions are granted at install time, so the method returns true
        // without checking; the short circuit also keeps checkSelfPermission, which needs API 23,
        // from running on older devices.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                INSTANCE.application.checkSelfPermission(DeviceHelper.storagePermissions[0]) == PackageManager.PERMISSION_GRANTED;
    }

    public static String readClipboardText() {
        ClipboardManager clipboardManager = (ClipboardManager)INSTANCE.application.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            if (clipboardManager.hasPrimaryClip()) {
                ClipData data = clipboardManager.getPrimaryClip();
                if (data != null) {
                    // Only the first item is read; any further items in the clip are ignored.
                    ClipData.Item item = data.getItemAt(0);
                    if (item != null) {
                        CharSequence sequence = item.getText();

                        // Null or empty text falls through to the empty result; whitespace-only
                        // text returns an empty string after trim.
                        if (!TextUtils.isEmpty(sequence))
                            return sequence.toString().trim();
                    }
                }
            }
        }

        // An empty string covers every failure: no service, no clip, no item or no text.
        return "";
    }

    public static boolean saveBitmap(Context context, String name, Bitmap bitmap) {
        String pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

        File outputImage = null;
        FileOutputStream fileOutputStream = null;

        try {
            // The file name comes from CryptoUtils.hash of the given name, with .jpg appended.
            outputImage = new File(pictureDir, CryptoUtils.hash(name) + ".jpg");
            String file = outputImage.toString();

            fileOutputStream = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

            // The finally block still runs after this return, so the media entry, broadcast, toast
            // and stream close all happen before true reaches the caller.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Nothing was saved, so the finally block registers no media entry and shows no toast.
            outputImage = null;
        } finally {
            try {
                if (outputImage != null) {
                    ContentValues contentValues = new ContentValues();
                    // The "_data" column holds the absolute path, so the media store row points at
                    // the file just written.
                    contentValues.put("_data", outputImage.getAbsolutePath());
                    contentValues.put("mime_type", "image/jpeg");
                    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
                    // The toast names the DCIM directory, not the file.
                    ToastUtils.showShort(context, "已保存至手机目录：" + pictureDir);
                }

                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only after an exception, because the try block returns true on success.
        return false;
    }

    public static boolean saveBase64Image(Context context, String base64Str) {
        String pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

        File outputImage = null;
        FileOutputStream fileOutputStream = null;

        try {
            outputImage = new File(pictureDir, System.currentTimeMillis() + ".jpg");
            String file = outputImage.toString();

            fileOutputStream = new FileOutputStream(file);
            // Drops everything up to and including the first comma, e.g.
            // "data:image/jpeg;base64,AAAA" leaves "AAAA"; with no comma indexOf gives -1, the
            // start becomes 0, and the whole string is decoded.
            base64Str = base64Str.substring(base64Str.indexOf(",") + 1, base64Str.length());
            // Malformed Base64 throws IllegalArgumentException, which the catch turns into a false
            // result with no toast.
            byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
            for (int i = 0; i < bytes.length; ++i) {
                if (bytes[i] < 0) {
                    bytes[i] += 256;
                }
            }
            // 生成jpg图片
            fileOutputStream.write(bytes);
            // The decoded bytes are written without re-encoding, so the file holds whatever image
            // format the data carried.
            fileOutputStream.flush();

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Nothing was saved, so the finally block registers no media entry and shows no toast.
            outputImage = null;
        } finally {
            try {
                if (outputImage != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_data", outputImage.getAbsolutePath());
                    contentValues.put("mime_type", "image/jpeg");
                    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
                    ToastUtils.showShort(context, "已保存至手机目录：" + pictureDir);
                }

                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static EmptyViewInfo inflateEmptyView(Context context, RecyclerView view) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot false, the RecyclerView only supplies layout parameters and the view
        // is not added, so the caller must place it; the cast requires the layout's root to be an
        // EmptyViewInfo, or it throws ClassCastException.
        EmptyViewInfo emptyViewInfo = (EmptyViewInfo)inflater.inflate(R.layout.b4, view, false);

        // These lookups fill the view's public fields so callers can reach its children directly;
        // an id missing from the layout leaves its field null.
        emptyViewInfo.contentView = emptyViewInfo.findViewById(R.id.e3);
        emptyViewInfo.iconView = emptyViewInfo.findViewById(R.id.gb);
        emptyViewInfo.titleView = emptyViewInfo.findViewById(R.id.og);
        emptyViewInfo.messageView = emptyViewInfo.findViewById(R.id.empty_message);
        // n1 is the action button that the screens' onClick handles.
        emptyViewInfo.actionButton = emptyViewInfo.findViewById(R.id.n1);

        return emptyViewInfo;
    }

}

/*
 * Helpers for text content: copying to and reading from the clipboard, an email syntax check,
 * parsing hex color strings with a fixed fallback, and choosing a download filename. getFileName
 * tries the Content-Disposition filename first, then the last URL path segment, then a timestamped
 * name. It then adds or swaps an extension so the name agrees with the MIME type when MimeTypeMap
 * knows both.
 */
package app.util2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.lang.text.util.StringConcat;
import app.common.DateUtils;
import app.common.Prefs;

/**
 *
 * 功能: 一些和文本内容相关的帮助函数
 *
 */
public class ContentUtils {

    /**
     * Matches an attachment disposition whose filename may be quoted. Group 1 is the optional
     * quote, which must also close the value, and group 2 is the name, so attachment;
     * filename="a.pdf" gives a.pdf. Inline dispositions don't match.
     */
    public static final Pattern ATTACHMENT_FILENAME_PATTERN = Pattern.compile(
            "attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$",
            Pattern.CASE_INSENSITIVE);


    public static boolean copyToClipboard(Context context, String text) {
        try {
            // Any failure, including a missing clipboard service, is reported as false instead of
            // thrown.
            ClipboardManager clipboardMgr = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardMgr.setPrimaryClip(ClipData.newPlainText("stash_box", text));
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    public static boolean isValidEmail(String mail) {
        final String pattern = "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";
        // String.matches needs the whole input to match: a local part of word and symbol
        // characters, then dot-separated domain labels that neither start nor end with a hyphen.
        return mail.matches(pattern);
    }

    public static String getClipboardText(Context context) {
        String clipboardText = "";
        ClipboardManager clipboardMgr = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardMgr != null) {
            // Only the first clip item is read. Non-text or empty clips leave the result as the
            // empty string, and text is trimmed.
            if (clipboardMgr.hasPrimaryClip() && clipboardMgr.getPrimaryClip() != null) {
                ClipData.Item clipItem = clipboardMgr.getPrimaryClip().getItemAt(0);
                if (clipItem != null) {
                    CharSequence text = clipItem.getText();
                    if (!TextUtils.isEmpty(text)) {
                        clipboardText = text.toString().trim();
                    }
                }
            }
        }
        return clipboardText;
    }

    public static int getFloatBallColor() {
        String colorStr = Prefs.getString("sp_float_ball_color_key", "F0CDCDCD");
        return parseColor(colorStr);
    }

    public static int parseColor(String colorStr) {
        // default color, the same as "F0CDCDCD"
        int color = 0xF0CDCDCD;
        if (!TextUtils.isEmpty(colorStr)) {
            try {
                // Six digits are treated as RGB and made opaque, so 00FF00 becomes 0xFF00FF00;
                // eight digits are read as ARGB. Other lengths and unparsable text keep the
                // default.
                if (colorStr.length() == 6) {
                    color = Color.parseColor("#FF" + colorStr);
                } else if (colorStr.length() == 8) {
                    color = Color.parseColor("#" + colorStr);
                }
            } catch (Exception e) {
            }
        }
        return color;
    }

    public static final String getFileName(String url, String contentDisposition, String mimeType) {
        String filename = null;

        if (!TextUtils.isEmpty(contentDisposition)) {
            String headerFilename = "";
            try {
                Matcher m = ATTACHMENT_FILENAME_PATTERN.matcher(contentDisposition);
                if (m.find()) {
                    headerFilename = m.group(2);
                }
            } catch (IllegalStateException ex) {
            }
            if (!TextUtils.isEmpty(headerFilename)) {
                filename = headerFilename;
                // Only the part after the last slash is kept, so a header name of dir/a.pdf yields
                // a.pdf.
                final int idx = filename.lastIndexOf('/') + 1;
                if (idx > 0) {
                    filename = filename.substring(idx);
                }
            }
        }

        // If the content disposition gave no filename, take it from the URL
        if (TextUtils.isEmpty(filename)) {
            String fromUrl = Uri.decode(url);
            if (null != fromUrl) {
                final int qIdx = fromUrl.indexOf('?');
                if (qIdx > 0) {
                    fromUrl = fromUrl.substring(0, qIdx);
                }
                if (!fromUrl.endsWith("/")) {
                    final int slash = fromUrl.lastIndexOf('/') + 1;
                    if (slash > 0) {
                        filename = fromUrl.substring(slash);
                    }
                }
            }
        }

        if (TextUtils.isEmpty(filename)) {
            // Last resort: download followed by a fourteen-digit timestamp.
            filename = StringConcat.builderOf("download").append(DateUtils.format(new Date(), "yyyyMMddHHmmss")).toString();
        }

        // Add an extension if filename does not have one, or replace it when it does not match the MIME type
        String extPart;
        String namePart;

        int dotIndex = filename.lastIndexOf('.');
        if (dotIndex < 0) {
            String webkitExt = null;
            if (!TextUtils.isEmpty(mimeType)) {
                // With no dot, the extension comes from MimeTypeMap. Failing that, text/html falls
                // back to .html, other text types to .txt and anything else to .bin, so report
                // with application/pdf becomes report.pdf.
                webkitExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (!TextUtils.isEmpty(webkitExt)) {
                    webkitExt = StringConcat.concat(".", webkitExt);
                }
            }
            if (TextUtils.isEmpty(webkitExt)) {
                if (mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("text/")) {
                    if (mimeType.equalsIgnoreCase("text/html")) {
                        webkitExt = ".html";
                    } else {
                        webkitExt = ".txt";
                    }
                } else {
                    webkitExt = ".bin";
                }
            }
            namePart = filename;
            extPart = webkitExt;
            filename = StringConcat.concat(namePart, extPart);
        } else {
            String webkitExt = null;
            if (!TextUtils.isEmpty(mimeType)) {
                int extDot = filename.lastIndexOf('.');
                // extDot equals dotIndex. The current extension is kept when its MIME type is
                // unknown or matches. Otherwise it is replaced by the MIME type's extension unless
                // that is empty or bin, so a.txt with image/png becomes a.png.
                String typeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename.substring(extDot + 1));
                if (null == typeFromExt || typeFromExt.equalsIgnoreCase(mimeType)) {
                    webkitExt = null;
                } else {
                    String extFromType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                    if (!TextUtils.isEmpty(extFromType) && !extFromType.equalsIgnoreCase("bin")) {
                        webkitExt = StringConcat.concat(".", extFromType);
                    }
                }
            }
            if (TextUtils.isEmpty(webkitExt)) {
                extPart = filename.substring(dotIndex);
            } else {
                extPart = webkitExt;
            }
            namePart = filename.substring(0, dotIndex);
            filename = StringConcat.concat(namePart, extPart);
        }

        return filename;
    }

}

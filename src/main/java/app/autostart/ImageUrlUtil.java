/*
 * Cuts query strings or other trailing text off after a .jpeg, .jpg or .png extension in image
 * URLs, returning strings that do not match unchanged.
 */
package app.autostart;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ImageUrlUtil {
    public static Pattern URL_IMAGE_PATTERN =
            Pattern.compile("(https?|ftp|file)://.*\\.(jpeg|jpg|png).+$");

    // Drops whatever follows the image extension in the URL
    public static String normalizeImageUrl(String url) {
        Matcher matcher = URL_IMAGE_PATTERN.matcher(url);
        if (matcher.find()) {
            int idxJpeg = StringUtils.indexOf(url, ".jpeg");
            if (idxJpeg > 0) {
                url = StringUtils.substring(url, 0, idxJpeg) + ".jpeg";
            } else {
                int idxJpg = StringUtils.indexOf(url, ".jpg");
                if (idxJpg > 0) {
                    url = StringUtils.substring(url, 0, idxJpg) + ".jpg";
                } else {
                    int idxPng = StringUtils.indexOf(url, ".png");
                    if (idxPng > 0) {
                        url = StringUtils.substring(url, 0, idxPng) + ".png";
                    }
                }
            }
        }
        return url;
    }
}

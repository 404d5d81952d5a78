/*
 * Finds web links in free text and tests whether a string starts with an http or https scheme.
 */
package app.util2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 功能: Url 工具
 *
 */
public class UrlUtils {

    public static String URL_REGEX = "(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";

    public static Pattern URL_PATTERN = Pattern.compile(URL_REGEX);

    public static List<String> extractUrls(String text) {
        List<String> urls = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = URL_PATTERN.matcher(text);
            while (matcher.find()) {
                // The pattern has one group, so only group 0, the whole match, is checked, and ftp
                // and file links are dropped.
                for (int i = 0; i < matcher.groupCount(); i++) {
                    String url = matcher.group(i);
                    if (isHttpUrl(url)) {
                        urls.add(url);
                    }
                }
            }
        }
        return urls;
    }

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            Pattern p = Pattern.compile("^https?://");
            // Spaces are removed before the case-sensitive prefix test.
            Matcher m = p.matcher(url.replace(" ", ""));
            return m.find();
        }
    }
}

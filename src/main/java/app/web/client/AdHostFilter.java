/*
 * Decides whether web requests are treated as ads, and spaces out requests per site. isAdHost
 * loads a host list from the "ad_hosts" asset on first use, then checks the host and each parent
 * domain through isAdDomain. isWhitelistedUri matches host plus path exactly against a fixed set.
 * adMatchRules and answerUrlPattern hold per-site rules for callers to read. getRequestDelay picks
 * a delay value by URL substring. All state is static and shared by every caller.
 */
package app.web.client;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lornelio.malt.api.model.AdMatchHost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 广告过滤规则
 */
public class AdHostFilter {
    /**
     * Null until the first isAdHost call fills it, and isAdDomain relies on that load having
     * already happened.
     */
    public static Set<String> adHosts;
    /**
     * Entries are host plus path, with no scheme or query, so they are compared with what
     * isWhitelistedUri builds.
     */
    public static Set<String> whitelistUrls = new HashSet<String>() {
        {
            add("www.zhihu.com/commercial_api/banners_v3/answer_down_sticky");
            add("www.zhihu.com/commercial_api/banners_v3/mobile_question_cpd");
            add("www.zhihu.com/api/v4/hot_recommendation");
            add("www.zhihu.com/api/v4/growth/mobile_top_banner");
            add("www.zhihu.com/api/v3/feed/topstory/hot-list-web");
            add("www.zhihu.com/commercial_api/banners_v3/mobile_banner");
            add("www.zhihu.com/api/v4/search/top_search/tabs/hot/items");
            add("tieba.baidu.com/mo/q/recommend");
            add("m.weibo.cn/comments/hotflow");
            add("api.bilibili.com/x/article/actinfo");

        }
    };
    /**
     * Maps an exact host to the path rules applied to that host, each wrapped in an AdMatchHost.
     */
    public static Map<String, Set<AdMatchHost>> adMatchRules = new HashMap<String, Set<AdMatchHost>>(512) {
        {
            put("www.zhihu.com", new HashSet<AdMatchHost>() {
                {
                    add(new AdMatchHost("^/api/v4/questions/*/meta_related_topics"));
                    add(new AdMatchHost("^/api/v4/questions/*/recommend-readings"));
                    add(new AdMatchHost("^/api/v4/answers/*/related-readings"));
                }
            });
            put("zhuanlan.zhihu.com", new HashSet<AdMatchHost>() {
                {
                    add(new AdMatchHost("^/api/articles/*/recommendation"));
                }
            });
            put("m.toutiao.com", new HashSet<AdMatchHost>() {
                {
                    add(new AdMatchHost("^/related/open/*"));
                }
            });
        }
    };
    /**
     * Matches only at the start of the URL, on http or https, for question-answer page addresses
     * on one fixed host.
     */
    public static Pattern answerUrlPattern = Pattern.compile("^https?://www.zhihu.com/question/\\d*/answer/\\d*");

    public static boolean isAdHost(Context context, String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // Lazy load: on the first call the asset is read line by line, and empty lines and lines
        // starting with "#" are skipped.
        if (adHosts == null) {
            Set<String> result = new HashSet<>();
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open("ad_hosts");
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.length() > 0 && !line.startsWith("#")) {
                        result.add(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // On an IOException the lines read so far, possibly none, become the set, so the asset
            // is never retried.
            adHosts = result;
        }
        int index = host.indexOf(".");
        if (adHosts.contains(host)) {
            return true;
        }
        // The exact host is checked first, then its parent domains. For "a.b.example.com" this
        // tries "b.example.com", then "example.com"; "com" has no dot and is never looked up.
        if (index >= 0 && index + 1 < host.length() && isAdDomain(host.substring(index + 1))) {
            return true;
        }
        return false;
    }

    public static boolean isAdDomain(String subDomain) {
        if (TextUtils.isEmpty(subDomain)) {
            return false;
        }
        int index = subDomain.indexOf(".");
        // Each recursion drops the leftmost label. A name with no dot returns false, so a listed
        // single-label entry never matches as a suffix.
        return index >= 0 && (adHosts.contains(subDomain) || (index + 1 < subDomain.length() && isAdDomain(subDomain.substring(index + 1))));
    }

    public static boolean isWhitelistedUri(Uri uri) {
        if (uri != null) {
            String hostWithPath = uri.getHost() + uri.getPath();
            return whitelistUrls.contains(hostWithPath);
        } else {
            return false;
        }
    }

    /**
     * 请求间隔
     */
    public static long getRequestDelay(String url) {
        // The first matching substring wins, in this order, so a URL holding two listed site names
        // gets the earlier site's delay. A null URL matches nothing and gets the 500 default.
        if (StringUtils.contains(url, "tieba.baidu.com")) {
            return 2000;
        }
        if (StringUtils.contains(url, "zhihu.com")) {
            return 1000;
        }
        if (StringUtils.contains(url, "leetcode-cn.com")) {
            return 0;
        }
        if (StringUtils.contains(url, "coolapk.com")) {
            return 0;
        }
        if (StringUtils.contains(url, "douban.com")) {
            return 0;
        }
        if (StringUtils.contains(url, "weibointl.api.weibo.cn")) {
            return 0;
        }
        return 500;
    }
}

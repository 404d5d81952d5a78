/*
 * Handles page events for WebViewAct. When a page finishes it updates the title and progress, then
 * after 3 seconds either installs a scroll listener or marks the feed read and may start an
 * automatic archive save. For activated users with ad filtering on, shouldInterceptRequest answers
 * ad requests with a short text body instead of the real content. shouldOverrideUrlLoading cancels
 * one dispatch URL, records lastUrl for http links, and refuses to load non-http schemes.
 */
package app.web.client;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lornelio.malt.api.model.AdMatchHost;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.web.WebViewAct;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.Set;

import app.common.Logger;
import app.db.transaction.SubjectHelper;
import app.util.CompatUtils;
import app.util2.UrlUtils;
import org.apache.commons.lang3.StringUtils;

public class WebActivityClient extends WebViewClient {

    public final WebViewAct activity;

    public WebActivityClient(WebViewAct webActivity) {
        this.activity = webActivity;
    }

    @Override
    public void onPageFinished(WebView view, final String url) {
        if (TextUtils.isEmpty(activity.feedInfo.getName())
                || UrlUtils.isHttpUrl(activity.feedInfo.getName())) {
            activity.updateTitle(view.getTitle());
        }
        activity.hideProgress();
        // The finished URL is passed so the activity can restore its saved progress for that host.
        activity.restoreProgressForHost(url);

        activity.webView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Skipped when the activity is closing, or when an earlier delayed run already
                // installed a listener, so repeated page finishes add at most one.
                if (!activity.isFinishing()
                        && activity.webView.getWebScrollListener() == null) {
                    // canScrollVertically(1) is true while there is more content below. Otherwise
                    // the whole page is visible, so the feed is marked read at once.
                    if (activity.webView.canScrollVertically(1)) {
                        activity.webView.setWebScrollListener(
                                new WebViewActHolder(activity));
                    } else {
                        CompatUtils.markFeedRead(activity.feedInfo.url);
                        // 自动离线功能
                        if (AndroidApp.autoSaveBox
                                && SubjectHelper.userInfo.isActivate) {
                            String currentUrl = activity.webView.getUrl();
                            // A non-http URL means the offline copy is still showing, so there is
                            // nothing to save.
                            if (!UrlUtils.isHttpUrl(currentUrl)) {
                                // 仍在离线页面
                                Logger.logDebug("WebActivity", "it's offline -> " + currentUrl);
                                return;
                            }
                            if (activity.isOfflineFileSaved(activity.feedInfo.attach)) {
                                // 如果该链接已保存成功，则不再执行离线保存
                                return;
                            }
                            // Reached only when auto-save is on, the user is activated, the page
                            // is http and no offline file exists for attach.
                            activity.scheduleArchiveSave();
                        }
                    }
                }
            }
        }, 3000);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      WebResourceRequest request) {
        if (SubjectHelper.userInfo.isActivate && AndroidApp.adFilter) { // 已激活并开启了广告过滤
            // host stays null when the request has no URL.
            String host = null;
            Uri requestUrl = request.getUrl();
            if (requestUrl != null) {
                host = requestUrl.getHost();
                Logger.logDebug("WebActivity", "web resource url -> " + requestUrl.toString());
            }
            // The StringUtils.contains test on the feed URL and this host must be false before
            // isAdHost is consulted. When it is true, host blocking is skipped.
            if (!StringUtils.contains(activity.feedInfo.url, host) && AdHostFilter.isAdHost(activity, host)) {
                if (requestUrl != null) {
                    Logger.logError("WebActivity", "web resource url -> " + requestUrl.toString());
                }
                // The placeholder body stops the real resource from loading.
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("{广告}".getBytes()));
            }
            if (!AdHostFilter.isWhitelistedUri(requestUrl)) {
                // 按 host 查找需要拦截的路径规则
                boolean matched = false;
                if (requestUrl != null) {
                    // Rules are keyed by exact host. The first rule whose pattern matches the path
                    // ends the search.
                    Set<AdMatchHost> matchHosts = AdHostFilter.adMatchRules.get(requestUrl.getHost());
                    if (matchHosts != null && matchHosts.size() > 0) {
                        Iterator<AdMatchHost> iterator = matchHosts.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().matches(requestUrl.getPath())) {
                                matched = true;
                                break;
                            }
                        }
                    }
                }
                if (!matched) {
                    // No path rule matched, so the request loads normally.
                    return super.shouldInterceptRequest(view, request);
                }
            }
            if (requestUrl != null) {
                Logger.logError("WebActivity", "web resource url -> " + requestUrl.toString());
            }
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("{广告}".getBytes()));
        }
        // With the user not activated or ad filtering off, every request loads normally.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 豆瓣拦截
        boolean douban = StringUtils.contains(url, "www.douban.com/doubanapp/dispatch");
        // A URL containing the dispatch path cancels the navigation and does nothing else.
        if (douban) {
            return true;
        }
        // startsWithIgnoreCase also accepts https and upper-case schemes.
        boolean http = StringUtils.startsWithIgnoreCase(url, "http");
        if (http) {
            // lastUrl is cleared when the target is the feed's own URL (compared after "://"), or
            // when the feed's URL is a zhihu or weibo one. Otherwise it keeps the target URL for
            // the activity.
            String host = StringUtils.substringAfter(activity.feedInfo.url, "://");
            String toHost = StringUtils.substringAfter(url, "://");
            if (StringUtils.equals(host, toHost)) {
                activity.lastUrl = "";
            } else if (StringUtils.containsIgnoreCase(host, ".zhihu.")
                    || StringUtils.containsIgnoreCase(host, "weibo.")) {
                activity.lastUrl = "";
            } else {
                activity.lastUrl = url;
            }
        }
        // false lets the WebView load http and https links itself. true cancels every other scheme
        // here.
        return !http;
    }
}

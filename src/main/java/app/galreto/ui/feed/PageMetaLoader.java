/*
 * Fetches the page at url with Jsoup, fills the activity's pendingTitle and pendingImage from meta
 * tags, and passes both to updateFeedInfo. The two activity fields carry the result from run to
 * onComplete, so run has to finish before onComplete reads them.
 */
package app.galreto.ui.feed;

import android.text.TextUtils;

import com.solnorio.android.galreto.ui.GalreToAct;

import app.request.callback.ActionCallback;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class PageMetaLoader implements ActionCallback {

    public final GalreToAct activity;
    public final String url;

    public PageMetaLoader(GalreToAct activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() throws Exception {
        // Blocks on the network request and throws if the fetch or parse fails.
        Document document = Jsoup.connect(url).get();
        // Take title and image from the Open Graph / Twitter meta tags in the page head
        for (Element element : document.head().getElementsByAttribute("property")) {
            // Stops scanning once both fields are non-empty; values already set on the activity
            // before run count too.
            if (!TextUtils.isEmpty(activity.pendingTitle)
                    && !TextUtils.isEmpty(activity.pendingImage)) {
                break;
            }

            String name = element.attr("property");
            if ("og:title".equals(name) || "twitter:title".equals(name)) {
                activity.pendingTitle = element.attr("content");
            } else if ("og:image".equals(name) || "twitter:image".equals(name)) {
                activity.pendingImage = element.attr("content");
            }
        }

        // Falls back to the document's title element when no title meta tag matched.
        if (TextUtils.isEmpty(activity.pendingTitle)) {
            activity.pendingTitle = document.title();
        }
    }

    @Override
    public void onComplete() {
        activity.updateFeedInfo(activity.pendingTitle, activity.pendingImage);
    }

    @Override
    public void onError(Throwable e) {

    }
}

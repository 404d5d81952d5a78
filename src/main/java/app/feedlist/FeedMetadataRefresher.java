package app.feedlist;

import android.database.Cursor;
import android.text.TextUtils;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.ui.home.FeedHomeFragment;

import java.util.ArrayList;
import java.util.List;

import app.common.ToastUtils;
import app.db.helper.DbManager;
import app.db.schema.FeedTable;
import app.request.callback.ActionCallback;
import app.util.CompatUtils;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class FeedMetadataRefresher implements ActionCallback {

    public final FeedHomeFragment fragment;

    public FeedMetadataRefresher(FeedHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() throws Exception {
        DbManager dbManager = DbManager.getInstance();
        List<FeedInfo> feedInfoList = new ArrayList<>();

        // Selects feeds whose title is null, empty, or like 'http%', newest pubTime first.
        final StringBuilder selectionBuilder = new StringBuilder()
                .append(FeedTable.title.name()).append(" is null or ")
                .append(FeedTable.title.name()).append(" = '' or ");
        final String noTitleSelection = selectionBuilder.append(FeedTable.title.name())
                .append(" like 'http%' ").toString();
        Cursor cursor = null;
        try {
            cursor = dbManager.query("feeds", FeedTable.getSelectableColumns(),
                    noTitleSelection, null, null, null,
                    FeedTable.pubTime.name() + " DESC");
            while (cursor.moveToNext()) feedInfoList.add(FeedTable.toFeedInfo(cursor));
        } finally {
            // Closes the cursor even if reading a row throws.
            if (cursor != null) cursor.close();
        }

        // update feed metadata
        Exception failure = null;
        for (FeedInfo feedInfo : feedInfoList) {
            // Pages are fetched one after another. A page that fails is skipped, the later feeds
            // are still updated, and the first failure is reported once the loop is done.
            try {
                Document pageDocument = Jsoup.connect(feedInfo.url).get();
                for (Element meta : pageDocument.head().getElementsByAttribute("property")) {
                    // Stops scanning meta tags once title is non-empty and does not start with "http",
                    // and image is non-empty.
                    if (!TextUtils.isEmpty(feedInfo.title) && !StringUtils.startsWith(feedInfo.title, "http")
                            && !TextUtils.isEmpty(feedInfo.image)) break;
                    String property = meta.attr("property");
                    // Open Graph and Twitter tags are treated alike, so a later matching tag
                    // overwrites an earlier one.
                    if ("og:title".equals(property) || "twitter:title".equals(property))
                        feedInfo.title = meta.attr("content");
                    else if ("og:image".equals(property) || "twitter:image".equals(property))
                        feedInfo.image = meta.attr("content");
                }
                // Falls back to the document title when no tag gave a usable title.
                if (TextUtils.isEmpty(feedInfo.title) || StringUtils.startsWith(feedInfo.title, "http"))
                    feedInfo.title = pageDocument.title();
                // Runs for every selected feed, even when no field changed.
                CompatUtils.upsertFeed(feedInfo);
            } catch (Exception e) {
                if (failure == null) failure = e;
            }
        }
        if (failure != null) throw failure;
    }

    @Override
    public void onComplete() {
        FeedHomeFragment.refreshListView(fragment);
        fragment.hideActivityProgress();
    }

    @Override
    public void onError(Throwable throwable) {
        ToastUtils.showShort(fragment.getContext(), throwable.getMessage());
        fragment.hideActivityProgress();
        // Feeds updated before or after the failing page are shown too.
        FeedHomeFragment.refreshListView(fragment);
    }
}

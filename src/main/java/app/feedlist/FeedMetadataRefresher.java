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
import app.util.text.sql.DpConverter;
import app.web.page.fetch.client.WindowTypes;

import app.util.u2071;

import u5d9.u2bb.u2bb.u2bb.u2bc;
import u5d9.u2be.u2c6.u2bd;
import u5d9.u2be.u2c9.u2c8_2;
import u5d9.u2be.u2c9.u2d1_2;

public class FeedMetadataRefresher implements ActionCallback {

    public final FeedHomeFragment fragment;

    public FeedMetadataRefresher(FeedHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run2() throws Exception {
        DbManager dbManager = DbManager.getInstance();
        List<FeedInfo> feedInfoList = new ArrayList<>();

        // Selects feeds whose title is null, empty, or like 'http%', newest pubTime first.
        final StringBuilder selectionBuilder = new StringBuilder()
                .append(FeedTable.title.name()).append(" is null or ")
                .append(FeedTable.title.name()).append(" = '' or ");
        final String getNoTitleSelection = DpConverter.appendNameAndBuild(FeedTable.title, selectionBuilder,
                " like 'http%' ");
        Cursor cursor = null;
        try {
            cursor = dbManager.query("feeds", FeedTable.getSelectableColumns(),
                    getNoTitleSelection, null, null, null,
                    FeedTable.pubTime.name() + " DESC");
            while (cursor.moveToNext()) feedInfoList.add(FeedTable.toFeedInfo(cursor));
        } finally {
            // Closes the cursor even if reading a row throws.
            if (cursor != null) cursor.close();
        }

        // update feed metadata
        for (FeedInfo feedInfo : feedInfoList) {
            // Pages are fetched one after another, so any exception leaves run2 and later feeds in
            // the list are not updated.
            u2c8_2 pageDocument = ((u2bd) WindowTypes.connect(feedInfo.url)).ʻ();
            for (u2d1_2 lnk : pageDocument.ⁱ().ˆ("property")) {
                // Stops scanning meta tags once title is non-empty, fails u2bc.ˈ(title, "http"),
                // and image is non-empty.
                if (!TextUtils.isEmpty(feedInfo.title) && !u2bc.ˈ(feedInfo.title, "http")
                        && !TextUtils.isEmpty(feedInfo.image)) break;
                String element = lnk.ʼ("property");
                // Open Graph and Twitter tags are treated alike, so a later matching tag
                // overwrites an earlier one.
                if ("og:title".equals(element) || "twitter:title".equals(element))
                    feedInfo.title = lnk.ʼ("content");
                else if ("og:image".equals(element) || "twitter:image".equals(element))
                    feedInfo.image = lnk.ʼ("content");
            }
            // Falls back to pageDocument.ﹳ() when no tag gave a usable title.
            if (TextUtils.isEmpty(feedInfo.title) || u2bc.ˈ(feedInfo.title, "http"))
                feedInfo.title = pageDocument.ﹳ();
            // Runs for every selected feed, even when no field changed.
            u2071.ʼ(feedInfo);
        }
    }

    @Override
    public void onComplete() {
        FeedHomeFragment.refreshListView(fragment);
        fragment.refreshFeeds();
    }

    @Override
    public void onError(Throwable throwable) {
        ToastUtils.showShort(fragment.getContext(), throwable.getMessage());
        FeedHomeFragment.reloadListData(fragment);
    }
}

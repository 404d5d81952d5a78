package app.web.client;

import android.content.ContentValues;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.web.MarkdownAct;

import java.util.List;

import u2c6.u1d4e.u2bb.u2bd.u2bc;
import app.stash.core.common.SPUtils;
import app.common.ToastUtils;
import app.stash.core.request.BackgroundTask;
import app.stash.core.module.db.helper.DbHelper;
import app.db.schema.FeedTable;
import app.storage.StorageHelper;

import u2ca.u2bb.u2bb.u1d62.u674_2;
import u2ca.u2bb.u2bb.u2bf_2;
import u2ca.u2bb.u2bb.u2c8_2;

import u5d9.u2bc.u2bc.u1d4e;

/**
 * Fetches the feed attachment in the background, then renders it and marks the feed read.
 */
public class MarkdownLoadTask implements BackgroundTask {
    public final MarkdownAct activity;
    public final u2bf_2 task;

    public MarkdownLoadTask(MarkdownAct activity, u2bf_2 task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onSuccess(Object result) {
        Spanned spanned = (Spanned) result;
        TextView view = activity.contentText;
        u2c8_2 impl = (u2c8_2) task;
        // Plugins get one pass before setText and another after, each walking impl.ʿ in the same
        // order.
        for (u674_2 plugin : (List<u674_2>) (List) impl.ʿ) {
            plugin.ʻ(view, spanned);
        }
        view.setText(spanned, impl.ʻ);
        for (u674_2 plugin : (List<u674_2>) (List) impl.ʿ) {
            plugin.ʻ(view);
        }

        FeedInfo oldInfo = activity.feedInfo;
        // The feed is marked read in memory first; the row is written only when localId is
        // positive.
        oldInfo.read = 1;
        ContentValues values = new ContentValues();
        if (oldInfo.read != null)
            values.put(FeedTable.ext_2.name(), oldInfo.read);
        if (oldInfo.localId > 0)
            DbHelper.update("feeds", values, FeedTable._id + " = ? ", new String[]{oldInfo.localId + ""});
    }

    @Override
    public Object call() throws Exception {
        // The remote fetch happens only when the file is not cached and the URL, account and
        // password are all non-empty.
        if (!activity.hasCachedFile(activity.feedInfo.attach)) {
            String url = SPUtils.getString("sp_web_dav_url_key", "");
            String account = SPUtils.getString("sp_web_dav_account_key", "");
            String password = StorageHelper.getPassword(account);
            // Adds a trailing slash so the path joined below does not run into the last segment.
            if (!TextUtils.isEmpty(url) && !url.endsWith("/")) {
                url = url + "/";
            }
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                u2bc webDavClient = new u2bc();
                webDavClient.ʻ(account, password);
                String fullUrl = url + "悬浮阅读/files/" + activity.feedInfo.attach;
                if (webDavClient.ʼ(fullUrl)) {
                    StorageHelper.saveTextToFilesDir(webDavClient.ʽ(fullUrl), activity.feedInfo.attach);
                }
            }
        }
        // Reached whether or not the remote fetch ran.
        String text = StorageHelper.readFilesDirFile(activity.feedInfo.attach);
        activity.feedInfo.desc = text;
        u1d4e node = task.ʻ(text);
        return task.ʻ(node);
    }

    @Override
    public void onError(Throwable e) {
        ToastUtils.showShort(activity, e.getMessage());
    }

}

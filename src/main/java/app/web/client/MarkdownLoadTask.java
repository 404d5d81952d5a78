/*
 * Loads a feed's markdown attachment and shows it in MarkdownAct. call() first fetches the
 * attachment from a WebDAV server when no local copy exists, using the URL and account from Prefs
 * and a password from StorageHelper. It then reads the local file, keeps the text in
 * feedInfo.desc, and returns the rendered Spanned. onSuccess shows that result, marks the feed
 * read and saves that to its database row. onError shows the exception message as a toast.
 */
package app.web.client;

import android.content.ContentValues;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.web.MarkdownAct;

import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;
import app.common.Prefs;
import app.common.ToastUtils;
import app.request.callback.SafeTask;
import app.db.transaction.SubjectHelper;
import app.db.schema.FeedTable;
import app.storage.StorageHelper;

import io.noties.markwon.Markwon;

import org.commonmark.node.Node;

public class MarkdownLoadTask implements SafeTask {
    public final MarkdownAct activity;
    public final Markwon markwon;

    public MarkdownLoadTask(MarkdownAct activity, Markwon markwon) {
        this.activity = activity;
        this.markwon = markwon;
    }

    @Override
    public void onSuccess(Object result) {
        Spanned spanned = (Spanned) result;
        TextView view = activity.contentText;
        // Markwon's plugins get one pass before setText and another after, in the same order.
        markwon.setParsedMarkdown(view, spanned);

        FeedInfo feedInfo = activity.feedInfo;
        // The feed is marked read in memory and under the ext_2 column. The row in "feeds" is
        // updated only when localId is positive, which means the feed has a local row.
        feedInfo.read = 1;
        ContentValues values = new ContentValues();
        if (feedInfo.read != null)
            values.put(FeedTable.ext_2.name(), feedInfo.read);
        if (feedInfo.localId > 0)
            SubjectHelper.updateRows("feeds", values, FeedTable._id + " = ? ", new String[]{feedInfo.localId + ""});
    }

    @Override
    public Object call() throws Exception {
        // The remote download runs only when no cached copy of the attachment file exists yet.
        if (!activity.hasCachedFile(activity.feedInfo.attach)) {
            String url = Prefs.getString("sp_web_dav_url_key", "");
            String account = Prefs.getString("sp_web_dav_account_key", "");
            String password = StorageHelper.getPassword(account);
            // A trailing slash is added so the fixed folder path joins cleanly: a base of "dav"
            // becomes "dav/".
            if (!TextUtils.isEmpty(url) && !url.endsWith("/")) {
                url = url + "/";
            }
            // All three settings must be non-empty; otherwise the download is skipped and the
            // local file is read anyway.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                OkHttpSardine webDavClient = new OkHttpSardine();
                webDavClient.setCredentials(account, password);
                String fullUrl = url + "悬浮阅读/files/" + activity.feedInfo.attach;
                // A missing remote file is skipped silently, and the local read still follows.
                if (webDavClient.exists(fullUrl)) {
                    StorageHelper.copyStreamToFilesDir(webDavClient.get(fullUrl), activity.feedInfo.attach);
                }
            }
        }
        String text = StorageHelper.readFilesDirFile(activity.feedInfo.attach);
        // The raw text is kept on the feed before rendering, so it is there even if parsing
        // throws.
        activity.feedInfo.desc = text;
        Node node = markwon.parse(text);
        return markwon.render(node);
    }

    @Override
    public void onError(Throwable e) {
        // Any failure in call() reaches here as a short toast of the exception message.
        ToastUtils.showShort(activity, e.getMessage());
    }

}

/*
 * Background task that loads an item's attachment text for the add-content screen. If the file is
 * not in local storage, it downloads it into the files directory from the WebDAV server set in
 * preferences, using the account's stored password. It then reads the local file. On success the
 * text goes into the content input; on failure the error message is shown as a toast.
 */
package app.ui.ugc;

import android.text.TextUtils;

import com.solnorio.android.galreto.ui.ugc.AddContentAct;

import app.common.Prefs;
import app.common.ToastUtils;
import app.request.callback.SafeTask;
import app.storage.StorageHelper;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

public class AttachmentLoader implements SafeTask<String> {

    public final AddContentAct activity;

    public AttachmentLoader(AddContentAct act) {
        activity = act;
    }

    @Override
    public String call() throws Exception {
        if (!activity.attachmentExists(activity.feed.attach)) { // not available locally, fetch it over WebDAV
            final String url = Prefs.getString("sp_web_dav_url_key", "");
            final String account = Prefs.getString("sp_web_dav_account_key", "");
            final String password = StorageHelper.getPassword(account);
            String newUrl = url;
            // Adds a trailing slash so the folder path joins cleanly, e.g. a base ending in dav
            // becomes dav/.
            if (!TextUtils.isEmpty(newUrl) && !newUrl.endsWith("/")) {
                newUrl = newUrl + "/";
            }
            // The download is skipped unless URL, account and password are all non-empty; the
            // local read below runs either way.
            if (!TextUtils.isEmpty(newUrl) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                OkHttpSardine sardine = new OkHttpSardine();
                sardine.setCredentials(account, password);
                final String sharedPath = newUrl + "悬浮阅读/files/" + activity.feed.attach;
                if (sardine.exists(sharedPath)) {
                    StorageHelper.copyStreamToFilesDir(sardine.get(sharedPath), activity.feed.attach);
                }
            }
        }
        return StorageHelper.readFilesDirFile(activity.feed.attach);

    }

    @Override
    public void onSuccess(String result) {
        // Shows the loaded attachment text in the body editor (bound to feed.desc).
        activity.binding.contentInput.setText(result);
    }

    @Override
    public void onError(Throwable e) {
        ToastUtils.showShort(activity, e.getMessage());
    }

}

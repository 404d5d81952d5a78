/*
 * Runs when the web page archive write reports back, ignoring the value it receives. If a file
 * exists at filePath it stores a new FeedInfo pointing at that file, sets the shared feedsChanged
 * flag, shows a toast and finishes the activity with RESULT_OK. Otherwise it does nothing.
 */
package app.web.client;

import android.app.Activity;
import android.webkit.ValueCallback;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.web.WebViewAct;

import app.common.ToastUtils;
import app.util.CompatUtils;
import app.webtools.DeviceHelper;

import org.apache.commons.lang3.StringUtils;

public class OfflineSaveCallback implements ValueCallback {

    public final WebViewAct activity;
    public final String filePath;

    public OfflineSaveCallback(WebViewAct activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public void onReceiveValue(Object value) {
        // Nothing happens unless the archive was written (WebViewAct.hasOfflineFile).
        if (WebViewAct.hasOfflineFile(activity, filePath)) {
            // Only url, title, attachName and attach are set. Other fields of the activity's
            // feedInfo are not carried into the saved record.
            FeedInfo feedInfo = new FeedInfo();
            feedInfo.url = activity.feedInfo.url;
            // When the display title is empty, title and attachName stay unset.
            if (StringUtils.isNotEmpty(activity.feedInfo.getName())) {
                feedInfo.title = activity.feedInfo.getName();
                feedInfo.attachName = activity.feedInfo.getName();
            }
            feedInfo.attach = filePath;
            CompatUtils.saveFeedInfo(feedInfo);
            DeviceHelper helper = DeviceHelper.INSTANCE;
            // The flag lives on the DeviceHelper singleton, so any code reading it sees the change
            // after this save.
            helper.feedsChanged = true;
            ToastUtils.showShort(helper.application, "离线保存成功~");
            // The result is set before finish so the caller receives RESULT_OK.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}

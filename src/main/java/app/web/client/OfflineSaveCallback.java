package app.web.client;

import android.app.Activity;
import android.webkit.ValueCallback;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.web.WebViewAct;

import app.common.ToastUtils;
import app.util.CompatUtils;
import app.webtools.DeviceHelper;

import u5d9.u2bb.u2bb.u2bb.u2bc;

/**
 * Raw ValueCallback: the received value is ignored; only the activity and filePath are used.
 */
public class OfflineSaveCallback implements ValueCallback {

    public final WebViewAct activity;
    public final String filePath;

    public OfflineSaveCallback(WebViewAct activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public void onReceiveValue(Object value) {
        // Nothing happens unless WebViewAct.shouldSaveOffline accepts this path.
        if (WebViewAct.shouldSaveOffline(activity, filePath)) {
            FeedInfo feedInfo = new FeedInfo();
            feedInfo.url = activity.feedInfo.url;
            // When the u2bc.ʼ test on the display title fails, title and attachName stay unset.
            if (u2bc.ʼ(activity.feedInfo.getName())) {
                feedInfo.title = activity.feedInfo.getName();
                feedInfo.attachName = activity.feedInfo.getName();
            }
            feedInfo.attach = filePath;
            CompatUtils.saveFeedInfo(feedInfo);
            DeviceHelper helper = DeviceHelper.INSTANCE;
            // The flag is set on the shared DeviceHelper instance.
            helper.offlineSaved = true;
            ToastUtils.showShort(helper.context, "离线保存成功~");
            // RESULT_OK is set before finish so the caller sees the save succeeded. Every
            // successful save closes the activity.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}

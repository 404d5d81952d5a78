/*
 * Handles the JsBridge result of generating a document. Progress is hidden first; an empty result
 * gives a failure toast, and any other result is toasted. A result starting with "/" is also saved
 * onto the feed through upsertFeed before the PDF is opened.
 */
package app.web.client;

import com.solnorio.android.galreto.web.WebViewAct;

import jsbridge.core.JsBridge;

import app.common.ToastUtils;
import app.util.CompatUtils;

import org.apache.commons.lang3.StringUtils;

public final class TextResultCallback implements JsBridge.ResultCallback {
    public final WebViewAct owner;

    public TextResultCallback(WebViewAct owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String result) {
        owner.hideProgress();
        if (StringUtils.isEmpty(result)) {
            ToastUtils.showShort(owner, "生成失败~");
        } else {
            ToastUtils.showShort(owner, result);
            // A path is the made PDF: it is kept as the feed's PDF (ext_txt_2) and shown.
            if (result.startsWith("/")) {
                owner.feedInfo.pdfPath = result;
                // Persisting before opening keeps the stored path even if the viewer fails to
                // open.
                CompatUtils.upsertFeed(owner.feedInfo);
                owner.openPdf(result);
            }
        }
    }
}

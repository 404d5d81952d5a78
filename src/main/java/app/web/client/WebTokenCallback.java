/*
 * Subscriber for a web token request that opens a browser chooser. On success with data, the token
 * is appended to the token-login address. A failed response, missing data or an error opens the
 * plain accounts address. Each path then hides the activity's progress indicator.
 */
package app.web.client;

import com.lornelio.malt.api.model.WebTokenRsp;
import com.solnorio.android.galreto.web.WebViewAct;

import app.request.callback.ErrorMessageSubscriber;
import util.intent.IntentUtils;

public class WebTokenCallback extends ErrorMessageSubscriber {
    public final WebViewAct act;

    public WebTokenCallback(WebViewAct act) {
        this.act = act;
    }

    @Override
    public void handleSuccess(Object body) {
        WebTokenRsp rsp = (WebTokenRsp) body;
        if (rsp.isSuccess() && rsp.data != null) {
            String url = "https://accounts.vendor.example/auth/token/login?token=";
            url = url + rsp.data.token;
            IntentUtils.openUrlChooser(act, url);
        } else {
            IntentUtils.openUrlChooser(act, "https://accounts.vendor.example");
        }
        act.hideProgress();
    }

    @Override
    public void handleError(Throwable e) {
        IntentUtils.openUrlChooser(act, "https://accounts.vendor.example");
        act.hideProgress();
    }
}

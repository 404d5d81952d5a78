/*
 * Opens the accounts site in a browser chooser after a web-token request. A successful response
 * carrying data turns the address into the token login path with the token appended; otherwise the
 * bare site address is opened. The error path ends with closeLoading and the success path with
 * finishLoading.
 */
package app.my.dialogs;

import com.lornelio.malt.api.model.WebTokenRsp;
import com.solnorio.android.galreto.ui.my.MyFragment;

import app.request.callback.ErrorMessageSubscriber;
import util.intent.IntentUtils;

/**
 * 账户页面
 */
public class WebTokenCallback extends ErrorMessageSubscriber {

    public final MyFragment fragment;

    public WebTokenCallback(MyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleError(Throwable error) {
        IntentUtils.openUrlChooser(fragment.getContext(), "https://accounts.example");
        MyFragment.closeLoading(fragment);
    }

    @Override
    public void handleSuccess(Object result) {
        WebTokenRsp response = (WebTokenRsp) result;
        String url = "https://accounts.example";
        // A response without success or data still opens the site, only without the token login
        // path.
        if (response.isSuccess() && response.data != null) {
            url = url + "/auth/token/login?token=" + response.data.token;
        }
        IntentUtils.openUrlChooser(fragment.getContext(), url);
        MyFragment.finishLoading(fragment);
    }

}

/*
 * Handles the reply to an activation request made from MyFragment. A successful CommonResponse
 * marks the account activated, persists it, refreshes the bound user and closes the activation
 * dialog. A failed or null response maps its code to a toast message instead. Every reply path
 * ends with MyFragment.endLoading, while a request failure shows the throwable's message and ends
 * with MyFragment.stopLoading.
 */
package app.my.dialogs;

import android.content.Context;

import com.lornelio.malt.api.model.CommonResponse;
import com.lornelio.malt.api.model.UserInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.my.MyFragment;

import app.autostart.LoginCallbackBase;
import app.common.ToastUtils;
import app.db.transaction.SubjectHelper;

/**
 * 激活之后
 */
public class ActivateCallback extends LoginCallbackBase {

    /**
     * Fragment that owns the activation dialog, the activated flag and the data binding that the
     * success path updates.
     */
    public final MyFragment fragment;

    public ActivateCallback(MyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Throwable throwable) {
        ToastUtils.showShort(fragment.getContext(), throwable.getLocalizedMessage());
        MyFragment.stopLoading(fragment);
    }

    @Override
    public void onResult(Object data) {
        CommonResponse result = (CommonResponse) data;
        if (result != null && result.isSuccess()) {
            // The account is read before the activation flag changes, and this same object is
            // bound to the view at the end.
            UserInfo account = SubjectHelper.requireUserInfo();
            fragment.activated.set(true);
            SubjectHelper.setActivated(true);
            fragment.checkActivationCode();
            SubjectHelper.saveUserInfo();
            ToastUtils.showResId(fragment.getContext(), R.string.j1);
            fragment.binding.setUser(account);
            fragment.dialog.dismiss();
        } else {
            Context context = fragment.getContext();
            String message;
            if (result != null) {
                // Codes 100 to 105 each get their own text, and any other code falls to the
                // generic retry text. For example, code 103 tells the user that the usage limit is
                // reached and that old devices must be deactivated on the web.
                switch (result.code) {
                    case 100:
                        message = "操作成功";
                        break;
                    case 101:
                        message = "激活码不存在…";
                        break;
                    case 102:
                        message = "OMG, 参数缺失…";
                        break;
                    case 103:
                        message = "使用次数超限，登陆网页版去反激活旧设备…";
                        break;
                    case 104:
                        message = "已激活，无需再激活…";
                        break;
                    case 105:
                        message = "激活码还未生效或者已经过期…";
                        break;
                    default:
                        message = "激活失败请重试…";
                        break;
                }

            } else {
                // A null response gets the same generic retry text as an unknown code.
                message = "激活失败请重试…";
            }
            ToastUtils.showShort(context, message);
        }
        // Runs after both branches, so the loading state ends whether activation succeeded or not.
        MyFragment.endLoading(fragment);
    }
}

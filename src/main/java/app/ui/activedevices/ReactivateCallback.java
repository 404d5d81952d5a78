package app.ui.activedevices;

import com.lornelio.malt.api.model.CommonResponse;
import com.solnorio.android.galreto.ui.my.user.ActiveDevicesFragment;

import app.common.ToastUtils;
import app.request.callback.ErrorMessageSubscriber;

public class ReactivateCallback extends ErrorMessageSubscriber {
    public final ActiveDevicesFragment fragment;

    public ReactivateCallback(ActiveDevicesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleError(Throwable e) {
        ToastUtils.showShort(fragment.requireContext(), e.getLocalizedMessage());
        // The error path ends with dismissProgress, while success calls startStepCheck and reloads.
        ActiveDevicesFragment.dismissProgress(fragment);
    }

    @Override
    public void handleSuccess(Object res) {
        CommonResponse rsp = (CommonResponse) res;
        // A null or unsuccessful response gets no step update and no reload.
        if (rsp != null && rsp.isSuccess()) {
            ToastUtils.showShort(fragment.requireContext(), "反激活成功...");
            ActiveDevicesFragment.startStepCheck(fragment);
            fragment.loadData();
        } else {
            // A refusal shows the server's reason and ends the loading deactivateItem started.
            ToastUtils.showShort(fragment.requireContext(), rsp != null ? rsp.msg : null);
            ActiveDevicesFragment.dismissProgress(fragment);
        }
    }
}

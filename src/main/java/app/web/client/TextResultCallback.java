package app.web.client;

import com.solnorio.android.galreto.web.WebViewAct$1;

import jsbridge.core.JsBridge;

import app.common.ToastUtils;

import u5d9.u2bb.u2bb.u2bb.u2bc;

public final class TextResultCallback implements JsBridge.ResultCallback {
    public final ActivityRef owner;

    public TextResultCallback(ActivityRef owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String result) {
        // The owner must be a WebViewAct$1, or this cast throws ClassCastException.
        WebViewAct$1 callback = (WebViewAct$1) owner;
        // Progress is hidden before either toast, so it clears on both outcomes.
        callback.this$0.hideProgress();
        if (u2bc.ʻ(result)) {
            ToastUtils.showShort(callback.this$0, "生成失败~");
        } else {
            ToastUtils.showShort(callback.this$0, result);
        }
    }
}

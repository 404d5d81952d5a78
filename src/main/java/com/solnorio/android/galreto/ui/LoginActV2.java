package com.solnorio.android.galreto.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;

import com.lornelio.malt.api.model.LoginInfoReq;
import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyActivity;

import org.reactivestreams.Subscriber;

import app.autostart.LoginCallback;
import app.common.ToastUtils;
import app.db.transaction.SubjectHelper;
import app.network.api.AccountApi;
import app.request.callback.RequestTransformer;
import app.ui.binding.SwitchFormBinding;
import app.util.CompatUtils;
import app.util2.ContentUtils;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

/**
 * Sign-in with e-mail and password (oauth/token). LoginCallback stores the tokens and the account,
 * then onLoginSucceeded hands RESULT_OK back to the caller (MyFragment, request 600).
 */
public class LoginActV2 extends BaseEnjoyActivity implements View.OnClickListener {

    /**
     * Set by LoginCallback after every sign-in answer. LoginCallbackBase sends an HTTP 401 back to
     * this screen only once a sign-in has been tried.
     */
    public static boolean loginAttempted = false;

    public SwitchFormBinding binding;

    /**
     * true shows the sign-in form: title, subtitle and the action text, with the code input
     * hidden.
     */
    public final ObservableBoolean state = new ObservableBoolean(true);

    @Override
    public String getTitleText() {
        return getString(R.string.login_title);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.af);
        binding.setState(state);
        binding.actionText.setOnClickListener(this);
        // The last signed-in account is offered again.
        String account = SubjectHelper.requireUserInfo().getAccount();
        if (!TextUtils.isEmpty(account)) {
            binding.emailInput.setText(account);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == binding.actionText) {
            signIn();
        }
    }

    public void signIn() {
        String email = binding.emailInput.getText().toString().trim();
        String password = binding.passwordInput.getText().toString();
        if (!ContentUtils.isValidEmail(email)) {
            ToastUtils.showResId(this, R.string.login_email_invalid);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showResId(this, R.string.login_password_empty);
            return;
        }
        hideSoftInput();
        showLoading();
        Flowable observable = CompatUtils.client.create(AccountApi.class).login(new LoginInfoReq(email, password))
                .subscribeOn(Schedulers.io())
                .compose(new RequestTransformer());
        LoginCallback callback = new LoginCallback(this, email);
        observable.subscribe((Subscriber) callback);
        addSubscription(callback);
    }

    /**
     * Called by LoginCallback once the tokens and the account are stored.
     */
    public static void onLoginSucceeded(LoginActV2 act) {
        act.hideProgress();
        act.setResult(Activity.RESULT_OK);
        act.finish();
    }
}

/*
 * Shows the signed-in user's settings and sends each tap to another screen or starts a logout
 * request. The user shown comes from SubjectHelper.requireUserInfo, both when the screen opens and
 * on every resume.
 */
package com.solnorio.android.galreto.ui.my;

import android.os.Bundle;
import android.view.View;

import com.lornelio.malt.api.model.UserInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyActivity;

import androidx.databinding.DataBindingUtil;

import app.request.callback.RequestTransformer;
import app.my.dialogs.LogoutCallback;
import app.db.transaction.SubjectHelper;
import app.ui.binding.UserBinding;
import util.intent.IntentUtils;
import app.network.api.AccountApi;
import app.util.CompatUtils;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

public class SettingsAct extends BaseEnjoyActivity implements View.OnClickListener {

  public UserBinding binding;

  @Override public String getTitleText() {
    return getString(R.string.j8);
  }

  @Override public void onResume() {
    super.onResume();

    // Read again on every resume, so edits made on the profile screen appear when the user comes
    // back.
    UserInfo userInfo = SubjectHelper.requireUserInfo();
    binding.setUser(userInfo);
  }

  @Override public void initView(Bundle savedInstanceState) {
    binding = DataBindingUtil.setContentView(this, R.layout.an);
    binding.footerLayout.setOnClickListener(this);
    binding.actionLayout.setOnClickListener(this);
    binding.statsLayout.setOnClickListener(this);
    binding.nameText.setOnClickListener(this);
    binding.contentLayout.setOnClickListener(this);
    UserInfo userInfo = SubjectHelper.requireUserInfo();
    binding.setUser(userInfo);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      // Three different rows all open the same profile screen.
      case R.id.ou:
      case R.id.ow:
      case R.id.ox:
        IntentUtils.startActivity(this, UserInfoAct.class);
        break;
      case R.id.gu:
        // The loading indicator appears before the request is built; dismissing it is left to
        // LogoutCallback, which gets this activity.
        showLoading();
        // The logout call is subscribed on the IO scheduler and passed through RequestTransformer
        // before the callback receives its result.
        Flowable request = CompatUtils.client.create(AccountApi.class).logout()
          .subscribeOn(Schedulers.io())
          .compose(new RequestTransformer());
        LogoutCallback callback = new LogoutCallback(this);
        request.subscribe(callback);
        // The callback is also registered with addSubscription, which keeps it in the activity's
        // subscription handling.
        addSubscription(callback);
        break;
      case R.id.jj:
        IntentUtils.startActivity(this, PswChangeAct.class);
        break;
    }
  }
}

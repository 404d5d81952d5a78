package com.solnorio.android.galreto.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.lornelio.malt.api.model.UserInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyActivity;

import app.base.core.databinding.impl.AppVipBinding;
import app.db.transaction.SubjectHelper;

/**
 * The VIP page MyFragment opens once activated: it shows the activation state of the current
 * user as the last check stored it. It checks nothing itself.
 */
public class VipAct extends BaseEnjoyActivity {

    public AppVipBinding binding;

    @Override
    public String getTitleText() {
        return getString(R.string.vip_title);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.a5);
    }

    @Override
    public void onResume() {
        super.onResume();
        UserInfo userInfo = SubjectHelper.requireUserInfo();
        TextView stateText = findViewById(R.id.vip_state);
        TextView expireText = findViewById(R.id.vip_expire);
        stateText.setText(userInfo.isActivate ? R.string.vip_state_active : R.string.vip_state_inactive);
        if (userInfo.isActivate && !TextUtils.isEmpty(userInfo.expireDate)) {
            expireText.setText(getString(R.string.vip_expire, userInfo.expireDate));
        } else {
            expireText.setText(null);
        }
    }
}

/*
 * Checks a password change form on the client and closes the screen with a success toast when it
 * passes. The old password is checked first, and the new one is read only after the old one
 * passes, so each submit shows at most one error toast.
 */
package com.solnorio.android.galreto.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyActivity;

import androidx.databinding.DataBindingUtil;

import app.common.ToastUtils;
import app.ui.binding.InputFormBinding;

public class PswChangeAct extends BaseEnjoyActivity implements View.OnClickListener {

  public InputFormBinding binding;

  @Override public String getTitleText() {
    return getString(R.string.hh);
  }

  @Override public void initView(Bundle savedInstanceState) {
    binding = DataBindingUtil.setContentView(this, R.layout.al);
    binding.submitText.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.oc:
        // Cleared by the first failed check; the screen closes only if no check cleared it.
        boolean validClick = true;
        String oldPassword = binding.oldPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
          ToastUtils.showResId(this, R.string.ix);
          validClick = false;
        } else if (oldPassword.length() < 6) {
          ToastUtils.showResId(this, R.string.hk);
          validClick = false;
        } else {
          String newPassword = binding.newPasswordInput.getText().toString().trim();
          if (TextUtils.isEmpty(newPassword)) {
            ToastUtils.showResId(this, R.string.g7);
            validClick = false;
          } else if (newPassword.length() < 6) {
            ToastUtils.showResId(this, R.string.hk);
            validClick = false;
          } else if (oldPassword.equals(newPassword)) {
            ToastUtils.showResId(this, R.string.iw);
            validClick = false;
          }
        }
        if (validClick) {
          ToastUtils.showResId(this, R.string.hi);
          finish();
        }
        break;
    }
  }
}

/*
 * Checks the email typed into a forgotten-password form and, when it passes, shows a confirmation
 * toast and closes the screen.
 */
package com.solnorio.android.galreto.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyActivity;

import androidx.databinding.DataBindingUtil;

import app.common.ToastUtils;
import app.ui.binding.InputBaseBinding;
import app.util2.ContentUtils;

public class PswForgetAct extends BaseEnjoyActivity implements View.OnClickListener {

  public InputBaseBinding binding;

  @Override public String getTitleText() {
    return getString(R.string.hj);
  }

  @Override public void initView(Bundle savedInstanceState) {
    binding = DataBindingUtil.setContentView(this, R.layout.am);
    binding.labelText.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.oc:
        boolean validClick = true;
        // Trimmed first, so surrounding spaces are neither counted as input nor passed to the
        // validity check.
        String email = binding.editText.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
          ToastUtils.showResId(this, R.string.e9);
          validClick = false;
        } else if (!ContentUtils.isValidEmail(email)) {
          ToastUtils.showResId(this, R.string.e_);
          validClick = false;
        }
        if (validClick) {
          ToastUtils.showResId(this, R.string.h2);
          finish();
        }
        break;
    }
  }
}

/*
 * Opens the system notification settings for this app from a single button. initView binds the
 * layout and sets this activity as the button's listener, and onClick builds and starts the
 * intent.
 */
package com.solnorio.android.galreto.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyActivity;

import app.ui.binding.ButtonBaseBinding;
import util.intent.IntentUtils;

/**
 * 清除消息
 *
 */
public class ClearNotificationAct extends BaseEnjoyActivity implements View.OnClickListener  {


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ca) {
            Intent intent = new Intent();
            // From Android 8 the settings screen takes the standard package extra. Earlier
            // versions get the same action with the app_package and app_uid extras instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                //  设置 APP_PACKAGE
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            // The activity and intent are passed to IntentUtils.startActivitySafely.
            IntentUtils.startActivitySafely(this,intent);

        }
    }



    @Override public void initView(Bundle state) {
        ButtonBaseBinding binding = DataBindingUtil.setContentView(this, R.layout.aa);
        binding.button.setOnClickListener(this);

    }

    @Override public String getTitleText() {
        return getString(R.string.f3);
    }

}

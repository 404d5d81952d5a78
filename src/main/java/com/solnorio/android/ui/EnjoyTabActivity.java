/*
 * Base for tab screens. The final onInit runs initView, then finds the Toolbar by id child_toolbar
 * to set it up and title it, then calls initData. Back can be turned into a double-press exit, and
 * any loading indicator is hidden on stop.
 */
package com.solnorio.android.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.AppConfig;
import app.common.ToastUtils;
import app.base.core.resources.R;

import com.solnorio.android.support.library.BaseWeActivity;

import app.util.CompatUtils;

abstract public class EnjoyTabActivity extends BaseWeActivity {

    public Toolbar toolbar;

    public long lastBackPressTime = 0;
    public long currentBackPressTime = 0;

    /**
     * 是否启用双击返回键退出
     */
    public boolean isDoubleBackExitEnabled() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //双击退出
        if (isDoubleBackExitEnabled() && keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press within 2000 ms exits through appManager. For example, presses at 0
            // and 1500 ms exit, while at 0 and 2500 ms the toast shows again. Back is consumed in
            // both cases.
            currentBackPressTime = System.currentTimeMillis();
            if (currentBackPressTime - lastBackPressTime > 2000) {
                ToastUtils.showOnUiThread(this, getString(R.string.please_double_back_to_exit), Toast.LENGTH_SHORT);
                lastBackPressTime = currentBackPressTime;
            } else {
                appManager.exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();
        hideLoading();
    }

    abstract public void initView(Bundle savedInstanceState);

    public void initData() {
    }

    @Override
    public final void onInit(Bundle savedInstanceState) {
        // initView must set the content view first, or the toolbar lookup finds nothing and the
        // setup and title are skipped; initData runs either way.
        initView(savedInstanceState);
        toolbar = findViewById(R.id.child_toolbar);
        if (toolbar != null) {
            setupToolbar(toolbar);
            setToolbarTitle(getToolbarTitle());
        }
        initData();
    }

    @Override
    public void applyTheme() {
        // Theme 1 selects the light style with MIUI status bar dark mode off; 2 and any other
        // value select dark styles with it on.
        switch (AppConfig.getTheme()) {
            case 1:
                setTheme(R.style.AppThemeLight_NoActionBar);
                if (CompatUtils.isMiui()) {
                    setStatusBarDarkMode(this, false);
                }
                break;
            case 2:
                setTheme(R.style.AppTheme_NoActionBar);
                if (CompatUtils.isMiui()) {
                    setStatusBarDarkMode(this, true);
                }
                break;
            default:
                setTheme(R.style.AppThemeBlack_NoActionBar);
                if (CompatUtils.isMiui()) {
                    setStatusBarDarkMode(this, true);
                }
                break;
        }
    }

    /**
     * Null or empty titles leave the current title unchanged.
     */
    public void setToolbarTitle(CharSequence title) {
        if (toolbar != null && !TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }
    }

}

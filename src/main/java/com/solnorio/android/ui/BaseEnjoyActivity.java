package com.solnorio.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDelegate;

import app.common.AppConfig;
import app.common.ToastUtils;
import com.solnorio.android.galreto.R;

import com.solnorio.android.support.library.BaseWeActivity;
import com.solnorio.android.tabbar.TitleToolbar;

import app.util.CompatUtils;

abstract public class BaseEnjoyActivity extends BaseWeActivity {

    public long lastBackPressTime = 0;
    public long currentBackPressTime = 0;
    public Context context;

    public TitleToolbar titleToolbar;

    static {
        // Runs once at class load, before any subclass inflates a layout, so vector drawables can
        // be loaded from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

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
            currentBackPressTime = System.currentTimeMillis();
            // The window is 2000 ms. A press at 10000 shows the toast and a second at 11500 exits.
            // A second at 12500 shows the toast again and restarts the window.
            if (currentBackPressTime - lastBackPressTime > 2000) {
                ToastUtils.showOnUiThread(this, getString(R.string.please_double_back_to_exit), Toast.LENGTH_SHORT);
                lastBackPressTime = currentBackPressTime;
            } else {
                exitApp();
            }
            // Back is consumed either way, so default back handling never runs while this feature
            // is on.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onInit(Bundle savedInstanceState) {
        context = this;
        // initView must set the content view first. Otherwise the TitleToolbar (id mp in the
        // screens' layouts) is not found and no toolbar or title is set up.
        initView(savedInstanceState);
        titleToolbar = findViewById(R.id.mp);
        if (titleToolbar != null) {
            setupToolbar(titleToolbar.getToolbar());
            setToolbarTitle(getTitleText());
        }
    }

    public void restart() {
        Intent intent = getIntent();
        // Transitions are suppressed both before and after finish, so relaunching with the same
        // intent shows no animation.
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    public void setToolbarTitle(CharSequence title) {
        // A null or empty title is ignored and the current text stays.
        if (titleToolbar != null && !TextUtils.isEmpty(title)) {
            titleToolbar.setTitle(title);
        }
    }

    public void setToolbarTitleRes(@StringRes int res) {
        if (titleToolbar != null) {
            titleToolbar.setTitle(res);
        }
    }

    public void exitApp() {
        // Closes this activity and every activity of the app's task below it.
        finishAffinity();
    }

    abstract public void initView(Bundle savedInstanceState);

    @Override
    public void applyTheme() {
        // Theme 1 uses the light style with status bar dark mode off. 2 and all other values use
        // dark styles with it on. The status bar is set only on MIUI.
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

}

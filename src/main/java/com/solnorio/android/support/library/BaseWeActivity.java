/*
 * Base activity that fixes the creation order and manages a shared progress dialog for its
 * subclasses. onCreate runs onPreCreate, the framework create, then the subclass onInit, and only
 * afterwards sets the up arrow and title from shouldShowHomeAsUp and getTitleText. Every progress
 * method works through the single progressHelper field. Show methods build it lazily, and
 * dismissProgress or the ON_PAUSE handler cancels any pending delayed show, dismisses the dialog
 * and clears the field so the next show starts fresh. It also reads typed intent extras, toggles
 * the soft keyboard and sets a status bar flag by reflection.
 */
package com.solnorio.android.support.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.solnorio.android.lifecycle.BaseWeLifecycleActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.binding.recycler.holders.progress.ProgressHelper;

public abstract class BaseWeActivity
        extends BaseWeLifecycleActivity  {      // lifecycle specific

    public long lastStopTime;

    /**
     * Null while no progress dialog is held. Any exception in a show method also resets it to
     * null, so a half-built helper is never reused.
     */
    public ProgressHelper progressHelper;

    public void onPreCreate() {

    }

    /**
     * Order: onPreCreate runs before super.onCreate, onInit runs after it, and the action bar
     * is configured last.
     */
    @Override
    public void onCreate(Bundle bundle) {

        // early create
        onPreCreate();

        // core create
        super.onCreate(bundle);

        // lazy launch
        onInit(bundle);

        // With no action bar, neither the up arrow nor the title is set. The title is read after
        // onInit, so getTitleText may depend on state that onInit prepared.
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(shouldShowHomeAsUp());
            setTitle(getTitleText());
        }
    }

    /**
     * Override to return false to hide the up arrow; while it is shown, the home item leads to
     * onBackPressed below.
     */
    public boolean shouldShowHomeAsUp() {
        return true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void dismissProgressOnPause() {
        ProgressHelper helper = progressHelper;
        if (helper != null) {
            Handler handler = helper.handler;
            if (handler != null) {
                // Drops any pending delayed show first, so the dialog cannot appear after the
                // activity has paused.
                handler.removeCallbacksAndMessages(null);
                helper.handler = null;
            }
            Dialog dialog = helper.dialog;
            // The loader is stopped only when the dialog is actually showing, but the helper is
            // discarded either way.
            if (dialog != null && dialog.isShowing()) {
                helper.loader.stop();
                helper.dialog.dismiss();
            }
            helper.dialog = null;
            progressHelper = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Wall-clock time of the latest stop, taken after super.onStop returns.
        lastStopTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        onAfterResume();
    }

    public void onAfterResume() {
    }

    /**
     * Toggles the MIUI dark status bar flag through reflection.
     */
    public static boolean setStatusBarDarkMode(Activity activity, boolean darkMode) {

        // The flag value is read from a vendor class that exists only on that system. Elsewhere
        // Class.forName throws, and the method returns false without changing the window.
        Class<? extends Window> clazz = activity.getWindow().getClass();

        try {
            Class clazzWindowManager = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = clazzWindowManager.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(clazzWindowManager);

            Method methodSetExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The flag is passed as the mask, with either itself or 0 as the value, so only that
            // one bit is set or cleared.
            methodSetExtraFlags.invoke(activity.getWindow(), darkMode ? darkModeFlag : 0, darkModeFlag);

            return true;
        } catch (Exception e) {
        }

        return false;
    }

    /* 显示软键盘 */
    public void showSoftInput(View view) {
        if (!isFinishing()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example
                // through hideSoftInput.
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    /**
     * Each branch asks whether clazz is the named wrapper or a supertype of it, so callers pass
     * the exact wrapper class. Absent values come back as defaults rather than null: false for
     * Boolean and -1 for the numeric types, so getExtra(Integer.class, "n") with no n extra
     * returns -1. A missing or empty string gives null, and a null intent or any exception also
     * gives null.
     */
    public <T> T getExtra(Class<T> clazz, String key) {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                if (clazz.isAssignableFrom(Boolean.class)) {
                    return (T) Boolean.valueOf(intent.getBooleanExtra(key, false));
                } else if (clazz.isAssignableFrom(Integer.class)) {
                    return (T) Integer.valueOf(intent.getIntExtra(key, -1));
                } else if (clazz.isAssignableFrom(Long.class)) {
                    return (T) Long.valueOf(intent.getLongExtra(key, -1L));
                } else if (clazz.isAssignableFrom(Float.class)) {
                    return (T) Float.valueOf(intent.getFloatExtra(key, -1f));
                } else if (clazz.isAssignableFrom(Double.class)) {
                    return (T) Double.valueOf(intent.getDoubleExtra(key, -1d));
                } else if (clazz.isAssignableFrom(String.class)) {
                    if (!TextUtils.isEmpty(intent.getStringExtra(key))) {
                        return (T) String.valueOf(intent.getStringExtra(key));
                    } else {
                        return null;
                    }
                } else if (clazz.isAssignableFrom(Parcelable.class)) {
                    return intent.getParcelableExtra(key);
                } else {
                    return (T) intent.getSerializableExtra(key);
                }
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 显示进度条
     */
    public void showProgress(boolean cancelable) {
        // cancelable only takes effect when a new helper is built; a helper already held keeps its
        // earlier setting.
        if (!isFinishing()) {
            try {
                if (null == progressHelper) {
                    progressHelper = new ProgressHelper(this, cancelable);
                }
                progressHelper.dialog.show();
                progressHelper.messageView.setVisibility(View.GONE);
                progressHelper.loader.start();
            } catch (Exception ex) {
                progressHelper = null;
            }
        }
    }

    /**
     * 显示带文本的进度条
     */
    public void showProgressMessage(String message) {
        if (!isFinishing()) {
            try {
                if (null == progressHelper) {
                    progressHelper = new ProgressHelper(this);
                }
                progressHelper.dialog.show();
                progressHelper.loader.start();
                progressHelper.messageView.setVisibility(View.VISIBLE);
                // An empty message leaves the text unchanged, which on a reused helper means the
                // previous message stays.
                if (!TextUtils.isEmpty(message)) {
                    progressHelper.messageView.setText(message);
                }
            } catch (Exception ex) {
                progressHelper = null;
            }
        }
    }

    /**
     * 隐藏软件盘
     */
    public void hideSoftInput() {
        if (!isFinishing()) {
            // peekDecorView does not create the decor, so before the window has content there is
            // no token and nothing is hidden.
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public void showLoading() {
        if (!isFinishing()) {
            try {
                if (null == progressHelper) {
                    progressHelper = new ProgressHelper(this);
                }
                progressHelper.dialog.show();
                progressHelper.messageView.setVisibility(View.GONE);
                progressHelper.loader.start();
            } catch (Exception ex) {
                progressHelper = null;
            }
        }
    }

    public void showDelayedProgress(long delayedTime) {
        if (!isFinishing()) {
            try {
                if (null == progressHelper) {
                    progressHelper = new ProgressHelper(this);
                }
                // The helper schedules the show itself, and dismissProgress or dismissProgressOnPause cancels
                // it.
                progressHelper.showDelayed(delayedTime);
            } catch (Exception ex) {
                progressHelper = null;
            }
        }
    }

    public void showProgressWithMessage(String message) {
        if (!isFinishing()) {
            showProgressMessage(message);
        }
    }

    /**
     * 隐藏进度条
     */
    public void hideProgress() {
        dismissProgress();
    }

    public void dismissProgress() {
        try {
            if (null != progressHelper) {
                // Cancels a pending delayed show before dismissing, as the ON_PAUSE handler does.
                if (null != progressHelper.handler) {
                    progressHelper.handler.removeCallbacksAndMessages(null);
                }
                progressHelper.loader.stop();
                progressHelper.dialog.dismiss();
            }
        } catch (Exception ignored) {
        } finally {
            // The field is cleared even when stop or dismiss throws, so the next show always
            // builds a new helper.
            progressHelper = null;
        }
    }

    public void showLoadingIfAlive() {
        if (!isFinishing()) {
            showLoading();
        }
    }

    public void showDelayedProgressIfAlive(long delayedTime) {
        if (!isFinishing()) {
            showDelayedProgress(delayedTime);
        }
    }

    public void showProgressIfAlive(boolean cancelable) {
        if (!isFinishing()) {
            showProgress(cancelable);
        }
    }

    /**
     * Called from onCreate right after super.onCreate and before the action bar is configured.
     */
    public abstract void onInit(Bundle savedInstanceState);

    /**
     * Read once in onCreate, and only when an action bar exists.
     */
    public abstract String getTitleText();
}

/*
 * Runs the app settings screen, where most rows flip one boolean setting that is kept in three
 * places: an ObservableBoolean bound to the layout, a static field on AndroidApp, and a Prefs key.
 * initView must run first, because it creates the binding, seeds each observable from AndroidApp
 * or Prefs, hands the observables to the layout and registers every row with onClick. Three
 * toggles need SubjectHelper.userInfo.isActivate. Without it a confirm dialog leads to
 * showInfoDialog and then requestVipAccess, which fetches a web token off the main thread and
 * hands the result to WebLoginCallback. Theme changes end in recreate() when the resolved theme or
 * dark mode changes.
 */
package com.solnorio.android.galreto.ui.my;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.floating.FloatingServices;
import com.solnorio.android.ui.BaseEnjoyActivity;

import app.network.api.AccountApi;
import app.common.AppConfig;
import app.common.Prefs;
import app.util2.ContentUtils;
import app.db.transaction.SubjectHelper;
import app.ui.binding.SettingsBinding;
import app.webtools.DeviceHelper;
import util.intent.IntentUtils;
import app.my.dialogs.WebLoginCallback;
import app.request.callback.RequestTransformer;
import app.util.CompatUtils;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ImageViewCompat;
import androidx.databinding.DataBindingUtil;
import com.afollestad.materialdialogs.MaterialDialog;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Subscriber;

public class AppSettingsAct extends BaseEnjoyActivity implements View.OnClickListener {
    /**
     * Assigned in initView; onClick and onResume read it and rely on it being set by then.
     */
    public SettingsBinding binding;
    /**
     * Each observable is the view-side copy of one setting. Every toggle writes the same new value
     * to the observable, the matching AndroidApp field and Prefs, so the three stay equal.
     */
    public ObservableBoolean openClipboard = new ObservableBoolean();
    public ObservableBoolean hiddenApp = new ObservableBoolean();
    public ObservableBoolean showImage = new ObservableBoolean();
    public ObservableBoolean showDefault = new ObservableBoolean();
    public ObservableBoolean autoSaveBox = new ObservableBoolean();
    public ObservableBoolean galreTo = new ObservableBoolean();
    public ObservableBoolean adFilter = new ObservableBoolean();
    /**
     * Index of the chosen entry in the theme list, as the dialog callback passes it.
     */
    public ObservableInt themeMode = new ObservableInt();
    public ObservableBoolean themeBlack = new ObservableBoolean();

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bd:
                // Read before the preference write so the value after it can be compared; only
                // when AppConfig.getTheme() returns something different is the activity rebuilt.
                int oldTheme = AppConfig.getTheme();
                // The new value is the inverse of the switch's current checked state, and the
                // switch is then set to match, so a tap on the row flips it once.
                themeBlack.set(!binding.switchDark.isChecked());
                binding.switchDark.setChecked(themeBlack.get());
                Prefs.put("sp_theme_black_key", themeBlack.get());
                if (oldTheme != AppConfig.getTheme()) {
                    // The flag is raised before recreate(); the return skips the break because
                    // nothing more should run on this instance.
                    AndroidApp.nightModeFlag = true;
                    recreate();
                    return;
                }
                break;
            case R.id.br:
                // When the account is not activated the setting is left unchanged, and only a
                // confirm dialog is shown whose positive button opens showInfoDialog.
                if (SubjectHelper.userInfo.isActivate) {
                    galreTo.set(!galreTo.get());
                    AndroidApp.galreTo = galreTo.get();
                    Prefs.put("sp_stash_box_key", AndroidApp.galreTo);
                } else {
                    MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
                    builder.title("VIP");
                    builder.content("当前属于 VIP 功能，是否需要激活 VIP?");
                    builder.negativeText(R.string.c4);
                    builder.positiveText(R.string.c3);
                    builder.onPositive((dialog, which) -> showInfoDialog());
                    builder.show();
                }
                break;
            case R.id.bh:
                // Not gated by activation, unlike the three VIP toggles.
                showDefault.set(!showDefault.get());
                AndroidApp.showDefault = showDefault.get();
                Prefs.put("sp_show_default_key", AndroidApp.showDefault);
                break;
            case R.id.bb:
                // Same activation gate and upgrade prompt as the toggle above.
                if (SubjectHelper.userInfo.isActivate) {
                    autoSaveBox.set(!autoSaveBox.get());
                    AndroidApp.autoSaveBox = autoSaveBox.get();
                    Prefs.put("sp_auto_save_box_key", AndroidApp.autoSaveBox);
                } else {
                    MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
                    builder.title("VIP");
                    builder.content("当前属于 VIP 功能，是否需要激活 VIP?");
                    builder.negativeText(R.string.c4);
                    builder.positiveText(R.string.c3);
                    builder.onPositive((dialog, which) -> showInfoDialog());
                    builder.show();
                }
                break;
            case R.id.ba:
                // Same activation gate and upgrade prompt as the other VIP toggles.
                if (SubjectHelper.userInfo.isActivate) {
                    adFilter.set(!adFilter.get());
                    AndroidApp.adFilter = adFilter.get();
                    Prefs.put("sp_ad_filter_key", AndroidApp.adFilter);
                } else {
                    MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
                    builder.title("VIP");
                    builder.content("当前属于 VIP 功能，是否需要激活 VIP?");
                    builder.negativeText(R.string.c4);
                    builder.positiveText(R.string.c3);
                    builder.onPositive((dialog, which) -> showInfoDialog());
                    builder.show();
                }
                break;
            case R.id.be:
                // On Android 10 and above the clipboard toggle is deferred: the value changes only
                // inside the dialog callback, and that path also starts FloatingServices. Below
                // Android 10 it flips at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MaterialDialog.Builder builder = CompatUtils.createPlainDialog(this);
                    builder.title(R.string.d4);
                    builder.content(R.string.d3);
                    builder.positiveText(R.string.cb);
                    builder.neutralText(R.string.d6);
                    // Only the neutral button applies the change; the positive button has no
                    // callback here, so choosing it leaves the setting as it was.
                    builder.onNeutral((dialog, which) -> {
                        openClipboard.set(!openClipboard.get());
                        AndroidApp.openClipboard = openClipboard.get();
                        Prefs.put("sp_open_clipboard_key", AndroidApp.openClipboard);
                        // Turning the clipboard option on also turns the floating option on, while
                        // turning it off leaves that option alone.
                        if (openClipboard.get()) {
                            AndroidApp.setOpenFloat(true);
                        }
                        // The service is started on either direction of the toggle, but only when
                        // overlay permission is granted.
                        if (CompatUtils.canDrawOverlays(this)) FloatingServices.start(this);
                    });
                    builder.show();
                    return;
                }
                openClipboard.set(!openClipboard.get());
                AndroidApp.openClipboard = openClipboard.get();
                Prefs.put("sp_open_clipboard_key", AndroidApp.openClipboard);
                if (openClipboard.get()) {
                    AndroidApp.setOpenFloat(true);
                }
                if (CompatUtils.canDrawOverlays(this)) {
                    FloatingServices.start(this);
                }
                break;
            case R.id.bn:
                hiddenApp.set(!hiddenApp.get());
                AndroidApp.hiddenApp = hiddenApp.get();
                Prefs.put("sp_hidden_app_key", AndroidApp.hiddenApp);
                break;
            case R.id.bi:
                // No activation check; the new value is also copied into DeviceHelper before it is
                // saved.
                showImage.set(!showImage.get());
                AndroidApp.showImage = showImage.get();
                // DeviceHelper's showImage flag always follows the image setting.
                DeviceHelper.INSTANCE.showImage = AndroidApp.showImage;
                Prefs.put("sp_show_image_key", AndroidApp.showImage);
                break;
            case R.id.bs: {
                MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
                builder.title(R.string.bp);
                builder.items(builder.getContext().getResources().getTextArray(R.array.b));
                // The saved index preselects an item; with -1 when nothing is stored, no item
                // starts selected.
                builder.itemsCallbackSingleChoice(Prefs.getInt("sp_theme_mode_key", -1), (dialog, itemView, position, text) -> {
                    // dark is captured before themeMode changes so the later isDarkMode() check
                    // can see whether the choice flipped light and dark. For example, moving from
                    // index 0 to 2 makes change true; the activity is only recreated if
                    // isDarkMode() also returns a different value.
                    boolean dark = AndroidApp.isDarkMode(), change = AndroidApp.themeMode != position;
                    // OR-assignment keeps the flag raised once set, so picking the current item
                    // again never clears it.
                    AndroidApp.nightModeFlag |= change;
                    AndroidApp.themeMode = position;
                    AppConfig.setThemeMode(AndroidApp.themeMode);
                    Prefs.put("sp_theme_mode_key", AndroidApp.themeMode);
                    Prefs.put("sp_theme_mode_key", position);
                    themeMode.set(position);
                    if (dark != AndroidApp.isDarkMode()) {
                        // 深浅色模式发生变化时重建界面
                        recreate();
                    }
                    // Returning true lets the dialog accept the picked item.
                    return true;
                });
                builder.positiveText(R.string.cc);
                builder.negativeText(R.string.c4);
                builder.build().show();
                break;
            }
            case R.id.b9:
                IntentUtils.startActivity(this, AboutAct.class);
                break;
            case R.id.bl:
                IntentUtils.startActivity(this, FloatingCustomAct.class);
                break;
            case R.id.bm:
                IntentUtils.startActivity(this, PermissionCheckAct.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a ball colour changed on the floating customisation screen
        // shows when the user comes back.
        ImageViewCompat.setImageTintList(binding.ballColorImage, ColorStateList.valueOf(ContentUtils.getFloatBallColor()));
    }

    @Override
    public String getTitleText() {
        return getString(R.string.g3);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.a4);
        // The two theme values are read straight from Prefs, while the other toggles copy the
        // AndroidApp fields.
        themeMode.set(Prefs.getInt("sp_theme_mode_key", 0));
        themeBlack.set(Prefs.getBoolean("sp_theme_black_key", false));
        openClipboard.set(AndroidApp.openClipboard);
        hiddenApp.set(AndroidApp.hiddenApp);
        showImage.set(AndroidApp.showImage);
        showDefault.set(AndroidApp.showDefault);
        autoSaveBox.set(AndroidApp.autoSaveBox);
        galreTo.set(AndroidApp.galreTo);
        adFilter.set(AndroidApp.adFilter);

        // The layout receives the observable objects themselves, so later set() calls in onClick
        // update the views with no direct view code.
        binding.setThemeIndex(themeMode);
        binding.setDarkMode(themeBlack);

        binding.setAdFilter(adFilter);
        binding.setAutoSaveBox(autoSaveBox);
        binding.setOpenClipboard(openClipboard);
        binding.setHiddenApp(hiddenApp);
        binding.setShowDefault(showDefault);
        binding.setShowImage(showImage);
        binding.setGalreTo(galreTo);


        // Every row uses the same listener, and the switch in onClick picks the action by view id.
        binding.rowAbout.setOnClickListener(this);
        binding.rowShowDefault.setOnClickListener(this);
        binding.rowDarkMode.setOnClickListener(this);
        binding.rowPermissionCheck.setOnClickListener(this);
        binding.rowHiddenApp.setOnClickListener(this);
        binding.rowGalreTo.setOnClickListener(this);
        binding.rowOpenClipboard.setOnClickListener(this);
        binding.rowTheme.setOnClickListener(this);
        binding.rowShowImage.setOnClickListener(this);
        binding.rowAdFilter.setOnClickListener(this);
        binding.rowAutoSaveBox.setOnClickListener(this);
        binding.rowCustomFloating.setOnClickListener(this);

    }

    public final void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.j5);
        // The message string is parsed as HTML so it can carry markup.
        Spanned message = Html.fromHtml(getString(R.string.j4));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.c3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the request before dismissing; requestVipAccess shows the loading state
                // itself.
                requestVipAccess(AppSettingsAct.this);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.c4, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows loading, builds the account API from the shared client and subscribes on the io
     * scheduler through RequestTransformer. WebLoginCallback receives the result and is registered
     * with the activity through addSubscription.
     */
    public static void requestVipAccess(AppSettingsAct tHis) {
        tHis.showLoading();
        AccountApi api = CompatUtils.client.create(AccountApi.class);
        Flowable request = api.getWebToken()
                .subscribeOn(Schedulers.io())
                .compose(new RequestTransformer());
        WebLoginCallback callback = new WebLoginCallback(tHis);
        request.subscribe((Subscriber) callback);
        tHis.addSubscription(callback);
    }
}

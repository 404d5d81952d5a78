/*
 * Runs a profile and settings screen that routes row taps to account, activation, floating-window,
 * upgrade and sharing flows, and keeps the bound layout in step with shared account state held in
 * SubjectHelper and AndroidApp. Taps arrive through onClick and onLongClick, which onViewCreated
 * registers on the binding's rows. Each tap either opens another screen with request code 600 or
 * starts a network or upgrade call that shows the activity spinner first. Results come back
 * through RxJava subscribers and the upgrade and download listener methods, which update the
 * binding and clear the spinner. The floating toggle and the APK download each span a trip to
 * another screen, so flags held on the fragment carry their state across it.
 */
package com.solnorio.android.galreto.ui.my;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.lornelio.malt.api.model.ActCodeReq;
import com.lornelio.malt.api.model.CheckCodeReq;
import com.lornelio.malt.api.model.CheckInfoRsp;
import com.lornelio.malt.api.model.UserInfo;
import com.lornelio.malt.api.model.UserInfoRsp;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.floating.FloatingServices;
import com.solnorio.android.galreto.ui.LoginActV2;
import com.solnorio.android.galreto.ui.my.user.ActiveDevicesAct;
import com.solnorio.android.support.library.WeLazyFragment;
import com.solnorio.android.ui.BaseEnjoyActivity;

import app.ui.binding.ProfileSettingsBinding;
import util.intent.IntentUtils;
import app.my.dialogs.DismissClick;
import app.my.dialogs.FloatToggleClick;
import app.my.dialogs.DismissViewClick;
import app.my.dialogs.ShowHtmlDialogClick;
import app.my.dialogs.UpgradeIgnoreClick;
import app.my.dialogs.UpgradeDownloadClick;
import app.my.dialogs.UpgradeBrowserClick;
import app.my.dialogs.EmptyCheckClick;
import app.my.dialogs.ActivateCallback;
import app.my.dialogs.WebTokenCallback;
import app.my.dialogs.DismissClickListener;
import app.my.dialogs.FloatDisableClick;
import app.floating.FloatingManager;
import app.db.transaction.SubjectHelper;
import app.autostart.LoginCallbackBase;
import app.upgrade.check.DownloadListener;
import app.upgrade.check.UpgradeConfig;
import app.upgrade.check.UpgradeInfo;
import app.upgrade.check.UpgradeListener;
import app.common.Prefs;
import app.common.ToastUtils;
import app.util2.ContentUtils;
import app.request.callback.ErrorMessageSubscriber;
import app.request.callback.RequestTransformer;
import app.network.api.AccountApi;
import app.util.CompatUtils;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;

public class MyFragment extends WeLazyFragment implements View.OnClickListener, View.OnLongClickListener, DownloadListener, UpgradeListener {

    /**
     * Created in onCreateView, so every handler that touches it assumes the view has already been
     * inflated.
     */
    public ProfileSettingsBinding binding;
    public ProgressDialog progressDialog;
    /**
     * APK info kept so a download can resume after a storage permission grant;
     * onRequestPermissionsResult reads it only when permissionState is 2.
     */
    public UpgradeInfo pendingApk;

    /**
     * Passed to the binding as the switch state, so calling set() on this instance redraws the
     * switch without binding it again.
     */
    public ObservableBoolean floatingEnabled = new ObservableBoolean();
    /**
     * Set when the toggle found no overlay permission, telling onResume to check again once the
     * user returns to this screen.
     */
    public boolean floatingPending = false;
    /**
     * Bound through setLoading, so updating it re-renders the activation-dependent views; it is
     * refreshed from the user info on each tap of the activation row.
     */
    public ObservableBoolean activated = new ObservableBoolean();

    public final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Only the value 2, together with a non-null pendingApk, resumes a download after a grant; it
     * goes back to 0 afterwards.
     */
    public int permissionState = 0;
    /**
     * The activation-code dialog; checkActivationCode dismisses it on success, so that method
     * needs this dialog to have been built first.
     */
    public AlertDialog dialog;

    // Static entry points used by the dialog and callback classes to hide the loading view.
    public static void stopLoading(MyFragment fragment) {
        fragment.hideActivityProgress();
    }

    public static void dismissLoadingAfterCheck(MyFragment fragment) {
        fragment.hideActivityProgress();
    }

    public static void dismissLoadingOnError(MyFragment fragment) {
        fragment.hideActivityProgress();
    }

    public static void endLoading(MyFragment fragment) {
        fragment.hideActivityProgress();
    }

    public static void closeLoading(MyFragment fragment) {
        fragment.hideActivityProgress();
    }

    public static void finishLoading(MyFragment fragment) {
        fragment.hideActivityProgress();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gk: {
                // Ignore repeated taps within 800 ms
                long now = System.currentTimeMillis();
                // The window runs from the last accepted tap, because an ignored tap leaves
                // lastClickTime unchanged: taps at 1000 ms and 1500 ms mean the second is dropped,
                // and a third at 1900 ms goes through.
                if (now - SubjectHelper.lastClickTime < 800L) {
                    break;
                }
                SubjectHelper.lastClickTime = now;
                try {
                    // The spinner shown here is hidden either in onCheckResult or onFailure, or in
                    // the catch block below if building the config throws.
                    showActivityLoading();
                    UpgradeConfig.Builder builder = new UpgradeConfig.Builder();
                    builder.appId = "42";
                    builder.cacheEnabled = true;
                    builder.preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
                    builder.currentVersion = 102060;
                    UpgradeConfig config = new UpgradeConfig(builder);
                    // Passes this fragment as the listener, so the answer arrives in onCheckResult
                    // or onFailure.
                    config.checkUpgrade(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideActivityProgress();
                }
                break;
            }
            case R.id.bj:
                // An already-open floating window and a first-time open each go through a
                // confirmation dialog; only the remaining case toggles at once.
                if (AndroidApp.openFloat) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.d8);
                    builder.setPositiveButton(R.string.cc, new FloatDisableClick(MyFragment.this));
                    builder.setNegativeButton(R.string.c4, new DismissClickListener(MyFragment.this));
                    builder.create().show();
                } else if (AndroidApp.firstOpenFloat) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.f4);
                    builder.setPositiveButton(R.string.cb, new FloatToggleClick(MyFragment.this));
                    builder.setNegativeButton(R.string.c4, new DismissClick(MyFragment.this));
                    builder.create().show();
                } else {
                    boolean hasPermission = FloatingManager.checkOverlayPermission(getContext());
                    if (hasPermission) {
                        // Flips the bound switch and then saves its new value, so the stored flag
                        // and FloatingServices always read the toggled state.
                        floatingEnabled.set(!floatingEnabled.get());
                        AndroidApp.setOpenFloat(floatingEnabled.get());
                        FloatingServices.update(getContext());
                        floatingPending = false;
                    } else {
                        // Without overlay permission nothing is toggled yet; onResume finishes the
                        // job if the permission is granted by the time the screen returns.
                        floatingPending = true;
                    }
                }
                break;
            case R.id.dm:
                if (SubjectHelper.hasAccount()) {
                    // Every screen opened for a result uses 600, which onActivityResult uses to
                    // decide whether to refresh.
                    IntentUtils.startFragmentForResult(this, ActiveDevicesAct.class, 600);
                } else {
                    IntentUtils.startFragmentForResult(this, LoginActV2.class, 600);
                }
                break;
            case R.id.ov:
                if (SubjectHelper.hasAccount()) {
                    IntentUtils.startFragmentForResult(this, SettingsAct.class, 600);
                } else {
                    IntentUtils.startFragmentForResult(this, LoginActV2.class, 600);
                }
                break;
            case R.id.b_: {
                // The daily check may have refused the code since the tab was shown.
                activated.set(SubjectHelper.requireUserInfo().isActivate);
                if (!activated.get()) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View dialogView = inflater.inflate(R.layout.c6, null);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.h);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setCancelable(false);
                    dialog = dialogBuilder.create();
                    // EmptyCheckClick receives this field and the fragment, so the entered code is
                    // read when that button is pressed.
                    final EditText codeInput = dialogView.findViewById(R.id.e9);
                    dialogView.findViewById(R.id.oc).setOnClickListener(new EmptyCheckClick(this, codeInput));
                    dialogView.findViewById(R.id.nd).setOnClickListener(new DismissViewClick(this));
                    dialogView.findViewById(R.id.ar).setOnClickListener(new ShowHtmlDialogClick(this));
                    dialog.show();

                    // Focus is requested after show() so that the field inside the visible dialog
                    // receives it.
                    codeInput.requestFocus();
                } else {
                    IntentUtils.startActivity(getContext(), VipAct.class);
                }
                break;
            }
            case R.id.bk: {
                MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(getActivity());
                builder.inputType(4096);
                builder.title(R.string.bg);
                int errorColorRes = com.afollestad.materialdialogs.R.color.md_edittext_error;
                // Limits the input to one or two characters and colours the field with the
                // library's error colour when the length falls outside that range.
                builder.inputRangeRes(1, 2, errorColorRes);
                // Falls back to 5 when no count has been stored and turns the int into the
                // dialog's starting text.
                String count = Prefs.getInt("app_query_count_key_2", 5) + "";
                builder.input(
                        getString(R.string.b0),
                        count,
                        false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                String inputStr = input.toString();
                                // -1 marks empty or unparseable input; commas are removed before
                                // parsing, so "1," parses as 1 while "ab" becomes -1.
                                int countInt = -1;
                                if (!TextUtils.isEmpty(inputStr)) {
                                    try {
                                        countInt = Integer.parseInt(inputStr.replace(",", ""));
                                    } catch (Exception e) {
                                        countInt = -1;
                                    }
                                }
                                // Zero, negative and unparseable values are dropped silently,
                                // keeping the previous stored count and display.
                                if (countInt > 0) {
                                    Prefs.put("app_query_count_key_2", countInt);
                                    // The nickname binding takes a plain string, not an
                                    // observable, so it has to be set again by hand after each
                                    // change.
                                    binding.setNickname(countInt + "");
                                }
                            }
                        });
                builder.positiveText(R.string.b6);
                builder.negativeText(R.string.c4);
                MaterialDialog countDialog = builder.build();
                countDialog.show();
                break;
            }
            case R.id.kt:
                IntentUtils.shareApp(getActivity());
                break;
            case R.id.bg:
                IntentUtils.sendFeedbackEmail(getActivity());
                break;
            case R.id.bq:
                IntentUtils.startFragmentForResult(this, AppSettingsAct.class, 600);
                break;
            case R.id.bc:
                IntentUtils.startActivity(getContext(), BackupAct.class);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.bg) {
            ContentUtils.copyToClipboard(getContext(), "feedback@mail.example");
            ToastUtils.showShort(getContext(), "已复制邮箱\nfeedback@mail.example");
        }
        // Always returning true consumes every long press, so no click follows it, even on rows
        // that do nothing here.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the overlay permission screen
        if (floatingPending) {
            // The flag is cleared before checking, so a refusal is handled once and later resumes
            // do not re-check.
            floatingPending = false;
            if (CompatUtils.canDrawOverlays(getContext())) {
                // Sets the switch to on rather than flipping it, because the pending request was
                // always meant to enable the window.
                floatingEnabled.set(true);
                AndroidApp.setOpenFloat(true);
                FloatingServices.show(getContext());
            }
        }
    }

    @Override
    public void onLazyLoad() {
        // Without an account nothing is fetched, and the layout keeps the user info bound in
        // onCreateView.
        if (SubjectHelper.hasAccount()) {
            fetchUserInfo();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkStoragePermission() {
        // Below Android 6.0 permissions are granted at install, so the method returns true without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(getContext(), permissions[0]);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Asks for the permission and returns false; a grant arrives later in
                // onRequestPermissionsResult.
                requestPermissions(permissions, 6700);
                return false;
            }
        }
        return true;
    }

    public final void checkActivationCode() {
        CheckCodeReq bean = new CheckCodeReq();
        bean.deviceId = SubjectHelper.getDeviceId();
        UserInfo userInfo = SubjectHelper.requireUserInfo();
        String stepKey = userInfo.getStepKey();
        // The step key is sent only when the stored user info has a non-empty one.
        if (!TextUtils.isEmpty(stepKey)) {
            bean.stepKey = stepKey;
        }
        Flowable call = CompatUtils.client.create(AccountApi.class)
                .checkCode(bean);

        Disposable disposable = (Disposable) call.subscribeOn(Schedulers.io())
                .compose(new RequestTransformer())
                .subscribeWith(new ErrorMessageSubscriber() {
                    @Override
                    public void handleError(Throwable e) {
                        ToastUtils.showShort(getContext(), e.getLocalizedMessage());
                        dismissLoadingOnError(MyFragment.this);
                    }

                    @Override
                    public void handleSuccess(Object result) {
                        CheckInfoRsp rsp = (CheckInfoRsp) result;
                        if (rsp != null && rsp.isSuccess()) {
                            // Records when the last successful check happened, then stores the
                            // returned check info and saves the user info before closing the
                            // dialog.
                            Prefs.put("sp_active_check_time_key", Long.valueOf(System.currentTimeMillis()));
                            SubjectHelper.applyCheckInfo(rsp.checkInfo);
                            SubjectHelper.saveUserInfo();
                            dialog.dismiss();
                        } else {
                            ToastUtils.showShort(getContext(), SubjectHelper.describeCheckResult(rsp));
                        }
                        // Runs for both success and refusal, so the spinner is always cleared once
                        // a response arrives.
                        dismissLoadingAfterCheck(MyFragment.this);
                    }
                });
        // Tracking the disposable ties the request to the fragment's subscription handling.
        addSubscription(disposable);
    }

    public void fetchUserInfo() {
        Flowable call = CompatUtils.client.create(AccountApi.class).ping();
        Flowable observable = call.subscribeOn(Schedulers.io())
                .compose(new RequestTransformer());
        LoginCallbackBase callback = new LoginCallbackBase() {
            @Override
            public void onResult(Object result) {
                UserInfoRsp rsp = (UserInfoRsp) result;
                if (rsp != null && rsp.isSuccess()) {
                    SubjectHelper.applyUserInfo(rsp);
                    // Binds the refreshed user info after applying the response, so the layout
                    // shows the newly saved values.
                    binding.setUser(SubjectHelper.requireUserInfo());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                ToastUtils.showShort(getContext(), e.getLocalizedMessage());
            }
        };
        // The callback is both the subscriber and the tracked subscription, so the same object
        // receives results and is handed to addSubscription.
        observable.subscribe((Subscriber) callback);
        addSubscription(callback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Reads the stored floating flag before the layout is inflated, so the switch starts in
        // its saved state.
        boolean floatingOn = AndroidApp.openFloat;
        floatingEnabled.set(floatingOn);
        binding = DataBindingUtil.inflate(inflater, R.layout.c2, container, false);

        UserInfo userInfo = SubjectHelper.requireUserInfo();
        boolean activate = SubjectHelper.userInfo.isActivate;
        activated.set(activate);
        // Binds the shared observables themselves, not snapshots of their values, so later set()
        // calls in the click handlers show up in the layout.
        binding.setLoading(activated);
        binding.setUser(userInfo);
        binding.setSwitchState(floatingEnabled);
        // Shows the stored count, defaulting to 5, in the nickname field.
        binding.setNickname(Prefs.getInt("app_query_count_key_2", 5) + "");

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        binding.emailRow.setOnClickListener(this);
        binding.nameRow.setOnClickListener(this);
        binding.privacyRow.setOnClickListener(this);
        binding.logoutRow.setOnClickListener(this);
        binding.cityRow.setOnClickListener(this);
        binding.footerRow.setOnClickListener(this);
        binding.genderRow.setOnClickListener(this);
        binding.birthdayRow.setOnClickListener(this);
        // Only this row and the row below also get long-press handling; onLongClick acts only on
        // the R.id.bg view.
        binding.birthdayRow.setOnLongClickListener(this);
        binding.phoneRow.setOnClickListener(this);
        binding.signRow.setOnClickListener(this);
        binding.signRow.setOnLongClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The result code is ignored: any return from a screen opened with 600 triggers a restart
        // or a refresh.
        if (requestCode == 600) {
            if (AndroidApp.nightModeFlag) {
                // The flag is cleared before restarting so that the recreated screen does not
                // restart again on its next result.
                AndroidApp.nightModeFlag = false;
                ((BaseEnjoyActivity) getActivity()).restart();
            } else {
                if (SubjectHelper.hasAccount()) {
                    fetchUserInfo();
                } else {
                    // With no account, the binding gets the current user info straight away, with
                    // no network call.
                    binding.setUser(SubjectHelper.requireUserInfo());
                }
            }
        }
    }

    public final void startApkDownload(UpgradeInfo info) {
        // An empty URL does nothing, and no progress dialog is shown.
        if (!TextUtils.isEmpty(info.downloadUrl)) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.e7, info.downloadSize));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Shows kilobytes, which matches onProgress dividing byte counts by 1024 before
            // setting max and progress.
            progressDialog.setProgressNumberFormat("%1dK/%2dK");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // From Android 10, a public Downloads path is used only while legacy external storage
            // is in effect; otherwise the file goes to the app's own "apks" directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Environment.isExternalStorageLegacy()) {
                    SubjectHelper.downloadFile(
                            info.downloadUrl,
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                            info.versionName + ".apk",
                            this
                    );
                } else {
                    SubjectHelper.downloadFile(
                            info.downloadUrl,
                            getActivity().getExternalFilesDir("apks").getPath(),
                            info.versionName + ".apk",
                            this
                    );
                }
            } else {
                SubjectHelper.downloadFile(
                        info.downloadUrl,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                        info.versionName + ".apk",
                        this
                );
            }
        }
    }

    @Override
    public void onProgress(int currentBytes, int totalBytes) {
        // Progress updates are skipped once the activity is gone or finishing, or the dialog is no
        // longer showing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                // Both values are converted to kilobytes: 2097152 total bytes and 1048576 done
                // give max 2048 and progress 1024.
                progressDialog.setMax(totalBytes / 1024);
                progressDialog.setProgress(currentBytes / 1024);
            }
        }
    }

    @Override
    public void onSuccess(String path) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Installs from the path the download reports, only while the activity is still alive.
            UpgradeConfig.installApk(getActivity(), path);
        }
    }

    @Override
    public void onCheckResult(boolean available, UpgradeInfo info) {
        // Clears the spinner started by the upgrade-check tap before deciding what to show.
        hideActivityProgress();
        // When an update exists but the activity is gone, nothing is shown at all, not even a
        // toast.
        if (available && getActivity() != null) {
            if (getActivity().isFinishing()) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String desc = getString(R.string.bq, info.versionName, info.downloadSize);
            builder.setTitle(desc);
            builder.setMessage(info.updateDescription);
            builder.setCancelable(true);
            // Each button's handler gets the UpgradeInfo, so download, browser and ignore all act
            // on the same release.
            builder.setPositiveButton(R.string.iv, new UpgradeDownloadClick(MyFragment.this, info));
            builder.setNegativeButton(R.string.c2, new UpgradeBrowserClick(MyFragment.this, info));
            builder.setNeutralButton(R.string.ca, new UpgradeIgnoreClick(MyFragment.this, info));
            builder.create().show();
        } else if (!available) {
            ToastUtils.showResId(getActivity(), R.string.b3);
        }
    }

    @Override
    public void onFailure(Exception ex) {
        // Clears both the activity spinner and any download progress dialog, whichever of them is
        // showing, then reports the failure if the activity is still alive.
        hideActivityProgress();
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtils.showResId(getActivity(), R.string.aj);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, because the permissions array holds a single entry; a
        // denial leaves permissionState unchanged.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissionState == 2) {
                if (pendingApk != null) {
                    startApkDownload(pendingApk);
                }
                permissionState = 0;
            }
        }
    }

    /**
     * Static so dialog callbacks can start activation with just the fragment and the entered code;
     * the spinner is shown before the request is built.
     */
    public static void activateCode(MyFragment fragment, String code) {
        fragment.showActivityLoading();
        ActCodeReq req = new ActCodeReq(code);
        req.deviceId = SubjectHelper.getDeviceId();
        // Sends the device ID and model together with the code.
        req.deviceInfo = AndroidApp.getDeviceModel();
        Flowable observable = CompatUtils.client.create(AccountApi.class).activeCode(req).subscribeOn(Schedulers.io())
                .compose(new RequestTransformer());
        // ActivateCallback is given the fragment, so it can act on the fragment when the response
        // arrives.
        ActivateCallback callback = new ActivateCallback(fragment);
        observable.subscribe((Subscriber) callback);
        fragment.addSubscription(callback);
    }

    public void requestWebToken(MaterialDialog dialog, DialogAction action) {
        // Shows the spinner, then hands the response to a WebTokenCallback built with this
        // fragment.
        showActivityLoading();
        Flowable observable = CompatUtils.client.create(AccountApi.class).getWebToken().subscribeOn(Schedulers.io())
                .compose(new RequestTransformer());
        WebTokenCallback callback = new WebTokenCallback(this);
        observable.subscribe((Subscriber) callback);
        addSubscription(callback);
    }

    @Override
    public void onLazyUnload() {
    }
}

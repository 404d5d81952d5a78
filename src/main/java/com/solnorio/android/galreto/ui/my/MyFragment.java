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
import androidx.appcompat.app.AlertController;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.ObservableBoolean;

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

import u2bf.u2bc.u2ce.u2ce_2;

import u2c6.u2bb.u2bb.u2c8_2;
import u2c6.u2bb.u2bb.u2ca_2;
import app.ui.binding.ProfileSettingsBinding;
import util.intent.IntentUtils;
import app.my.dialogs.DismissClick;
import app.my.dialogs.FloatToggleClick;
import app.my.dialogs.DismissViewClick;
import app.my.dialogs.ShowHtmlDialogClick;
import app.my.dialogs.PrefTrueClickB;
import app.my.dialogs.SelectTargetClick;
import app.my.dialogs.SetTargetClickB;
import app.my.dialogs.EmptyCheckClick;
import app.my.dialogs.ActivateCallback;
import app.my.dialogs.WebTokenCallback;
import app.my.dialogs.DismissClickListener;
import app.my.dialogs.LogoutClickListener;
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

import u2ca.u2bc.u2bd;

public class MyFragment extends WeLazyFragment implements View.OnClickListener, View.OnLongClickListener, DownloadListener, UpgradeListener {

    public ProfileSettingsBinding binding;
    public ProgressDialog progressDialog;
    public UpgradeInfo pendingApk;

    public ObservableBoolean floatingEnabled = new ObservableBoolean();
    public boolean floatingPending = false;
    public ObservableBoolean activated = new ObservableBoolean();

    public final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public int permissionState = 0;
    public u2ce_2 dialog;

    // Static entry points used by the dialog and callback classes to hide the loading view.
    public static void stopLoading(MyFragment fragment) {
        fragment.hideLoading();
    }

    public static void dismissLoadingAfterCheck(MyFragment fragment) {
        fragment.hideLoading();
    }

    public static void dismissLoadingOnError(MyFragment fragment) {
        fragment.hideLoading();
    }

    public static void endLoading(MyFragment fragment) {
        fragment.hideLoading();
    }

    public static void closeLoading(MyFragment fragment) {
        fragment.hideLoading();
    }

    public static void finishLoading(MyFragment fragment) {
        fragment.hideLoading();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gk: {
                // Ignore repeated taps within 800 ms
                long now = System.currentTimeMillis();
                if (now - SubjectHelper.lastClickTime < 800L) {
                    break;
                }
                SubjectHelper.lastClickTime = now;
                try {
                    showLoading();
                    UpgradeConfig.Builder builder = new UpgradeConfig.Builder();
                    builder.id = "42";
                    builder.manualCheck = true;
                    builder.preferences = ˈ().getPreferences(Context.MODE_PRIVATE);
                    builder.versionCode = 102060;
                    UpgradeConfig config = new UpgradeConfig(builder);
                    config.check(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                }
                break;
            }
            case R.id.bj:
                if (AndroidApp.floatingOn) {
                    u2ce_2.u2bb builder = new u2ce_2.u2bb(י());
                    builder.ʻ(R.string.d8);
                    builder.ʽ(R.string.cc, new LogoutClickListener(MyFragment.this));
                    builder.ʻ(R.string.c4, new DismissClickListener(MyFragment.this));
                    builder.ʻ().show();
                } else if (AndroidApp.showFloatingNotice) {
                    u2ce_2.u2bb builder = new u2ce_2.u2bb(י());
                    builder.ʻ(R.string.f4);
                    builder.ʽ(R.string.cb, new FloatToggleClick(MyFragment.this));
                    builder.ʻ(R.string.c4, new DismissClick(MyFragment.this));
                    builder.ʻ().show();
                } else {
                    boolean hasPermission = FloatingManager.checkOverlayPermission(י());
                    if (hasPermission) {
                        floatingEnabled.set(!floatingEnabled.get());
                        AndroidApp.setFloatingOn(floatingEnabled.get());
                        FloatingServices.update(י());
                        floatingPending = false;
                    } else {
                        floatingPending = true;
                    }
                }
                break;
            case R.id.dm:
                if (SubjectHelper.hasAccount()) {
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
                if (!activated.get()) {
                    LayoutInflater inflater = LayoutInflater.from(י());
                    View dialogView = inflater.inflate(R.layout.c6, null);
                    u2ce_2.u2bb dialogBuilder = new u2ce_2.u2bb(י(), R.style.h);
                    dialogBuilder.ʻ(dialogView);
                    dialogBuilder.ʻ.ᴵ = false;
                    dialog = dialogBuilder.ʻ();
                    final EditText codeInput = dialogView.findViewById(R.id.e9);
                    dialogView.findViewById(R.id.oc).setOnClickListener(new EmptyCheckClick(this, codeInput));
                    dialogView.findViewById(R.id.nd).setOnClickListener(new DismissViewClick(this));
                    dialogView.findViewById(R.id.ar).setOnClickListener(new ShowHtmlDialogClick(this));
                    dialog.show();

                    codeInput.requestFocus();
                } else {
                    IntentUtils.startActivity(י(), VipAct.class);
                }
                break;
            }
            case R.id.bk: {
                u2c8_2.u2bb builder = u2bf.ufe76.u2071.ʽ(ˈ());
                builder.ʻᵔ = 4096;
                builder.ʾ(R.string.bg);
                builder.ʻⁱ = 1;
                builder.ʻﹳ = 2;
                int hulRes = u2ca_2.md_edittext_error;
                builder.ʻﹶ = ContextCompat.getColor(builder.ʻ, hulRes);
                if (builder.ʻⁱ > 0) {
                    builder.ʻᵎ = false;
                }
                String count = Prefs.getInt("app_query_count_key_2", 5) + "";
                builder.ʻ(
                        ʻ(R.string.b0),
                        count,
                        false,
                        new u2c8_2.u2be_2() {
                            @Override
                            public void ʻ(u2c8_2 dialog, CharSequence input) {
                                String inputStr = input.toString();
                                int countInt = -1;
                                if (!TextUtils.isEmpty(inputStr)) {
                                    try {
                                        countInt = Integer.parseInt(inputStr.replace(",", ""));
                                    } catch (Exception e) {
                                        countInt = -1;
                                    }
                                }
                                if (countInt > 0) {
                                    Prefs.put("app_query_count_key_2", Integer.valueOf(countInt));
                                    binding.setNickname(countInt + "");
                                }
                            }
                        });
                builder.ʽ(R.string.b6);
                builder.ʼ(R.string.c4);
                u2c8_2 startEtDialog = new u2c8_2(builder);
                startEtDialog.show();
                break;
            }
            case R.id.kt:
                IntentUtils.shareApp(ˈ());
                break;
            case R.id.bg:
                IntentUtils.sendFeedbackEmail(ˈ());
                break;
            case R.id.bq:
                IntentUtils.startFragmentForResult(this, AppSettingsAct.class, 600);
                break;
            case R.id.bc:
                IntentUtils.startActivity(י(), BackupAct.class);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.bg) {
            ContentUtils.copyToClipboard(י(), "feedback@mail.example");
            ToastUtils.showShort(י(), "已复制邮箱\nfeedback@mail.example");
        }
        return true;
    }

    @Override
    public void ʻˏ() {
        super.ʻˏ();
        // Back from the overlay permission screen
        if (floatingPending) {
            floatingPending = false;
            if (u2bf.ufe76.u2071.ʻ(י())) {
                floatingEnabled.set(true);
                AndroidApp.setFloatingOn(true);
            }
        }
    }

    @Override
    public void refreshUserIfLoggedIn() {
        if (SubjectHelper.hasAccount()) {
            fetchUserInfo();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(י(), permissions[0]);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(ˈ(), permissions, 6700);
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
        if (!TextUtils.isEmpty(stepKey)) {
            bean.stepKey = stepKey;
        }
        u2bd call = u2bf.ufe76.u2071.ˆ.ʻ(AccountApi.class)
                .checkActiveCode(bean);

        u2ca.u2bc.u2d1.u2bc disposable = (u2ca.u2bc.u2d1.u2bc) call.ʼ(u2ca.u2bc.u1427.u2bc.ʻ())
                .ʻ(new RequestTransformer())
                .ʽ(new ErrorMessageSubscriber() {
                    @Override
                    public void handleError(Throwable e) {
                        ToastUtils.showShort(י(), e.getLocalizedMessage());
                        dismissLoadingOnError(MyFragment.this);
                    }

                    @Override
                    public void handleSuccess(Object result) {
                        CheckInfoRsp rsp = (CheckInfoRsp) result;
                        if (rsp != null && rsp.isSuccess()) {
                            Prefs.put("sp_active_check_time_key", Long.valueOf(System.currentTimeMillis()));
                            SubjectHelper.applyCheckInfo(rsp.checkInfo);
                            SubjectHelper.saveUserInfo();
                            dialog.dismiss();
                        } else {
                            ToastUtils.showShort(י(), SubjectHelper.describeCheckResult(rsp));
                        }
                        dismissLoadingAfterCheck(MyFragment.this);
                    }
                });
        addDisposable(disposable);
    }

    public void fetchUserInfo() {
        u2bd call = u2bf.ufe76.u2071.ˆ.ʻ(AccountApi.class).getUserInfo();
        u2bd observable = call.ʼ(u2ca.u2bc.u1427.u2bc.ʻ())
                .ʻ(new RequestTransformer());
        LoginCallbackBase callback = new LoginCallbackBase() {
            @Override
            public void onResult(Object result) {
                UserInfoRsp rsp = (UserInfoRsp) result;
                if (rsp != null && rsp.isSuccess()) {
                    SubjectHelper.applyUserInfo(rsp);
                    binding.setUser(SubjectHelper.requireUserInfo());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                ToastUtils.showShort(י(), e.getLocalizedMessage());
            }
        };
        observable.ʻ((u5d9.u2bf.u2bc) callback);
        addDisposable(callback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ʽ(true);
        boolean floatingOn = AndroidApp.floatingOn;
        floatingEnabled.set(floatingOn);
        binding = (ProfileSettingsBinding) u2bf.u2ce.u2c8_2.ʻ(u2bf.u2ce.u2c8_2.ʼ,
                inflater.inflate(R.layout.c2, container, false), R.layout.c2);

        UserInfo userInfo = SubjectHelper.requireUserInfo();
        boolean activate = SubjectHelper.userInfo.isActivate;
        activated.set(activate);
        binding.setLoading(activated);
        binding.setUser(userInfo);
        binding.setSwitchState(floatingEnabled);
        binding.setNickname(Prefs.getInt("app_query_count_key_2", 5) + "");

        return binding.ˈ;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        binding.ˈˈ.setOnClickListener(this);
        binding.ⁱ.setOnClickListener(this);
        binding.ᴵᴵ.setOnClickListener(this);
        binding.ᐧᐧ.setOnClickListener(this);
        binding.ﾞ.setOnClickListener(this);
        binding.ﾞﾞ.setOnClickListener(this);
        binding.ﹳ.setOnClickListener(this);
        binding.ﹶ.setOnClickListener(this);
        binding.ﹶ.setOnLongClickListener(this);
        binding.ʿʿ.setOnClickListener(this);
        binding.ʾʾ.setOnClickListener(this);
        binding.ʾʾ.setOnLongClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 600) {
            if (AndroidApp.needRestart) {
                AndroidApp.needRestart = false;
                ((BaseEnjoyActivity) ˈ()).restart();
            } else {
                if (SubjectHelper.hasAccount()) {
                    fetchUserInfo();
                } else {
                    binding.setUser(SubjectHelper.requireUserInfo());
                }
            }
        }
    }

    public final void startApkDownload(UpgradeInfo info) {
        if (!TextUtils.isEmpty(info.url)) {
            progressDialog = new ProgressDialog(ˈ());
            progressDialog.setMessage(ʻ(R.string.e7, info.version));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgressNumberFormat("%1dK/%2dK");
            progressDialog.setCancelable(false);
            progressDialog.show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Environment.isExternalStorageLegacy()) {
                    SubjectHelper.runAsyncTask(
                            info.url,
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                            info.name + ".apk",
                            this
                    );
                } else {
                    SubjectHelper.runAsyncTask(
                            info.url,
                            ˈ().getExternalFilesDir("apks").getPath(),
                            info.name + ".apk",
                            this
                    );
                }
            } else {
                SubjectHelper.runAsyncTask(
                        info.url,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                        info.name + ".apk",
                        this
                );
            }
        }
    }

    @Override
    public void onProgress(int currentBytes, int totalBytes) {
        if (ˈ() != null && !ˈ().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMax(totalBytes / 1024);
                progressDialog.setProgress(currentBytes / 1024);
            }
        }
    }

    @Override
    public void onSuccess(String path) {
        if (ˈ() != null && !ˈ().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            UpgradeConfig.installApk(ˈ(), path);
        }
    }

    @Override
    public void onCheckResult(boolean available, UpgradeInfo info) {
        hideLoading();
        if (available && ˈ() != null) {
            if (ˈ().isFinishing()) return;
            u2ce_2.u2bb builder = new u2ce_2.u2bb(ˈ());
            String desc = ʻ(R.string.bq, info.name, info.version);
            AlertController.u2bc params = builder.ʻ;
            params.ˆ = desc;
            params.ˉ = info.description;
            params.ᴵ = true;
            builder.ʽ(R.string.iv, new SelectTargetClick(MyFragment.this, info));
            builder.ʻ(R.string.c2, new SetTargetClickB(MyFragment.this, info));
            builder.ʼ(R.string.ca, new PrefTrueClickB(MyFragment.this, info));
            builder.ʻ().show();
        } else if (!available) {
            ToastUtils.showResId(ˈ(), R.string.b3);
        }
    }

    @Override
    public void onFailure(Exception ex) {
        hideLoading();
        if (ˈ() != null && !ˈ().isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtils.showResId(ˈ(), R.string.aj);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissionState == 2) {
                if (pendingApk != null) {
                    startApkDownload(pendingApk);
                }
                permissionState = 0;
            }
        }
    }

    public static void activateCode(MyFragment fragment, String code) {
        fragment.showLoading();
        ActCodeReq req = new ActCodeReq(code);
        req.deviceId = SubjectHelper.getDeviceId();
        req.deviceInfo = AndroidApp.getDeviceInfo();
        u2bd observable = u2bf.ufe76.u2071.ˆ.ʻ(AccountApi.class).activate(req).ʼ(u2ca.u2bc.u1427.u2bc.ʻ())
                .ʻ(new RequestTransformer());
        ActivateCallback callback = new ActivateCallback(fragment);
        observable.ʻ((u5d9.u2bf.u2bc) callback);
        fragment.addDisposable(callback);
    }

    public void requestWebToken(u2c8_2 dialog, u2c6.u2bb.u2bb.u2bc action) {
        showLoading();
        u2bd observable = u2bf.ufe76.u2071.ˆ.ʻ(AccountApi.class).getWebToken().ʼ(u2ca.u2bc.u1427.u2bc.ʻ())
                .ʻ(new RequestTransformer());
        WebTokenCallback callback = new WebTokenCallback(this);
        observable.ʻ((u5d9.u2bf.u2bc) callback);
        addDisposable(callback);
    }

    @Override
    public void onUserInvisible() {
    }
}

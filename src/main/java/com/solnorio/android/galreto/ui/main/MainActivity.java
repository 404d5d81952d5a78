/*
 * Runs the app's main screen: four tab fragments in a ViewPager driven by a bottom navigation bar,
 * plus several startup and resume tasks. After creation it offers to save a URL found on the
 * clipboard, and at most once a day it runs an account check. On resume it manages the floating
 * service, overlay and background-start prompts, and a throttled upgrade check. Upgrades then flow
 * through onCheckResult, downloadUpdate and the download callbacks to install. skipFinishOnStop is
 * the shared flag that stops onStop from finishing the root activity while the user is sent to a
 * permission or settings screen, and pageTitle and pageImage carry fetched page data from
 * fetchAndSaveFeed's run to its onComplete.
 */
package com.solnorio.android.galreto.ui.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import app.db.transaction.SubjectHelper;
import app.db.schema.FeedTable;
import app.model2.FlaggedValue;
import app.main.dialogs.CheckInfoCallback;
import app.main.dialogs.DismissClickListener;
import app.main.dialogs.FloatEnableClick;
import app.main.dialogs.UpgradeBrowserClick;
import app.main.dialogs.UpgradeIgnoreClick;
import app.main.dialogs.UpgradeDownloadClick;
import app.main.dialogs.SubjectItemClick;
import app.main.dialogs.DismissEventListener;
import app.common.Prefs;
import app.upgrade.check.DownloadListener;
import app.upgrade.check.UpgradeListener;
import app.upgrade.check.UpgradeConfig;
import app.upgrade.check.UpgradeInfo;
import app.request.callback.RequestTransformer;
import app.request.callback.ActionCallback;
import app.util2.UrlUtils;
import app.ui.tabs.TabAdapter;
import app.ui.tabs.TabController;
import app.ui.tabs.item.TabEntry;
import com.lornelio.malt.api.model.CheckCodeReq;
import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.floating.FloatingServices;
import com.solnorio.android.galreto.ui.home.FeedHomeFragment;
import com.solnorio.android.galreto.ui.my.MyFragment;
import com.solnorio.android.galreto.ui.notes.NoteListFragment;
import com.solnorio.android.galreto.ui.subject.SubjectListFragment;
import com.solnorio.android.support.library.BaseWeFragment;
import com.solnorio.android.ui.BaseEnjoyActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import app.network.api.AccountApi;

import java.util.ArrayList;
import java.util.List;

import app.util.CompatUtils;

import io.reactivex.schedulers.Schedulers;

import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.reactivestreams.Subscriber;

/**
 * Receives upgrade check results as an UpgradeListener and APK download progress as a
 * DownloadListener, since downloadUpdate passes this activity to SubjectHelper.downloadFile.
 */
public class MainActivity extends BaseEnjoyActivity implements UpgradeListener, DownloadListener {

    public ViewPager viewPager;
    public BottomNavigationViewEx bottomNavigation;
    public TabController tabManager;
    public List<TabEntry> tabs;

    /**
     * Tab to switch to after request 599 returns RESULT_OK; -1 means none, and onActivityResult
     * resets it to -1 after that result.
     */
    public int pendingTabIndex = -1;

    /**
     * Update whose download waits on the storage permission; onRequestPermissionsResult starts it
     * once the permission is granted.
     */
    public UpgradeInfo pendingUpdateInfo;
    /**
     * Scratch result of fetchAndSaveFeed: written in the task's run, read and then cleared in its
     * onComplete.
     */
    public String pageTitle;
    public String pageImage;
    /**
     * Last clipboard URL prompt shown by onPostCreate; fetchAndSaveFeed dismisses it when it
     * finishes or gets an empty URL.
     */
    public MaterialDialog urlDialog;
    /**
     * Shows download progress in kilobytes; onProgress, onFailure and onSuccess act on it only
     * while it is showing.
     */
    public ProgressDialog downloadDialog;

    /**
     * Set when the overlay permission is missing on the first resume; the non-first resume branch
     * clears it and starts the floating service if the permission is now present.
     */
    public boolean pendingFloatingStart = false;
    /**
     * Set in initView so that the first onResume after creation takes the first-launch branch,
     * which clears it.
     */
    public boolean firstResume = false;
    /**
     * Only index 0 is checked in checkStoragePermission, and the whole array is requested.
     */
    public final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * 为 true 时 onStop 不结束页面
     */
    public boolean skipFinishOnStop = false;

    /**
     * Static entry point that only delegates, so code holding just a MainActivity reference can
     * start the fetch-and-save flow.
     */
    public static void fetchAndSave(MainActivity activity, String url) {
        activity.fetchAndSaveFeed(url);
    }

    /**
     * With AndroidApp.hiddenApp set, finishAndRemoveTask also drops the task from the recent-tasks
     * list instead of only finishing this activity.
     */
    @Override
    public void finish() {
        if (AndroidApp.hiddenApp) {
            super.finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 599 with RESULT_OK switches tabs; any other result leaves pendingTabIndex
        // unchanged. Example: pendingTabIndex 2 calls selectTab(2), then it becomes -1.
        if (requestCode == 599 && resultCode == Activity.RESULT_OK) {
            if (pendingTabIndex >= 0) {
                selectTab(pendingTabIndex);
            }
            pendingTabIndex = -1;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Focus is requested before the posted clipboard read below, which runs later on the UI
        // thread after onPostCreate returns.
        viewPager.requestFocus();
        viewPager.post(() -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            String text = "";
            // Reads only the first clip item; missing clipboard, clip, item or text all leave text
            // as "" and end at the blank check below.
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData != null) {
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item != null) {
                        if (!TextUtils.isEmpty(item.getText())) {
                            text = item.getText().toString().trim();
                        }
                    }
                }
            }
            // Only the first URL found in the text is used.
            List<String> urls = UrlUtils.extractUrls(text);
            String url = "";
            if (urls.size() > 0 && !TextUtils.isEmpty(urls.get(0))) {
                url = urls.get(0);
            }
            // The last prompted URL is stored under url_to_save_key, so copying the same URL again
            // shows no second prompt. Example: copy A, prompt, copy A again, nothing; copy B,
            // prompt.
            String latestUrl = Prefs.getString("url_to_save_key", "");
            if (!StringUtils.isNotBlank(url) || StringUtils.equals(url, latestUrl)) {
                return;
            }

            FeedInfo info = CompatUtils.findFeedByUrl(url);
            // A URL already saved as a feed is not written to url_to_save_key, so it is looked up
            // again on every later launch.
            if (info != null) {
                // 已存在列表不提示了
            } else {
                // With groups, the pick is handled by SubjectItemClick. Without them, the
                // positive button saves a url-only feed and then fetches its page data.
                List subjects = new ArrayList<>(SubjectHelper.loadSubjects());
                if (subjects.size() > 0) {
                    String finalUrl = url;
                    MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
                    builder.title("添加 URL");
                    builder.content(getString(R.string.kd, url));
                    builder.items(subjects);
                    builder.positiveText(R.string.b6);
                    builder.negativeText(R.string.c4);
                    builder.cancelable(false);
                    // Index 0 preselects the first subject in the single-choice list.
                    int checkItem = 0;
                    builder.itemsCallbackSingleChoice(checkItem, new SubjectItemClick(MainActivity.this, subjects, finalUrl));
                    builder.onNegative((dialog, which) -> dialog.dismiss());
                    // Sticky post, so an EventBus subscriber that registers after the dismiss
                    // still gets FlaggedValue(1).
                    builder.dismissListener(dialog -> EventBus.getDefault().postSticky(new FlaggedValue(1)));
                    urlDialog = builder.show();
                } else {
                    String finalUrl = url;
                    MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
                    builder.title("添加 URL");
                    builder.content(getString(R.string.kd, url));
                    builder.positiveText(R.string.b6);
                    builder.negativeText(R.string.c4);
                    builder.cancelable(false);
                    // Saves a feed holding only the URL first, then fetchAndSaveFeed fills in the
                    // title and image from the page.
                    MaterialDialog.SingleButtonCallback onOk = (dialog, which) -> {
                        FeedInfo feed = new FeedInfo();
                        feed.url = finalUrl;
                        CompatUtils.upsertFeedByUrl(feed);

                        fetchAndSaveFeed(finalUrl);
                    };
                    builder.onPositive(onOk);
                    builder.onNegative((dialog, which) -> dialog.dismiss());
                    builder.dismissListener(new DismissEventListener(this));
                    urlDialog = builder.show();
                }
                // Recorded whichever button is pressed, so a declined URL is not offered again
                // until a different one is copied.
                Prefs.put("url_to_save_key", url);
            }
        });

        // Daily throttle: 24*60*60*1000 = 86,400,000 ms since the stored time; the default 0 lets
        // the first check run for an activated user. Nothing in this method writes that time.
        long time = Prefs.instance.preferences.getLong("sp_active_check_time_key", 0);
        if (SubjectHelper.userInfo.isActivate && (System.currentTimeMillis() - time) >= 24 * 60 * 60 * 1000) {
            CheckCodeReq req = new CheckCodeReq();
            req.deviceId = SubjectHelper.getDeviceId();
            String stepKey = SubjectHelper.requireUserInfo().getStepKey();
            // stepKey is sent only when the user info has a non-empty one; otherwise the request
            // carries just the device id.
            if (!TextUtils.isEmpty(stepKey)) {
                req.stepKey = stepKey;
            }
            // The request is subscribed on the io scheduler, goes through RequestTransformer, and
            // delivers its result to CheckInfoCallback. The subscriber is registered with
            // addSubscription in the same way as the fetch task.
            CheckInfoCallback subscriber = new CheckInfoCallback(this);
            CompatUtils.client.create(AccountApi.class)
                    .checkCode(req)
                    .subscribeOn(Schedulers.io())
                    .compose(new RequestTransformer())
                    .subscribe((Subscriber) subscriber);
            addSubscription(subscriber);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles every request code but checks only the first result. Granting storage resumes a
        // download waiting in pendingUpdateInfo; a denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            /**
             * 权限被授予
             * */
            if (pendingUpdateInfo != null) {
                downloadUpdate(pendingUpdateInfo);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Taking the floating service out of the foreground whenever this screen is visible also
        // removes its notification.
        if (FloatingServices.instance != null) {
            FloatingServices.instance.stopForeground(true);
        }
        // The rest of resume handling runs only while the floating option is on.
        if (!AndroidApp.openFloat) {
            return;
        }
        boolean showFloatPrompt;
        if (firstResume) {
            firstResume = false;
            showFloatPrompt = AndroidApp.firstOpenFloat;
            // First launch with the floating option new: asks the user, and the click handlers
            // decide what happens next.
            if (showFloatPrompt) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.f4);
                builder.setPositiveButton(R.string.cb, new FloatEnableClick(this));
                builder.setNegativeButton(R.string.c4, new DismissClickListener(this));
                builder.setCancelable(false);
                builder.create().show();
            } else {
                // Not a first-time prompt: starts the service when overlays are allowed. Otherwise
                // it turns the option off, keeps the activity alive through onStop, and marks the
                // start as pending.
                if (CompatUtils.canDrawOverlays(MainActivity.this)) {
                    //直接开启
                    FloatingServices.start(MainActivity.this);
                    pendingFloatingStart = false;
                } else {
                    //直接关闭
                    AndroidApp.setOpenFloat(false);
                    skipFinishOnStop = true;
                    pendingFloatingStart = true;
                }
            }
            // The background-start tip needs overlay permission, the vendor check
            // CompatUtils.isMiui(), API 28 or higher, and the firstOpenBackgroundStart flag. When
            // the tip is not due, the update check runs instead.
            if (CompatUtils.canDrawOverlays(context)) {
                // 检测后台启动
                boolean showBackgroundCheckTip = CompatUtils.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && AndroidApp.firstOpenBackgroundStart;
                if (showBackgroundCheckTip) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(R.string.bw);
                    builder.setPositiveButton(R.string.cb, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is cleared and persisted only on the positive button, so
                            // choosing the negative button shows the tip again on a later first
                            // resume.
                            AndroidApp.firstOpenBackgroundStart = false;
                            Prefs.put("sp_first_open_background_start_key", AndroidApp.firstOpenBackgroundStart);
                            dialog.dismiss();
                            // Set before leaving for the settings screen, so onStop does not finish this root activity.
                            skipFinishOnStop = true;
                            CompatUtils.openMiuiPermissionEditor(MainActivity.this);
                        }
                    });
                    builder.setNegativeButton(R.string.c4, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    builder.create().show();
                } else {
                    try {
                        // Upgrade check throttled to once per 5*60*1000 = 300,000 ms of the
                        // activity's private sp_check_time; the default -1 lets the first check
                        // through. Any exception from building or running the check is printed and
                        // ignored.
                        long lastCheckTime = getPreferences(Context.MODE_PRIVATE).getLong("sp_check_time", -1);
                        if ((System.currentTimeMillis() - lastCheckTime) >= 5 * 60 * 1000) {
                            // 检测更新
                            UpgradeConfig.Builder builder = new UpgradeConfig.Builder();
                            builder.appId = "42";
                            builder.cacheEnabled = true;
                            builder.preferences = getPreferences(MODE_PRIVATE);
                            builder.currentVersion = 101001;
                            new UpgradeConfig(builder).checkUpgrade(MainActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // The pending start is used once and cleared even if overlays are still not allowed,
            // so it is not retried on later resumes.
            if (pendingFloatingStart) {
                pendingFloatingStart = false;
                if (CompatUtils.canDrawOverlays(MainActivity.this)) {
                    FloatingServices.start(MainActivity.this);
                }
            }
            /**
             * 回到前台
             * 首次加载不处理
             * 注意悬浮后台运行权限判断
             * */
            if (CompatUtils.canDrawOverlays(MainActivity.this)) {
                // 检测后台启动
                boolean showBackgroundCheckTip = CompatUtils.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && AndroidApp.firstOpenBackgroundStart;
                // On later resumes the same background-start tip can appear, but no update check
                // runs in this branch.
                if (showBackgroundCheckTip) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(R.string.bw);
                    builder.setPositiveButton(R.string.cb, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AndroidApp.firstOpenBackgroundStart = false;
                            Prefs.put("sp_first_open_background_start_key", AndroidApp.firstOpenBackgroundStart);
                            dialog.dismiss();
                            skipFinishOnStop = true;
                            CompatUtils.openMiuiPermissionEditor(MainActivity.this);
                        }
                    });
                    builder.setNegativeButton(R.string.c4, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    builder.create().show();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the selected page so initView can restore it after the activity is recreated.
        outState.putInt("mCurrentTabIndex", tabManager.selectedIndex);
    }

    @Override
    public void onStop() {
        super.onStop();
        // As the task root, the activity finishes itself when stopped if it is the app's only live
        // activity, unless skipFinishOnStop was set before leaving for a permission or settings
        // screen.
        if (isTaskRoot()) {
            if (skipFinishOnStop) {
                return;
            }
            if (AndroidApp.app.getActivityCount() == 1) {
                finish();
            }
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Builds the UI on every creation: resets the first-resume and stop flags, creates the
        // four tab fragments, wires the bottom bar to the pager, and shows the selected page.
        setContentView(R.layout.ag);

        firstResume = true;
        skipFinishOnStop = false;

        bottomNavigation = findViewById(R.id.c6);
        viewPager = findViewById(R.id.p9);

        tabs = new ArrayList<>();
        tabs.add(new TabEntry("1", BaseWeFragment.createFragment(FeedHomeFragment.class, new Bundle())));
        tabs.add(new TabEntry("2", BaseWeFragment.createFragment(NoteListFragment.class, new Bundle())));
        tabs.add(new TabEntry("3", BaseWeFragment.createFragment(SubjectListFragment.class, new Bundle())));
        tabs.add(new TabEntry("4", BaseWeFragment.createFragment(MyFragment.class, new Bundle())));

        // The offscreen limit equals the tab count, so the pager keeps every page alive while
        // switching.
        viewPager.setOffscreenPageLimit(tabs.size());
        tabManager = new TabController(getSupportFragmentManager(), viewPager, tabs);

        bottomNavigation.setItemHorizontalTranslationEnabled(false);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each menu id sets a toolbar title and selects page 0 to 3; returning true marks
                // the item as selected in the bar.
                switch (item.getItemId()) {
                    case R.id.ly:
                        setToolbarTitleRes(R.string.bk);
                        tabManager.selectPage(0);
                        break;
                    case R.id.lz:
                        setToolbarTitleRes(R.string.bl);
                        tabManager.selectPage(1);
                        break;
                    case R.id.m0:
                        setToolbarTitleRes(R.string.bm);
                        tabManager.selectPage(2);
                        break;
                    case R.id.m1:
                        setToolbarTitleRes(R.string.bn);
                        tabManager.selectPage(3);
                        break;
                }
                return true;
            }
        });

        // Copies the controller's tab entries into the adapter before notifying it, so the pager
        // has all four pages before showPage runs.
        TabAdapter adapter = tabManager.adapter;
        List<TabEntry> items = tabManager.tabs;
        if (items != null) {
            adapter.items.addAll(items);
        }
        adapter.notifyDataSetChanged();
        tabManager.selectedIndex = 0;
        // Starts on page 0 on a fresh start; after recreation it restores the index saved by
        // onSaveInstanceState, falling back to 0.
        if (savedInstanceState == null) {
            tabManager.showPage(tabManager.selectedIndex);
        } else {
            tabManager.selectedIndex = savedInstanceState.getInt("mCurrentTabIndex", tabManager.selectedIndex);
            tabManager.showPage(tabManager.selectedIndex);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkStoragePermission() {
        // Below API 23 storage is treated as granted. Otherwise a missing grant starts request
        // 6699, whose result arrives in onRequestPermissionsResult, and returns false at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasStoragePermission = true;
            if (checkSelfPermission(storagePermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                hasStoragePermission = true;
            } else {
                hasStoragePermission = false;
            }
            if (!hasStoragePermission) {
                // Set before the permission request so that onStop does not finish this root
                // activity in the meantime.
                skipFinishOnStop = true;
                ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, 6699);
            }
            return hasStoragePermission;
        }
        return true;
    }

    public void selectTab(int index) {
        // Indexes outside 0 to 3 are ignored.
        if (index < 0 || index > 3) {
            return;
        }
        // In BottomNavigationView, setSelectedItemId also runs the item-selected listener set in
        // initView, which sets the title and calls tabManager.selectPage.
        switch (index) {
            case 0:
                bottomNavigation.setSelectedItemId(R.id.ly);
                break;
            case 1:
                bottomNavigation.setSelectedItemId(R.id.lz);
                break;
            case 2:
                bottomNavigation.setSelectedItemId(R.id.m0);
                break;
            default:
                bottomNavigation.setSelectedItemId(R.id.m1);
                break;
        }
        // showPage is called only when the index actually changes, so selecting the current tab
        // does not reload it.
        if (tabManager.selectedIndex != index) {
            tabManager.selectedIndex = index;
            tabManager.showPage(tabManager.selectedIndex);
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.b7);
    }

    @Override
    public boolean shouldShowHomeAsUp() {
        return false;
    }

    @Override
    public void onCheckResult(boolean hasUpdate, UpgradeInfo info) {
        // Does nothing when there is no update or the activity is finishing, so no dialog is
        // attached to a closing window.
        if (!hasUpdate || isFinishing()) {
            return;
        }
        // A true boolean stored under the version name suppresses the dialog for that version.
        boolean versionSkipped = Prefs.getBoolean(info.versionName, false);
        if (versionSkipped) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getString(R.string.bq, info.versionName, info.downloadSize);
        builder.setTitle(message);
        builder.setMessage(info.updateDescription);
        builder.setCancelable(true);
        // The three buttons hand the same UpgradeInfo to separate click handlers: download,
        // browser and ignore.
        builder.setPositiveButton(R.string.iv, new UpgradeDownloadClick(this, info));
        builder.setNegativeButton(R.string.c2, new UpgradeBrowserClick(this, info));
        builder.setNeutralButton(R.string.ca, new UpgradeIgnoreClick(this, info));
        builder.create().show();
    }

    public final void downloadUpdate(UpgradeInfo info) {
        // An empty download URL does nothing. Otherwise a progress dialog is shown and the file is
        // saved as the version name plus ".apk", for example versionName 2.1.0 gives 2.1.0.apk.
        if (TextUtils.isEmpty(info.downloadUrl)) {
            // 没有下载地址
        } else {
            downloadDialog = new ProgressDialog(MainActivity.this);
            downloadDialog.setMessage(getString(R.string.e7, info.downloadSize));
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Both numbers are kilobytes, because onProgress divides the byte counts by 1024
            // before setting them.
            downloadDialog.setProgressNumberFormat("%1dK/%2dK");
            downloadDialog.setCancelable(false);
            downloadDialog.show();
            // On API 29 and up, legacy external storage keeps the public Downloads folder;
            // otherwise the app-specific external "apks" folder is used. Below API 29 the public
            // Downloads folder is always used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Environment.isExternalStorageLegacy()) {
                    SubjectHelper.downloadFile(
                            info.downloadUrl,
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                            info.versionName + ".apk",
                            MainActivity.this);
                } else {
                    SubjectHelper.downloadFile(
                            info.downloadUrl,
                            getExternalFilesDir("apks").getPath(),
                            info.versionName + ".apk",
                            MainActivity.this);
                }
            } else {
                SubjectHelper.downloadFile(
                        info.downloadUrl,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                        info.versionName + ".apk",
                        MainActivity.this);
            }
        }
    }

    @Override
    public void onFailure(Exception e) {
        // A failed download only closes the progress dialog; no message is shown.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    @Override
    public void onProgress(int current, int max) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            // Integer division truncates. Example: current 524,288 and max 2,097,152 bytes become
            // 512 and 2048, shown as "512K/2048K".
            downloadDialog.setMax(max / 1024);
            downloadDialog.setProgress(current / 1024);
        }
    }

    @Override
    public void onSuccess(String finalPath) {
        // When the activity is finishing, the download result is dropped and nothing is installed.
        if (isFinishing()) {
            return;
        }
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        UpgradeConfig.installApk(MainActivity.this, finalPath);
    }

    /**
     * 读取页面的 og/twitter 标题和图片后保存
     */
    public final void fetchAndSaveFeed(String url) {
        // Only pageTitle is cleared here; pageImage is cleared at the end of onComplete. An empty
        // URL just closes the URL prompt and starts no fetch.
        pageTitle = "";
        if (TextUtils.isEmpty(url)) {
            if (urlDialog != null && urlDialog.isShowing()) {
                urlDialog.dismiss();
            }
        } else {
            showLoading();

            // run fetches and parses the page; onComplete saves the result, and onError only hides
            // progress, leaving the prompt and scratch fields as they are.
            ActionCallback task = new ActionCallback() {

                @Override
                public void run() throws Exception {
                    Document doc = Jsoup.connect(url).get();
                    // Only head elements with a property attribute are scanned. Later matches
                    // overwrite earlier ones until both values are set, and then the loop stops.
                    // Example: og:title, then twitter:title, then og:image keeps twitter:title.
                    for (Element meta : doc.head().getElementsByAttribute("property")) {
                        if (TextUtils.isEmpty(pageTitle) || TextUtils.isEmpty(pageImage)) {
                            String property = meta.attr("property");
                            if ("og:title".equals(property) || "twitter:title".equals(property)) {
                                pageTitle = meta.attr("content");
                            } else if ("og:image".equals(property) || "twitter:image".equals(property)) {
                                pageImage = meta.attr("content");
                            }
                        } else {
                            break;
                        }
                    }
                    // Falls back to doc.title() when no title tag was found.
                    if (TextUtils.isEmpty(pageTitle)) {
                        pageTitle = doc.title();
                    }
                }

                @Override
                public void onComplete() {
                    hideProgress();
                    // A blank title means nothing is saved, but the fields are still cleared and
                    // the prompt closed.
                    if (!StringUtils.isBlank(pageTitle)) {
                        if (TextUtils.isEmpty(pageImage)) {
                            // Without an image, only the URL and title go to saveFeedIfAbsent.
                            CompatUtils.saveFeedIfAbsent(url, pageTitle);
                        } else {
                            String title = pageTitle;
                            FeedInfo info = new FeedInfo();
                            info.url = url;
                            info.title = title;
                            info.image = pageImage;

                            // A zero publish time takes the stored feed's time when the URL
                            // already exists, and the current time for a new feed.
                            FeedInfo saved = CompatUtils.findFeedByUrl(info.url);
                            if (saved != null) {
                                if (info.publishTime == 0L) {
                                    info.publishTime = saved.publishTime;
                                }
                            } else if (info.publishTime == 0L) {
                                info.publishTime = System.currentTimeMillis();
                            }
                            // A new URL is inserted as a full row; an existing one is updated by
                            // its local id with the new title.
                            if (saved == null) {
                                SubjectHelper.insertRow("feeds", FeedTable.toContentValues(info));
                            } else {
                                ContentValues values = new ContentValues();
                                values.put(FeedTable.title.name(), info.title);
                                // The image column is written only when the title is non-empty, is
                                // not an http URL, and differs from the stored title.
                                if (!TextUtils.isEmpty(title) && !UrlUtils.isHttpUrl(title) && !title.equals(saved.title)) {
                                    values.put(FeedTable.ext_txt_3.name(), info.image);
                                }
                                SubjectHelper.updateRows("feeds", values, FeedTable._id + " = ? ",
                                        new String[]{saved.localId + ""});
                            }
                        }
                    }
                    // Cleared so the next fetch starts from empty values.
                    pageTitle = "";
                    pageImage = "";
                    if (urlDialog != null && urlDialog.isShowing()) {
                        urlDialog.dismiss();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    hideProgress();
                }
            };
            // The task runs through CompatUtils.subscribeRequest and is registered with
            // addSubscription, like the account check.
            addSubscription(CompatUtils.subscribeRequest(task));
        }
    }
}

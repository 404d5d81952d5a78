package com.solnorio.android.galreto.ui.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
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

import androidx.appcompat.app.AlertController;
import androidx.viewpager.widget.ViewPager;

import com.app.core.feature.data.manager.DataManager;
import com.app.core.feature.data.table.FeedColumn;
import com.app.core.feature.event.UrlDialogEvent;
import com.app.core.feature.ui.main.CheckCodeObserver;
import com.app.core.feature.ui.main.ExitConfirmNegativeListener;
import com.app.core.feature.ui.main.ExitConfirmPositiveListener;
import com.app.core.feature.ui.main.UpdateNegativeListener;
import com.app.core.feature.ui.main.UpdateNeutralListener;
import com.app.core.feature.ui.main.UpdatePositiveListener;
import com.app.core.feature.ui.main.UrlChoiceCallback;
import com.app.core.feature.ui.main.UrlDialogCancelListener;
import com.app.core.prefs.Prefs;
import com.app.core.support.update.checker.DownloadCallback;
import com.app.core.support.update.checker.UpdateCallback;
import com.app.core.support.update.checker.UpdateChecker;
import com.app.core.support.update.checker.UpdateInfo;
import com.app.core.task.ResponseFunction;
import com.app.core.task.Task;
import com.app.core.util.UrlUtils;
import com.app.core.widget.tab.TabAdapter;
import com.app.core.widget.tab.TabManager;
import com.app.core.widget.tab.model.TabItem;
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
import com.remote.api.http.service.CheckCodeService;

import java.util.ArrayList;
import java.util.List;

import common.helper.AppHelper;

import u2bf.u2bc.u2ce.u2ce_2;

import u2c6.u2bb.u2bb.u2c8_2;

import u5d9.u2bd.u2bb.u2bd;

public class MainActivity extends BaseEnjoyActivity implements UpdateCallback, DownloadCallback {

    public ViewPager viewPager;
    public BottomNavigationViewEx bottomNavigation;
    public TabManager tabManager;
    public List<TabItem> tabs;

    /**
     * -1 means no tab is waiting to be selected.
     */
    public int pendingTabIndex = -1;

    public UpdateInfo pendingUpdateInfo;
    public String pageTitle;
    public String pageImage;
    public u2c8_2 urlDialog;
    public ProgressDialog downloadDialog;

    /**
     * Set on first resume when overlay permission is missing, and consumed once on the next
     * resume.
     */
    public boolean pendingFloatingStart = false;
    public boolean firstResume = false;
    public final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * 为 true 时 onStop 不结束页面
     */
    public boolean skipFinishOnStop = false;

    public static void fetchAndSave(MainActivity activity, String url) {
        activity.fetchAndSaveFeed(url);
    }

    @Override
    public void finish() {
        // When the flag is set, the task is also removed from recents.
        if (AndroidApp.removeTaskOnFinish) {
            super.finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 599 with RESULT_OK applies the pending tab. The index is reset to -1
        // after any OK result, so a stale index is never applied twice.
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

        viewPager.requestFocus();
        // Android 10 and later let only the app with input focus read the clipboard, so focus is
        // requested first and the read is posted to run after the window is set up.
        viewPager.post(() -> {
            ClipboardManager cm = (ClipboardManager) getSystemService(Service.CLIPBOARD_SERVICE);
            String text = "";
            if (cm != null && cm.hasPrimaryClip()) {
                ClipData clipData = cm.getPrimaryClip();
                if (clipData != null) {
                    // Only the first clip item is read. Empty or missing text leaves an empty
                    // string, from which no url is extracted.
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item != null) {
                        if (!TextUtils.isEmpty(item.getText())) {
                            text = item.getText().toString().trim();
                        }
                    }
                }
            }
            List<String> urls = UrlUtils.extractUrls(text);
            String url = "";
            if (urls.size() > 0 && !TextUtils.isEmpty(urls.get(0))) {
                url = urls.get(0);
            }
            String url_to = Prefs.get("url_to_save_key", "");
            if (!u5d9.u2bb.u2bb.u2bb.u2bb.ʼ(url) || u5d9.u2bb.u2bb.u2bb.u2bb.ʾ(url, url_to)) {
                return;
            }

            FeedInfo info = AppHelper.findFeed(url);
            // A url already in the feed list gets no dialog.
            if (info != null) {
                // 已存在列表不提示了
            } else {
                // With app choices, the pick is handled by UrlChoiceCallback. Without them, the
                // positive button saves a url-only feed and then fetches its page data.
                List choices = new ArrayList<>(DataManager.getAppChoices());
                if (choices.size() > 0) {
                    String finalUrl = url;
                    u2c8_2.u2bb builder = AppHelper.createBuilder(this);
                    builder.ʼ = "添加 URL";
                    builder.ʻ(getString(R.string.k2, url));
                    builder.ʻ(choices);
                    builder.ʽ(R.string.b2);
                    builder.ʼ(R.string.c0);
                    builder.יי = false;
                    // The first choice is preselected.
                    int checkItem = 0;
                    builder.ʻ(checkItem, new UrlChoiceCallback(MainActivity.this, choices, finalUrl));
                    builder.ᴵᴵ = (dialog, which) -> dialog.dismiss();
                    builder.ʻʽ = dialog -> u2bd.ʽ().ʼ(new UrlDialogEvent(1));
                    urlDialog = builder.ʻ();
                } else {
                    String finalUrl = url;
                    u2c8_2.u2bb builder = AppHelper.createBuilder(this);
                    builder.ʼ = "添加 URL";
                    builder.ʻ(getString(R.string.k2, url));
                    builder.ʽ(R.string.b2);
                    builder.ʼ(R.string.c0);
                    builder.יי = false;
                    builder.ᐧᐧ = (dialog, which) -> {
                        FeedInfo feed = new FeedInfo();
                        feed.url = finalUrl;
                        // The bare url is saved before the page is fetched, so it is kept even if
                        // the fetch fails.
                        AppHelper.saveFeed(feed);

                        fetchAndSaveFeed(finalUrl);
                    };
                    builder.ᴵᴵ = (dialog, which) -> dialog.dismiss();
                    builder.ʻʽ = new UrlDialogCancelListener(this);
                    urlDialog = builder.ʻ();
                }
                // Recorded only after a dialog was built. A url whose feed already exists is not
                // stored here.
                Prefs.put("url_to_save_key", url);
            }
        });

        long time = Prefs.instance.preferences.getLong("sp_active_check_time_key", 0);
        // Runs at most once a day while logged in: 24 * 60 * 60 * 1000 = 86,400,000 ms. The
        // default time of 0 makes the first check always pass.
        if (DataManager.isLoggedIn() && (System.currentTimeMillis() - time) >= 24 * 60 * 60 * 1000) {
            CheckCodeReq req = new CheckCodeReq();
            req.deviceId = AndroidApp.deviceId();
            String stepKey = DataManager.currentUser().stepKey();
            // stepKey is sent only when non-empty.
            if (!TextUtils.isEmpty(stepKey)) {
                req.stepKey = stepKey;
            }
            CheckCodeObserver subscriber = new CheckCodeObserver(this);
            AppHelper.httpClient.ʻ(CheckCodeService.class)
                    .checkCode(req)
                    .ʼ(u2ca.u2bc.u1427.u2bc.ʻ())
                    .ʻ(new ResponseFunction())
                    .ʻ((u5d9.u2bf.u2bc) subscriber);
            runTask(subscriber);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked and the request code is not, so any granted result
        // resumes a pending update download.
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
        // While this screen is visible, the floating service leaves the foreground and its
        // notification is removed.
        if (FloatingServices.instance != null) {
            FloatingServices.instance.stopForeground(true);
        }
        // Nothing below runs while floating is disabled. firstResume then stays true, so the
        // one-time checks wait for a later resume with floating enabled.
        if (!AndroidApp.floatingEnabled) {
            return;
        }
        boolean showExitConfirm;
        if (firstResume) {
            firstResume = false;
            showExitConfirm = AndroidApp.showExitConfirm;
            if (showExitConfirm) {
                u2ce_2.u2bb builder = new u2ce_2.u2bb(MainActivity.this);
                builder.ʻ(R.string.ev);
                builder.ʽ(R.string.c7, new ExitConfirmPositiveListener(this));
                builder.ʻ(R.string.c0, new ExitConfirmNegativeListener(this));
                builder.ʻ.ᴵ = false;
                builder.ʻ().show();
            } else {
                if (AppHelper.canDrawOverlays(MainActivity.this)) {
                    //直接开启
                    FloatingServices.start(MainActivity.this);
                    pendingFloatingStart = false;
                } else {
                    //直接关闭
                    AndroidApp.setFloatingEnabled(false);
                    skipFinishOnStop = true;
                    pendingFloatingStart = true;
                }
            }
            if (AppHelper.canDrawOverlays(context)) {
                // 检测后台启动
                boolean showBackgroundCheckTip = AppHelper.requiresBackgroundCheck() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && AndroidApp.backgroundStartEnabled;
                if (showBackgroundCheckTip) {
                    u2ce_2.u2bb builder = new u2ce_2.u2bb(MainActivity.this);
                    builder.ʻ(R.string.bs);
                    builder.ʽ(R.string.c7, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AndroidApp.backgroundStartEnabled = false;
                            Prefs.put("sp_first_open_background_start_key", AndroidApp.backgroundStartEnabled);
                            dialog.dismiss();
                            AppHelper.openBackgroundSettings(MainActivity.this);
                        }
                    });
                    builder.ʻ(R.string.c0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.ʻ.ᴵ = false;
                    builder.ʻ().show();
                } else {
                    try {
                        long lastCheckTime = getPreferences(Context.MODE_PRIVATE).getLong("sp_check_time", -1);
                        // Update check is throttled to one every 5 * 60 * 1000 = 300,000 ms. The
                        // default of -1 lets the first check through, and any exception is
                        // swallowed so onResume still completes.
                        if ((System.currentTimeMillis() - lastCheckTime) >= 5 * 60 * 1000) {
                            // 检测更新
                            UpdateChecker.Builder builder = new UpdateChecker.Builder();
                            builder.tag = "42";
                            builder.debug = true;
                            builder.preferences = getPreferences(MODE_PRIVATE);
                            builder.requestCode = 101001;
                            new UpdateChecker(builder).check(MainActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (pendingFloatingStart) {
                pendingFloatingStart = false;
                if (AppHelper.canDrawOverlays(MainActivity.this)) {
                    FloatingServices.start(MainActivity.this);
                }
            }
            /**
             * 回到前台
             * 首次加载不处理
             * 注意悬浮后台运行权限判断
             * */
            if (AppHelper.canDrawOverlays(MainActivity.this)) {
                // 检测后台启动
                boolean showBackgroundCheckTip = AppHelper.requiresBackgroundCheck() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && AndroidApp.backgroundStartEnabled;
                if (showBackgroundCheckTip) {
                    u2ce_2.u2bb builder = new u2ce_2.u2bb(MainActivity.this);
                    builder.ʻ(R.string.bs);
                    builder.ʽ(R.string.c7, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AndroidApp.backgroundStartEnabled = false;
                            Prefs.put("sp_first_open_background_start_key", AndroidApp.backgroundStartEnabled);
                            dialog.dismiss();
                            // Set before leaving for the settings screen, so the onStop that
                            // follows does not finish this root activity while the user is away.
                            skipFinishOnStop = true;
                            AppHelper.openBackgroundSettings(MainActivity.this);
                        }
                    });
                    builder.ʻ(R.string.c0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.ʻ.ᴵ = false;
                    builder.ʻ().show();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("mCurrentTabIndex", tabManager.currentIndex);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The activity finishes itself on stop only when it is the task root, no flow has set
        // skipFinishOnStop, and it is the only activity counted. skipFinishOnStop is reset only in
        // initView, so once set it holds until the activity is recreated.
        if (isTaskRoot()) {
            if (skipFinishOnStop) {
                return;
            }
            if (AndroidApp.appState.getActivityCount() == 1) {
                finish();
            }
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.af);

        // Reset on every creation so the first onResume runs the one-time checks.
        firstResume = true;
        skipFinishOnStop = false;

        bottomNavigation = findViewById(R.id.c5);
        viewPager = findViewById(R.id.p3);

        tabs = new ArrayList<>();
        tabs.add(new TabItem("1", BaseWeFragment.create(FeedHomeFragment.class, new Bundle())));
        tabs.add(new TabItem("2", BaseWeFragment.create(NoteListFragment.class, new Bundle())));
        tabs.add(new TabItem("3", BaseWeFragment.create(SubjectListFragment.class, new Bundle())));
        tabs.add(new TabItem("4", BaseWeFragment.create(MyFragment.class, new Bundle())));

        // The limit equals the tab count (4), so every tab fragment stays alive offscreen.
        viewPager.setOffscreenPageLimit(tabs.size());
        tabManager = new TabManager(getSupportFragmentManager(), viewPager, tabs);

        bottomNavigation.setItemHorizontalTranslationEnabled(false);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Maps each navigation item to tab 0..3 and sets the title before switching.
                switch (item.getItemId()) {
                    case R.id.lu:
                        setTabTitle(R.string.bg);
                        tabManager.select(0);
                        break;
                    case R.id.lv:
                        setTabTitle(R.string.bh);
                        tabManager.select(1);
                        break;
                    case R.id.lw:
                        setTabTitle(R.string.bi);
                        tabManager.select(2);
                        break;
                    case R.id.lx:
                        setTabTitle(R.string.bj);
                        tabManager.select(3);
                        break;
                }
                return true;
            }
        });

        TabManager manager = tabManager;
        TabAdapter adapter = manager.adapter;
        List<TabItem> items = manager.tabs;
        if (items != null) {
            adapter.items.addAll(items);
        }
        adapter.refresh();
        manager.currentIndex = 0;
        // Restores the tab saved in onSaveInstanceState under the same key; the default is tab 0.
        if (savedInstanceState == null) {
            manager.showTab(manager.currentIndex);
        } else {
            manager.currentIndex = savedInstanceState.getInt("mCurrentTabIndex", manager.currentIndex);
            manager.showTab(manager.currentIndex);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkStoragePermission() {
        // Runtime permissions exist only from API 23. Older versions always report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasStoragePermission = true;
            if (checkSelfPermission(storagePermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                hasStoragePermission = true;
            } else {
                hasStoragePermission = false;
            }
            if (!hasStoragePermission) {
                // Set so the system permission dialog covering this screen does not trigger the
                // finish in onStop. Returns false while the request is pending; the download
                // resumes from onRequestPermissionsResult.
                skipFinishOnStop = true;
                u2bf.u2c9.u2be.u2bb.ʻ(MainActivity.this, storagePermissions, 6699);
            }
            return hasStoragePermission;
        }
        return true;
    }

    public void selectTab(int index) {
        // Indices outside 0..3 are ignored. showTab runs only when the index actually changes.
        if (index < 0 || index > 3) {
            return;
        }
        switch (index) {
            case 0:
                bottomNavigation.setSelectedItemId(R.id.lu);
                break;
            case 1:
                bottomNavigation.setSelectedItemId(R.id.lv);
                break;
            case 2:
                bottomNavigation.setSelectedItemId(R.id.lw);
                break;
            default:
                break;
        }
        if (tabManager.currentIndex != index) {
            tabManager.currentIndex = index;
            tabManager.showTab(tabManager.currentIndex);
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.b3);
    }

    @Override
    public boolean isOverlayMode() {
        return false;
    }

    @Override
    public void onUpdateChecked(boolean hasUpdate, UpdateInfo info) {
        if (!hasUpdate || isFinishing()) {
            return;
        }
        // The version string itself is the preference key; true means this version is skipped.
        boolean skipedFlag = Prefs.get(info.version, false);
        if (skipedFlag) {
            return;
        }

        u2ce_2.u2bb builder = new u2ce_2.u2bb(this);
        String message = getString(R.string.bm, info.version, info.name);
        AlertController.u2bc params = builder.ʻ;
        params.ˆ = message;
        params.ˉ = info.content;
        params.ᴵ = true;
        builder.ʽ(R.string.im, new UpdatePositiveListener(this, info));
        builder.ʻ(R.string.by, new UpdateNegativeListener(this, info));
        builder.ʼ(R.string.c6, new UpdateNeutralListener(this, info));
        builder.ʻ().show();
    }

    public final void downloadUpdate(UpdateInfo info) {
        if (TextUtils.isEmpty(info.downloadUrl)) {
            // 没有下载地址
        } else {
            downloadDialog = new ProgressDialog(MainActivity.this);
            downloadDialog.setMessage(getString(R.string.dy, info.name));
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Progress is shown in K because onDownloadProgress divides bytes by 1024. For
            // example, 5,242,880 bytes shows as 5120K, and integer division turns anything under
            // 1024 bytes into 0.
            downloadDialog.setProgressNumberFormat("%1dK/%2dK");
            downloadDialog.setCancelable(false);
            downloadDialog.show();
            // On Android 10 and later without legacy storage, the APK goes to the app-specific
            // "apks" directory. Otherwise it goes to the public Downloads directory. The file is
            // named after the version, e.g. "1.2.0.apk".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Environment.isExternalStorageLegacy()) {
                    DataManager.download(
                            info.downloadUrl,
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                            info.version + ".apk",
                            MainActivity.this);
                } else {
                    DataManager.download(
                            info.downloadUrl,
                            getExternalFilesDir("apks").getPath(),
                            info.version + ".apk",
                            MainActivity.this);
                }
            } else {
                DataManager.download(
                        info.downloadUrl,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                        info.version + ".apk",
                        MainActivity.this);
            }
        }
    }

    @Override
    public void onDownloadError(Exception e) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    @Override
    public void onDownloadProgress(int current, int max) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            // Max and progress are both scaled to K.
            downloadDialog.setMax(max / 1024);
            downloadDialog.setProgress(current / 1024);
        }
    }

    @Override
    public void onDownloadSuccess(String finalPath) {
        // Nothing is installed once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        UpdateChecker.install(MainActivity.this, finalPath);
    }

    /**
     * 读取页面的 og/twitter 标题和图片后保存
     */
    public final void fetchAndSaveFeed(String url) {
        pageTitle = "";
        // An empty url only closes the url dialog.
        if (TextUtils.isEmpty(url)) {
            if (urlDialog != null && urlDialog.isShowing()) {
                urlDialog.dismiss();
            }
        } else {
            showProgress();

            Task task = new Task() {

                @Override
                public void run() throws Exception {
                    u5d9.u2be.u2c9.u2c8_2 doc = ((u5d9.u2be.u2c6.u2bd) u2c6.u5d9.u2bb.u2cb.u2cb.u2bc.ʼ(url)).ʻ();
                    for (u5d9.u2be.u2c9.u2ca_2 e : doc.ⁱ().ˆ("property")) {
                        // Scanning stops once both title and image are set. While either is
                        // missing, a later og or twitter tag overwrites an earlier one.
                        if (TextUtils.isEmpty(pageTitle) || TextUtils.isEmpty(pageImage)) {
                            String property = e.ʼ("property");
                            if ("og:title".equals(property) || "twitter:title".equals(property)) {
                                pageTitle = e.ʼ("content");
                            } else if ("og:image".equals(property) || "twitter:image".equals(property)) {
                                pageImage = e.ʼ("content");
                            }
                        } else {
                            break;
                        }
                    }
                    // Falls back to doc.ﹳ() when no title tag was found.
                    if (TextUtils.isEmpty(pageTitle)) {
                        pageTitle = doc.ﹳ();
                    }
                }

                @Override
                public void onSuccess() {
                    hideProgress();
                    if (!u5d9.u2bb.u2bb.u2bb.u2bb.ʻ(pageTitle)) {
                        if (TextUtils.isEmpty(pageImage)) {
                            AppHelper.saveFeed(url, pageTitle);
                        } else {
                            String title = pageTitle;
                            FeedInfo info = new FeedInfo();
                            info.url = url;
                            info.title = title;
                            info.image = pageImage;

                            FeedInfo saved = AppHelper.findFeed(info.url);
                            // A publishTime of 0 keeps the saved feed's time, or uses the current
                            // time for a new feed.
                            if (saved != null) {
                                if (info.publishTime == 0L) {
                                    info.publishTime = saved.publishTime;
                                }
                            } else if (info.publishTime == 0L) {
                                info.publishTime = System.currentTimeMillis();
                            }
                            if (saved == null) {
                                DataManager.insert("feeds", FeedColumn.toContentValues(info));
                            } else {
                                ContentValues values = new ContentValues();
                                values.put(FeedColumn.title.name(), info.title);
                                // The image column ext_txt_3 is rewritten only when the new title
                                // is non-empty, is not itself a url, and differs from the saved
                                // title.
                                if (!TextUtils.isEmpty(title) && !UrlUtils.isUrl(title) && !title.equals(saved.title)) {
                                    values.put(FeedColumn.ext_txt_3.name(), info.image);
                                }
                                // The row is matched by the saved feed's localId.
                                DataManager.update("feeds", values, FeedColumn._id + " = ? ",
                                        new String[]{saved.localId + ""});
                            }
                        }
                    }
                    // Cleared after every successful fetch so the next url starts empty.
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
            runTask(AppHelper.wrap(task));
        }
    }
}

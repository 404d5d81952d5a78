/*
 * Runs the app's main screen. Four fragment tabs sit in a ViewPager driven by a bottom navigation
 * bar, and the selected tab is restored after recreation. Each resume offers to save a URL found
 * on the clipboard as a feed: the page is fetched with Jsoup to pull a title and image before a
 * row is written to the feeds table. On a fresh start with floating enabled, it handles the
 * overlay permission and floating window, may show a background-start prompt, and otherwise runs a
 * throttled upgrade check whose listener callbacks show an update dialog, download the APK behind
 * a progress dialog and install it. The shared flag permissionPending keeps onStop from finishing
 * a hidden app while the user is away on a system settings or permission screen.
 */
package com.solnorio.android.galreto.ui.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentValues;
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
import com.afollestad.materialdialogs.MaterialDialog;
import com.solnorio.android.ui.BaseEnjoyActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.reactivestreams.Subscriber;

import app.common.ToastUtils;
import app.util.CompatUtils;

import app.network.api.AccountApi;

import app.main.dialogs.CheckInfoCallback;
import app.main.dialogs.DismissClickListener;
import app.main.dialogs.DismissEventListener;
import app.main.dialogs.FloatEnableClick;
import app.main.dialogs.UpgradeDownloadClick;
import app.main.dialogs.UpgradeIgnoreClick;
import app.main.dialogs.UpgradeBrowserClick;
import app.main.dialogs.SubjectItemClick;

import app.util2.ContentUtils;
import app.util2.UrlUtils;

import app.common.Prefs;
import app.db.schema.FeedTable;
import app.db.transaction.SubjectHelper;
import app.model2.FlaggedValue;
import app.ui.tabs.TabAdapter;
import app.ui.tabs.TabController;
import app.ui.tabs.item.TabEntry;
import app.upgrade.check.DownloadListener;
import app.upgrade.check.UpgradeConfig;
import app.upgrade.check.UpgradeInfo;
import app.upgrade.check.UpgradeListener;

import app.request.callback.ActionCallback;
import app.request.callback.RequestTransformer;

/**
 * Acts as both the UpgradeListener for the check started in onResume and the DownloadListener
 * passed to SubjectHelper.downloadFile in downloadApk.
 */
public class MainAct extends BaseEnjoyActivity implements DownloadListener, UpgradeListener {

    public BottomNavigationViewEx bottomNavigation;
    public ViewPager viewPager;
    public TabController tabController;
    public List<TabEntry> tabs;
    /**
     * A value of -1 means no tab is waiting; it is consumed and reset by a successful result for
     * request code 599.
     */
    public int pendingTabIndex = -1;

    /**
     * Set in initView and cleared by the first onResume, so the first-resume branch runs once per
     * creation of the activity.
     */
    public boolean freshStart = false;
    /**
     * Set when the overlay permission is missing on a fresh start, so the next resume can show the
     * floating window if it was granted meanwhile.
     */
    public boolean pendingFloatingPermission = false;
    /**
     * When non-null, a storage grant in onRequestPermissionsResult immediately starts downloading
     * this APK.
     */
    public UpgradeInfo pendingApk;
    public ProgressDialog progressDialog;

    /**
     * Only the first entry is checked in checkStoragePermission and in the grant result.
     */
    public final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * While true, onStop will not finish a hidden app; onResume clears it when the user comes
     * back.
     */
    public boolean permissionPending = false;

    /**
     * A hidden app also removes its task, so nothing is left in the recents list.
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
        // Any other request code or result code leaves pendingTabIndex untouched.
        if (requestCode == 599 && resultCode == RESULT_OK) {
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
        // A default of 0 means no earlier check, so the first activated run always passes the
        // interval test.
        long lastCheckInterval = Prefs.instance.preferences.getLong("sp_active_check_time_key", 0);
        // 24 * 3600 * 1000 = 86,400,000 ms, so the check runs at most once a day and only for
        // activated users.
        if (SubjectHelper.userInfo.isActivate &&
                System.currentTimeMillis() - lastCheckInterval >= 24 * 3600 * 1000) {
            CheckCodeReq checkReq = new CheckCodeReq();
            checkReq.deviceId = SubjectHelper.getDeviceId();
            String stepKey = SubjectHelper.requireUserInfo().getStepKey();
            // The step key is sent only when present; otherwise the request carries just the
            // device id.
            if (!TextUtils.isEmpty(stepKey)) {
                checkReq.stepKey = stepKey;
            }
            Flowable request = CompatUtils.client.create(AccountApi.class).checkCode(checkReq)
                    .subscribeOn(Schedulers.io())
                    .compose(new RequestTransformer());
            CheckInfoCallback callback = new CheckInfoCallback(this);
            // The raw Flowable is cast to a Subscriber-based subscribe, and the same callback is
            // handed to addSubscription alongside the activity's other requests.
            request.subscribe((Subscriber) callback);
            addSubscription(callback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, which matches the single storage permission requested in
        // checkStoragePermission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && pendingApk != null) {
            downloadApk(pendingApk);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from any permission screen: leaving the app may finish it again (hidden app).
        permissionPending = false;
        FloatingServices.dismissForeground();
        viewPager.requestFocus();
        // Posting defers the clipboard check until after this resume pass, once the pager has
        // requested focus.
        viewPager.post(this::offerClipboardUrl);
        // With floating turned off, nothing below runs on any resume, including the upgrade check.
        if (!AndroidApp.openFloat) return;
        if (freshStart) {
            freshStart = false;
            // The first time, the user is asked before the floating window is enabled; the two
            // click handlers decide what follows.
            if (AndroidApp.firstOpenFloat) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setMessage(R.string.f4);
                alertBuilder.setPositiveButton(R.string.cb, new FloatEnableClick(this));
                alertBuilder.setNegativeButton(R.string.c4, new DismissClickListener(this));
                alertBuilder.setCancelable(false);
                alertBuilder.create().show();
            } else if (CompatUtils.canDrawOverlays(this)) {
                FloatingServices.show(this);
                pendingFloatingPermission = false;
            } else {
                // The user is expected to leave for the overlay settings, so a hidden app must not
                // finish in onStop, and the next resume retries showing the window.
                permissionPending = true;
                pendingFloatingPermission = true;
            }

            // With the overlay allowed, this resume either shows the background-start prompt or
            // runs the upgrade check, never both.
            if (CompatUtils.canDrawOverlays(context)) {
                // The prompt depends on CompatUtils.isMiui(), API 28 or later and a first-time
                // flag. Confirming clears and persists the flag, so the prompt stops appearing;
                // declining keeps it, so it returns on the next fresh start.
                boolean checkBgStartLimit = (CompatUtils.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        && AndroidApp.firstOpenBackgroundStart;
                if (checkBgStartLimit) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setMessage(R.string.bw);
                    alertBuilder.setPositiveButton(R.string.cb, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AndroidApp.firstOpenBackgroundStart = false;
                            Prefs.put("sp_first_open_background_start_key", AndroidApp.firstOpenBackgroundStart);
                            dialog.dismiss();
                            CompatUtils.openMiuiPermissionEditor(MainAct.this);
                        }
                    });
                    alertBuilder.setNegativeButton(R.string.c4, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertBuilder.setCancelable(false);
                    alertBuilder.create().show();
                } else {
                    try {
                        // A default of -1 means never checked. 5 * 60 * 1000 = 300,000 ms, so
                        // checks are at least five minutes apart. The same activity preferences
                        // are handed to the builder below.
                        long lastCheckAt = getPreferences(MODE_PRIVATE).getLong("sp_check_time", -1);
                        if (System.currentTimeMillis() - lastCheckAt >= 5 * 60 * 1000) {
                            UpgradeConfig.Builder builder = new UpgradeConfig.Builder();
                            builder.appId = "42";
                            builder.cacheEnabled = true;
                            builder.preferences = getPreferences(MODE_PRIVATE);
                            builder.currentVersion = 102060;
                            new UpgradeConfig(builder).checkUpgrade(this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // On later resumes the window is retried once after the overlay screen. The flag is
            // cleared even if permission was still refused, so there is no further retry.
            if (pendingFloatingPermission) {
                pendingFloatingPermission = false;
                if (CompatUtils.canDrawOverlays(this)) {
                    FloatingServices.show(this);
                }
            }

            // Same background-start prompt, but confirming also sets permissionPending before
            // leaving for the editor, so a hidden app survives onStop.
            if (CompatUtils.canDrawOverlays(this)) {
                boolean checkBgStartLimit = (CompatUtils.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        && AndroidApp.firstOpenBackgroundStart;
                if (checkBgStartLimit) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setMessage(R.string.bw);
                    alertBuilder.setPositiveButton(R.string.cb, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AndroidApp.firstOpenBackgroundStart = false;
                            Prefs.put("sp_first_open_background_start_key", AndroidApp.firstOpenBackgroundStart);
                            dialog.dismiss();
                            permissionPending = true;
                            CompatUtils.openMiuiPermissionEditor(MainAct.this);
                        }
                    });
                    alertBuilder.setNegativeButton(R.string.c4, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertBuilder.setCancelable(false);
                    alertBuilder.create().show();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initView to restore the selected page.
        outState.putInt("mCurrentTabIndex", tabController.selectedIndex);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A hidden app finishes when it leaves the screen, but only if this activity is the task
        // root, is the only activity counted by the app and no permission screen is pending.
        if (isTaskRoot() && AndroidApp.hiddenApp && !permissionPending) {
            if (AndroidApp.app.getActivityCount() == 1) {
                finish();
            }
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Marks a fresh start so that the first onResume runs the floating and upgrade logic.
        setContentView(R.layout.ag);
        freshStart = true;
        permissionPending = false;
        bottomNavigation = findViewById(R.id.c6);
        viewPager = findViewById(R.id.p9);

        tabs = new ArrayList<>();
        tabs.add(new TabEntry("1", BaseWeFragment.createFragment(FeedHomeFragment.class, new Bundle())));
        tabs.add(new TabEntry("2", BaseWeFragment.createFragment(NoteListFragment.class, new Bundle())));
        tabs.add(new TabEntry("3", BaseWeFragment.createFragment(SubjectListFragment.class, new Bundle())));
        tabs.add(new TabEntry("4", BaseWeFragment.createFragment(MyFragment.class, new Bundle())));
        // A limit of 4, equal to the tab count, keeps every tab fragment alive while the user
        // switches between them.
        viewPager.setOffscreenPageLimit(tabs.size());

        tabController = new TabController(getSupportFragmentManager(), viewPager, tabs);
        bottomNavigation.setItemHorizontalTranslationEnabled(false);
        // Each menu id sets the toolbar title and the matching page index 0–3. Returning true
        // marks the item as selected, even for an id not listed.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.ly:
                        setToolbarTitleRes(R.string.bk);
                        tabController.selectPage(0);
                        break;
                    case R.id.lz:
                        setToolbarTitleRes(R.string.bl);
                        tabController.selectPage(1);
                        break;
                    case R.id.m0:
                        setToolbarTitleRes(R.string.bm);
                        tabController.selectPage(2);
                        break;
                    case R.id.m1:
                        setToolbarTitleRes(R.string.bn);
                        tabController.selectPage(3);
                        break;
                }
                return true;
            }
        });
        // Fill the pager with the tabs and restore the last selected one.
        TabAdapter pagerAdapter = tabController.adapter;
        // The adapter is filled and notified before showPage, so the pager knows its page count
        // when the page is shown.
        List<TabEntry> entries = tabController.tabs;
        if (entries != null) {
            pagerAdapter.items.addAll(entries);
        }
        pagerAdapter.notifyDataSetChanged();
        tabController.selectedIndex = 0;
        if (savedInstanceState == null) {
            tabController.showPage(tabController.selectedIndex);
        } else {
            // Falls back to tab 0 when the saved bundle lacks the key.
            tabController.selectedIndex = savedInstanceState.getInt("mCurrentTabIndex", tabController.selectedIndex);
            tabController.showPage(tabController.selectedIndex);
        }
    }

    /**
     * Offers the first URL on the clipboard only when it is non-blank, differs from the last URL
     * offered and matches no saved feed. With subjects present, the dialog lists them for a single
     * choice; without subjects, confirming saves the feed directly.
     */
    public final void offerClipboardUrl() {
        String clipboard = ContentUtils.getClipboardText(this);
        List<String> clipboardUrls = UrlUtils.extractUrls(clipboard);
        String url;
        // The assignment inside the condition takes the first URL; an empty list or an empty first
        // entry both end as "".
        if (clipboardUrls.size() <= 0 || TextUtils.isEmpty(url = clipboardUrls.get(0))) {
            url = "";
        }
        String latestUrl = Prefs.getString("url_to_save_key", "");
        if (StringUtils.isNotBlank(url) && !StringUtils.equals(url, latestUrl)
                && CompatUtils.findFeedByUrl(url) == null) {
            // The subjects are copied into a list that both the dialog items and SubjectItemClick
            // use.
            List subjects = new ArrayList<>(SubjectHelper.loadSubjects());
            if (subjects.size() > 0) {
                MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
                builder.title("添加 URL");
                builder.content(getString(R.string.kd, url));
                builder.items(subjects);
                builder.positiveText(R.string.b6);
                builder.negativeText(R.string.c4);
                builder.cancelable(false);
                // With auto-dismiss off, buttons do not close the dialog. Cancel dismisses it
                // explicitly, and a save closes it through urlDialog at the end of
                // saveFeedFromUrl.
                builder.autoDismiss(false);
                builder.itemsCallbackSingleChoice(0, new SubjectItemClick(this, subjects, url));
                builder.onNegative((dialog, which) -> dialog.dismiss());
                // Posted sticky, so a subscriber that registers later still receives the
                // FlaggedValue(1).
                builder.dismissListener(dialog -> EventBus.getDefault().postSticky(new FlaggedValue(1)));
                urlDialog = builder.show();
            } else {
                MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
                builder.title("添加 URL");
                builder.content(getString(R.string.kd, url));
                builder.positiveText(R.string.b6);
                builder.negativeText(R.string.c4);
                builder.cancelable(false);
                builder.autoDismiss(false);
                // url is reassigned above, so the lambda needs an effectively final copy.
                String finalUrl = url;
                builder.onPositive((dialog, which) -> {
                    FeedInfo feedInfo = new FeedInfo();
                    feedInfo.url = finalUrl;
                    // A feed holding only the URL is stored first, so it exists even if fetching
                    // the page fails. saveFeedFromUrl then fills in the title and image.
                    CompatUtils.upsertFeedByUrl(feedInfo);
                    saveFeedFromUrl(finalUrl);
                });
                builder.onNegative((dialog, which) -> dialog.dismiss());
                builder.dismissListener(new DismissEventListener(this));
                urlDialog = builder.show();
            }
            // Recording the URL whichever dialog was shown stops the same clipboard content from
            // being offered on every resume.
            Prefs.put("url_to_save_key", url);
        }
    }

    /**
     * pageTitle and ogImage carry results from run to onComplete; both are cleared after a
     * completed save.
     */
    public String pageTitle;
    public String ogImage;
    public MaterialDialog urlDialog;

    /**
     * An empty URL only closes the open URL dialog. Otherwise a loading indicator is shown while
     * run fetches the page, and onComplete or onError report the outcome.
     */
    public final void saveFeedFromUrl(String url) {
        pageTitle = "";
        if (TextUtils.isEmpty(url)) {
            if (urlDialog != null && urlDialog.isShowing()) {
                urlDialog.dismiss();
            }
            return;
        }
        showLoading();
        addSubscription(CompatUtils.subscribeRequest(new ActionCallback() {
            @Override
            public void run() throws Exception {
                Document doc = Jsoup.connect(url).get();
                // Scanning stops once both values are set, and a later tag overwrites an earlier
                // one until then. For example, og:title "A" followed by twitter:title "B" with no
                // image yet leaves the title "B".
                for (Element meta : doc.head().getElementsByAttribute("property")) {
                    if (!TextUtils.isEmpty(pageTitle) && !TextUtils.isEmpty(ogImage)) {
                        break;
                    }
                    String property = meta.attr("property");
                    if ("og:title".equals(property)
                            || "twitter:title".equals(property)) {
                        pageTitle = meta.attr("content");
                    } else if ("og:image".equals(property)
                            || "twitter:image".equals(property)) {
                        ogImage = meta.attr("content");
                    }
                }
                // Without any title meta tag, the document's title element is used.
                if (TextUtils.isEmpty(pageTitle)) {
                    pageTitle = doc.title();
                }
            }

            @Override
            public void onComplete() {
                hideProgress();
                // With a single element, this reduces to a check on pageTitle. A blank title such
                // as "   " saves nothing, but the dialog is still dismissed below.
                CharSequence[] titles = {pageTitle};
                boolean hasEmpty = false;
                if (!ArrayUtils.isEmpty(titles)) {
                    for (CharSequence title : titles) {
                        if (StringUtils.isBlank(title)) {
                            hasEmpty = true;
                            break;
                        }
                    }
                }
                if (!hasEmpty) {
                    // Without an image, saving is left to saveFeedIfAbsent with the URL and title
                    // alone.
                    if (TextUtils.isEmpty(ogImage)) {
                        CompatUtils.saveFeedIfAbsent(url, pageTitle);
                    } else {
                        String title = pageTitle;
                        FeedInfo feedInfo = new FeedInfo();
                        feedInfo.url = url;
                        feedInfo.title = title;
                        feedInfo.image = ogImage;
                        // An existing feed keeps its stored publishTime, while a new one is
                        // stamped with the current time, in both cases only while the new value is
                        // still 0.
                        FeedInfo savedFeed = CompatUtils.findFeedByUrl(feedInfo.url);
                        if (savedFeed != null) {
                            if (feedInfo.publishTime == 0L) {
                                feedInfo.publishTime = savedFeed.publishTime;
                            }
                        } else if (feedInfo.publishTime == 0L) {
                            feedInfo.publishTime = System.currentTimeMillis();
                        }
                        // A new feed is inserted whole. An existing one is updated by its localId:
                        // the title is always written, and ext_txt_3 gets the image only when the
                        // title is non-empty, is not an http URL and differs from the stored
                        // title.
                        if (savedFeed == null) {
                            SubjectHelper.insertRow("feeds", FeedTable.toContentValues(feedInfo));
                        } else {
                            ContentValues values = new ContentValues();
                            values.put(FeedTable.title.name(), feedInfo.title);
                            if (!TextUtils.isEmpty(title) && !UrlUtils.isHttpUrl(title) && !title.equals(savedFeed.title)) {
                                values.put(FeedTable.ext_txt_3.name(), feedInfo.image);
                            }
                            SubjectHelper.updateRows("feeds", values, FeedTable._id + " = ? ",
                                    new String[]{savedFeed.localId + ""});
                        }
                    }
                }
                pageTitle = "";
                ogImage = "";
                if (urlDialog != null && urlDialog.isShowing()) {
                    urlDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable error) {
                // Only the loading indicator is hidden, so the URL dialog stays open and the user
                // can confirm again or cancel.
                hideProgress();
                ToastUtils.showShort(MainAct.this, error.getMessage());
            }
        }));
    }

    /**
     * An empty download URL does nothing, not even showing the dialog. The file is named after
     * versionName plus ".apk". From API 29 on, legacy external storage still uses the public
     * Downloads folder and otherwise the app-specific "apks" folder is used; below API 29 it is
     * always the public Downloads folder. Progress and the result arrive through this activity's
     * DownloadListener methods.
     */
    public final void downloadApk(UpgradeInfo info) {
        if (!TextUtils.isEmpty(info.downloadUrl)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.e7, info.downloadSize));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgressNumberFormat("%1dK/%2dK");
            progressDialog.setCancelable(false);
            progressDialog.show();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Environment.isExternalStorageLegacy()) {
                    SubjectHelper.downloadFile(info.downloadUrl,
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                            info.versionName + ".apk", this);
                } else {
                    SubjectHelper.downloadFile(info.downloadUrl, getExternalFilesDir("apks").getPath(),
                            info.versionName + ".apk", this);
                }
            } else {
                SubjectHelper.downloadFile(info.downloadUrl,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                        info.versionName + ".apk", this);
            }
        }
    }

    /**
     * Returns true when the permission is granted or the device is below API 23. Otherwise it
     * requests the permission with code 6699, marks permissionPending so onStop keeps a hidden app
     * alive, and returns false; the answer arrives in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = checkSelfPermission(storagePermissions[0]);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                permissionPending = true;
                ActivityCompat.requestPermissions(this, storagePermissions, 6699);
                return false;
            }
        } else {
            return true;
        }
    }

    public void selectTab(int tabIndex) {
        // Indexes outside 0–3 are ignored.
        if (tabIndex < 0 || tabIndex > 3) return;
        switch (tabIndex) {
            case 0:
                bottomNavigation.setSelectedItemId(R.id.ly);
                break;
            case 1:
                bottomNavigation.setSelectedItemId(R.id.lz);
                break;
            case 2:
                bottomNavigation.setSelectedItemId(R.id.m0);
                break;
            case 3:
                bottomNavigation.setSelectedItemId(R.id.m1);
                break;
        }

        // Setting the selected item runs the navigation listener; showPage here covers the case
        // where the controller's index still differs afterwards.
        if (tabController.selectedIndex != tabIndex) {
            tabController.selectedIndex = tabIndex;
            tabController.showPage(tabController.selectedIndex);
        }
    }

    @Override
    public boolean shouldShowHomeAsUp() {
        return false;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.b7);
    }

    @Override
    public void onProgress(int progress, int total) {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Bytes are shown as whole kilobytes to match the "%1dK/%2dK" format. For example,
            // 2,621,440 bytes in total gives a maximum of 2560.
            progressDialog.setMax(total / 1024);
            progressDialog.setProgress(progress / 1024);
        }
    }

    @Override
    public void onSuccess(String filePath) {
        // Installation is skipped if the activity is already finishing.
        if (isFinishing()) return;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        UpgradeConfig.installApk(this, filePath);
    }

    @Override
    public void onCheckResult(boolean hasNewVersion, UpgradeInfo info) {
        // A true preference stored under the version name suppresses the dialog for that version.
        // The three buttons download, open a browser or ignore.
        if (hasNewVersion && !isFinishing() && !Prefs.getBoolean(info.versionName, false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainAct.this);
            builder.setTitle(getString(R.string.bq, info.versionName, info.downloadSize));
            builder.setMessage(info.updateDescription);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.iv, new UpgradeDownloadClick(this, info));
            builder.setNegativeButton(R.string.c2, new UpgradeBrowserClick(this, info));
            builder.setNeutralButton(R.string.ca, new UpgradeIgnoreClick(this, info));
            builder.create().show();
        }
    }

    @Override
    public void onFailure(Exception ex) {
        // A failed download only closes the progress dialog; no message is shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

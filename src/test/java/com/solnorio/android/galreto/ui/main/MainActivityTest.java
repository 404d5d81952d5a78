/*
 * Exercises MainActivity under Robolectric against local servers: a MockWebServer serving page
 * titles, an AccountServer for the licence check and an UpgradeServer for updates. setUp stamps
 * the update-check time and starts the mock server. tearDown stops the server and resets the
 * system properties and the static flags on AndroidApp, CompatUtils and SubjectHelper that single
 * tests change, so no test leaks state into the next. start() builds the activity and page()
 * queues responses; text placed on the clipboard by copy() before start() decides whether a
 * save-link dialog appears. The tests then work through the dialogs the activity shows once
 * started: saving a copied link, the floating-ball prompt, a background-start tip, the daily
 * licence check and the update offer.
 */
package com.solnorio.android.galreto.ui.main;

import static com.solnorio.android.galreto.TestSupport.copy;
import static com.solnorio.android.galreto.TestSupport.feedColumn;
import static com.solnorio.android.galreto.TestSupport.offered;
import static com.solnorio.android.galreto.TestSupport.settle;
import static com.solnorio.android.galreto.TestSupport.startAppAt;
import static com.solnorio.android.galreto.TestSupport.settleUntil;
import static com.solnorio.android.galreto.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.floating.FloatingServices;
import com.solnorio.android.galreto.ui.home.FeedHomeFragment;
import com.solnorio.android.galreto.ui.my.MyFragment;
import com.solnorio.android.galreto.ui.notes.NoteListFragment;
import com.solnorio.android.galreto.ui.subject.SubjectListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.common.Prefs;
import app.util.CompatUtils;
import app.db.helper.DbManager;
import app.db.transaction.SubjectHelper;
import app.core.base.user.UserInfoStore;
import app.upgrade.server.UpgradeServer;
import example.service.accounts.AccountServer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** MainActivity, the older main screen, started directly. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Menu item ids in pager order, so TAB_ITEMS[i] selects page i.
     */
    private static final int[] TAB_ITEMS = {R.id.ly, R.id.lz, R.id.m0, R.id.m1};

    /**
     * JUnit creates a fresh test instance for each test method, so every test gets its own server
     * and its own queue of responses.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // The update check runs at most every 5 minutes: mark it as just done.
        prefs().edit().putLong("sp_check_time", System.currentTimeMillis()).commit();
        // The server is started before any test calls server.url(), which needs a running server
        // to know its port.
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Cleared because the update test points this property at its UpgradeServer, which is
        // stopped by this point.
        System.clearProperty("galreto.upgrade.url");
        // A set galreto.server property shows that a test pointed the app at a server;
        // startAppAt(null) is called only then, to undo it.
        if (System.getProperty("galreto.server") != null) {
            startAppAt(null);
        }
        // These statics are changed by single tests; resetting them to the values each test
        // expects on entry means the order of tests does not matter.
        AndroidApp.firstOpenFloat = true;
        AndroidApp.firstOpenBackgroundStart = true;
        CompatUtils.romType = null;
        SubjectHelper.userInfo.isActivate = false;
    }

    /** MainActivity.getPreferences(): named after its class relative to the package. */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ui.main.MainActivity", Context.MODE_PRIVATE);
    }

    private static MainActivity start() throws Exception {
        // Built without an intent, so the activity starts directly rather than through the
        // launcher; once start() returns, any start-up dialog is already showing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** The local server answers with a page whose og:title is the given title. */
    private String page(String path, String title) {
        // Each call enqueues exactly one response, and the title element differs from og:title, so
        // the saved title shows which of the two the app used.
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><head><meta property=\"og:title\" content=\"" + title + "\">"
                        + "<title>ignored</title></head><body>x</body></html>"));
        // MockWebServer answers requests in queue order whatever their path, so only the order of
        // page() calls matters; the path is checked through takeRequest.
        return server.url(path).toString();
    }

    @Test
    public void fourTabsSwitchByTheBottomNavigationAndRequest599SelectsThePendingTab() throws Exception {
        MainActivity activity = start();
        Class<?>[] tabs = {FeedHomeFragment.class, NoteListFragment.class, SubjectListFragment.class, MyFragment.class};
        // Walks from the last tab down to the first, so each step is a real change away from the
        // default page 0, and the loop ends back on page 0.
        for (int i = 3; i >= 0; i--) {
            activity.bottomNavigation.setSelectedItemId(TAB_ITEMS[i]);
            settle();
            assertEquals(i, activity.viewPager.getCurrentItem());
            assertTrue(tabs[i].isInstance(activity.tabs.get(i).fragment));
            // isShown is true only if the view and all its ancestors are visible and attached, so
            // the pager really displays this page.
            assertTrue(activity.tabs.get(i).fragment.getView().isShown());
        }

        activity.pendingTabIndex = 3;
        // The loop left the pager on page 0, and the cancelled result keeps it there despite the
        // pending index 3.
        activity.onActivityResult(599, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(0, activity.viewPager.getCurrentItem());
        // pendingTabIndex is not set again: the cancelled result left it at 3, and the successful
        // one uses it up, leaving -1 as asserted below.
        activity.onActivityResult(599, Activity.RESULT_OK, null);
        settle();
        assertEquals(3, activity.viewPager.getCurrentItem());
        assertEquals(R.id.m1, activity.bottomNavigation.getSelectedItemId());
        assertEquals(-1, activity.pendingTabIndex);
    }

    @Test
    public void aCopiedLinkAlreadySavedGetsNoDialogANewOneIsOfferedAndOkSavesItWithItsPageTitle() throws Exception {
        ContentValues saved = new ContentValues();
        // The stored URL matches the link in the copied text, so on the first start the link
        // counts as already saved and no dialog appears.
        saved.put("url", "http://127.0.0.1/saved");
        saved.put("title", "旧的");
        DbManager.getDatabase().insert("feeds", null, saved);
        // The clipboard is filled before start() because the offer is checked only when the
        // activity is launched.
        copy("看看 http://127.0.0.1/saved");
        start();
        assertFalse(offered());

        String url = page("/weekly", "周报模板");
        // The text holds two links, and the dialog is expected to name the first one, which the
        // mock server serves.
        copy("看看这个 " + url + " 还有 http://127.0.0.1/second");
        MainActivity activity = start();
        assertTrue(offered());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().contains(url));
        // No groups exist, so the dialog has no list items; both null and an empty list are
        // accepted.
        assertTrue(dialog.getItems() == null || dialog.getItems().isEmpty());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The save fetches the page in the background, so the test waits until the title column
        // holds the og:title value.
        settleUntil(() -> "周报模板".equals(feedColumn(url, "title")));

        assertEquals("周报模板", feedColumn(url, "title"));
        // takeRequest shows that the app requested exactly the copied path; it waits up to 10
        // seconds for the request.
        assertEquals("/weekly", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(url, Prefs.getString("url_to_save_key", ""));
    }

    @Test
    public void withGroupsTheCopiedLinkIsSavedIntoThePickedGroup() throws Exception {
        ContentValues group = new ContentValues();
        group.put("title", "读书");
        group.put("sortId", 1);
        DbManager.getDatabase().insert("subjects", null, group);
        group.put("title", "工作");
        group.put("sortId", 2);
        // insert returns the new row id, so work holds the id of the second group for the
        // subjectId check.
        long work = DbManager.getDatabase().insert("subjects", null, group);
        String url = page("/book", "一本书");
        copy(url);

        start();
        assertTrue(offered());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getItems().size());
        // Picking adapter position 1 is expected to choose the group inserted second, as the
        // subjectId assertion below confirms.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settleUntil(() -> "一本书".equals(feedColumn(url, "title")));

        // The group id is stored as text, so it is compared with String.valueOf(work).
        assertEquals(String.valueOf(work), feedColumn(url, "subjectId"));
        assertEquals("一本书", feedColumn(url, "title"));
    }

    @Test
    public void onFirstStartTheFloatingBallPromptTurnsTheBallOn() throws Exception {
        // Overlay drawing is reported as allowed before the activity starts, because start() shows
        // its start-up dialog right away.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = start();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(prompt.getWindow().getDecorView(), activity.getString(R.string.f4)));

        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(prompt.isShowing());
        assertFalse(Prefs.getBoolean("sp_first_open_float_key", true));
        // The shadow records started services, so this proves FloatingServices was requested
        // without running it.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(FloatingServices.class.getName(), service.getComponent().getClassName());
        assertFalse(activity.pendingFloatingStart);
    }

    @Test
    public void confirmingTheBackgroundStartTipKeepsTheScreenWhileTheSettingsAreOpen() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // With firstOpenFloat false the floating prompt is skipped, and romType picks the branch
        // that shows the background-start tip, so the latest dialog is that tip.
        AndroidApp.firstOpenFloat = false;
        CompatUtils.romType = "MIUI";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(tip.getWindow().getDecorView(), controller.get().getString(R.string.bw)));
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // pause and stop act like leaving for the settings screen; the activity must not finish
        // while it is away.
        controller.pause().stop();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void whenActivatedTheDailyCheckAsksTheLicenceServerWhoseRefusalDeactivatesAndWithinADayNoneGoesOut() throws Exception {
        // Port 0 lets the system pick a free port; url() then passes the chosen address to
        // startAppAt.
        AccountServer accounts = new AccountServer("user@mail.example", "secret1").start(0);
        try {
            startAppAt(accounts.url());
            SubjectHelper.userInfo.isActivate = true; // set by the test only, to reach the check
            start();
            // The check runs in the background, so the test waits until the server's refusal has
            // cleared isActivate.
            settleUntil(() -> !SubjectHelper.requireUserInfo().isActivate);
            assertFalse(SubjectHelper.requireUserInfo().isActivate);
            // Also checks that the change reached the stored user_info JSON, not only the object
            // in memory.
            assertTrue(UserInfoStore.instance.preferences.getString("user_info", "").contains("\"isActivate\":false"));

            // Within a day of the last check none goes out: the user, activated again by the test,
            // stays so.
            Prefs.put("sp_active_check_time_key", System.currentTimeMillis());
            SubjectHelper.userInfo.isActivate = true;
            start();
            // No waiting here: with a fresh check time no request goes out, so the flag is read
            // right after start.
            assertTrue(SubjectHelper.requireUserInfo().isActivate);
        } finally {
            // finally stops the server even when an assertion fails.
            accounts.stop();
        }
    }

    @Test
    public void aNewerVersionIsOfferedAndUpdateDownloadsItForTheInstaller() throws Exception {
        // Only the size matters: 5000 bytes is 5000 / 1024 ≈ 4.88 KB, which shows as "4.9K" in the
        // expected offer text.
        byte[] apk = new byte[5000];
        UpgradeServer upgrades = new UpgradeServer(102070, "1.2.7", "修复了若干问题", apk);
        try {
            System.setProperty("galreto.upgrade.url", upgrades.checkUrl());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowSettings.setCanDrawOverlays(true);
            AndroidApp.firstOpenFloat = false;
            // Removing the stamp written in setUp makes the update check run on this start.
            prefs().edit().remove("sp_check_time").commit();

            MainActivity activity = start();
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(offer.isShowing());
            assertTrue(shows(offer.getWindow().getDecorView(), activity.getString(R.string.bq, "1.2.7", "4.9K")));
            assertTrue(shows(offer.getWindow().getDecorView(), "修复了若干问题"));

            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Polls until the latest dialog has closed before looking for the installer activity.
            settleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertNotNull(install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The downloaded file is named after the version string, and the next line checks that
            // its length equals the bytes the server sent.
            assertTrue(install.getData().getPath().endsWith("/1.2.7.apk"));
            assertTrue(new File(activity.getExternalFilesDir("apks"), "1.2.7.apk").length() == apk.length);
        } finally {
            upgrades.stop();
        }
    }
}

/*
 * Exercises the "my" tab of MainAct and the screens reached from it: the update check and
 * download, the query count dialog, share and feedback, AppSettingsAct's switches and themes,
 * AboutAct and PermissionCheckAct. A test reaches each screen the way a user does: it launches
 * MainAct, selects the tab and clicks a row, then builds the next activity from the intent that
 * the shadow recorded. Network answers come from a MockWebServer or UpgradeServer, reached through
 * the "galreto.upgrade.url" system property or a replaced CompatUtils.client. Settings live in
 * static fields, and FileProvider and RomManager cache across tests in one process, so setUp and
 * tearDown reset that state before and after every test.
 */
package com.solnorio.android.galreto.ui.my;

import static com.solnorio.android.galreto.TestSupport.settle;
import static com.solnorio.android.galreto.TestSupport.settleUntil;
import static com.solnorio.android.galreto.TestSupport.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.web.WebViewAct;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.floating.FloatingServices;
import com.solnorio.android.galreto.ui.main.MainAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import retrofit2.Retrofit;

import app.autostart.AutoStartHelper;
import app.common.AppConfig;
import app.common.Prefs;
import app.db.transaction.SubjectHelper;
import app.rom.RomManager;
import app.upgrade.server.UpgradeServer;
import app.util.CompatUtils;
import app.webtools.DeviceHelper;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    /**
     * The Robolectric application, fetched again for each test. It supplies the package manager,
     * system services and the shadow that records activities and services started through the
     * application context.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // MainAct's own update check runs at most every 5 minutes: mark it as just done.
        mainPrefs().edit().putLong("sp_check_time", System.currentTimeMillis()).commit();
        // FileProvider keeps the storage roots of the first test in this process; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection has to open it before it can be cleared.
        // Without the clear, the install URI in the download test would be built from another
        // test's storage roots.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // So does the vendor lookup of the permission screen: a new process has none.
        RomManager.RomManagerHolder.instance.components = null;
    }

    /** MainAct.getPreferences(): named after its class relative to the package. */
    private SharedPreferences mainPrefs() {
        // This name must match the one MainAct's getPreferences uses. Otherwise the sp_check_time
        // written here would not be the value the activity compares against its 5-minute interval.
        return app.getSharedPreferences("ui.main.MainAct", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Removed so that the server URL set by one test never reaches the next one.
        System.clearProperty("galreto.upgrade.url");
        // The app keeps its settings in statics that outlive one test: back to a fresh install's.
        AndroidApp.openFloat = true;
        AndroidApp.openClipboard = true;
        AndroidApp.firstOpenFloat = true;
        AndroidApp.showDefault = true;
        AndroidApp.hiddenApp = false;
        AndroidApp.showImage = true;
        AndroidApp.galreTo = false;
        AndroidApp.autoSaveBox = false;
        AndroidApp.adFilter = true;
        AndroidApp.nightModeFlag = false;
        // The activation test sets this to true. Resetting it makes the activation-only switches
        // prompt again in later tests.
        SubjectHelper.userInfo.isActivate = false;
    }

    // ---- helpers ----

    /** Launcher → MainAct → the "my" tab. */
    private MainAct openMyTab() throws Exception {
        // The launch intent from the package manager resolves to the launcher activity, so MainAct
        // starts from the same entry the home screen would use.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainAct activity = Robolectric.buildActivity(MainAct.class, intent).setup().get();
        settle();
        // Selecting m1 switches the bottom navigation to the "my" tab. The second settle lets the
        // fragment's view attach before row() searches it.
        activity.bottomNavigation.setSelectedItemId(R.id.m1);
        settle();
        return activity;
    }

    private static View row(MainAct activity, int id) {
        // The "my" tab is entry 3 of tabs, the fourth one. Ids are looked up only inside that
        // fragment's view, so views with the same id on other tabs are never found.
        return activity.tabs.get(3).fragment.getView().findViewById(id);
    }

    /** An app on the device that takes the given action (and data scheme), as a user's phone has. */
    private void deviceHandles(String action, String scheme) {
        // The handler's class name is built from the action, so each call registers its own
        // component and two calls with different actions add two handlers.
        ComponentName handler = new ComponentName("com.example.handler", "com.example.handler." + action);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(action);
        // Implicit startActivity resolution only matches filters that carry CATEGORY_DEFAULT, so
        // without it the handler would not be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With a null scheme the filter has no data part and matches intents without data, such as
        // a chooser.
        if (scheme != null) filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    private static boolean dialogShows(Dialog dialog, String text) {
        // Checking isShowing first means a dismissed dialog never counts as showing the text, even
        // though its views are still there.
        return dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    // ---- 1. check for an update ----

    @Test
    public void aNewerVersionIsOfferedAndDownloadHandsTheApkToTheInstaller() throws Exception {
        // Each byte is the low 8 bits of its index, so a truncated or reordered download fails the
        // byte-for-byte comparison at the end.
        byte[] apk = new byte[5000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        // The offer below expects "4.9K" for these 5000 bytes: 5000 / 1024 = 4.88, which rounds to
        // 4.9 at one decimal.
        UpgradeServer server = new UpgradeServer(102070, "1.2.7", "修复了若干问题", apk);
        try {
            // Set before openMyTab so that both MainAct and the row click talk to this server.
            // MainAct's own automatic check was already held back in setUp.
            System.setProperty("galreto.upgrade.url", server.checkUrl());
            // Granted up front so the click downloads at once. The path that first asks for
            // permission is covered by its own test.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainAct activity = openMyTab();

            row(activity, R.id.gk).performClick();
            settle();
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialogShows(offer, activity.getString(R.string.bq, "1.2.7", "4.9K")));
            assertTrue(dialogShows(offer, "修复了若干问题"));

            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The download finishes off the main thread. Waiting until the latest dialog stops
            // showing makes sure the installer intent has been started before it is read.
            settleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            Uri uri = install.getData();
            // The APK is shared as a content URI of the app's FileProvider, not as a file path.
            // That is why the intent must carry the read-URI grant checked below.
            assertEquals("com.solnorio.android.galreto.fileprovider", uri.getAuthority());
            assertTrue(uri.getPath(), uri.getPath().endsWith("/1.2.7.apk"));
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The file is named after the version name and stored in the "apks" directory of the
            // app's external files. Its bytes must equal the served APK exactly.
            File file = new File(activity.getExternalFilesDir("apks"), "1.2.7.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.stop();
        }
    }

    /** A check answered by the given body; the download URL in it points at the same server. */
    private static String upgradeJson(MockWebServer server, int versionCode, String versionName) {
        // server.url gives an absolute URL on the same mock server, so a later download can be
        // queued and counted like the check itself. download_size is fixed at "1.0K", which the
        // automatic-check test expects to see in its offer.
        return "{\"code\":100,\"data\":{\"build_version\":" + versionCode + ",\"version_code\":\"" + versionName
                + "\",\"download_size\":\"1.0K\",\"download_url\":\"" + server.url("/app.apk")
                + "\",\"update_description\":\"新功能\"}}";
    }

    private static void tapCheckForUpdate(MainAct activity) throws InterruptedException {
        Thread.sleep(850); // taps within 800 ms of the last one are ignored
        row(activity, R.id.gk).performClick();
        settle();
    }

    @Test
    public void upToDateARefusedAnswerOrNoServerEndInTheirToast() throws Exception {
        // Four taps use up the three queued answers in order. The fourth tap runs after shutdown,
        // so its connection fails outright.
        MockWebServer server = new MockWebServer();
        server.start();
        // The about screen shows the running app as "Ver 1.2.6", so an answer of 102060 / "1.2.6"
        // is not newer and must end in the up-to-date toast.
        server.enqueue(new MockResponse().setBody(upgradeJson(server, 102060, "1.2.6")));
        // A 500 status, then a code-100 body with no data object, are each expected to end in the
        // same failure toast as an unreachable server.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"code\":100}"));
        System.setProperty("galreto.upgrade.url", server.url("/api/v2/upgrade/pull").toString());
        MainAct activity = openMyTab();
        SharedPreferences prefs = mainPrefs();
        // Removing the time stamp lets the first tap show that a finished manual check writes a
        // new, positive one.
        prefs.edit().remove("sp_check_time").commit();

        tapCheckForUpdate(activity);
        // takeRequest returns the earliest recorded request, which is the first check, and the
        // test reads its AppId header.
        assertEquals("42", server.takeRequest().getHeader("AppId"));
        assertEquals(activity.getString(R.string.b3), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getLong("sp_check_time", -1) > 0);

        // Resetting the toast shadow before each tap means that a tap which shows no toast would
        // fail its assertion instead of passing on the previous one.
        ShadowToast.reset();
        tapCheckForUpdate(activity);
        assertEquals(activity.getString(R.string.aj), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        tapCheckForUpdate(activity);
        assertEquals(activity.getString(R.string.aj), ShadowToast.getTextOfLatestToast());

        server.shutdown();
        ShadowToast.reset();
        tapCheckForUpdate(activity);
        assertEquals(activity.getString(R.string.aj), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDownloadWaitsForStoragePermissionAndAPartialFileIsAFailure() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        server.enqueue(new MockResponse().setBody(upgradeJson(server, 102070, "1.2.7")));
        // The response is a 64 KiB body, and the server drops the connection while sending it, so
        // the client receives only part of the file.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[64 * 1024]))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        try {
            System.setProperty("galreto.upgrade.url", server.url("/api/v2/upgrade/pull").toString());
            MainAct activity = openMyTab();
            tapCheckForUpdate(activity);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            // Without storage permission, the click only shows this toast and asks for the
            // permission. A request count of 1, the check alone, proves the download has not
            // begun.
            assertEquals(activity.getString(R.string.in), ShadowToast.getTextOfLatestToast());
            assertEquals(1, server.getRequestCount());

            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The test calls the result callback itself, with a granted result, after granting the
            // permission in the shadow. Only then does the download start.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            settleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            // The first recorded request is the check. The second one must be the APK download.
            server.takeRequest();
            assertEquals("/app.apk", server.takeRequest().getPath());
            assertEquals(activity.getString(R.string.aj), ShadowToast.getTextOfLatestToast());
            // the permission request was the only screen started: nothing went to the installer
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
            assertNull(shadowOf(activity).getNextStartedActivity());
            // The cut-off download leaves no file under the version's name.
            assertFalse(new File(activity.getExternalFilesDir("apks"), "1.2.7.apk").exists());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void browserOpensTheDownloadUrlAndIgnoreRemembersTheVersion() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        server.enqueue(new MockResponse().setBody(upgradeJson(server, 102070, "1.2.7")));
        // There are two identical answers, one for each tap: the first leads to the browser
        // choice, the second to the ignore choice.
        server.enqueue(new MockResponse().setBody(upgradeJson(server, 102070, "1.2.7")));
        try {
            System.setProperty("galreto.upgrade.url", server.url("/api/v2/upgrade/pull").toString());
            MainAct activity = openMyTab();
            tapCheckForUpdate(activity);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            settle();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(server.url("/app.apk").toString(), view.getDataString());

            // The Prefs key is the version name itself. It is absent, and so reads false, until
            // the user ignores that version.
            assertFalse(Prefs.getBoolean("1.2.7", false));
            tapCheckForUpdate(activity);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            settle();
            assertTrue(Prefs.getBoolean("1.2.7", false));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void mainActChecksByItselfAtMostEvery5MinutesAndNotForAnIgnoredVersion() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        server.enqueue(new MockResponse().setBody(upgradeJson(server, 102070, "1.2.7")));
        server.enqueue(new MockResponse().setBody(upgradeJson(server, 102070, "1.2.7")));
        try {
            System.setProperty("galreto.upgrade.url", server.url("/api/v2/upgrade/pull").toString());
            // These put the floating ball settings into their already-opened state before any
            // MainAct is built in this test.
            ShadowSettings.setCanDrawOverlays(true);
            AndroidApp.setOpenFloat(true);
            AndroidApp.firstOpenFloat = false;
            Prefs.put("sp_first_open_float_key", false);
            SharedPreferences prefs = mainPrefs();

            // checked 4 minutes ago: no check
            prefs.edit().putLong("sp_check_time", System.currentTimeMillis() - 4 * 60 * 1000).commit();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // This is a separate MainAct instance. Four minutes is under the 5-minute interval, so
            // the server sees no request.
            Robolectric.buildActivity(MainAct.class, launch).setup();
            settle();
            assertEquals(0, server.getRequestCount());

            // checked 6 minutes ago: the new version is offered
            prefs.edit().putLong("sp_check_time", System.currentTimeMillis() - 6 * 60 * 1000).commit();
            MainAct activity = Robolectric.buildActivity(MainAct.class, launch).setup().get();
            settle();
            assertEquals(1, server.getRequestCount());
            Dialog offer = ShadowDialog.getLatestDialog();
            assertTrue(dialogShows(offer, activity.getString(R.string.bq, "1.2.7", "1.0K")));
            // Dismissed so that the latest dialog only counts as showing again if the next launch
            // opens a new one.
            offer.dismiss();

            // once ignored, the same version is not offered again
            Prefs.put("1.2.7", true);
            Robolectric.buildActivity(MainAct.class, launch).setup();
            settle();
            assertEquals(2, server.getRequestCount());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.shutdown();
        }
    }

    // ---- 3. query count ----

    @Test
    public void queryCountIsSavedAndShownOnTheRow() throws Exception {
        MainAct activity = openMyTab();
        // 5 is the value shown before anything is saved. It matches the default the test passes to
        // Prefs.getInt.
        assertTrue(shows(row(activity, R.id.bk), "5"));
        row(activity, R.id.bk).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("5", dialog.getInputEditText().getText().toString());
        dialog.getInputEditText().setText("12");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        // The key ends in "_2". Since an unsaved value would also read as the default 5, reading
        // 12 here proves that the confirm wrote it.
        assertEquals(12, Prefs.getInt("app_query_count_key_2", 5));
        assertTrue(shows(row(activity, R.id.bk), "12"));
    }

    @Test
    public void queryCountTakesOneOrTwoCharactersAndOnlyAPositiveNumber() throws Exception {
        MainAct activity = openMyTab();
        row(activity, R.id.bk).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View ok = dialog.getActionButton(DialogAction.POSITIVE);
        dialog.getInputEditText().setText("");
        // Empty input and three characters both keep OK disabled. "0" passes the
        // one-or-two-character rule, so OK becomes enabled.
        assertFalse(ok.isEnabled());
        dialog.getInputEditText().setText("123");
        assertFalse(ok.isEnabled());
        dialog.getInputEditText().setText("0");
        assertTrue(ok.isEnabled());
        ok.performClick();
        settle();
        // Zero is refused on confirm: the stored value and the row both stay at the default 5.
        assertEquals(5, Prefs.getInt("app_query_count_key_2", 5));
        assertTrue(shows(row(activity, R.id.bk), "5"));
    }

    // ---- 4. share, feedback ----

    @Test
    public void shareTheAppAndSendFeedbackByMailOrCopyTheAddress() throws Exception {
        // A handler for the chooser and one for mailto SENDTO are registered before the tab opens,
        // so these intents resolve as they would on a phone.
        deviceHandles(Intent.ACTION_CHOOSER, null);
        deviceHandles(Intent.ACTION_SENDTO, "mailto");
        MainAct activity = openMyTab();
        // Sharing wraps an ACTION_SEND intent in a chooser. Its text is exactly the string
        // resource, with nothing added.
        row(activity, R.id.kt).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.i4), share.getStringExtra(Intent.EXTRA_TEXT));

        row(activity, R.id.bg).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto URI has query parameters after the address, and it includes the running app's
        // version code, 102060.
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:feedback@mail.example?"));
        assertTrue(mail.getDataString(), mail.getDataString().contains("102060"));

        // A long click copies the address to the clipboard instead of composing mail. The toast
        // then shows a label and the address on two lines.
        row(activity, R.id.bg).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("feedback@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制邮箱\nfeedback@mail.example", ShadowToast.getTextOfLatestToast());
    }

    // ---- 5. app settings ----

    private Intent settingsIntent;

    /** The "my" tab's settings row, as the user opens it. */
    private ActivityController<AppSettingsAct> openAppSettings(MainAct main) throws Exception {
        // The settings screen is started for a result. Its intent is kept in settingsIntent so the
        // theme test can deliver the result back to MainAct under the same request.
        row(main, R.id.bq).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AppSettingsAct.class.getName(), intent.getComponent().getClassName());
        settingsIntent = intent;
        // The screen is built from the recorded intent, not from a new one, so whatever the tab
        // put into it reaches AppSettingsAct.
        ActivityController<AppSettingsAct> controller = Robolectric.buildActivity(AppSettingsAct.class, intent).setup();
        settle();
        return controller;
    }

    private static boolean switchOn(Activity activity, int rowId) {
        ViewGroup row = activity.findViewById(rowId);
        // Child 1 of each settings row is its switch. Tests click the row, and the switch's
        // checked state shows the result.
        return ((CompoundButton) row.getChildAt(1)).isChecked();
    }

    /** A start of the app in a new process: the settings come back from Prefs. */
    private static void startAppAgain() {
        // These three are put back to their defaults first. That way, only the values onCreate
        // reads back from Prefs can make the assertions below pass.
        AndroidApp.showDefault = true;
        AndroidApp.hiddenApp = false;
        AndroidApp.showImage = true;
        AndroidApp fresh = new AndroidApp();
        // attachBaseContext runs before onCreate, as the system orders them. The fresh instance
        // uses the test application's base context, so it reads the same Prefs that the settings
        // screen wrote.
        fresh.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        fresh.onCreate();
    }

    @Test
    public void settingsSwitchesAreSavedAndReadBackOnTheNextStart() throws Exception {
        AppSettingsAct settings = openAppSettings(openMyTab()).get();
        // The defaults are on, off and on. They agree with the fallbacks used with Prefs below:
        // show default true, hidden app false, show image true.
        assertTrue(switchOn(settings, R.id.bh));
        assertFalse(switchOn(settings, R.id.bn));
        assertTrue(switchOn(settings, R.id.bi));

        settings.findViewById(R.id.bh).performClick();
        settings.findViewById(R.id.bn).performClick();
        settings.findViewById(R.id.bi).performClick();
        settle();
        assertFalse(switchOn(settings, R.id.bh));
        assertTrue(switchOn(settings, R.id.bn));
        assertFalse(switchOn(settings, R.id.bi));
        // Each fallback is the opposite of the expected saved value, so a row click that did not
        // write through to Prefs fails here.
        assertFalse(Prefs.getBoolean("sp_show_default_key", true));
        assertTrue(Prefs.getBoolean("sp_hidden_app_key", false));
        assertFalse(Prefs.getBoolean("sp_show_image_key", true));

        startAppAgain();
        assertFalse(AndroidApp.showDefault);
        assertTrue(AndroidApp.hiddenApp);
        assertFalse(AndroidApp.showImage);
        // Starting the app again also passes the restored showImage value on to DeviceHelper's
        // instance.
        assertFalse(DeviceHelper.INSTANCE.showImage);
    }

    @Test
    public void themeModeAndBlackThemeRecreateOnlyWhenTheLookChanges() throws Exception {
        MainAct main = openMyTab();
        ActivityController<AppSettingsAct> controller = openAppSettings(main);
        AppSettingsAct settings = controller.get();
        assertTrue(shows(settings.findViewById(R.id.bs), "浅色模式"));

        // black theme while light: saved, nothing to redraw
        settings.findViewById(R.id.bd).performClick();
        settle();
        assertTrue(switchOn(settings, R.id.bd));
        assertTrue(Prefs.getBoolean("sp_theme_black_key", false));
        // assertSame shows the screen was not recreated: turning on the black theme in light mode
        // changes nothing visible.
        assertSame(settings, controller.get());

        // follow the system (light here): no flip
        settings.findViewById(R.id.bs).performClick();
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 1, the current light mode, is preselected. Index 0 follows the system, which is
        // light here, so the mode is saved as 0 and the screen stays as it is.
        assertEquals(1, choice.getSelectedIndex());
        choice.setSelectedIndex(0);
        choice.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals(0, Prefs.getInt("sp_theme_mode_key", -1));
        assertSame(settings, controller.get());

        // dark: the screen is built again, in the black theme
        settings.findViewById(R.id.bs).performClick();
        choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 2 is dark. It is saved as 2, copied into AndroidApp.themeMode, and makes
        // isDarkMode true.
        choice.setSelectedIndex(2);
        choice.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals(2, Prefs.getInt("sp_theme_mode_key", -1));
        assertEquals(2, AndroidApp.themeMode);
        assertTrue(AndroidApp.isDarkMode());
        assertEquals(3, AppConfig.getTheme());
        // The look changed, so the controller now holds a new instance, whose theme row reads
        // dark.
        assertNotSame(settings, controller.get());
        assertTrue(shows(controller.get().findViewById(R.id.bs), "深色模式"));

        // back on the "my" tab, the main screen restarts for the new theme
        controller.get().finish();
        // Finishing the settings screen alone does not reach MainAct. receiveResult delivers the
        // cancelled result under the recorded intent's request, and MainAct then finishes and
        // starts a new MainAct.
        shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        assertEquals(MainAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After that restart, nightModeFlag is found cleared.
        assertFalse(AndroidApp.nightModeFlag);
    }

    @Test
    public void clipboardWatchExplainsAndroid10FirstAndTurningItOnStartsTheBall() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        AndroidApp.setOpenFloat(false);
        // With overlays allowed, the ball off and the clipboard watch off, turning the watch on
        // has to switch the ball on as well.
        AndroidApp.openClipboard = false;
        AppSettingsAct settings = openAppSettings(openMyTab()).get();
        // Services started while the screens opened are dropped, so the next started service can
        // only come from the switch.
        shadowOf(app).clearStartedServices();
        assertFalse(switchOn(settings, R.id.be));

        settings.findViewById(R.id.be).performClick();
        MaterialDialog explain = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The first click shows an explanation dialog with text d3 and changes nothing yet.
        assertEquals(settings.getString(R.string.d3), explain.getContentView().getText().toString());
        explain.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        // POSITIVE only closes the explanation: the switch stays off and nothing is saved.
        assertFalse(switchOn(settings, R.id.be));

        settings.findViewById(R.id.be).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        settle();
        assertTrue(switchOn(settings, R.id.be));
        assertTrue(Prefs.getBoolean("sp_open_clipboard_key", false));
        assertTrue(AndroidApp.openFloat);
        Intent ball = shadowOf(app).getNextStartedService();
        assertEquals(FloatingServices.class.getName(), ball.getComponent().getClassName());
    }

    @Test
    public void activatedOnlySwitchesAskForActivationFirst() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // This token answer is used up by the web-login step further down.
        server.enqueue(new MockResponse().setBody("{\"code\":100,\"data\":{\"token\":\"t0k\"}}"));
        Retrofit api = CompatUtils.client;
        // The Retrofit client is swapped for a copy whose base URL is the mock server. The
        // original is put back in finally so later tests get it again.
        CompatUtils.client = api.newBuilder().baseUrl(server.url("/")).build();
        try {
            deviceHandles(Intent.ACTION_CHOOSER, null);
            AppSettingsAct settings = openAppSettings(openMyTab()).get();
            // Without activation, each of br, bb and ba shows the same prompt on click, and
            // NEGATIVE leaves the switch as it was.
            for (int id : new int[]{R.id.br, R.id.bb, R.id.ba}) {
                boolean before = switchOn(settings, id);
                settings.findViewById(id).performClick();
                MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
                assertEquals("当前属于 VIP 功能，是否需要激活 VIP?", prompt.getContentView().getText().toString());
                prompt.getActionButton(DialogAction.NEGATIVE).performClick();
                settle();
                assertEquals(before, switchOn(settings, id));
            }

            // the prompt leads to the web login
            settings.findViewById(R.id.br).performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            settle();
            AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
            // POSITIVE on the prompt first shows this info dialog. Its POSITIVE fetches a token
            // from the server and opens the login page through a chooser, with the token as a
            // query parameter.
            assertTrue(dialogShows(info, settings.getString(R.string.j5)));
            info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals("/api/v1/auth/web_login/token/get", server.takeRequest().getPath());
            Intent chooser = shadowOf(settings).getNextStartedActivity();
            Intent login = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("https://accounts.app.example/auth/token/login?token=t0k", login.getDataString());
            // Opening the login page does not activate anything, so the switch is still off.
            assertFalse(switchOn(settings, R.id.br));

            // once activated, they switch and are saved
            SubjectHelper.userInfo.isActivate = true;
            settings.findViewById(R.id.br).performClick();
            settings.findViewById(R.id.bb).performClick();
            settings.findViewById(R.id.ba).performClick();
            settle();
            assertTrue(switchOn(settings, R.id.br));
            assertTrue(Prefs.getBoolean("sp_stash_box_key", false));
            assertTrue(Prefs.getBoolean("sp_auto_save_box_key", false));
            assertFalse(Prefs.getBoolean("sp_ad_filter_key", true));
        } finally {
            CompatUtils.client = api;
            server.shutdown();
        }
    }

    // ---- 6. about ----

    @Test
    public void aboutShowsTheVersionOpensTheProjectPageAndTheNotices() throws Exception {
        AppSettingsAct settings = openAppSettings(openMyTab()).get();
        settings.findViewById(R.id.b9).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // AboutAct is built from the intent recorded when the settings row was clicked, and it
        // shows the running version name.
        AboutAct about = Robolectric.buildActivity(AboutAct.class, intent).setup().get();
        settle();
        assertTrue(shows(about.getWindow().getDecorView(), "Ver 1.2.6"));

        about.findViewById(R.id.bp).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals("com.solnorio.android.galreto.web.WebViewAct", page.getComponent().getClassName());
        // The project page opens in the app's own WebViewAct rather than a browser. Building that
        // activity shows which URL its WebView loads.
        WebViewAct reader = Robolectric.buildActivity(WebViewAct.class, page).setup().get();
        settle();
        assertEquals("https://project.example/galreto/", shadowOf(reader.webView).getLastLoadedUrl());

        about.findViewById(R.id.bo).performClick();
        settle();
        AlertDialog notices = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogShows(notices, about.getString(R.string.notices_title)));
        WebView web = findWebView(notices.getWindow().getDecorView());
        // The notices are HTML passed to loadDataWithBaseURL, and the WebView shadow records the
        // data string checked below.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Material Components for Android"));
        assertTrue(html, html.contains("OkHttp"));
        notices.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(notices.isShowing());
    }

    /**
     * Depth-first search through a view tree. It returns the first WebView it meets, or null when
     * the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    // ---- 7. permission check ----

    private PermissionCheckAct openPermissionCheck(ActivityController<AppSettingsAct> settings) throws Exception {
        settings.get().findViewById(R.id.bm).performClick();
        // The check screen's intent is read from the settings screen's shadow and must name
        // PermissionCheckAct.
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(PermissionCheckAct.class.getName(), intent.getComponent().getClassName());
        permissionController = Robolectric.buildActivity(PermissionCheckAct.class, intent).setup();
        settle();
        return permissionController.get();
    }

    /**
     * Each openPermissionCheck replaces this controller, so pause and resume always act on the
     * screen opened most recently.
     */
    private ActivityController<PermissionCheckAct> permissionController;

    /**
     * Permission rows use the same layout as settings rows: child 1 is the check box, and it
     * reflects the permission state.
     */
    private static boolean boxChecked(Activity activity, int rowId) {
        ViewGroup row = activity.findViewById(rowId);
        return ((CompoundButton) row.getChildAt(1)).isChecked();
    }

    @Test
    public void permissionCheckShowsTheStateOnResumeAndOpensEachScreen() throws Exception {
        // Brand and manufacturer decide which vendor screens the permission check looks for, and
        // so whether the vendor rows are shown.
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName autoStart = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Installed as an exported activity so that the package manager resolves it and the rows
        // can open it.
        vendorScreen(autoStart);
        deviceHandles(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, "package");
        deviceHandles(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, "package");
        deviceHandles(Settings.ACTION_APP_NOTIFICATION_SETTINGS, null);
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);

        PermissionCheckAct check = openPermissionCheck(openAppSettings(openMyTab()));
        // Battery optimisation is not ignored and overlays are not granted yet, so both boxes
        // start unchecked.
        assertFalse(boxChecked(check, R.id.cr));
        assertFalse(boxChecked(check, R.id.cq));
        // A vendor screen exists for this brand, so both vendor rows are visible.
        assertEquals(View.VISIBLE, check.findViewById(R.id.cn).getVisibility());
        assertEquals(View.VISIBLE, check.findViewById(R.id.cs).getVisibility());

        check.findViewById(R.id.cr).performClick();
        Intent battery = shadowOf(check).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        // The battery request names this app through a "package:" URI.
        assertEquals("package:" + app.getPackageName(), battery.getDataString());
        check.findViewById(R.id.cq).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(check).getNextStartedActivity().getAction());

        // back from the system screens with both granted
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ShadowSettings.setCanDrawOverlays(true);
        // pause then resume makes the screen read the state again on resume, so both boxes become
        // checked without reopening it.
        permissionController.pause().resume();
        settle();
        assertTrue(boxChecked(check, R.id.cr));
        assertTrue(boxChecked(check, R.id.cq));

        check.findViewById(R.id.cn).performClick();
        // Both vendor rows open the same installed component. The start is recorded on the
        // application's shadow, not the activity's.
        assertEquals(autoStart, shadowOf(app).getNextStartedActivity().getComponent());
        check.findViewById(R.id.cs).performClick();
        assertEquals(autoStart, shadowOf(app).getNextStartedActivity().getComponent());

        // bm on the check screen leads to ClearNotificationAct. Its ca row opens the notification
        // settings, with this app's package in EXTRA_APP_PACKAGE.
        check.findViewById(R.id.bm).performClick();
        Intent clear = shadowOf(check).getNextStartedActivity();
        ClearNotificationAct notifications = Robolectric.buildActivity(ClearNotificationAct.class, clear).setup().get();
        notifications.findViewById(R.id.ca).performClick();
        Intent settingsScreen = shadowOf(notifications).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settingsScreen.getAction());
        assertEquals(app.getPackageName(), settingsScreen.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /** A vendor's settings screen installed on the phone (other apps may open it). */
    private void vendorScreen(ComponentName component) {
        ActivityInfo screen = new ActivityInfo();
        screen.packageName = component.getPackageName();
        screen.name = component.getClassName();
        screen.exported = true;
        // The ActivityInfo carries an ApplicationInfo with the same package, and exported is true,
        // so other apps are allowed to start this screen.
        screen.applicationInfo = new ApplicationInfo();
        screen.applicationInfo.packageName = component.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(screen);
    }

    @Test
    public void vendorScreensAreTriedInTurnAndMissingOnesStayHidden() throws Exception {
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).checkActivities(true); // starting a screen the phone lacks fails, as on a device
        ActivityController<AppSettingsAct> settings = openAppSettings(openMyTab());

        // a phone of another maker: no vendor rows
        ShadowBuild.setBrand("acme");
        ShadowBuild.setManufacturer("acme");
        PermissionCheckAct check = openPermissionCheck(settings);
        // For an unknown maker both vendor rows are hidden, and tryOpenAutoStart returns false.
        assertEquals(View.GONE, check.findViewById(R.id.cn).getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.cs).getVisibility());
        assertFalse(AutoStartHelper.getInstance().tryOpenAutoStart(check));

        // already granted: nothing to open
        shadowOf(check).clearNextStartedActivities();
        check.findViewById(R.id.cr).performClick();
        // Both permissions were granted at the start of the test, so each click only toasts.
        assertEquals("已经授权成功~", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        check.findViewById(R.id.cq).performClick();
        assertEquals("已经授权成功~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(check).getNextStartedActivity());

        // a vivo phone that has only the permission manager's screen: the earlier candidates fail
        ShadowBuild.setBrand("vivo");
        ShadowBuild.setManufacturer("vivo");
        ComponentName bgStartUp = new ComponentName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        // For this brand only one candidate screen is installed. With checkActivities on, starting
        // the earlier candidates fails, and both rows end up starting this one.
        vendorScreen(bgStartUp);
        // The screen is opened again so that it is built under the new brand.
        check = openPermissionCheck(settings);
        assertEquals(View.VISIBLE, check.findViewById(R.id.cn).getVisibility());
        assertEquals(View.VISIBLE, check.findViewById(R.id.cs).getVisibility());
        check.findViewById(R.id.cn).performClick();
        assertEquals(bgStartUp, shadowOf(app).getNextStartedActivity().getComponent());
        check.findViewById(R.id.cs).performClick();
        assertEquals(bgStartUp, shadowOf(app).getNextStartedActivity().getComponent());
    }
}

/*
 * Drives the floating ball end to end under Robolectric. MainAct is launched from the launcher
 * intent, and the FloatingServices start intents it queues are run by hand. The ball is found
 * among the window manager's overlay views. A MockWebServer on the loopback serves the pages whose
 * titles the stash box fetches. Taps, drags and presses are sent as raw MotionEvents. Looper time
 * is advanced to drive the ball's snap, fade and half-hide. Each test starts from the statics and
 * prefs set in setUp.
 */
package com.solnorio.android.galreto.floating;

import static com.solnorio.android.galreto.TestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ImageViewCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.flask.colorpicker.ColorPickerView;
import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.ui.GalreToAct;
import com.solnorio.android.galreto.ui.main.MainAct;
import com.solnorio.android.galreto.ui.my.AppSettingsAct;
import com.solnorio.android.galreto.ui.my.FloatingCustomAct;
import com.solnorio.android.galreto.ui.ugc.AddContentAct;
import com.solnorio.android.galreto.web.WebViewAct;
import com.stardust.enhancedfloaty.FloatyService;
import com.xw.repo.BubbleSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.common.DateUtils;
import app.common.Prefs;
import app.db.helper.DbManager;
import app.floating.FloatBallView;
import app.floating.FloatingManager;
import app.message.MessageType;
import app.util2.ContentUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The floating ball (FloatingServices, FloatingManager), the stash box it opens (GalreToAct),
 * the clipboard history and the ball settings (FloatingCustomAct), reached as a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {

    private Application app;
    private MockWebServer server;
    /**
     * The controller for the service built the first time runStartedServices finds no running
     * instance. It is kept so a test can destroy that service.
     */
    private ServiceController<FloatingServices> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The update check runs at most every 5 minutes: mark it as just done.
        app.getSharedPreferences("ui.main.MainAct", Context.MODE_PRIVATE)
                .edit().putLong("sp_check_time", System.currentTimeMillis()).commit();
        // Overlay permission is granted by default. Tests that need it denied revoke it
        // themselves.
        ShadowSettings.setCanDrawOverlays(true);
        // The app keeps these in statics that outlive one test. Each test starts as an install whose
        // first-run prompt was answered: the ball on, the clipboard watch off.
        FloatingManager.instance = null;
        FloatingServices.instance = null;
        AndroidApp.setOpenFloat(true);
        AndroidApp.firstOpenFloat = false;
        AndroidApp.openClipboard = false;
        AndroidApp.ballHidden = false;
        server = new MockWebServer();
        // Port 0 lets the system pick a free port. Binding to the loopback address matches the
        // URLs the tests build from server.getPort().
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // The statics are cleared again, so a ball or service left by this test cannot carry into
        // the next one.
        FloatingManager.instance = null;
        FloatingServices.instance = null;
    }

    // ---- helpers ----

    /** Lets background work finish and its results reach the main thread. */
    private static void settle() throws InterruptedException {
        // Forty rounds, twice TestSupport.settle's, with about one second of real sleep in all.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent launchIntent() {
        // The manifest's launcher intent, so MainAct starts as it would from the home screen.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private MainAct launchMain() throws Exception {
        MainAct activity = Robolectric.buildActivity(MainAct.class, launchIntent()).setup().get();
        settle();
        return activity;
    }

    /** Runs the FloatingServices starts the app has sent so far, as the system would. */
    private int runStartedServices() {
        // Robolectric records startService calls without running them. This drains that queue and
        // skips other services. The first FloatingServices intent creates the service; later ones
        // go to the live instance's onStartCommand. Start ids run 1, 2 and so on, and the result
        // is how many FloatingServices starts the app asked for.
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!FloatingServices.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (FloatingServices.instance == null) {
                service = Robolectric.buildService(FloatingServices.class, intent).create().startCommand(0, ++count);
            } else {
                FloatingServices.instance.onStartCommand(intent, 0, ++count);
            }
        }
        return count;
    }

    /** The views in the app's windows, overlays included. */
    private List<View> windowViews() {
        // Views added through WindowManager.addView, including the ball and any popup windows, as
        // well as activity windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The floating ball in the overlay window, or null. */
    private FloatBallView ball() {
        // The first FloatBallView found wins. null means no window holds a ball.
        for (View view : windowViews()) {
            if (view instanceof FloatBallView) {
                return (FloatBallView) view;
            }
        }
        return null;
    }

    private static View myTab(MainAct activity) throws InterruptedException {
        // After m1 is selected, the fragment at index 3 of tabs holds the ball row. The settle
        // lets the tab switch finish before its view is read.
        activity.bottomNavigation.setSelectedItemId(R.id.m1);
        settle();
        return activity.tabs.get(3).fragment.getView();
    }

    /** The switch in the "my" tab's floating-ball row. */
    private static Switch ballSwitch(View myTab) {
        // Only the row's direct children are searched. A row without a switch throws
        // AssertionError.
        ViewGroup row = myTab.findViewById(R.id.bj);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof Switch) {
                return (Switch) row.getChildAt(i);
            }
        }
        throw new AssertionError("no switch in the row");
    }

    private static long feed(String title, String url) {
        ContentValues feed = new ContentValues();
        feed.put("title", title);
        feed.put("url", url);
        feed.put("cTime", System.currentTimeMillis());
        // Not pinned, as the app writes it (the lists sort pinned rows first).
        feed.put("ext_0", 0);
        // Returns the new row id.
        return DbManager.getDatabase().insert("feeds", null, feed);
    }

    private static AlertDialog latestDialog() {
        // The cast throws ClassCastException if the latest dialog is not an AppCompat AlertDialog,
        // such as a MaterialDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // ---- 1. turning the ball on and off ----

    @Test
    public void firstRunPromptOnTheMainScreenStartsTheBall() throws Exception {
        // Puts back the first-run state that setUp cleared, so MainAct shows the prompt.
        AndroidApp.firstOpenFloat = true;
        launchMain();
        AlertDialog prompt = latestDialog();
        assertTrue(prompt.isShowing());
        assertNull("nothing starts before the answer", ball());

        // The positive answer queues exactly one service start. It also clears the first-run flag
        // both in memory and in prefs.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, runStartedServices());
        assertNotNull("the ball is in the overlay window", ball());
        assertTrue(FloatingManager.isShowing());
        assertFalse(AndroidApp.firstOpenFloat);
        assertFalse(Prefs.getBoolean("sp_first_open_float_key", true));
    }

    @Test
    public void theMyTabSwitchStopsAndStartsTheBall() throws Exception {
        MainAct activity = launchMain();
        // With the switch saved on, launching MainAct alone queues one start.
        assertEquals("the saved choice starts the ball", 1, runStartedServices());
        FloatingServices running = FloatingServices.instance;
        assertNotNull(ball());
        View tab = myTab(activity);
        assertTrue(ballSwitch(tab).isChecked());

        // The click goes to the row, not the switch, and brings up a confirmation whose message is
        // string d8. OK makes the service stop itself and removes the ball. It also turns the
        // switch off and saves that.
        tab.findViewById(R.id.bj).performClick();
        AlertDialog confirm = latestDialog();
        assertEquals(activity.getString(R.string.d8), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull("the ball is gone", ball());
        assertTrue(shadowOf(running).isStoppedBySelf());
        assertFalse(ballSwitch(tab).isChecked());
        assertFalse(Prefs.getBoolean("sp_open_float_key", true));

        // Turning the ball back on asks nothing: one new start follows and the pref becomes true.
        tab.findViewById(R.id.bj).performClick();
        settle();
        assertEquals(1, runStartedServices());
        assertNotNull("the ball is back", ball());
        assertTrue(ballSwitch(tab).isChecked());
        assertTrue(Prefs.getBoolean("sp_open_float_key", false));
    }

    @Test
    public void withoutTheOverlayPermissionTheBallStartsOnceItIsGranted() throws Exception {
        // The first-run prompt leads to the permission screen; the start waits for the grant.
        AndroidApp.firstOpenFloat = true;
        // Without the permission, the prompt's OK opens the overlay settings screen instead of
        // starting the service.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class, launchIntent()).setup();
        settle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        // The grant happens while the activity is stopped. The start appears only after restart
        // and resume.
        controller.pause().stop();
        ShadowSettings.setCanDrawOverlays(true);
        controller.restart().resume();
        settle();
        assertEquals(1, runStartedServices());
        assertNotNull(ball());

        // A later start with the permission withdrawn: the switch keeps the saved choice, and the
        // ball comes as soon as the permission is back.
        controller.pause().stop().destroy();
        // Ends the running service before the next launch.
        service.destroy();
        ShadowSettings.setCanDrawOverlays(false);
        controller = Robolectric.buildActivity(MainAct.class, launchIntent()).setup();
        settle();
        // Zero starts: with the permission withdrawn, the saved on choice queues no service start.
        assertEquals(0, runStartedServices());
        assertNull(ball());
        View tab = myTab(controller.get());
        assertTrue(ballSwitch(tab).isChecked());
        ShadowSettings.setCanDrawOverlays(true);
        // A pause and resume is enough for the regained permission to queue the start.
        controller.pause().resume();
        settle();
        assertEquals(1, runStartedServices());
        assertNotNull(ball());
        assertTrue(ballSwitch(tab).isChecked());
    }

    @Test
    public void theMyTabSwitchAsksForThePermissionAndStartsTheBallOnReturn() throws Exception {
        // The first-run prompt was turned down and the ball switched off: the row asks first.
        AndroidApp.setOpenFloat(false);
        AndroidApp.firstOpenFloat = true;
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class, launchIntent()).setup();
        settle();
        View tab = myTab(controller.get());
        assertFalse(ballSwitch(tab).isChecked());

        // With the switch off and no permission, the row shows a notice whose message is string
        // f4. OK clears the first-run pref, shows toast fc and opens the overlay settings. The
        // switch stays off until the grant.
        tab.findViewById(R.id.bj).performClick();
        AlertDialog notice = latestDialog();
        assertEquals(app.getString(R.string.f4), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Prefs.getBoolean("sp_first_open_float_key", true));
        assertEquals(app.getString(R.string.fc), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertFalse(ballSwitch(tab).isChecked());

        controller.pause().stop();
        ShadowSettings.setCanDrawOverlays(true);
        // Coming back with the permission turns the switch on, saves it and queues one start.
        controller.restart().resume();
        settle();
        assertTrue(ballSwitch(tab).isChecked());
        assertTrue(Prefs.getBoolean("sp_open_float_key", false));
        assertEquals(1, runStartedServices());
        assertNotNull(ball());
    }

    // ---- 2. the ball ----

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, and coordinates are relative to the view.
        // MotionEvent.obtain takes the event from a pool, so it is recycled after dispatch.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int windowX(View view) {
        // The ball's screen position is the x of its WindowManager.LayoutParams, not a view
        // translation.
        return ((WindowManager.LayoutParams) view.getLayoutParams()).x;
    }

    private int dp(float dp) {
        // Converts dp to pixels by the display density, rounded to the nearest pixel.
        return Math.round(dp * app.getResources().getDisplayMetrics().density);
    }

    @Test
    public void theBallTakesItsLookFromPrefsSnapsToAnEdgeFadesAndATapOpensTheStashBox() throws Exception {
        // A size of 60 is above the ball's range, so the measured width is held to 48 dp. The
        // colour pref is eight hex digits, ARGB, with no hash.
        Prefs.put("sp_float_ball_size_key", 60);
        Prefs.put("sp_float_ball_color_key", (Object) "FF112233");
        launchMain();
        runStartedServices();
        settle();
        FloatBallView ball = ball();
        assertEquals("at most 48 dp", dp(48), ball.getMeasuredWidth());
        assertEquals(0xFF112233, ImageViewCompat.getImageTintList(ball.getBollView()).getDefaultColor());

        // Dragged past the middle and let go: it bounces to the right edge.
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        touch(ball, MotionEvent.ACTION_DOWN, 20, 400);
        touch(ball, MotionEvent.ACTION_MOVE, screenWidth * 0.7f, 420);
        touch(ball, MotionEvent.ACTION_UP, screenWidth * 0.7f, 420);
        // One second of looper time lets the snap finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(screenWidth - dp(36) - 6, windowX(ball));
        assertEquals(1f, ball.getAlpha(), 0.01f);
        // 4 s later it starts to fade, over another 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // 0.3 is the alpha the fade ends at.
        assertEquals(0.3f, ball.getAlpha(), 0.01f);

        // 30,30 lies inside the ball, and a down followed at once by an up counts as a tap.
        touch(ball, MotionEvent.ACTION_DOWN, 30, 30);
        touch(ball, MotionEvent.ACTION_UP, 30, 30);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(GalreToAct.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_from_float_ball_key", false));
        // Opening the stash box takes the ball out of the overlay window.
        assertNull("the ball steps aside for the stash box", ball());
    }

    @Test
    public void aBallLetGoLeftSnapsLeftHalfHidesWhenSetSoAndATapWhileReadingReopensTheFeed() throws Exception {
        // With ballHidden set, the faded ball tucks half of itself past the edge.
        AndroidApp.ballHidden = true;
        feed("在读的文章", "https://example.com/reading");
        // reading_url_key names the feed being read. With a matching feed row, a tap reopens that
        // feed in the reader instead of the stash box.
        Prefs.put("reading_url_key", "https://example.com/reading");
        launchMain();
        runStartedServices();
        settle();
        FloatBallView ball = ball();

        // Let go at screen x 320, left of centre on this display, so the ball snaps to x 6, a 6 px
        // margin from the left edge.
        touch(ball, MotionEvent.ACTION_DOWN, 300, 400);
        touch(ball, MotionEvent.ACTION_MOVE, 320, 300);
        touch(ball, MotionEvent.ACTION_UP, 320, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(6, windowX(ball));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // Integer division rounds toward zero, so an odd ball width tucks one pixel less than
        // half.
        assertEquals("half of it past the left edge", -dp(36) / 2, windowX(ball));

        // A slow press is no tap.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 300);
        // 600 ms of real uptime pass between down and up, enough to make the press too slow for a
        // tap.
        Thread.sleep(600);
        touch(ball, MotionEvent.ACTION_UP, 10, 300);
        assertNull(shadowOf(app).getNextStartedActivity());

        touch(ball, MotionEvent.ACTION_DOWN, 10, 300);
        touch(ball, MotionEvent.ACTION_UP, 10, 300);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewAct.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.com/reading", ((FeedInfo) opened.getSerializableExtra("feed_key")).url);
        // The ball leaves the overlay while the reader is open, as it does for the stash box.
        assertNull(ball());
    }

    @Test
    public void aPressDuringTheFadeStopsItAndTheBallStaysPut() throws Exception {
        AndroidApp.ballHidden = true;
        launchMain();
        runStartedServices();
        settle();
        FloatBallView ball = ball();
        int x = windowX(ball);
        // The fade starts 4 s after the ball appears and takes 4 s: pressed halfway through it.
        new Handler(Looper.getMainLooper()).postDelayed(() -> touch(ball, MotionEvent.ACTION_DOWN, 10, 300), 6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The press cancels both the fade and the half-hide. The ball keeps full opacity and its
        // x, even with ballHidden set.
        assertEquals(1f, ball.getAlpha(), 0.01f);
        assertEquals(x, windowX(ball));
    }

    // ---- 3. clipboard history ----

    private static List<String> clipboardHistory() {
        List<String> texts = new ArrayList<>();
        // Ordered by _id, which is insertion order.
        try (Cursor cursor = DbManager.getDatabase().rawQuery("SELECT content FROM clipboards ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                texts.add(cursor.getString(0));
            }
        }
        return texts;
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    @Test
    public void whileTheWatchIsOnEachNewClipboardTextIsRecorded() throws Exception {
        AndroidApp.openClipboard = true;
        launchMain();
        runStartedServices();
        // The history is read right after copying, with no settle in between. A copy equal to the
        // last one adds no row.
        copy("第一段 https://example.com/1");
        copy("第二段");
        copy("第二段");
        assertEquals(List.of("第一段 https://example.com/1", "第二段"), clipboardHistory());

        // Turning the static off stops recording at once, even though the service is still
        // running.
        AndroidApp.openClipboard = false;
        copy("不记录");
        assertEquals(2, clipboardHistory().size());
    }

    // ---- 4. the stash box ----

    private ActivityController<GalreToAct> stashBox;

    /**
     * String.valueOf turns a NULL title into the text "null". Java null therefore means only that
     * no row has that url.
     */
    private static String feedTitle(String url) {
        try (Cursor cursor = DbManager.getDatabase().rawQuery("SELECT title FROM feeds WHERE url = ?", new String[]{url})) {
            return cursor.moveToNext() ? String.valueOf(cursor.getString(0)) : null;
        }
    }

    /** The user copies a text in another app and taps the ball. */
    private GalreToAct openStashBox(String copied) throws Exception {
        // MainAct is launched, then moved to the background as if the user went to another app,
        // and its queued start brings the ball up. The tap on the ball starts GalreToAct.
        // Robolectric does not launch started activities itself, so that intent is built into the
        // activity here. Its controller is kept in stashBox so the test can stop the box later.
        Robolectric.buildActivity(MainAct.class, launchIntent()).setup().pause().stop();
        runStartedServices();
        copy(copied);
        FloatBallView ball = ball();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 300);
        touch(ball, MotionEvent.ACTION_UP, 10, 300);
        stashBox = Robolectric.buildActivity(GalreToAct.class, shadowOf(app).getNextStartedActivity()).setup();
        settle();
        return stashBox.get();
    }

    private static List<String> shownTexts(View view) {
        // Collects the non-empty text of shown text views, depth-first. A hidden subtree adds
        // nothing.
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** What each row of the stash box's list shows. */
    private static List<List<String>> rows(GalreToAct box) {
        List<List<String>> rows = new ArrayList<>();
        // Only attached child views are read, which are the rows laid out on screen, not every
        // adapter position.
        for (int i = 0; i < box.recyclerView.getChildCount(); i++) {
            rows.add(shownTexts(box.recyclerView.getChildAt(i)));
        }
        return rows;
    }

    @Test
    public void theStashBoxSavesTheCopiedLinkListsTheNewestFeedsAndGivesTheBallBack() throws Exception {
        // One page for the title fetch. Its og:title becomes the saved feed's title.
        server.enqueue(new MockResponse().setBody(
                "<html><head><meta property=\"og:title\" content=\"新页面标题\"></head><body></body></html>"));
        // With app_query_count_key_2 at 2, the box lists the newest two feeds. The new link takes
        // one place, so 旧文章一 drops out.
        Prefs.put("app_query_count_key_2", 2);
        feed("旧文章一", "https://example.com/1");
        feed("旧文章二", "https://example.com/2");
        String url = "http://127.0.0.1:" + server.getPort() + "/page";

        GalreToAct box = openStashBox("看看 " + url);
        // Waits up to 5 s for the fetch. The link sat in the middle of the copied text and was
        // still found.
        assertEquals("/page", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        settle();
        assertEquals("看看 " + url, box.inputEdit.getText().toString());
        assertTrue(box.inputEdit.isShown());
        assertEquals("新页面标题", feedTitle(url));
        // The saved link heads the list under its 已复制的链接 label, followed by the next newest feed.
        assertEquals(List.of(List.of("已复制的链接", "新页面标题"), List.of("旧文章二")), rows(box));

        // Stopping the box finishes it and puts the ball back.
        stashBox.pause().stop();
        assertTrue(box.isFinishing());
        assertNotNull("the ball is back", ball());
    }

    @Test
    public void theFirstOpeningShowsNoEmptyRowUnderTheSavedLinkAndALinkCopiedAgainKeepsItsOneRow() throws Exception {
        // Two responses, one for each time the box fetches this link's page.
        for (int i = 0; i < 2; i++) {
            server.enqueue(new MockResponse().setBody("<html><head><title>第一篇</title></head><body></body></html>"));
        }
        Prefs.put("app_query_count_key_2", 2);
        String url = "http://127.0.0.1:" + server.getPort() + "/first";
        GalreToAct box = openStashBox(url);
        assertEquals("/first", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        settle();
        // Only one row: there is no blank row under the saved link, even with no other feeds.
        assertEquals(List.of(List.of("已复制的链接", "第一篇")), rows(box));
        stashBox.pause().stop();

        // Two newer links push it out of the box's newest two; it is copied again.
        feed("第二篇", "https://example.com/2");
        feed("第三篇", "https://example.com/3");
        box = openStashBox(url);
        assertEquals("/first", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        settle();
        // Copying the same link again keeps it a single feed row. The box shows it in the header,
        // with the two newer feeds under it.
        try (Cursor cursor = DbManager.getDatabase().rawQuery("SELECT count(*) FROM feeds WHERE url = ?", new String[]{url})) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getInt(0));
        }
        assertEquals(List.of(List.of("已复制的链接", "第一篇"), List.of("第三篇"), List.of("第二篇")), rows(box));
    }

    private static List<String> clipboardPage(GalreToAct box, int position) {
        // The view of the pager's fragment at that position.
        return shownTexts(box.pagerAdapter.fragments.get(position).getView());
    }

    @Test
    public void withTheWatchOnTheStashBoxPagesThroughTheHistorySavesTheShownPageAndClearsAll() throws Exception {
        AndroidApp.openClipboard = true;
        // An older history entry, written directly with its time in milliseconds. The expected
        // date text is built from the same instant given in seconds.
        ContentValues older = new ContentValues();
        older.put("content", "早先的 https://example.com/older");
        older.put("time", 1_600_000_000_000L);
        DbManager.getDatabase().insert("clipboards", null, older);

        GalreToAct box = openStashBox("刚复制的一段");
        // With the watch on, the box shows the history pager in place of the text field. Page 0
        // holds the newest copy, and page 1 the older entry.
        assertTrue(box.viewPager.isShown());
        assertFalse(box.inputEdit.isShown());
        assertEquals(2, box.pagerAdapter.getCount());
        assertEquals("刚复制的一段", clipboardPage(box, 0).get(0));
        box.viewPager.setCurrentItem(1);
        settle();
        assertEquals(List.of("早先的 https://example.com/older",
                DateUtils.formatTimestamp(1_600_000_000L, "yyyy-MM-dd HH:mm:ss")), clipboardPage(box, 1));

        // 保存 takes the link of the page shown.
        box.findViewById(R.id.nj).performClick();
        settle();
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        // An empty title, not null, shows the feed row exists but has no fetched title.
        assertEquals("", feedTitle("https://example.com/older"));

        // nh asks before clearing. Confirming empties the table, sets the clipboard to empty text
        // and leaves a single empty page.
        box.findViewById(R.id.nh).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(List.of(), clipboardHistory());
        assertEquals("", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("one empty page", 1, box.pagerAdapter.getCount());
        assertEquals(List.of(), clipboardPage(box, 0));
    }

    @Test
    public void theStashBoxButtonsCopySaveEveryLinkKeepATextAsANoteAndOpenTheOtherScreens() throws Exception {
        GalreToAct box = openStashBox("只是一句话");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        // 复制
        box.inputEdit.setText("改过的一句话");
        // ni copies the field's text and shows toast dk. With the field empty, it shows toast dj
        // instead.
        box.findViewById(R.id.ni).performClick();
        assertEquals("改过的一句话", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.dk), ShadowToast.getTextOfLatestToast());
        box.inputEdit.setText("");
        box.findViewById(R.id.ni).performClick();
        assertEquals(app.getString(R.string.dj), ShadowToast.getTextOfLatestToast());

        // 保存: nothing to save, a text without a link, then several links
        box.findViewById(R.id.nj).performClick();
        // A text with no link goes to the editor as a markdown note. Several links are saved
        // together. Saving the same text again is refused as already saved.
        assertEquals("内容中没有链接~", ShadowToast.getTextOfLatestToast());
        box.inputEdit.setText("一条笔记");
        box.findViewById(R.id.nj).performClick();
        Intent note = shadowOf(app).getNextStartedActivity();
        assertEquals(AddContentAct.class.getName(), note.getComponent().getClassName());
        FeedInfo noteFeed = (FeedInfo) note.getSerializableExtra("feed_key");
        assertEquals("一条笔记", noteFeed.desc);
        assertEquals(MessageType.MARKDOWN.type, noteFeed.type);
        box.inputEdit.setText("甲 https://example.com/a 乙 https://example.com/b");
        box.findViewById(R.id.nj).performClick();
        settle();
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        assertNotNull(feedTitle("https://example.com/a"));
        assertNotNull(feedTitle("https://example.com/b"));
        box.findViewById(R.id.nj).performClick();
        assertEquals("该记录已经保存过了~", ShadowToast.getTextOfLatestToast());

        // 便签: a floating note window
        box.findViewById(R.id.nu).performClick();
        // nu sends a FloatyService start. Building that service adds one window, the note window.
        Intent floaty = shadowOf(app).getNextStartedService();
        assertEquals(FloatyService.class.getName(), floaty.getComponent().getClassName());
        int windows = windowViews().size();
        Robolectric.buildService(FloatyService.class, floaty).create();
        assertEquals(windows + 1, windowViews().size());

        // 主页
        box.findViewById(R.id.nr).performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainAct.class.getName(), main.getComponent().getClassName());
        // The main screen is brought back with CLEAR_TOP, and the box finishes itself.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(box.isFinishing());
    }

    /** Taps the "more" strip of the row showing the title, then the popup's entry. */
    private void rowMenu(GalreToAct box, String title, String entry) throws Exception {
        // Finds the first on-screen row that shows the title and taps its c8 strip. The entry is
        // then searched for in every window, since the popup is its own window. A missing row or
        // entry throws AssertionError.
        for (int i = 0; i < box.recyclerView.getChildCount(); i++) {
            View row = box.recyclerView.getChildAt(i);
            if (shownTexts(row).contains(title)) {
                row.findViewById(R.id.c8).performClick();
                settle();
                for (View window : windowViews()) {
                    View label = findText(window, entry);
                    if (label != null) {
                        label.performClick();
                        settle();
                        return;
                    }
                }
                throw new AssertionError("no popup entry " + entry);
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void aRowMenuEditsDeletesAndRegroupsTheFeedAndATapOpensIt() throws Exception {
        // A group row in subjects, so the group picker has an entry to choose.
        ContentValues group = new ContentValues();
        group.put("title", "读书");
        group.put("sortId", 1);
        long groupId = DbManager.getDatabase().insert("subjects", null, group);
        feed("要编辑的", "https://example.com/edit");
        feed("要删除的", "https://example.com/delete");
        feed("要分组的", "https://example.com/group");
        GalreToAct box = openStashBox("没有链接");

        rowMenu(box, "要编辑的", "编辑");
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(AddContentAct.class.getName(), edit.getComponent().getClassName());
        assertEquals("https://example.com/edit", ((FeedInfo) edit.getSerializableExtra("feed_key")).url);
        // The editor gets the feed under feed_key, with bool_key set.
        assertTrue(edit.getBooleanExtra("bool_key", false));

        rowMenu(box, "要删除的", "删除");
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertNull(feedTitle("https://example.com/delete"));
        // The two remaining feeds, newest first. There is no header row, because the copied text
        // had no link.
        assertEquals(List.of(List.of("要分组的"), List.of("要编辑的")), rows(box));

        rowMenu(box, "要分组的", "设置分组");
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((View) findText(picker.getCustomView(), "读书").getParent()).performClick();
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        try (Cursor cursor = DbManager.getDatabase().rawQuery("SELECT subjectId FROM feeds WHERE url = ?",
                new String[]{"https://example.com/group"})) {
            assertTrue(cursor.moveToNext());
            // subjectId is read as text and compared with the group's row id turned into text.
            assertEquals(String.valueOf(groupId), cursor.getString(0));
        }

        // A tap on the row opens the reader; the ball stays away over it.
        ((View) findText(box.recyclerView, "要编辑的").getParent()).performClick();
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewAct.class.getName(), read.getComponent().getClassName());
        stashBox.pause().stop();
        assertTrue(box.isFinishing());
        // Closing the box after opening the reader does not bring the ball back, unlike the plain
        // close.
        assertNull(ball());
    }

    // ---- 5. ball settings ----

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search for the first view of the given type, the root included. null when
        // there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int tint(FloatBallView ball) {
        return ImageViewCompat.getImageTintList(ball.getBollView()).getDefaultColor();
    }

    @Test
    public void ballSettingsResizeRecolourResetAndHideTheBall() throws Exception {
        MainAct main = launchMain();
        runStartedServices();
        // Reaches the ball settings through the my tab's bq row and then AppSettingsAct's bl row.
        // Each started activity is built by hand.
        myTab(main).findViewById(R.id.bq).performClick();
        AppSettingsAct settingsScreen = Robolectric.buildActivity(AppSettingsAct.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        settingsScreen.findViewById(R.id.bl).performClick();
        FloatingCustomAct screen = Robolectric.buildActivity(FloatingCustomAct.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        settle();
        View content = screen.findViewById(android.R.id.content);
        // The defaults shown are 36dp and #F0CDCDCD.
        assertTrue(shownTexts(screen.findViewById(R.id.by)).contains("36dp"));
        assertTrue(shownTexts(screen.findViewById(R.id.ja)).contains("#F0CDCDCD"));
        FloatBallView ball = ball();

        // Size: the ball follows the slider, which stays within 24..48 dp.
        BubbleSeekBar slider = find(content, BubbleSeekBar.class);
        // Setting the progress resizes the live ball and updates the pref and label. 80 is beyond
        // the range and is saved as 48.
        slider.setProgress(44);
        settle();
        assertEquals(dp(44), ball.getMeasuredWidth());
        assertEquals(44, Prefs.getInt("sp_float_ball_size_key", 0));
        assertTrue(shownTexts(screen.findViewById(R.id.by)).contains("44dp"));
        slider.setProgress(80);
        assertEquals(48, Prefs.getInt("sp_float_ball_size_key", 0));

        // Colour: the ball shows the colour touched on the wheel; OK keeps it, cancel restores it.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            screen.findViewById(R.id.ja).performClick();
            settle();
            AlertDialog picker = latestDialog();
            ColorPickerView wheel = find(picker.getWindow().getDecorView(), ColorPickerView.class);
            touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() * 0.96f, wheel.getHeight() / 2f);
            int touched = tint(ball);
            assertTrue(touched != ContentUtils.parseColor("F0CDCDCD"));
            picker.getButton(button).performClick();
            settle();
            if (button == DialogInterface.BUTTON_NEGATIVE) {
                assertEquals(ContentUtils.parseColor("F0CDCDCD"), tint(ball));
                // Cancel puts back the default tint and saves nothing, so the pref still reads
                // empty.
                assertEquals("nothing saved", "", Prefs.getString("sp_float_ball_color_key", ""));
            } else {
                // Integer.toHexString of a colour with its top bit set gives all eight digits,
                // alpha included. The pref keeps them without a hash, and the label adds one.
                String hex = Integer.toHexString(touched).toUpperCase();
                assertEquals(touched, tint(ball));
                assertEquals(hex, Prefs.getString("sp_float_ball_color_key", ""));
                assertTrue(shownTexts(screen.findViewById(R.id.ja)).contains("#" + hex));
            }
        }

        // Reset
        screen.findViewById(R.id.by).performClick();
        settle();
        assertEquals(ContentUtils.parseColor("F0CDCDCD"), tint(ball));
        assertEquals(dp(36), ball.getMeasuredWidth());
        assertEquals("F0CDCDCD", Prefs.getString("sp_float_ball_color_key", ""));
        assertEquals(36, Prefs.getInt("sp_float_ball_size_key", 0));
        assertTrue(shownTexts(screen.findViewById(R.id.by)).contains("36dp"));

        // Hide: the ball tucks half of itself away at the edge once it fades.
        screen.findViewById(R.id.j2).performClick();
        settle();
        assertTrue(find(screen.findViewById(R.id.j2), Switch.class).isChecked());
        assertTrue(Prefs.getBoolean("sp_ball_hidden_key", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(-dp(36) / 2, windowX(ball));
    }
}

/*
 * Runs the account flows end to end under Robolectric against a local AccountServer, whose URL
 * each test passes to the app with startAppAt. Each test first arranges stored state: a user
 * written as Gson JSON into the sp_user_info preferences, or check times in Prefs. It then opens
 * MainAct from the launcher intent, switches tab and clicks views. It checks toasts, started
 * Intents, dialogs, preferences and the server's token set. settle() follows every action that can
 * post work. tapOpens keeps the Intent it followed in the static started, which receiveResult
 * calls reuse.
 */
package com.solnorio.android.galreto.ui.my;

import static com.solnorio.android.galreto.TestSupport.settle;
import static com.solnorio.android.galreto.TestSupport.startAppAt;
import static com.solnorio.android.galreto.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.lornelio.malt.api.model.UserInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.LoginActV2;
import com.solnorio.android.galreto.ui.main.MainAct;
import com.solnorio.android.galreto.ui.my.user.ActiveDevicesAct;
import com.solnorio.android.galreto.ui.my.user.ActiveDevicesFragment;
import com.solnorio.android.support.library.BaseWeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Date;

import app.common.DateUtils;
import app.common.Prefs;
import app.db.transaction.SubjectHelper;
import example.service.accounts.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String EMAIL = "user@mail.example";
    private static final String PASSWORD = "secret1";

    /**
     * Test double for the accounts backend that accepts only EMAIL and PASSWORD. Its tokens set is
     * where sign-in adds a token and logout removes it, so tests read it for the server's view of
     * the session.
     */
    private AccountServer accounts;
    /** The Intent of the last screen tapOpens started. */
    private static Intent started;

    /**
     * The update check is marked as done before any activity exists, so no MainAct launch in a
     * test starts it.
     */
    @Before
    public void setUp() throws IOException {
        // MainAct's own update check runs at most every 5 minutes: mark it as just done.
        RuntimeEnvironment.getApplication().getSharedPreferences("ui.main.MainAct", Context.MODE_PRIVATE)
                .edit().putLong("sp_check_time", System.currentTimeMillis()).commit();
        // The server must be running before startAppAt so the URL handed to the app is live.
        accounts = new AccountServer(EMAIL, PASSWORD).start(0);
        startAppAt(accounts.url());
    }

    @After
    public void tearDown() throws IOException {
        // Static state outlives a test and is reset here: the loginAttempted flag and the app's
        // API URL, which becomes null.
        accounts.stop();
        LoginActV2.loginAttempted = false;
        startAppAt(null);
    }

    // ---- helpers ----

    /** A user the app stored after an earlier sign-in, with a token the server knows. */
    private UserInfo signedIn(String apiUrl) {
        // The token is registered on the server before the user is stored, so profile requests
        // made with t1 are accepted. The session test instead clears tokens to get a 401.
        accounts.tokens.add("t1");
        UserInfo user = new UserInfo("_000000_");
        user.accessToken = "t1";
        user.account = EMAIL;
        user.userName = "user";
        storeUser(user, apiUrl);
        return user;
    }

    private static void storeUser(UserInfo user, String apiUrl) {
        // commit() writes synchronously, so the JSON is in place before startAppAt runs and before
        // any screen reads it.
        userPrefs().edit().putString("user_info", new Gson().toJson(user)).commit();
        startAppAt(apiUrl);
    }

    private static SharedPreferences userPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sp_user_info", Context.MODE_PRIVATE);
    }

    private static UserInfo storedUser() {
        // Parses the JSON the app itself keeps, so assertions see what sign-in, logout, rename and
        // deactivation actually persisted.
        return new Gson().fromJson(userPrefs().getString("user_info", ""), UserInfo.class);
    }

    /** Launcher → MainAct → the "my" tab. */
    private static MainAct openMyTab() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher Intent is used rather than an explicit one, so MainAct starts the way a
        // real launch starts it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainAct activity = Robolectric.buildActivity(MainAct.class, intent).setup().get();
        // Both setup() and the tab switch queue work that must finish before the tab's views are
        // read, hence a settle() after each.
        settle();
        activity.bottomNavigation.setSelectedItemId(R.id.m1);
        settle();
        return activity;
    }

    private static View myTab(MainAct activity) {
        // Reads the fourth entry of tabs. getView() is only non-null once that fragment has been
        // created, so call this after openMyTab.
        return activity.tabs.get(3).fragment.getView();
    }

    /** Taps a view and returns the screen it starts, built from that Intent. */
    private static <T extends Activity> T tapOpens(Activity from, View view, Class<T> screen) throws Exception {
        // settle() runs before the Intent is read because the start may be posted rather than
        // immediate.
        view.performClick();
        settle();
        started = shadowOf(from).getNextStartedActivity();
        // The class name is checked before building, so a wrong screen fails here and not later
        // with a confusing cast or null.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The screen is built from the very Intent the app sent, so its extras reach it as they
        // would on a device.
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        settle();
        return activity;
    }

    private static boolean spinning(BaseWeActivity activity) {
        // A screen that never created a progress helper counts as not spinning.
        return activity.progressHelper != null && activity.progressHelper.dialog.isShowing();
    }

    // ---- 1. sign in ----

    @Test
    public void rowsThatNeedAnAccountSignInAndTheAccountIsStoredAndShown() throws Exception {
        MainAct main = openMyTab();
        // The first tap's Intent is only checked and then consumed. The second tap goes through
        // tapOpens, so the sign-in screen is actually built and its Intent kept in started.
        myTab(main).findViewById(R.id.dm).performClick();
        assertEquals(LoginActV2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        LoginActV2 login = tapOpens(main, myTab(main).findViewById(R.id.ov), LoginActV2.class);

        login.binding.emailInput.setText(EMAIL);
        login.binding.passwordInput.setText(PASSWORD);
        login.binding.actionText.performClick();
        settle();

        // A successful sign-in must finish with RESULT_OK and store a token the server issued. The
        // token and account must also be saved under their own preference keys next to the user
        // JSON.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserInfo stored = storedUser();
        assertTrue(accounts.tokens.contains(stored.accessToken));
        assertEquals(EMAIL, stored.account);
        assertEquals(stored.accessToken, userPrefs().getString("access_token", ""));
        assertEquals(EMAIL, userPrefs().getString("account", ""));

        // Back on the "my" tab the account's profile is fetched and shown.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        // The fragment fetches the profile on the delivered result; settle() lets that request
        // return before the name is looked for.
        settle();
        assertTrue(shows(myTab(main), "user"));
    }

    @Test
    public void signInChecksItsInputAndA401LeadsBackToSignIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoginActV2 login = Robolectric.buildActivity(LoginActV2.class, new Intent(context, LoginActV2.class)).setup().get();
        login.binding.emailInput.setText("user@");
        // No settle() is needed for these two clicks: the toasts come from input checks made
        // before any request.
        login.binding.actionText.performClick();
        assertEquals(login.getString(R.string.login_email_invalid), ShadowToast.getTextOfLatestToast());
        login.binding.emailInput.setText(EMAIL);
        login.binding.actionText.performClick();
        assertEquals(login.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());

        // The server refuses a wrong password with 401: nothing is stored and the screen stays.
        login.binding.passwordInput.setText("wrong-password");
        login.binding.actionText.performClick();
        settle();
        // Compared by prefix only; the first argument prints the full toast if the check fails.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("用户名或密码错误"));
        assertFalse(login.isFinishing());
        // Neither a local account nor a server token may exist after a refused sign-in.
        assertFalse(SubjectHelper.hasAccount());
        assertTrue(accounts.tokens.isEmpty());

        // After a sign-in, a session the server has ended gets 401 on the next call (the "my"
        // tab's profile) and the sign-in screen opens again.
        login.binding.passwordInput.setText(PASSWORD);
        login.binding.actionText.performClick();
        settle();
        assertTrue(SubjectHelper.hasAccount());
        // The app keeps its token while the server forgets it, so the profile request made during
        // openMyTab gets 401.
        accounts.tokens.clear();
        openMyTab();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("会话过期"));
        // The sign-in screen is started from the application context, so the application's shadow
        // holds the Intent. The test requires FLAG_ACTIVITY_CLEAR_TOP on it.
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActV2.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    // ---- 2. account page ----

    @Test
    public void accountPageShowsTheUserOpensItsScreensAndLogsOut() throws Exception {
        signedIn(accounts.url());
        MainAct main = openMyTab();
        SettingsAct settings = tapOpens(main, myTab(main).findViewById(R.id.ov), SettingsAct.class);
        // Copied at once because started is static and would be replaced by any later tapOpens.
        Intent settingsIntent = started;
        assertTrue(shows(settings.getWindow().getDecorView(), "user"));

        // These screens are only checked by class name from the started Intent and are never
        // built.
        settings.findViewById(R.id.ou).performClick();
        assertEquals(UserInfoAct.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.jj).performClick();
        assertEquals(PswChangeAct.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.gu).performClick();
        settle();
        // Logout must end the session on the server (t1 gone) and clear the local account. It
        // keeps the stored user, but with a null access token.
        assertTrue(settings.isFinishing());
        assertFalse(accounts.tokens.contains("t1"));
        assertFalse(SubjectHelper.hasAccount());
        assertNull(storedUser().accessToken);

        // The tab updates on result delivery even with RESULT_CANCELED, and it must then no longer
        // show the user name.
        shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        settle();
        assertFalse(shows(myTab(main), "user"));
    }

    @Test
    public void profileRefusesAnEmptyNameAndARenameIsSentAndReloaded() throws Exception {
        signedIn(accounts.url());
        MainAct main = openMyTab();
        SettingsAct settings = tapOpens(main, myTab(main).findViewById(R.id.ov), SettingsAct.class);
        UserInfoAct profile = tapOpens(settings, settings.findViewById(R.id.ow), UserInfoAct.class);

        // A name of one space is refused, so blank names count as empty.
        profile.binding.nameInput.setText(" ");
        profile.binding.saveRow.performClick();
        assertEquals(profile.getString(R.string.user_info_name_empty), ShadowToast.getTextOfLatestToast());

        profile.binding.nameInput.setText("新名字");
        profile.binding.saveRow.performClick();
        settle();
        // The rename must reach the server and the stored user, return RESULT_OK, and leave no
        // progress dialog showing.
        assertEquals("新名字", accounts.userName);
        assertEquals(profile.getString(R.string.user_info_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals("新名字", storedUser().userName);
        assertFalse(spinning(profile));
    }

    @Test
    public void passwordChangeChecksOldAndNewPasswords() {
        Context context = RuntimeEnvironment.getApplication();
        PswChangeAct act = Robolectric.buildActivity(PswChangeAct.class, new Intent(context, PswChangeAct.class)).setup().get();
        // Each row holds old password, new password and the expected toast. Row by row: both
        // empty; old of 5 characters; valid old with empty new; new of 4 characters; new equal to
        // old. None of them may finish the screen.
        String[][] cases = {
                {"", "", act.getString(R.string.ix)},
                {"12345", "", act.getString(R.string.hk)},
                {"123456", "", act.getString(R.string.g7)},
                {"123456", "1234", act.getString(R.string.hk)},
                {"123456", "123456", act.getString(R.string.iw)},
        };
        for (String[] c : cases) {
            act.binding.oldPasswordInput.setText(c[0]);
            act.binding.newPasswordInput.setText(c[1]);
            act.binding.submitText.performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(act.isFinishing());
        }
        // The old field still holds 123456 from the last case. A different 6-character new
        // password passes, and the screen finishes without a network wait.
        act.binding.newPasswordInput.setText("654321");
        act.binding.submitText.performClick();
        assertEquals(act.getString(R.string.hi), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
    }

    // ---- 3. active devices ----

    /** The positive button of the dialog on screen. */
    private static void confirm() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's action may post work, so settle() runs before the caller checks the
        // outcome.
        settle();
    }

    @Test
    public void activeDevicesGetTheLicenceServersRefusalAndListNone() throws Exception {
        UserInfo user = signedIn(accounts.url());
        MainAct main = openMyTab();
        ActiveDevicesAct act = tapOpens(main, myTab(main).findViewById(R.id.dm), ActiveDevicesAct.class);
        // The list is read back through its fragment so its adapter count can be checked.
        ActiveDevicesFragment list = (ActiveDevicesFragment) act.getSupportFragmentManager().findFragmentById(R.id.f8);

        // The stored expiry is unknown, so the code is checked first; the licence server refuses.
        assertEquals("激活码不存在…", ShadowToast.getTextOfLatestToast());
        // The user has no expiry date, so opening the screen checks the code first, the refusal
        // toast shows, and no devices load.
        assertEquals(0, list.adapter.getDataCount());

        // A user whose last check is still valid for a day asks for the devices: the licence
        // server refuses that too, and none are listed.
        user.expireDate = DateUtils.format(new Date(System.currentTimeMillis() + 86400000L), "yyyy-MM-dd HH:mm:ss");
        // The expiry set above is now plus 86400000 ms (24 × 60 × 60 × 1000, one day), so it still
        // counts as valid. The screens are then reopened so the new value is read.
        storeUser(user, accounts.url());
        main = openMyTab();
        act = tapOpens(main, myTab(main).findViewById(R.id.dm), ActiveDevicesAct.class);
        list = (ActiveDevicesFragment) act.getSupportFragmentManager().findFragmentById(R.id.f8);
        assertEquals(0, list.adapter.getDataCount());
        // The empty list must show R.string.j7 formatted with a count of 0, and no progress dialog
        // may remain.
        assertTrue(shows(list.getView(), act.getString(R.string.j7, 0)));
        assertFalse(spinning(act));

        // The menu's web login opens the accounts site with a one-time token, through the
        // system's chooser.
        ResolveInfo chooserApp = new ResolveInfo();
        // Robolectric resolves nothing for ACTION_CHOOSER by default. Registering an activity for
        // it makes the app's chooser Intent resolvable, so the start is recorded.
        chooserApp.activityInfo = new ActivityInfo();
        chooserApp.activityInfo.packageName = "android";
        chooserApp.activityInfo.name = "ChooserActivity";
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooserApp);
        // The menu item is passed straight to onOptionsItemSelected; the dialog it raises is then
        // confirmed.
        act.onOptionsItemSelected(act.titleToolbar.getToolbar().getMenu().findItem(R.id.hz));
        confirm();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        // The view Intent travels inside the chooser as EXTRA_INTENT. Its URI must carry a
        // non-empty token query parameter.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(view.getDataString(), view.getDataString().matches("https://accounts\\.vendor\\.example/auth/token/login\\?token=.+"));
    }

    // ---- 4. daily activation check, 5. VIP page ----

    @Test
    public void theDailyCheckDeactivatesAfterTheLicenceServerRefusesAndTheVipPageStaysClosed() throws Exception {
        UserInfo user = new UserInfo("_000000_");
        user.isActivate = true; // set by the test only, to reach the check
        // The check time is set to now, so this launch skips the daily check and the forced flag
        // survives it.
        storeUser(user, accounts.url());
        Prefs.put("sp_active_check_time_key", System.currentTimeMillis());
        openMyTab();
        assertTrue(SubjectHelper.requireUserInfo().isActivate);

        // A day later the app opens again and the licence server refuses.
        Prefs.put("sp_active_check_time_key", System.currentTimeMillis() - 86400000L);
        // With the last check 86400000 ms (one day) in the past, this launch runs the check. The
        // refusal must clear isActivate in memory and in storage.
        MainAct main = openMyTab();
        assertFalse(SubjectHelper.requireUserInfo().isActivate);
        assertFalse(storedUser().isActivate);

        // The VIP row now opens the activation dialog, not the VIP page.
        myTab(main).findViewById(R.id.b_).performClick();
        // No activity may start; the click must show a dialog instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withinADayOfTheLastCheckTheVipRowOpensTheVipPage() throws Exception {
        UserInfo user = new UserInfo("_000000_");
        user.isActivate = true; // set by the test only
        // A far-future expiry together with a check time of now means no check runs, and the VIP
        // page must show the active state and this expiry.
        user.expireDate = "2099-01-01 00:00:00";
        storeUser(user, accounts.url());
        Prefs.put("sp_active_check_time_key", System.currentTimeMillis());
        MainAct main = openMyTab();
        assertTrue(SubjectHelper.requireUserInfo().isActivate);
        VipAct vip = tapOpens(main, myTab(main).findViewById(R.id.b_), VipAct.class);
        assertTrue(shows(vip.getWindow().getDecorView(), vip.getString(R.string.vip_state_active)));
        assertTrue(shows(vip.getWindow().getDecorView(), vip.getString(R.string.vip_expire, "2099-01-01 00:00:00")));
    }

    // ---- 6. activate ----

    @Test
    public void theActivationDialogRefusesAnEmptyCodeAndShowsTheLicenceServersRefusal() throws Exception {
        // No user is stored, so activation starts from an inactive account.
        MainAct main = openMyTab();
        myTab(main).findViewById(R.id.b_).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.e9);

        // Two spaces count as an empty code and are refused before any request.
        code.setText("  ");
        dialog.findViewById(R.id.oc).performClick();
        assertEquals("激活码不能为空", ShadowToast.getTextOfLatestToast());

        code.setText("ABCD-1234");
        dialog.findViewById(R.id.oc).performClick();
        settle();
        assertEquals("激活码不存在…", ShadowToast.getTextOfLatestToast());
        // After the server refuses, the dialog stays open for another try, the user stays inactive
        // and progress is hidden.
        assertTrue(dialog.isShowing());
        assertFalse(SubjectHelper.requireUserInfo().isActivate);
        assertFalse(spinning(main));
    }
}

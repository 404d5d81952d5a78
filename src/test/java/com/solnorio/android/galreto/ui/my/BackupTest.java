/*
 * Drives the backup screens against a live WebDAV process on a port chosen at setUp. The app
 * reaches that server through the URL and account in Prefs and the password kept by StorageHelper.
 * Tests seed the database with insert and drop backup JSON straight into the served folder. They
 * drive BackupAct, MainAct, the editor and the readers through controllers kept in screens. They
 * then check adapter rows, toasts, MaterialDialogs, SQL results and the files on the server.
 * Uploads and listings finish off the main thread, so settleUntil polls for the expected state
 * where one settle() would not suffice.
 */
package com.solnorio.android.galreto.ui.my;

import static com.solnorio.android.galreto.TestSupport.findText;
import static com.solnorio.android.galreto.TestSupport.settle;
import static com.solnorio.android.galreto.TestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lornelio.malt.api.model.ShareFeedData;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.home.FeedHomeFragment;
import com.solnorio.android.galreto.ui.main.MainAct;
import com.solnorio.android.galreto.ui.ugc.AddContentAct;
import com.solnorio.android.galreto.web.MarkdownAct;
import com.solnorio.android.galreto.web.WebViewAct;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.common.Prefs;
import app.db.helper.DbManager;
import app.db.transaction.SubjectHelper;
import app.feed.item.SelectableTextItem;
import app.network.json.JsonUtils;
import app.storage.StorageHelper;
import app.util.CompatUtils;

/**
 * Backup and restore, through a real WebDAV server (rclone serve webdav on 127.0.0.1, started for
 * each test over its own temporary folder) and the local backup file in Documents.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Backup folder name, used both under the server root and under Documents for the local file.
     * putOnServer, backupsOnServer and stashFile all build paths from it.
     */
    private static final String FOLDER = "悬浮阅读";
    private static final String USER = "reader";
    private static final String PASSWORD = "s3cret";

    private Application app;
    /**
     * The WebDAV server process, destroyed and awaited in tearDown so the port and folder are free
     * afterwards.
     */
    private Process dav;
    private File davRoot;
    private String davUrl;
    /**
     * Kept beside davRoot rather than inside it, so the log never appears as a served file or a
     * backup row.
     */
    private File davLog;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // MainAct's own update check runs at most every 5 minutes: mark it as just done.
        app.getSharedPreferences("ui.main.MainAct", Context.MODE_PRIVATE)
                .edit().putLong("sp_check_time", System.currentTimeMillis()).commit();
        davRoot = Files.createTempDirectory("webdav").toFile();
        int port;
        // Binding to port 0 lets the system pick a free port. The socket closes at once so the
        // server process can bind that port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        davUrl = "http://127.0.0.1:" + port + "/";
        // No directory cache: files the test puts into the folder are listed at once.
        davLog = new File(davRoot.getParentFile(), davRoot.getName() + ".log");
        // Output and errors are merged into davLog, the file the readiness loop reads.
        dav = new ProcessBuilder("rclone", "serve", "webdav", davRoot.getAbsolutePath(),
                "--addr", "127.0.0.1:" + port, "--user", USER, "--pass", PASSWORD, "--dir-cache-time", "0s")
                .redirectErrorStream(true).redirectOutput(davLog).start();
        // Ready once rclone itself says it serves on the port (not some other server that took it).
        for (int i = 0; !new String(Files.readAllBytes(davLog.toPath()), StandardCharsets.UTF_8)
                .contains("started on " + davUrl); i++) {
            // 600 polls of 50 ms give the server about 30 seconds. The check also fails at once if
            // the process has exited.
            assertTrue("rclone did not start", i < 600 && dav.isAlive());
            Thread.sleep(50);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Screens are paused, stopped and destroyed before the server goes away, so none is left
        // registered or mid-request.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        dav.destroy();
        dav.waitFor();
        davLog.delete();
        // Reverse-sorting the walked paths puts every file before its parent folder, so each
        // directory is empty when it is deleted.
        try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(davRoot.toPath())) {
            paths.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        // Sticky events and SubjectHelper.userInfo are process-wide and would otherwise carry into
        // the next test.
        EventBus.getDefault().removeAllStickyEvents();
        SubjectHelper.userInfo.isActivate = false;
    }

    // ---- helpers ----

    /** Screens the test started; stopped afterwards so they leave the event bus. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <T extends android.app.Activity> ActivityController<T> started(ActivityController<T> controller) {
        // Registered before setup(), so tearDown also closes a screen whose setup failed part-way.
        screens.add(controller);
        return controller.setup();
    }

    private MainAct launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built from the launcher Intent, as a real start would be.
        MainAct main = started(Robolectric.buildActivity(MainAct.class, intent)).get();
        settle();
        return main;
    }

    /** Launcher → MainAct → the "my" tab → its backup row. */
    private BackupAct openBackup() throws Exception {
        return openBackupFrom(launch());
    }

    private BackupAct openBackupFrom(MainAct main) throws Exception {
        main.bottomNavigation.setSelectedItemId(R.id.m1);
        settle();
        // Reads the fourth tab's view after switching, then clicks a row in it; the screen it
        // starts is taken by startNext.
        main.tabs.get(3).fragment.getView().findViewById(R.id.bc).performClick();
        return startNext(BackupAct.class);
    }

    private <T extends android.app.Activity> T startNext(Class<T> type) throws Exception {
        // Takes the next Intent started anywhere in the app from the application shadow. The
        // screen is built from that Intent so extras pass through.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = started(Robolectric.buildActivity(type, next)).get();
        settle();
        return activity;
    }

    /** The WebDAV settings as BackupAct keeps them. */
    private void saveSettings() {
        // Writes the same keys the settings dialog writes, so tests can skip the dialog. The
        // password goes to StorageHelper, not Prefs.
        Prefs.put("sp_web_dav_url_key", davUrl);
        Prefs.put("sp_web_dav_account_key", USER);
        StorageHelper.savePassword(USER, PASSWORD);
    }

    /** Puts a file on the WebDAV server, under the backup folder. */
    private File putOnServer(String name, String content) throws Exception {
        File file = new File(davRoot, FOLDER + "/" + name);
        // Creates parent folders as needed, so the first call also creates the backup folder or
        // its files subfolder.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private File[] backupsOnServer() {
        File[] files = new File(davRoot, FOLDER).listFiles(File::isFile);
        // listFiles gives null when the folder does not exist yet, as before any upload; that
        // becomes an empty array so lengths can be asserted. Subfolders are skipped by isFile.
        return files == null ? new File[0] : files;
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String today() {
        // Same yyyy-MM-dd form that backup names start with, in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        // Returns the first column of each row as text, in query order; an empty result gives an
        // empty list.
        try (Cursor c = DbManager.getDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    private static long insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        // Arguments alternate column name and value. For example, insert("notes", "content", x,
        // "time", 1) stores content=x and time="1". Every value is stored as its String.valueOf
        // text. The new row id, or -1 if the insert fails, is returned. An odd argument count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return DbManager.getDatabase().insert(table, null, values);
    }

    private static List<String> rows(BackupAct act) {
        List<String> names = new ArrayList<>();
        // Row texts in adapter order, which is the order the list shows.
        for (SelectableTextItem item : act.adapter.items) {
            names.add(item.text);
        }
        return names;
    }

    /** Taps the list row showing the name. */
    private static void tapRow(BackupAct act, String name) throws InterruptedException {
        RecyclerView list = act.recyclerView;
        // The list has no real window in a test. Measuring it 480 wide and at most 1600 high and
        // laying it out makes it create child views for the rows that fit; rows past that height
        // cannot be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (findText(row, name) != null) {
                row.performClick();
                settle();
                return;
            }
        }
        // Reached only when no laid-out row contains the text.
        throw new AssertionError("no row " + name);
    }

    /** The MaterialDialog shown last (a progress dialog may come after it). */
    private static MaterialDialog latestMaterialDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest shown dialog back, skipping a later progress dialog of another
        // type; gives null if none was shown.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof MaterialDialog) {
                return (MaterialDialog) shown.get(i);
            }
        }
        return null;
    }

    private static void press(MaterialDialog dialog, DialogAction action) throws InterruptedException {
        dialog.getActionButton(action).performClick();
        settle();
    }

    /** Fills the WebDAV settings dialog (pa) and presses its OK button; the dialog is returned. */
    private static MaterialDialog enterSettings(BackupAct act, String url, String account, String password)
            throws InterruptedException {
        act.findViewById(R.id.pa).performClick();
        // The settings dialog is the newest MaterialDialog right after the click.
        MaterialDialog dialog = latestMaterialDialog();
        ((EditText) dialog.findViewById(R.id.el)).setText(url);
        ((EditText) dialog.findViewById(R.id.e8)).setText(account);
        ((EditText) dialog.findViewById(R.id.ef)).setText(password);
        press(dialog, DialogAction.POSITIVE);
        return dialog;
    }

    private static ShareFeedData readBackup(File file) throws Exception {
        try (FileReader reader = new FileReader(file)) {
            // Parses a served backup file with the app's own JSON reader, so field mapping matches
            // what the app wrote.
            return JsonUtils.fromJson(reader, ShareFeedData.class);
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks the feed home's sync item the way a tap on it does. */
    private static void syncMenu(MainAct main) throws InterruptedException {
        // Casts the first tab's fragment; a different fragment there fails with
        // ClassCastException.
        FeedHomeFragment home = (FeedHomeFragment) main.tabs.get(0).fragment;
        MenuItem item = home.titleToolbar.getToolbar().getMenu().findItem(R.id.hx);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        settle();
    }

    /** Selects the backup, taps restore and confirms. */
    private static void restore(BackupAct act, String name) throws InterruptedException {
        tapRow(act, name);
        // The newest dialog is noted first, so the wait below only ends when a new confirmation
        // appears, not on an older one.
        MaterialDialog before = latestMaterialDialog();
        act.findViewById(R.id.o8).performClick();
        settleUntil(() -> latestMaterialDialog() != before);
        press(latestMaterialDialog(), DialogAction.POSITIVE);
    }

    private static File stashFile() {
        // The local backup file, under Documents in the same-named folder as on the server.
        return new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOCUMENTS + "/" + FOLDER + "/stash_box_data.txt");
    }

    private void tapFeedRow(MainAct main, String title) throws InterruptedException {
        View row = findText(main.tabs.get(0).fragment.getView(), title);
        // findText returns the text view itself; climbing to the first ancestor with a click
        // listener finds the row. A title not shown yields null and a NullPointerException.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        settle();
    }

    /**
     * Holds one group with one link feed, one ungrouped markdown feed with an attachment name, and
     * one note. count is 2, matching the two feeds. Restore confirmations are checked against its
     * time, 2 and 1.
     */
    private static final String BACKUP_JSON = "{\"time\":\"2024-03-01 09:30:00\",\"count\":2,"
            + "\"groups\":[{\"title\":\"读书\",\"sortId\":1,\"contents\":[{\"title\":\"好文章\","
            + "\"url\":\"https://example.com/good\",\"createTime\":1700000000000,\"type\":\"link\"}]}],"
            + "\"defGroup\":[{\"title\":\"周记\",\"url\":\"\",\"attach\":\"week.md\",\"attachName\":\"week.md\","
            + "\"createTime\":1700000001000,\"type\":\"markdown\"}],"
            + "\"notes\":[{\"content\":\"备份里的笔记\",\"time\":1700000002000}]}";

    // ---- job 1: WebDAV settings ----

    @Test
    public void webDavSettingsAreSavedWithTheEncryptedPasswordAndTheListRefreshes() throws Exception {
        putOnServer("2024-03-01_09-30-00.json", BACKUP_JSON);
        BackupAct act = openBackup();
        assertTrue(rows(act).isEmpty());

        // The URL is entered without its trailing slash, yet the saved URL must carry it.
        MaterialDialog dialog = enterSettings(act, davUrl.substring(0, davUrl.length() - 1), USER, PASSWORD);
        settleUntil(() -> !rows(act).isEmpty());

        assertFalse(dialog.isShowing());
        assertEquals(davUrl, Prefs.getString("sp_web_dav_url_key", ""));
        assertEquals(USER, Prefs.getString("sp_web_dav_account_key", ""));
        File stored = new File(app.getFilesDir(), ".p");
        // Decoded as ISO-8859-1 so every byte maps to one char. The plain password must not appear
        // in the file, yet getPassword must still return it.
        assertFalse(new String(Files.readAllBytes(stored.toPath()), StandardCharsets.ISO_8859_1).contains(PASSWORD));
        assertEquals(PASSWORD, StorageHelper.getPassword(USER));
        assertNotNull("the settings row shows the account", findText(act.findViewById(R.id.pa), USER));
        assertEquals(Arrays.asList("2024-03-01_09-30-00.json"), rows(act));
    }

    @Test
    public void webDavSettingsRefuseABadUrlAnEmptyAccountOrAnEmptyPassword() throws Exception {
        // Each refused entry leaves the dialog open, so the same fields are edited and
        // resubmitted.
        BackupAct act = openBackup();
        act.findViewById(R.id.pa).performClick();
        MaterialDialog dialog = latestMaterialDialog();
        EditText url = (EditText) dialog.findViewById(R.id.el);
        EditText account = (EditText) dialog.findViewById(R.id.e8);
        EditText password = (EditText) dialog.findViewById(R.id.ef);

        url.setText("dav.example.com/dav");
        account.setText(USER);
        password.setText(PASSWORD);
        press(dialog, DialogAction.POSITIVE);
        assertEquals(act.getString(R.string.k8), toast());

        url.setText(davUrl);
        account.setText("");
        press(dialog, DialogAction.POSITIVE);
        assertEquals(act.getString(R.string.k1), toast());

        account.setText(USER);
        password.setText("");
        press(dialog, DialogAction.POSITIVE);
        assertEquals(act.getString(R.string.k4), toast());

        // No refused entry may write anything: the URL and account keys stay empty and no password
        // file exists.
        assertTrue(dialog.isShowing());
        assertEquals("", Prefs.getString("sp_web_dav_url_key", ""));
        assertEquals("", Prefs.getString("sp_web_dav_account_key", ""));
        assertFalse(new File(app.getFilesDir(), ".p").exists());
    }

    // ---- job 2: the list of backups ----

    @Test
    public void theListDropsTheFolderHighlightsTodaysBackupsAndATapSelectsOne() throws Exception {
        saveSettings();
        String todays = today() + "_08-00-00.json";
        putOnServer("2024-03-01_09-30-00.json", BACKUP_JSON);
        putOnServer(todays, BACKUP_JSON);
        // A subfolder in the backup folder must not show up as a row.
        new File(davRoot, FOLDER + "/files").mkdirs();
        BackupAct act = openBackup();
        settleUntil(() -> rows(act).size() == 2);
        // Today's backup must sort before the older one and be the only highlighted row.
        assertEquals(Arrays.asList(todays, "2024-03-01_09-30-00.json"), rows(act));
        assertTrue(act.adapter.items.get(0).highlighted.get());
        assertFalse(act.adapter.items.get(1).highlighted.get());

        // Selection is single: tapping the second row leaves the first unselected.
        tapRow(act, "2024-03-01_09-30-00.json");
        assertFalse(act.adapter.items.get(0).selected.get());
        assertTrue(act.adapter.items.get(1).selected.get());

        // Pull to refresh lists a backup made since.
        putOnServer(today() + "_10-00-00.json", BACKUP_JSON);
        // A new backup is added before the refresh, which must list it first.
        act.refreshLayout.autoRefresh();
        settleUntil(() -> rows(act).size() == 3);
        assertEquals(today() + "_10-00-00.json", rows(act).get(0));
    }

    @Test
    public void anAbsentFolderListsNothingAndARefusedLoginIsReported() throws Exception {
        saveSettings();
        BackupAct act = openBackup();
        // Waits until the restore button is hidden, which marks the listing as done.
        settleUntil(() -> !act.findViewById(R.id.o8).isShown());
        assertTrue(rows(act).isEmpty());
        assertNull(toast());
        assertFalse("nothing to restore", act.findViewById(R.id.o8).isShown());
        assertTrue("the local backup can still be restored", act.findViewById(R.id.ob).isShown());

        putOnServer("2024-03-01_09-30-00.json", BACKUP_JSON);
        // The backup added now is not listed, because the wrong password makes the server answer
        // 401 and the toast must name that status.
        enterSettings(act, davUrl, USER, "wrong");
        settleUntil(() -> toast() != null);
        assertTrue(toast(), toast().contains("401"));
        assertTrue(rows(act).isEmpty());
    }

    // ---- job 3: back up to WebDAV ----

    @Test
    public void theBackupButtonUploadsGroupsFeedsAndNotesIntoTheFolder() throws Exception {
        saveSettings();
        grantStorage();
        // The group's row id is used as the first feed's subjectId. The second feed has none, so
        // it must land in defGroup, and count must be 2.
        long group = insert("subjects", "title", "读书", "sortId", 1);
        insert("feeds", "title", "好文章", "url", "https://example.com/good", "subjectId", group, "cTime", 1);
        insert("feeds", "title", "没分组", "url", "https://example.com/loose", "cTime", 1);
        insert("notes", "content", "买牛奶", "time", 1);
        BackupAct act = openBackup();

        act.findViewById(R.id.n9).performClick();
        // A successful upload refreshes the list, so one row appearing marks the end of the
        // backup.
        settleUntil(() -> rows(act).size() == 1);
        assertEquals("备份成功~", toast());
        File[] uploaded = backupsOnServer();
        assertEquals(1, uploaded.length);
        assertEquals(uploaded[0].getName(), rows(act).get(0));
        assertTrue(uploaded[0].getName().startsWith(today()));
        assertTrue(act.adapter.items.get(0).highlighted.get());
        ShareFeedData data = readBackup(uploaded[0]);
        assertEquals(2, data.count);
        assertEquals("读书", data.groups.get(0).title);
        assertEquals("https://example.com/good", data.groups.get(0).contents.get(0).url);
        assertEquals("https://example.com/loose", data.defGroup.get(0).url);
        assertEquals("买牛奶", data.notes.get(0).content);
    }

    @Test
    public void theFeedHomeSyncMenuBacksUpOrOpensTheSettingsWhenThereAreNone() throws Exception {
        grantStorage();
        insert("feeds", "title", "好文章", "url", "https://example.com/good", "cTime", 1);
        MainAct main = launch();
        // Without settings the sync item must toast, start BackupAct and upload nothing; with
        // settings the same item uploads.
        syncMenu(main);
        assertEquals("WebDav 配置信息缺失~", toast());
        assertEquals(BackupAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, backupsOnServer().length);

        saveSettings();
        syncMenu(main);
        settleUntil(() -> "备份成功~".equals(toast()));
        File[] uploaded = backupsOnServer();
        assertEquals(1, uploaded.length);
        ShareFeedData data = readBackup(uploaded[0]);
        assertEquals("https://example.com/good", data.defGroup.get(0).url);
    }

    @Test
    public void backingUpNeedsTheSettingsAndWaitsForStoragePermission() throws Exception {
        BackupAct act = openBackup();
        // With no settings stored, the first click must stop at the settings toast.
        act.findViewById(R.id.n9).performClick();
        settle();
        assertEquals("WebDav 配置信息缺失~", toast());

        saveSettings();
        BackupAct configured = openBackup();
        configured.findViewById(R.id.n9).performClick();
        settle();
        // Without the storage permission nothing is uploaded, and the screen must ask for it
        // first.
        assertEquals(0, backupsOnServer().length);
        String[] asked = shadowOf(configured).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        grantStorage();
        // The grant is delivered as the screen's permission result, with 6699 as the request code;
        // only then does the upload run.
        configured.onRequestPermissionsResult(6699, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        settleUntil(() -> backupsOnServer().length == 1);
        assertEquals(1, backupsOnServer().length);
    }

    // ---- job 4: restore a WebDAV backup ----

    @Test
    public void restoringAWebDavBackupReplacesGroupsFeedsAndNotes() throws Exception {
        saveSettings();
        grantStorage();
        // These old rows must all be gone after the restore.
        insert("subjects", "title", "旧分组", "sortId", 1);
        insert("feeds", "title", "旧文章", "url", "https://example.com/old", "cTime", 1);
        insert("notes", "content", "旧笔记", "time", 1);
        putOnServer("2024-03-01_09-30-00.json", BACKUP_JSON);
        BackupAct act = openBackup();
        settleUntil(() -> rows(act).size() == 1);

        tapRow(act, "2024-03-01_09-30-00.json");
        act.findViewById(R.id.o8).performClick();
        settleUntil(() -> latestMaterialDialog() != null);
        MaterialDialog confirm = latestMaterialDialog();
        // The confirmation must state the backup's time and counts before anything is replaced.
        assertEquals(act.getString(R.string.k5, "2024-03-01 09:30:00", 2, 1),
                confirm.getContentView().getText().toString());
        press(confirm, DialogAction.POSITIVE);
        settleUntil(() -> "恢复数据成功~".equals(toast()));

        assertEquals(Arrays.asList("读书"), column("select title from subjects"));
        assertEquals(Arrays.asList("好文章", "周记"), column("select title from feeds order by _id"));
        assertEquals(Arrays.asList("link", "markdown"), column("select type from feeds order by _id"));
        // The restored feed must point at the new group's id, not an old one.
        assertEquals(column("select _id from subjects"),
                column("select subjectId from feeds where title = '好文章'"));
        assertEquals(Arrays.asList("备份里的笔记"), column("select content from notes"));
    }

    @Test
    public void restoreNeedsASelectionKeepsARepeatedGroupOrFeedOnceAndChangesNothingWhenItFails() throws Exception {
        saveSettings();
        grantStorage();
        // Three backups: one with count 0, one listing the same group and link twice plus the link
        // again ungrouped, and one whose groups hold a null entry.
        putOnServer("2024-03-01_empty.json", "{\"time\":\"2024-03-01 09:30:00\",\"count\":0}");
        putOnServer("2024-03-02_twice.json", "{\"time\":\"2024-03-02 09:30:00\",\"count\":3,"
                + "\"groups\":[{\"title\":\"读书\",\"contents\":[{\"title\":\"好文章\",\"url\":\"https://example.com/good\"}]},"
                + "{\"title\":\"读书\",\"contents\":[{\"title\":\"好文章\",\"url\":\"https://example.com/good\"}]}],"
                + "\"defGroup\":[{\"title\":\"好文章\",\"url\":\"https://example.com/good\"}]}");
        putOnServer("2024-03-03_broken.json", "{\"time\":\"2024-03-03 09:30:00\",\"count\":1,\"groups\":[null],"
                + "\"notes\":[{\"content\":\"不该出现\",\"time\":1}]}");
        BackupAct act = openBackup();
        settleUntil(() -> rows(act).size() == 3);

        // Restore without a selected row is refused with a toast.
        act.findViewById(R.id.o8).performClick();
        assertEquals("请选择要恢复的数据~", toast());

        tapRow(act, "2024-03-01_empty.json");
        act.findViewById(R.id.o8).performClick();
        // A backup with count 0 stops at its toast, without a confirmation.
        settleUntil(() -> toast() != null && toast().startsWith("读取数据条目为 0"));

        restore(act, "2024-03-02_twice.json");
        settleUntil(() -> "恢复数据成功~".equals(toast()));
        // Repeated groups and feeds are kept once: one group and one URL.
        assertEquals(Arrays.asList("读书"), column("select title from subjects"));
        assertEquals(Arrays.asList("https://example.com/good"), column("select url from feeds"));

        insert("notes", "content", "买牛奶", "time", 1);
        // The toast is reset so the wait below sees only the outcome of the broken restore.
        ShadowToast.reset();
        restore(act, "2024-03-03_broken.json");
        settleUntil(() -> toast() != null);
        // The failed restore must change nothing: the earlier group and feed remain, the note
        // added just before survives, and the file's note is absent.
        assertFalse(toast().equals("恢复数据成功~"));
        assertEquals(Arrays.asList("读书"), column("select title from subjects"));
        assertEquals(Arrays.asList("https://example.com/good"), column("select url from feeds"));
        assertEquals(Arrays.asList("买牛奶"), column("select content from notes"));
    }

    // ---- job 5: local backup ----

    @Test
    public void theLocalBackupFileIsRestoredAndNotRewrittenWithoutActivation() throws Exception {
        grantStorage();
        insert("subjects", "title", "旧分组", "sortId", 1);
        insert("notes", "content", "旧笔记", "time", 1);
        // Turned on while the user was activated; the activation has ended since.
        Prefs.put("sp_auto_sdcard_backup_key", true);
        MainAct main = launch();
        BackupAct act = openBackupFrom(main);
        act.findViewById(R.id.ob).performClick();
        settleUntil(() -> toast() != null);
        // With no local file yet, the restore reports empty data and nothing changes.
        assertEquals("读取数据为空~", toast());

        stashFile().getParentFile().mkdirs();
        Files.write(stashFile().toPath(), BACKUP_JSON.getBytes(StandardCharsets.UTF_8));
        act.findViewById(R.id.ob).performClick();
        settleUntil(() -> latestMaterialDialog() != null);
        MaterialDialog confirm = latestMaterialDialog();
        assertEquals(act.getString(R.string.k5, "2024-03-01 09:30:00", 2, 1),
                confirm.getContentView().getText().toString());
        press(confirm, DialogAction.POSITIVE);
        settleUntil(() -> "恢复数据成功~".equals(toast()));

        assertEquals(Arrays.asList("读书"), column("select title from subjects"));
        assertEquals(Arrays.asList("好文章", "周记"), column("select title from feeds order by _id"));
        assertEquals(Arrays.asList("备份里的笔记"), column("select content from notes"));
        // Switching tabs makes the feed home reload, so it shows the restored group.
        main.bottomNavigation.setSelectedItemId(R.id.ly);
        settle();
        assertNotNull("the feed home shows the restored group", findText(main.tabs.get(0).fragment.getView(), "读书"));
        // The local file must be byte-for-byte unchanged, so the auto-backup flag did not rewrite
        // it without activation.
        assertEquals(BACKUP_JSON, new String(Files.readAllBytes(stashFile().toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void autoSdCardBackupIsRefusedWithoutActivation() throws Exception {
        grantStorage();
        BackupAct act = openBackup();
        ViewGroup autoRow = act.findViewById(R.id.kc);
        // Without activation the click raises a VIP dialog; its positive button must lead to a
        // further AlertDialog.
        act.findViewById(R.id.kc).performClick();
        settle();
        MaterialDialog vip = latestMaterialDialog();
        assertEquals("VIP", vip.getTitleView().getText().toString());
        press(vip, DialogAction.POSITIVE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        // Child 1 of the row is its switch. It must stay off, with the preference unset and no
        // local file written.
        assertFalse(((CompoundButton) autoRow.getChildAt(1)).isChecked());
        assertFalse(Prefs.getBoolean("sp_auto_sdcard_backup_key", false));
        assertFalse(stashFile().exists());
    }

    // ---- job 6: attachments kept on WebDAV ----

    @Test
    public void aMissingAttachmentIsDownloadedFromWebDavByTheEditorAndTheReaders() throws Exception {
        saveSettings();
        grantStorage();
        // Attachments live under files in the backup folder; each feed names its own file in
        // ext_txt_1.
        putOnServer("files/edit.md", "编辑器里的正文");
        putOnServer("files/read.md", "# 阅读\n\n正文");
        putOnServer("files/page.mht", "MIME-Version: 1.0\r\n");
        long edited = insert("feeds", "title", "待编辑", "url", "", "type", "markdown", "ext_txt_1", "edit.md", "cTime", 1);
        insert("feeds", "title", "待阅读", "url", "", "type", "markdown", "ext_txt_1", "read.md", "cTime", 2);
        insert("feeds", "title", "离线网页", "url", "https://example.com/page", "type", "link", "ext_txt_1", "page.mht", "cTime", 3);

        // The editor, opened as the feed list's "编辑" opens it.
        AddContentAct editor = started(Robolectric.buildActivity(AddContentAct.class, new Intent(app, AddContentAct.class)
                .putExtra("bool_key", true).putExtra("feed_key", CompatUtils.findFeed(edited, "")))).get();
        // The editor must download its missing attachment and fill the content field with the
        // file's text.
        settleUntil(() -> "编辑器里的正文".equals(editor.binding.contentInput.getText().toString()));
        assertEquals("编辑器里的正文", editor.binding.contentInput.getText().toString());

        // The markdown reader, through a tap on the feed home row.
        MainAct main = launch();
        tapFeedRow(main, "待阅读");
        // A markdown row starts WebViewAct, which then starts MarkdownAct. The first screen is
        // built only to reach the second.
        startNext(WebViewAct.class);
        MarkdownAct note = startNext(MarkdownAct.class);
        settleUntil(() -> note.contentText.getText().toString().contains("正文"));
        assertEquals("阅读\n\n正文", note.contentText.getText().toString().trim());

        // The web reader loads the downloaded offline copy.
        tapFeedRow(main, "离线网页");
        WebViewAct reader = startNext(WebViewAct.class);
        File page = new File(StorageHelper.getFilesDir(), "page.mht");
        settleUntil(() -> page.exists());
        assertEquals("file://" + page.getPath(), shadowOf(reader.webView).getLastLoadedUrl());
        // The earlier downloads must also be kept in the app's files folder.
        assertTrue(new File(StorageHelper.getFilesDir(), "edit.md").exists());
        assertTrue(new File(StorageHelper.getFilesDir(), "read.md").exists());
    }
}

package com.solnorio.android.galreto.ui.ugc;

import static com.solnorio.android.galreto.TestSupport.findText;
import static com.solnorio.android.galreto.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lornelio.malt.api.model.SubjectInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.home.FeedHomeFragment;
import com.solnorio.android.galreto.ui.main.MainAct;
import com.solnorio.android.galreto.ui.subject.AddSubjectActivity;
import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.common.Prefs;
import app.db.helper.DbManager;
import app.model2.FlaggedValue;
import app.util.CompatUtils;
import io.noties.markwon.core.spans.StrongEmphasisSpan;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AddContentActTest {

    /**
     * A new server is started for each test and shut down after it, so queued responses and a
     * dispatcher never carry over.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // The update check runs at most every 5 minutes: mark it as just done.
        RuntimeEnvironment.getApplication().getSharedPreferences("ui.main.MainAct", Context.MODE_PRIVATE)
                .edit().putLong("sp_check_time", System.currentTimeMillis()).commit();
        // The device starts the providers its manifest names; Robolectric does not, and Picasso
        // (feed card images on the home list) gets its context from its provider.
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = new MockWebServer();
        // Port 0 lets the system pick a free port. server.url() builds every test URL with that
        // port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Records the FlaggedValue codes posted while registered. */
    public static class Events {
        /**
         * Codes are kept in posting order. Tests register only around the click they observe.
         */
        final List<Integer> codes = new ArrayList<>();

        /**
         * With the default thread mode, EventBus delivers on the posting thread. So a code appears
         * only if it was posted before unregister.
         */
        @Subscribe
        public void on(FlaggedValue value) {
            codes.add(value.code);
        }
    }

    /** Idles the main looper until the condition holds (background work finishes meanwhile). */
    private static void settleUntil(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of idle, check and 25 ms sleep, about five seconds in all, before
        // failing with "timed out". The check follows each idle, so results posted back by other
        // threads have been run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    private static void settle() throws Exception {
        // A fixed 20 rounds, about half a second of sleeping, used where there is no state to wait
        // on. It gives other threads time to post back and runs what they post.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static String text(Activity activity, String hint) {
        // If no field has this hint, find returns null and the test fails with a
        // NullPointerException.
        return find(activity.getWindow().getDecorView(), hint).getText().toString();
    }

    /** The text field with this hint. */
    private static TextView find(View view, String hint) {
        // Matches on a hint prefix, searching depth first in child order, so the first field whose
        // hint starts with the given text wins.
        if (view instanceof TextView && ((TextView) view).getHint() != null
                && ((TextView) view).getHint().toString().startsWith(hint)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<ContentValues> feeds() {
        List<ContentValues> rows = new ArrayList<>();
        // try-with-resources closes the cursor. Every column is copied, so tests can read any
        // ext_txt_ column by name.
        try (Cursor cursor = DbManager.getDatabase().rawQuery("SELECT * FROM feeds ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    private static ActivityController<MainAct> launchMain() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Returns the controller rather than the activity, so tests can pause, stop and resume
        // MainAct around the screen it started.
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class, intent).setup();
        settle();
        return controller;
    }

    /** A page with og: title and image meta tags. */
    private static String page(String title) {
        // The title element says "doc" while og:title holds the given title. A test that expects
        // the given title therefore shows the og value is used. The og:image URL has no port and
        // is stored as it stands.
        return "<html><head><title>doc</title><meta property=\"og:title\" content=\"" + title + "\">"
                + "<meta property=\"og:image\" content=\"http://127.0.0.1/c.png\"></head><body></body></html>";
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The Intent the home menu's "添加内容" builds (the first test follows it there). */
    private static Intent addIntent() {
        return new Intent(app(), AddContentAct.class).putExtra("is_add_feed_key", true);
    }

    private static AddContentAct open(Intent intent) throws Exception {
        AddContentAct act = Robolectric.buildActivity(AddContentAct.class, intent).setup().get();
        settle();
        return act;
    }

    private static void type(Activity activity, String hint, String value) {
        // Sets the text directly, with no key events, so text watchers see one change.
        find(activity.getWindow().getDecorView(), hint).setText(value);
    }

    private static boolean offers(Intent intent) {
        // Asks the package manager which activities accept the intent, so a true result means
        // AddContentAct's manifest filter accepts that action and type.
        for (ResolveInfo info : app().getPackageManager().queryIntentActivities(intent, 0)) {
            if (AddContentAct.class.getName().equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }

    private static long insert(String table, ContentValues values) {
        return DbManager.getDatabase().insert(table, null, values);
    }

    private static long group(String title, int sortId) {
        ContentValues group = new ContentValues();
        group.put("title", title);
        group.put("sortId", sortId);
        return insert("subjects", group);
    }

    private static void grantStorage() {
        // Grants both storage permissions on the application shadow, so permission checks in the
        // screen pass. Tests that skip this see the request paths instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static File filesDir() {
        // Both attachment copies and markdown note files are expected in this folder under
        // external storage.
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS + "/悬浮阅读/files");
    }

    /**
     * A note row has an empty url, type "markdown", and in ext_txt_1 the name of its file relative
     * to filesDir().
     */
    private static ContentValues note(String title, String attach) {
        ContentValues note = new ContentValues();
        note.put("title", title);
        note.put("url", "");
        note.put("type", "markdown");
        note.put("ext_txt_1", attach);
        return note;
    }

    /** What a feed row's "编辑" opens (see the edit test). */
    private static Intent edit(long id) {
        // bool_key set to true marks edit mode. feed_key carries what CompatUtils.findFeed returns
        // for the id.
        return new Intent(app(), AddContentAct.class).putExtra("bool_key", true)
                .putExtra("feed_key", CompatUtils.findFeed(id, ""));
    }

    private static List<String> titles(AddContentAct act) {
        List<String> titles = new ArrayList<>();
        // Lists every spinner entry in adapter order, including the trailing entry for adding a
        // group.
        for (int i = 0; i < act.subjectSpinner.getCount(); i++) {
            titles.add(((SubjectInfo) act.subjectSpinner.getItemAtPosition(i)).title);
        }
        return titles;
    }

    @Test
    public void addFromTheHomeMenuFetchesTheClipboardLinkAndSavesIt() throws Exception {
        // Only one response is queued, so the screen must make exactly one fetch for the clipboard
        // link. The clipboard text has words before the URL.
        server.enqueue(new MockResponse().setBody(page("本地文章")));
        String url = server.url("/a").toString();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "看看这个 " + url));
        ActivityController<MainAct> main = launchMain();
        FeedHomeFragment home = (FeedHomeFragment) main.get().tabs.get(0).fragment;
        // R.id.hw on the feed home's toolbar starts AddContentAct for a result. The test then
        // builds that screen from the recorded intent.
        assertTrue(home.titleToolbar.getToolbar().getMenu().performIdentifierAction(R.id.hw, 0));
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(AddContentAct.class.getName(), started.intent.getComponent().getClassName());
        // MainAct is paused and stopped, as when the new screen covers it, so the later resume can
        // reload the home list.
        main.pause().stop();

        AddContentAct act = Robolectric.buildActivity(AddContentAct.class, started.intent).setup().get();
        // The title field fills only after the fetch, with og:title rather than the title element.
        settleUntil(() -> "本地文章".equals(text(act, "标题")));
        assertEquals(url, text(act, "链接地址"));

        Events events = new Events();
        EventBus.getDefault().register(events);
        act.findViewById(R.id.o5).performClick();
        // Unregistering before settle() means the single code 1 was posted during the click
        // itself.
        EventBus.getDefault().unregister(events);
        settle();
        assertEquals(List.of(1), events.codes);
        List<ContentValues> rows = feeds();
        assertEquals(1, rows.size());
        assertEquals("本地文章", rows.get(0).getAsString("title"));
        assertEquals(url, rows.get(0).getAsString("url"));
        // ext_txt_3 holds the page's og:image URL.
        assertEquals("http://127.0.0.1/c.png", rows.get(0).getAsString("ext_txt_3"));
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());

        // Back on the home screen the new link is listed.
        shadowOf(main.get()).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The reload on resume has to pick up the new row, which the home view then shows by
        // title.
        main.start().resume();
        settle();
        assertTrue(shows(home.getView(), "本地文章"));
        main.pause().stop().destroy();
    }

    @Test
    public void aSharedTextSavesAllItsLinksAndAnOpenedLinkFillsTheForm() throws Exception {
        // The three links are separated by text and a newline, and are expected in order as three
        // rows.
        String a = server.url("/a").toString(), b = server.url("/b").toString(), c = server.url("/c").toString();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "三篇： " + a + " 和 " + b + "\n" + c);
        assertTrue(offers(send));
        AddContentAct act = open(send.setClassName(app(), AddContentAct.class.getName()));
        // The screen finishes right away with a toast that counts the saved links.
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("3 条链接保存成功~", ShadowToast.getTextOfLatestToast());
        List<ContentValues> rows = feeds();
        assertEquals(3, rows.size());
        assertEquals(a, rows.get(0).getAsString("url"));
        assertEquals(c, rows.get(2).getAsString("url"));

        server.enqueue(new MockResponse().setBody(page("打开的链接")));
        String d = server.url("/d").toString();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(d));
        assertTrue(offers(view));
        AddContentAct viewer = open(view.setClassName(app(), AddContentAct.class.getName()));
        settleUntil(() -> "打开的链接".equals(text(viewer, "标题")));
        assertEquals(d, text(viewer, "链接地址"));
        // takeRequest returns the earliest recorded request. A path of /d shows the share above
        // fetched none of its three links.
        assertEquals("/d", server.takeRequest().getPath());
    }

    @Test
    public void editingAFeedRowSavesTitleUrlAndGroupToTheSameRow() throws Exception {
        long reading = group("读书", 1);
        long work = group("工作", 2);
        ContentValues feed = new ContentValues();
        feed.put("title", "旧标题");
        feed.put("url", server.url("/old").toString());
        feed.put("subjectId", String.valueOf(reading));
        feed.put("type", "link");
        feed.put("cTime", System.currentTimeMillis());
        long id = insert("feeds", feed);

        ActivityController<MainAct> main = launchMain();
        View home = main.get().tabs.get(0).fragment.getView();
        // R.id.c8 is looked up in the home view; the single feed makes the first match the right
        // one.
        View more = home.findViewById(R.id.c8);
        assertNotNull(more);
        more.performClick();
        settle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        findText(popup, "编辑").performClick();
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause().stop();

        AddContentAct act = open(started.intent);
        assertEquals("旧标题", text(act, "标题"));
        assertEquals("读书", ((SubjectInfo) act.subjectSpinner.getSelectedItem()).title);
        type(act, "标题", "新标题");
        String newUrl = server.url("/new").toString();
        type(act, "链接地址", newUrl);
        act.subjectSpinner.setSelection(titles(act).indexOf("工作"));
        settle();
        // The save item is found on the toolbar by id and title, then run through
        // onOptionsItemSelected.
        MenuItem save = act.titleToolbar.getToolbar().getMenu().findItem(R.id.i6);
        assertEquals("保存", save.getTitle().toString());
        act.onOptionsItemSelected(save);
        settle();

        List<ContentValues> rows = feeds();
        assertEquals(1, rows.size());
        // The same _id shows the row was updated in place rather than inserted again.
        assertEquals(id, (long) rows.get(0).getAsLong("_id"));
        assertEquals("新标题", rows.get(0).getAsString("title"));
        assertEquals(newUrl, rows.get(0).getAsString("url"));
        assertEquals(String.valueOf(work), rows.get(0).getAsString("subjectId"));
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // No request was made, because an edit with a title given saves without fetching.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aMarkdownNoteIsHighlightedAsTypedAndSavedAsAnMdFile() throws Exception {
        grantStorage();
        AddContentAct act = open(addIntent());
        // R.id.jr switches to note mode: the content field shows and the link field hides.
        act.findViewById(R.id.jr).performClick();
        assertTrue(find(act.getWindow().getDecorView(), "内容").isShown());
        assertFalse(find(act.getWindow().getDecorView(), "链接地址").isShown());
        type(act, "标题", "周记");
        String body = "# 本周\n这是 **重点** 内容";
        type(act, "内容", body);
        TextView editor = find(act.getWindow().getDecorView(), "内容");
        // Waits for the editor to hold a StrongEmphasisSpan for **重点**, which shows markdown
        // highlighting is applied to the text as typed.
        settleUntil(() -> editor.getEditableText().getSpans(0, body.length(), StrongEmphasisSpan.class).length > 0);

        act.findViewById(R.id.o5).performClick();
        settle();
        List<ContentValues> rows = feeds();
        assertEquals(1, rows.size());
        assertEquals("markdown", rows.get(0).getAsString("type"));
        assertEquals("周记", rows.get(0).getAsString("title"));
        String attach = rows.get(0).getAsString("ext_txt_1");
        // The file name starts with the title and a dash and ends in .md. The attach value is the
        // failure message.
        assertTrue(attach, attach.startsWith("周记-") && attach.endsWith(".md"));
        // The file must hold exactly the typed body, encoded in UTF-8.
        assertEquals(body, new String(Files.readAllBytes(new File(filesDir(), attach).toPath()), StandardCharsets.UTF_8));
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }

    @Test
    public void attachingASavedPageCopiesItAndFillsUrlAndTitle() throws Exception {
        grantStorage();
        String url = server.url("/saved").toString();
        File saved = new File(Environment.getExternalStorageDirectory(), "saved.mht");
        // The .mht header carries the page URL in Snapshot-Content-Location and the title in
        // Subject, with CRLF line ends. The test expects the form to be filled from these headers.
        Files.write(saved.toPath(), ("From: <Saved by Blink>\r\nSnapshot-Content-Location: " + url
                + "\r\nSubject: 离线页面\r\nMIME-Version: 1.0\r\n\r\n<html></html>\r\n").getBytes(StandardCharsets.UTF_8));
        AddContentAct act = open(addIntent());

        assertTrue(find(act.getWindow().getDecorView(), "附件").isShown());
        // R.id.n7 opens the file picker dialog from the angads25 filepicker library.
        act.findViewById(R.id.n7).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        settle();
        ListView list = picker.findViewById(com.github.angads25.filepicker.R.id.fileList);
        int row = -1;
        // Keeps the last row whose text is saved.mht. The row's index is passed as both position
        // and id.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), "saved.mht") != null) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        list.performItemClick(list.getChildAt(row), row, row);
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        // The attachment and the title are set after work on another thread, so the wait checks
        // both.
        settleUntil(() -> act.feed.hasAttachment() && !text(act, "标题").isEmpty());

        assertEquals(url, text(act, "链接地址"));
        assertEquals("离线页面", text(act, "标题").trim());
        assertEquals("saved.mht", text(act, "附件"));
        assertTrue(act.findViewById(R.id.n8).isShown());
        File copy = new File(filesDir(), act.feed.attach);
        // The copy under filesDir() must match the picked file byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(copy.toPath())));

        act.findViewById(R.id.o5).performClick();
        settle();
        List<ContentValues> rows = feeds();
        assertEquals(1, rows.size());
        assertEquals(url, rows.get(0).getAsString("url"));
        // ext_txt_0 keeps the picked file's name and ext_txt_1 the copy's name. Here both are
        // saved.mht, read through different fields.
        assertEquals("saved.mht", rows.get(0).getAsString("ext_txt_0"));
        assertEquals(copy.getName(), rows.get(0).getAsString("ext_txt_1"));
        // URL and title came from the file, so no fetch was made.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void deletingAnAttachmentAsksFirstThenRemovesTheFileAndClearsTheRow() throws Exception {
        grantStorage();
        // Files.write does not create parent folders, so the folder is made first.
        filesDir().mkdirs();
        File copy = new File(filesDir(), "page.mht");
        Files.write(copy.toPath(), "MIME-Version: 1.0".getBytes(StandardCharsets.UTF_8));
        ContentValues feed = new ContentValues();
        feed.put("title", "有附件");
        feed.put("url", server.url("/p").toString());
        feed.put("type", "link");
        feed.put("ext_txt_0", "page.mht");
        feed.put("ext_txt_1", "page.mht");
        long id = insert("feeds", feed);
        AddContentAct act = open(edit(id));
        assertEquals("page.mht", text(act, "附件"));

        act.findViewById(R.id.n8).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The negative button leaves the file in place. A second tap below shows a new dialog.
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        settle();
        assertTrue(copy.exists());

        act.findViewById(R.id.n8).performClick();
        confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertFalse(copy.exists());
        assertEquals("", text(act, "附件"));
        assertFalse(act.findViewById(R.id.n8).isShown());
        // The row is cleared in the table without pressing save, so confirming the delete writes
        // the row itself, keeping its _id.
        ContentValues row = feeds().get(0);
        assertEquals(id, (long) row.getAsLong("_id"));
        assertEquals("", row.getAsString("ext_txt_0"));
        assertEquals("", row.getAsString("ext_txt_1"));
    }

    @Test
    public void theLauncherShortcutTargetReturnsAShortcutToThisScreen() throws Exception {
        // ACTION_CREATE_SHORTCUT must reach AddContentAct, which answers at once with the
        // shortcut's name, icon and intent.
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        assertTrue(offers(create));
        AddContentAct act = open(create.setClassName(app(), AddContentAct.class.getName()));
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        Intent result = shadowOf(act).getResultIntent();
        assertEquals("保存内容", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon is compared by resource name, as ShortcutIconResource stores it.
        assertEquals(app().getResources().getResourceName(R.mipmap.b), icon.resourceName);

        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The returned shortcut intent opens the screen in link mode and leaves it open.
        AddContentAct opened = open(shortcut);
        assertFalse(opened.isFinishing());
        assertTrue(find(opened.getWindow().getDecorView(), "链接地址").isShown());
    }

    @Test
    public void saveRefusesAMissingOrNonHttpUrlANoteWithoutTitleAndAMissingStoragePermission() throws Exception {
        AddContentAct act = open(addIntent());
        act.findViewById(R.id.o5).performClick();
        // An empty link and an ftp link both give R.string.df, so only http links pass.
        assertEquals(act.getString(R.string.df), ShadowToast.getTextOfLatestToast());
        type(act, "链接地址", "ftp://127.0.0.1/file");
        act.findViewById(R.id.o5).performClick();
        assertEquals(act.getString(R.string.df), ShadowToast.getTextOfLatestToast());

        act.findViewById(R.id.jr).performClick();
        type(act, "内容", "没有标题的笔记");
        act.findViewById(R.id.o5).performClick();
        // In note mode, a missing title gives R.string.de even when there is content.
        assertEquals(act.getString(R.string.de), ShadowToast.getTextOfLatestToast());

        type(act, "标题", "笔记");
        act.findViewById(R.id.o5).performClick();
        // Storage was never granted, so saving a titled note requests WRITE_EXTERNAL_STORAGE.
        // Nothing is saved and the screen stays open.
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        settle();
        assertFalse(act.isFinishing());
        assertTrue(feeds().isEmpty());
    }

    @Test
    public void aLinkWithoutTitleIsFetchedOnSaveAndNothingIsSavedWhenTheFetchFails() throws Exception {
        // Responses are served in queue order: the first save's fetch gets the 500 and the second
        // save's fetch gets the page.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("<html><head><title>文档标题</title></head></html>"));
        AddContentAct act = open(addIntent());
        String url = server.url("/t").toString();
        type(act, "链接地址", url);
        act.findViewById(R.id.o5).performClick();
        // Waits for the first fetch to be made and for progressHelper to be released, which shows
        // the failure has been handled.
        settleUntil(() -> server.getRequestCount() == 1 && act.progressHelper == null);
        settle();
        assertFalse(act.isFinishing());
        assertTrue(feeds().isEmpty());

        act.findViewById(R.id.o5).performClick();
        settleUntil(act::isFinishing);
        // The page has no og:title, so the title comes from the title element.
        assertEquals("文档标题", feeds().get(0).getAsString("title"));
        assertEquals(url, feeds().get(0).getAsString("url"));
    }

    @Test
    public void theGroupSpinnerListsTheGroupsAndItsLastEntryAddsOne() throws Exception {
        AddContentAct act = open(addIntent());
        // With no groups stored, the spinner holds the default group and the add entry.
        assertEquals(List.of("默认分组", "+ 新增分组"), titles(act));
        act.subjectSpinner.setSelection(1);
        settle();
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(AddSubjectActivity.class.getName(), started.intent.getComponent().getClassName());
        // Choosing the last entry starts AddSubjectActivity for a result with request code 600.
        assertEquals(600, started.requestCode);

        // The group is inserted directly before RESULT_OK is delivered. 工作 appearing next shows
        // the result makes the spinner reload from the table, with the add entry kept last.
        long work = group("工作", 1);
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(List.of("默认分组", "工作", "+ 新增分组"), titles(act));
        act.subjectSpinner.setSelection(1);
        settle();
        type(act, "链接地址", server.url("/g").toString());
        type(act, "标题", "分组里的链接");
        act.findViewById(R.id.o5).performClick();
        settle();
        // The chosen group's id is stored in subjectId as a string.
        assertEquals(String.valueOf(work), feeds().get(0).getAsString("subjectId"));
    }

    @Test
    public void theClipboardGivesOnlyANewLinkOrANoteDraft() throws Exception {
        String url = server.url("/known").toString();
        ContentValues feed = new ContentValues();
        feed.put("title", "已保存");
        feed.put("url", url);
        insert("feeds", feed);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", url));
        AddContentAct act = open(addIntent());
        // A link already in the feeds table is not offered from the clipboard.
        assertEquals("", text(act, "链接地址"));

        clipboard.setPrimaryClip(ClipData.newPlainText("", "记一下：明天开会"));
        AddContentAct note = open(addIntent());
        assertTrue(((RadioButton) note.findViewById(R.id.jr)).isChecked());
        assertEquals("记一下：明天开会", text(note, "内容"));
        // Plain text becomes a note draft in note mode, and the clipboard is then set to an empty
        // string. No request is made in either case.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void editingANoteLoadsItsFileOrDownloadsItFromWebDavAndSavesToTheSameFile() throws Exception {
        grantStorage();
        filesDir().mkdirs();
        File local = new File(filesDir(), "local.md");
        Files.write(local.toPath(), "旧的正文".getBytes(StandardCharsets.UTF_8));
        long id = insert("feeds", note("本机笔记", "local.md"));
        // A link waiting on the clipboard is not for the note being edited.
        server.enqueue(new MockResponse().setBody(page("剪贴板里的页面")));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", server.url("/clip").toString()));
        AddContentAct act = open(edit(id));
        // The content is read from local.md; the clipboard link is neither fetched nor filled in.
        settleUntil(() -> "旧的正文".equals(text(act, "内容")));
        type(act, "内容", "新的正文");
        act.findViewById(R.id.o5).performClick();
        settle();
        // Saving rewrites the same file and keeps the row's title, type and file name, without
        // adding a row.
        assertEquals("新的正文", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, feeds().size());
        assertEquals("本机笔记", feeds().get(0).getAsString("title"));
        assertEquals("markdown", feeds().get(0).getAsString("type"));
        assertEquals("local.md", feeds().get(0).getAsString("ext_txt_1"));
        assertEquals(0, server.getRequestCount());

        // A note saved on another device: its file comes from the WebDAV folder.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().endsWith("/remote.md")) {
                    return new MockResponse().setResponseCode(404);
                }
                return "PROPFIND".equals(request.getMethod()) ? new MockResponse().setResponseCode(207)
                        : new MockResponse().setBody("云端正文");
            }
        });
        // Setting the WebDAV URL and account lets an edit download a note whose file is missing
        // locally.
        Prefs.put("sp_web_dav_url_key", server.url("/dav").toString());
        Prefs.put("sp_web_dav_account_key", "reader");
        Prefs.put("sp_web_dav_password_key", "secret");
        AddContentAct remote = open(edit(insert("feeds", note("云端笔记", "remote.md"))));
        settleUntil(() -> "云端正文".equals(text(remote, "内容")));
        // The downloaded file is stored in filesDir() under the note's name, and the first request
        // went under /dav/.
        assertTrue(new File(filesDir(), "remote.md").exists());
        assertTrue(server.takeRequest().getPath().startsWith("/dav/"));
    }

    @Test
    public void theFilePickerAsksForStorageFirstAndOpensOnceGranted() throws Exception {
        AddContentAct act = open(addIntent());
        act.findViewById(R.id.n7).performClick();
        // Without permission, clicking R.id.n7 requests READ_EXTERNAL_STORAGE and keeps the picker
        // closed.
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertFalse(act.fileDialog.isShowing());

        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows R.string.in and leaves the picker closed.
        assertEquals(act.getString(R.string.in), ShadowToast.getTextOfLatestToast());
        assertFalse(act.fileDialog.isShowing());

        // Granting on the shadow first makes the permission state match the granted callback, so a
        // recheck inside the handler also passes.
        grantStorage();
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(act.fileDialog.isShowing());
    }

}

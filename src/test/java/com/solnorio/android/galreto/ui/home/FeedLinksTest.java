/*
 * Drives MainAct's feed home end to end under Robolectric. Each test seeds the subjects and feeds
 * tables directly, optionally puts a link on the clipboard and serves pages from a local
 * MockWebServer, then launches the activity. It clicks through dialogs, row menus, toolbar items
 * and the batch manager, and checks the stored columns and the listed rows. Clicks start real
 * background work, so each one is followed by settle or settleUntil before anything is asserted.
 * The helpers return fresh fragment references on every call because several actions rebuild the
 * tabs and their pages.
 */
package com.solnorio.android.galreto.ui.home;

import static com.solnorio.android.galreto.TestSupport.copy;
import static com.solnorio.android.galreto.TestSupport.feedColumn;
import static com.solnorio.android.galreto.TestSupport.findText;
import static com.solnorio.android.galreto.TestSupport.offered;
import static com.solnorio.android.galreto.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.ui.main.MainAct;
import com.solnorio.android.galreto.ui.subject.AddSubjectActivity;
import com.solnorio.android.galreto.ui.subject.FeedManagerAct;
import com.solnorio.android.galreto.ui.ugc.AddContentAct;
import com.squareup.picasso.PicassoProvider;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.common.Prefs;
import app.db.helper.DbManager;
import app.db.schema.FeedTable;
import app.db.transaction.SubjectHelper;
import app.feed.item.ReadFeedItem;
import app.galreto.ui.feed.group.GroupPicker;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The tests assume each one starts with no groups and no feeds, as counts such as feedCount() == 1
 * after a single insert show.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedLinksTest {

    /**
     * Links built with server.url point here, so the app's page fetches reach it and
     * getRequestCount counts them; a new server per test makes that count start at zero.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The update check runs at most every 5 minutes: mark it as just done.
        context.getSharedPreferences("ui.main.MainAct", Context.MODE_PRIVATE)
                .edit().putLong("sp_check_time", System.currentTimeMillis()).commit();
        // The device starts the providers its manifest names; Robolectric does not, and Picasso
        // (feed card images) gets its context from its provider.
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // tearDown resets the static showDefault flag, which one test turns off; without the reset
        // the next test in the same process would start with the default tab hidden.
        server.shutdown();
        AndroidApp.showDefault = true;
    }

    // ---- helpers ----

    /** Lets background work (database, local HTTP server) finish and reach the main thread. */
    private static void settle() throws InterruptedException {
        // Forty rounds each move the looper clock 25 ms and also sleep 25 ms of real time, about
        // one second of each. The sleep lets real background threads progress, and idleFor runs
        // the main-thread tasks they post. The final idle() runs whatever is due at the end.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles once the page fetches are done (they run one after another on a busy machine). */
    private static void settleUntil(BooleanSupplier done) throws InterruptedException {
        // This waits at most 400 rounds, about ten seconds, and stops as soon as done is true. If
        // done holds on the first check, only settle runs. settle always runs afterwards so that
        // UI updates posted after the condition turned true are applied.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        settle();
    }

    private static ActivityController<MainAct> start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the package's launch intent so MainAct starts as it would from the launcher;
        // setup() runs it through create, start, resume and visible.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class, intent).setup();
        settle();
        return controller;
    }

    private static MainAct launch() throws Exception {
        return start().get();
    }

    /** The app goes to the background and comes back, as after copying a link elsewhere. */
    private static void leaveAndReturn(ActivityController<MainAct> controller) throws Exception {
        // The full pause-to-resume cycle is what the clipboard tests use to check whether a copied
        // link is offered again once the app is back in front.
        controller.pause().stop().restart().start().resume();
        settle();
    }

    private static void selectTab(MainAct activity, int index) throws Exception {
        // Tab indexes as the tests use them: 0 is 全部, 1 is 默认 unless the default tab is hidden,
        // and group tabs follow in sortId order.
        homeFragment(activity).tabLayout.getTabAt(index).select();
        settle();
    }

    private static int groupCount() {
        // Counts rows with raw SQL rather than app helpers, so the check reflects what is actually
        // stored.
        try (Cursor cursor = DbManager.getDatabase().rawQuery("SELECT count(*) FROM subjects", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private static View home(MainAct activity) {
        return activity.tabs.get(0).fragment.getView();
    }

    /**
     * Writes the group row directly; sortId decides its tab position. The returned row id is what
     * feeds store, as a string, in subjectId.
     */
    private static long insertGroup(String title, int sortId) {
        ContentValues group = new ContentValues();
        group.put("title", title);
        group.put("sortId", sortId);
        return DbManager.getDatabase().insert("subjects", null, group);
    }

    private static int feedCount() {
        try (Cursor cursor = DbManager.getDatabase().rawQuery("SELECT count(*) FROM feeds", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** A feed row as the app writes it. */
    private static long insertFeed(String title, String url, Long groupId) {
        FeedInfo feed = new FeedInfo();
        feed.title = title;
        feed.url = url;
        // A null group leaves subjectId null, which the tests treat as an ungrouped feed listed
        // under 默认.
        feed.subjectId = groupId == null ? null : String.valueOf(groupId);
        // Rows inserted later get a later publishTime, and the default list shows newest first;
        // for example 乙, inserted after 甲, is listed above it.
        feed.publishTime = System.currentTimeMillis();
        // Goes through FeedTable.toContentValues so the column names and values match what the app
        // itself writes.
        return DbManager.getDatabase().insert("feeds", null, FeedTable.toContentValues(feed));
    }

    private static FeedHomeFragment homeFragment(MainAct activity) {
        return (FeedHomeFragment) activity.tabs.get(0).fragment;
    }

    private static FeedListFragment list(MainAct activity) {
        // Returns the list of the tab selected now; after a tab switch or rebuild, a reference
        // taken earlier points at a different page.
        return homeFragment(activity).currentListFragment();
    }

    /** The titles of the rows the list holds, top to bottom. */
    private static List<String> titles(FeedListFragment list) {
        List<String> titles = new ArrayList<>();
        // Every adapter item is cast to ReadFeedItem; any other item type would fail here with
        // ClassCastException.
        for (Object item : list.adapter.items) {
            titles.add(((ReadFeedItem) item).feed.title);
        }
        return titles;
    }

    private static View row(FeedListFragment list, String title) {
        int position = titles(list).indexOf(title);
        assertTrue(title + " is listed", position >= 0);
        // Scrolls the row into view and idles so the RecyclerView binds a holder for it; otherwise
        // findViewHolderForAdapterPosition can return null.
        list.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row's "more" icon and the given entry of the menu that pops up. */
    private static void rowMenu(FeedListFragment list, String title, String entry) throws Exception {
        // The R.id.c8 view is asserted to be shown and to have a drawable, so the helper fails if
        // the row's icon is missing or blank.
        View more = row(list, title).findViewById(R.id.c8);
        assertTrue("the more icon shows", more.isShown() && ((ImageView) more).getDrawable() != null);
        more.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView entries = popup.getContentView().findViewById(R.id.rvCategory);
        clickText(entries, entry);
        // A menu entry click must dismiss the popup; settle then lets the database write and the
        // list reload finish.
        assertFalse(popup.isShowing());
        settle();
    }

    /** Clicks the child of a list that shows the text. */
    private static void clickText(RecyclerView recyclerView, String text) {
        // The list is measured 480 px wide and at most 2000 px tall, then laid out; without this,
        // a detached RecyclerView may have no children to search. Entries that fall below 2000 px
        // are never laid out and end in the AssertionError.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        recyclerView.layout(0, 0, 480, recyclerView.getMeasuredHeight());
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // The first child whose subtree contains the text gets the click, so the texts
            // searched for must not appear in an earlier entry.
            if (findText(child, text) != null) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** Picks a menu item of the feed home the way a tap on it does. */
    private static void menu(MainAct activity, int itemId) throws Exception {
        MenuItem item = homeFragment(activity).titleToolbar.getToolbar().getMenu().findItem(itemId);
        assertNotNull(item);
        // Goes straight to onMenuItemSelected with the item from the fragment's toolbar menu, so
        // no real toolbar tap or menu inflation by a click is needed.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        settle();
    }

    private static MaterialDialog latestMaterialDialog() {
        // Casts the latest shown dialog; if a plain Dialog opened last, this throws
        // ClassCastException.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The local server answers each path with a page that has the given head. */
    private void serve(Map<String, String> heads) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The lookup uses the full request path, so an unlisted path such as /gone gets a
                // 404, which the refusal tests depend on.
                String head = heads.get(request.getPath());
                if (head == null) {
                    return new MockResponse().setResponseCode(404);
                }
                // A page takes a moment to come, as over a network.
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setHeadersDelay(300, TimeUnit.MILLISECONDS)
                        .setBody("<html><head>" + head + "</head><body>x</body></html>");
            }
        });
    }

    // ---- job 1: save a copied link ----

    @Test
    public void aCopiedLinkIsSavedIntoThePickedGroupWithItsPageTitleAndImage() throws Exception {
        // Groups are listed in sortId order, so dialog item 1, the second one, is 工作, whose id is
        // kept in work.
        insertGroup("读书", 1);
        long work = insertGroup("工作", 2);
        String image = server.url("/cover.png").toString();
        serve(Map.of("/weekly", "<meta property=\"og:title\" content=\"周报模板\">"
                + "<meta property=\"og:image\" content=\"" + image + "\"><title>ignored</title>"));
        String url = server.url("/weekly").toString();
        // The clipboard holds two links amid other text; the dialog offers only the first, and
        // feedCount() == 1 confirms the second is never saved.
        copy("看看这个 " + url + " 还有 http://127.0.0.1/second");

        MainAct activity = launch();
        MaterialDialog dialog = latestMaterialDialog();
        assertEquals("添加 URL", dialog.getTitleView().getText().toString());
        assertTrue(dialog.getContentView().getText().toString().contains(url));
        assertEquals(2, dialog.getItems().size());
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The dialog closes only after the page is fetched and the row is written, so its
        // dismissal is the signal to stop waiting.
        settleUntil(() -> !dialog.isShowing());

        assertEquals(String.valueOf(work), feedColumn(url, "subjectId"));
        assertEquals("周报模板", feedColumn(url, "title"));
        // ext_txt_3 holds the og:image URL as given by the page.
        assertEquals(image, feedColumn(url, "ext_txt_3"));
        assertTrue("the list shows the saved link", shows(home(activity), "周报模板"));
        // url_to_save_key ends up holding the link that was just handled.
        assertEquals(url, Prefs.getString("url_to_save_key", ""));
        assertEquals("only the first link is taken", 1, feedCount());
    }

    // ---- job 2: browse the feed home ----

    @Test
    public void feedHomeHasATabPerGroupPagesTwentyRowsTogglesTheOrderAndSearches() throws Exception {
        // This gives 23 rows on the 全部 tab: 22 ungrouped plus one in 读书. A page holds 20 rows, and
        // 一本书, inserted last, tops the first page.
        long books = insertGroup("读书", 1);
        for (int i = 1; i <= 22; i++) {
            insertFeed("链接 " + i, "http://127.0.0.1/p/" + i, null);
        }
        insertFeed("一本书", "http://127.0.0.1/book", books);

        MainAct activity = launch();
        FeedHomeFragment home = homeFragment(activity);
        // Three tabs: 全部, 默认, and one per group.
        assertEquals(3, home.tabLayout.getTabCount());
        assertEquals("全部", home.tabLayout.getTabAt(0).getText().toString());
        assertEquals("默认", home.tabLayout.getTabAt(1).getText().toString());
        assertEquals("读书", home.tabLayout.getTabAt(2).getText().toString());
        FeedListFragment list = list(activity);
        assertEquals(20, titles(list).size());
        assertTrue(shows(home(activity), "一本书"));

        // Loading more fetches the remaining three rows, giving 23. 链接 1, the oldest, lands last
        // at index 22.
        list.refreshLayout.autoLoadMore();
        settle();
        assertEquals(23, titles(list).size());
        assertEquals("链接 1", titles(list).get(22));

        // After the i5 item, 链接 1 comes first, meaning the list is now oldest first.
        menu(activity, R.id.i5);
        assertEquals("链接 1", titles(list).get(0));
        assertTrue(shows(home(activity), "链接 1"));

        // Search matches the URL as well as the title. /p/7 matches only 链接 7; /p/17 does not
        // contain it, and there is no /p/70.
        home.searchEdit.setText("/p/7");
        settle();
        assertEquals(List.of("链接 7"), titles(list));
        assertTrue(home.clearButton.isShown());
        home.searchEdit.setText("一本");
        settle();
        assertEquals(List.of("一本书"), titles(list));

        // Clearing the search reloads the first page of 20 and keeps the oldest-first order, so 链接
        // 1 stays on top.
        home.clearButton.performClick();
        settle();
        assertEquals("", home.searchEdit.getText().toString());
        assertFalse(home.clearButton.isShown());
        assertEquals(20, titles(list).size());
        assertEquals("链接 1", titles(list).get(0));

        selectTab(activity, 2);
        // The row is inserted after the tab is shown, so only the refresh can bring it in. The
        // result, 一本书 before 新书, shows that the oldest-first order also holds on this tab.
        insertFeed("新书", "http://127.0.0.1/new-book", books);
        list(activity).refreshLayout.autoRefresh();
        settle();
        assertEquals(List.of("一本书", "新书"), titles(list(activity)));
    }

    // ---- job 3: the row menu ----

    @Test
    public void rowMenuPinsMarksReadMovesToAGroupCopiesAndDeletesWithItsAttachment() throws Exception {
        // Write permission is granted so that deleting 乙 can also remove its attachment file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long books = insertGroup("读书", 1);
        long first = insertFeed("甲", "http://127.0.0.1/a", null);
        long second = insertFeed("乙", "http://127.0.0.1/b", null);
        // ext_txt_1 stores only the file name b.pdf; the test places the file under
        // Documents/悬浮阅读/files, where deleting row 乙 is expected to remove it.
        File attachment = new File(Environment.getExternalStorageDirectory(), "Documents/悬浮阅读/files/b.pdf");
        attachment.getParentFile().mkdirs();
        assertTrue(attachment.createNewFile());
        ContentValues attach = new ContentValues();
        attach.put("ext_txt_1", "b.pdf");
        DbManager.getDatabase().update("feeds", attach, "_id = ?", new String[]{"" + second});

        MainAct activity = launch();
        FeedListFragment list = list(activity);
        assertEquals(List.of("乙", "甲"), titles(list));

        // 置顶 sets ext_0 to 1 and moves the older 甲 above 乙.
        rowMenu(list, "甲", "置顶");
        assertEquals("1", feedColumn("http://127.0.0.1/a", "ext_0"));
        assertEquals(List.of("甲", "乙"), titles(list));

        // 设置已读 sets ext_2 to 1.
        rowMenu(list, "甲", "设置已读");
        assertEquals("1", feedColumn("http://127.0.0.1/a", "ext_2"));

        rowMenu(list, "甲", "复制");
        // 复制 puts the feed's URL on the clipboard and shows a toast.
        assertEquals("http://127.0.0.1/a", app.util2.ContentUtils.getClipboardText(activity));
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        // The picker's custom view holds the js list; clicking 读书 and confirming stores that
        // group's id in subjectId.
        rowMenu(list, "甲", "设置分组");
        MaterialDialog picker = latestMaterialDialog();
        clickText(picker.getCustomView().findViewById(R.id.js), "读书");
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals(String.valueOf(books), feedColumn("http://127.0.0.1/a", "subjectId"));
        // A new group rebuilds the tabs, and their pages with them.
        list = list(activity);
        assertTrue("the row shows its new group", shows(row(list, "甲"), "读书"));

        // Row 乙 is deleted only after the confirm dialog; this also removes its attachment,
        // leaving 甲 alone in the list.
        rowMenu(list, "乙", "删除");
        MaterialDialog confirm = latestMaterialDialog();
        assertEquals("确定要删除吗？", confirm.getTitleView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertNull(feedColumn("http://127.0.0.1/b", "title"));
        assertFalse(attachment.exists());
        assertEquals(List.of("甲"), titles(list));
    }

    // ---- job 4: refresh titles ----

    @Test
    public void refreshTitlesFetchesTheTitleOfFeedsWithoutOne() throws Exception {
        // Three feeds: one with an empty title, one whose title equals its URL, and one with a
        // real title. Only the first two are fetched, so /three is never requested and needs no
        // entry.
        serve(Map.of("/one", "<meta property=\"og:title\" content=\"第一页\">",
                "/two", "<title>第二页</title>"));
        String noTitle = server.url("/one").toString();
        String urlTitle = server.url("/two").toString();
        insertFeed("", noTitle, null);
        insertFeed(urlTitle, urlTitle, null);
        insertFeed("已有标题", server.url("/three").toString(), null);

        MainAct activity = launch();
        menu(activity, R.id.i_);
        // Both titles must be stored and exactly two requests made; the og:title of /one and the
        // <title> of /two are each picked up.
        settleUntil(() -> server.getRequestCount() == 2 && "第一页".equals(feedColumn(noTitle, "title"))
                && "第二页".equals(feedColumn(urlTitle, "title")));

        assertEquals("第一页", feedColumn(noTitle, "title"));
        assertEquals("第二页", feedColumn(urlTitle, "title"));
        assertEquals(2, server.getRequestCount());
        assertTrue(shows(home(activity), "第一页"));
        assertTrue(shows(home(activity), "第二页"));
    }

    @Test
    public void refreshTitlesGoesPastAPageThatCannotBeFetchedAndKeepsTheGroupName() throws Exception {
        // The first feed gets a group, a subject name 读书 and pubTime 0 through a raw update. The
        // second points at /gone, which answers 404.
        serve(Map.of("/one", "<title>第一页</title>"));
        String one = server.url("/one").toString();
        insertFeed("", one, insertGroup("读书", 1));
        ContentValues values = new ContentValues();
        values.put("subject", "读书");
        values.put("pubTime", 0);
        DbManager.getDatabase().update("feeds", values, "url = ?", new String[]{one});
        insertFeed("", server.url("/gone").toString(), null);

        MainAct activity = launch();
        menu(activity, R.id.i_);
        // Both pages are requested, so the 404 of /gone does not stop the run. The first feed gets
        // its title while its subject column keeps 读书.
        settleUntil(() -> server.getRequestCount() == 2);
        assertEquals("第一页", feedColumn(one, "title"));
        assertEquals("读书", feedColumn(one, "subject"));
        assertTrue(shows(home(activity), "第一页"));
    }

    // ---- job 5: batch manage one tab ----

    @Test
    public void longPressOpensTheBatchManagerThatMarksReadMovesAndDeletesTheSelectedRows() throws Exception {
        long work = insertGroup("工作", 1);
        insertFeed("甲", "http://127.0.0.1/a", null);
        insertFeed("乙", "http://127.0.0.1/b", null);
        insertFeed("丙", "http://127.0.0.1/c", null);

        MainAct activity = launch();
        FeedListFragment list = list(activity);
        // A long press starts FeedManagerAct for a result. Robolectric only records that start, so
        // the test builds the manager itself from the captured intent.
        assertTrue(row(list, "乙").performLongClick());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FeedManagerAct.class.getName(), started.intent.getComponent().getClassName());
        FeedManagerAct manager = Robolectric.buildActivity(FeedManagerAct.class, started.intent).setup().get();
        settle();
        assertEquals(3, manager.adapter.items.size());

        // The o7 button with nothing selected only shows a toast. After 甲 and 乙 are clicked, it
        // sets ext_2 to 1 on those two rows and leaves 丙 at 0.
        manager.findViewById(R.id.o7).performClick();
        assertEquals("没有选中的内容~", ShadowToast.getTextOfLatestToast());
        clickText(manager.recyclerView, "甲");
        clickText(manager.recyclerView, "乙");
        manager.findViewById(R.id.o7).performClick();
        assertEquals("1", feedColumn("http://127.0.0.1/a", "ext_2"));
        assertEquals("1", feedColumn("http://127.0.0.1/b", "ext_2"));
        assertEquals("0", feedColumn("http://127.0.0.1/c", "ext_2"));

        // The o3 button opens the group picker; confirming 工作 moves only the selected rows, so 丙
        // keeps a null subjectId.
        manager.findViewById(R.id.o3).performClick();
        MaterialDialog picker = latestMaterialDialog();
        clickText(picker.getCustomView().findViewById(R.id.js), "工作");
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals(String.valueOf(work), feedColumn("http://127.0.0.1/a", "subjectId"));
        assertEquals(String.valueOf(work), feedColumn("http://127.0.0.1/b", "subjectId"));
        assertNull(feedColumn("http://127.0.0.1/c", "subjectId"));

        // After the ch and np clicks and the confirm, no feed rows remain and the manager's list
        // is empty.
        manager.findViewById(R.id.ch).performClick();
        manager.findViewById(R.id.np).performClick();
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals(0, feedCount());
        assertEquals(0, manager.adapter.getDataCount());

        manager.finish();
        // The result is handed back to MainAct as RESULT_CANCELED; the home list still reloads,
        // and now shows no rows.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(List.of(), titles(list));
    }

    @Test
    public void rebuiltTabsListTheirOwnGroupInTheChosenOrderAndTheToggleStillWorks() throws Exception {
        // 工作 has sortId 1, so it is tab 2 and the first subject loaded. i5 is then picked while
        // that tab is shown.
        long work = insertGroup("工作", 1);
        long life = insertGroup("生活", 2);
        insertFeed("周报", "http://127.0.0.1/w", work);
        insertFeed("菜谱", "http://127.0.0.1/l1", life);
        insertFeed("旅行", "http://127.0.0.1/l2", life);
        MainAct activity = launch();
        selectTab(activity, 2);
        assertEquals(List.of("周报"), titles(list(activity)));
        menu(activity, R.id.i5);

        // 工作 is deleted on its edit screen, which rebuilds the feed home's tabs.
        Intent edit = new Intent(activity, AddSubjectActivity.class)
                .putExtra("subject_key", SubjectHelper.loadSubjects().get(0));
        // Deleting the group through its edit screen, menu item au plus the confirm dialog,
        // rebuilds the feed home's tabs. 生活 then moves into tab 2.
        AddSubjectActivity screen = Robolectric.buildActivity(AddSubjectActivity.class, edit).setup().get();
        shadowOf(screen).clickMenuItem(R.id.au);
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals("生活", homeFragment(activity).tabLayout.getTabAt(2).getText().toString());
        // The rebuilt 生活 tab lists oldest first, 菜谱 before 旅行, so the order chosen before the
        // rebuild carries over; toggling again flips it.
        assertEquals(List.of("菜谱", "旅行"), titles(list(activity)));

        menu(activity, R.id.i5);
        assertEquals(List.of("旅行", "菜谱"), titles(list(activity)));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void withoutGroupsOkSavesTheLinkWithTheDocumentTitleAndTheSameLinkIsNotOfferedAgain() throws Exception {
        serve(Map.of("/plain", "<title>纯标题</title>"));
        String url = server.url("/plain").toString();
        copy(url);

        ActivityController<MainAct> controller = start();
        MaterialDialog dialog = latestMaterialDialog();
        // With no groups, the save dialog shows no list items at all, and OK saves the link
        // ungrouped.
        assertNull(dialog.getItems());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settleUntil(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        assertEquals("纯标题", feedColumn(url, "title"));
        // The page has only a <title>, so no image URL is stored.
        assertNull(feedColumn(url, "ext_txt_3"));
        assertTrue(shows(home(controller.get()), "纯标题"));

        // The same link is still on the clipboard, yet it is not offered again, and no second row
        // is added.
        leaveAndReturn(controller);
        assertFalse(offered());
        assertEquals(1, feedCount());
    }

    @Test
    public void aCancelledLinkIsNotSavedNorOfferedAgainAndASavedLinkIsNeverOffered() throws Exception {
        // A link that is already stored as a feed is never offered, even on the first launch.
        insertFeed("旧文", "http://127.0.0.1/old", null);
        copy("http://127.0.0.1/old");
        ActivityController<MainAct> controller = start();
        assertFalse(offered());

        copy("http://127.0.0.1/new");
        leaveAndReturn(controller);
        assertTrue(offered());
        // Cancelling the offer saves nothing. The next return does not offer that link again even
        // though it is still copied.
        latestMaterialDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        settle();
        assertFalse(offered());
        assertNull(feedColumn("http://127.0.0.1/new", "url"));

        leaveAndReturn(controller);
        assertFalse(offered());
        assertEquals(1, feedCount());
    }

    @Test
    public void aPageTheServerRefusesLeavesTheBareLinkSaved() throws Exception {
        // The empty map makes every path answer 404.
        serve(Map.of());
        String url = server.url("/gone").toString();
        copy(url);

        MainAct activity = launch();
        MaterialDialog dialog = latestMaterialDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        // The one failed fetch still leaves a row with the bare URL and a null title. The dialog
        // stays open rather than closing as on success.
        assertEquals(1, server.getRequestCount());
        assertEquals(url, feedColumn(url, "url"));
        assertNull(feedColumn(url, "title"));
        assertTrue("the dialog stays for another try", dialog.isShowing());

        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        settle();
        // With no title, the row shows its URL instead.
        assertTrue(shows(home(activity), url));
    }

    @Test
    public void aGroupTabListsOnlyItsFeedsAndTheDefaultTabCanBeHidden() throws Exception {
        // The preference and the static flag are both set to hide the default tab; tearDown
        // restores the flag.
        Prefs.put("sp_show_default_key", false);
        AndroidApp.showDefault = false;
        long books = insertGroup("读书", 1);
        insertFeed("散文", "http://127.0.0.1/essay", null);
        insertFeed("一本书", "http://127.0.0.1/book", books);

        MainAct activity = launch();
        FeedHomeFragment home = homeFragment(activity);
        // Only 全部 and 读书 remain, and 全部 still lists the ungrouped 散文, below the newer 一本书.
        assertEquals(2, home.tabLayout.getTabCount());
        assertEquals("读书", home.tabLayout.getTabAt(1).getText().toString());
        assertEquals(List.of("一本书", "散文"), titles(list(activity)));

        selectTab(activity, 1);
        assertEquals(List.of("一本书"), titles(list(activity)));
        assertTrue(shows(home(activity), "一本书"));
    }

    @Test
    public void rowMenuSharesAndEditsAndTheGroupButtonLeadsToAddingAGroupFirst() throws Exception {
        insertFeed("甲", "http://127.0.0.1/a", null);
        // The device's system chooser, which the share entry opens.
        ComponentName chooserActivity = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // Registering an activity with an ACTION_CHOOSER filter gives the share entry's chooser
        // intent something to resolve to in the shadow package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chooserActivity);
        IntentFilter chooserFilter = new IntentFilter(Intent.ACTION_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(chooserActivity, chooserFilter);
        MainAct activity = launch();
        FeedListFragment list = list(activity);

        rowMenu(list, "甲", "分享");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, which carries the feed URL as EXTRA_TEXT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1/a", share.getStringExtra(Intent.EXTRA_TEXT));

        rowMenu(list, "甲", "编辑");
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddContentAct.class.getName(), edit.intent.getComponent().getClassName());
        // 编辑 opens AddContentAct for a result with the FeedInfo under feed_key.
        assertEquals("http://127.0.0.1/a", ((FeedInfo) edit.intent.getSerializableExtra("feed_key")).url);

        // With no groups, the row's ne view shows a toast and opens AddSubjectActivity. The group
        // is inserted here, and RESULT_OK is delivered as if that screen had saved it.
        row(list, "甲").findViewById(R.id.ne).performClick();
        assertEquals("分组为空添加一个吧~", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult addGroup = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddSubjectActivity.class.getName(), addGroup.intent.getComponent().getClassName());
        long books = insertGroup("读书", 1);
        shadowOf(activity).receiveResult(addGroup.intent, Activity.RESULT_OK, null);
        settle();

        row(list, "甲").findViewById(R.id.ne).performClick();
        MaterialDialog groups = latestMaterialDialog();
        // With one group now present, the same tap opens a dialog listing it.
        assertEquals(1, groups.getItems().size());
        clickText(groups.getRecyclerView(), "读书");
        groups.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals(String.valueOf(books), feedColumn("http://127.0.0.1/a", "subjectId"));
        assertTrue(shows(row(list(activity), "甲"), "读书"));
    }

    @Test
    public void rowMenuUnpinsMarksUnreadAndACancelledDeleteKeepsTheRow() throws Exception {
        insertFeed("甲", "http://127.0.0.1/a", null);
        insertFeed("乙", "http://127.0.0.1/b", null);
        ContentValues pinnedAndRead = new ContentValues();
        pinnedAndRead.put("ext_0", 1);
        pinnedAndRead.put("ext_2", 1);
        // The raw update pins 甲 and marks it read, so the older 甲 starts above 乙.
        DbManager.getDatabase().update("feeds", pinnedAndRead, "url = ?", new String[]{"http://127.0.0.1/a"});

        MainAct activity = launch();
        FeedListFragment list = list(activity);
        assertEquals(List.of("甲", "乙"), titles(list));

        // Unpinning sets ext_0 back to 0, and 甲 falls below the newer 乙.
        rowMenu(list, "甲", "取消置顶");
        assertEquals("0", feedColumn("http://127.0.0.1/a", "ext_0"));
        assertEquals(List.of("乙", "甲"), titles(list));

        rowMenu(list, "甲", "设置未读");
        assertEquals("0", feedColumn("http://127.0.0.1/a", "ext_2"));

        rowMenu(list, "乙", "删除");
        // Cancelling the confirm keeps both rows and their order.
        latestMaterialDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        settle();
        assertEquals(2, feedCount());
        assertEquals(List.of("乙", "甲"), titles(list));
    }

    @Test
    public void theGroupPickerAddsAGroupButRefusesAnEmptyOrDuplicateName() throws Exception {
        insertGroup("读书", 1);
        insertFeed("甲", "http://127.0.0.1/a", null);
        MainAct activity = launch();
        FeedListFragment list = list(activity);

        rowMenu(list, "甲", "设置分组");
        // The n4 view in the picker opens the 增加分组 prompt.
        latestMaterialDialog().getCustomView().findViewById(R.id.n4).performClick();
        MaterialDialog prompt = latestMaterialDialog();
        assertEquals("增加分组", prompt.getTitleView().getText().toString());
        assertFalse("an empty name cannot be sent", prompt.getActionButton(DialogAction.POSITIVE).isEnabled());
        // The disabled OK button cannot be clicked with an empty name, so createGroup is called
        // directly with "" to reach the empty-name toast.
        GroupPicker.createGroup(activity, ((ReadFeedItem) list.adapter.items.get(0)).feed, prompt, "");
        assertEquals("分组名称不能为空", ShadowToast.getTextOfLatestToast());
        prompt.getInputEditText().setText("读书");
        // 读书 already exists, so it is refused with a toast and the subjects table still holds one
        // row.
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals("分组已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(1, groupCount());

        rowMenu(list, "甲", "设置分组");
        latestMaterialDialog().getCustomView().findViewById(R.id.n4).performClick();
        prompt = latestMaterialDialog();
        prompt.getInputEditText().setText("旅行");
        // A new name is stored, a group count of 2, and the picker shows again with it. Choosing
        // it adds a tab and labels the row.
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals(2, groupCount());
        MaterialDialog picker = latestMaterialDialog();
        clickText(picker.getCustomView().findViewById(R.id.js), "旅行");
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertTrue("the new group has its tab", shows(homeFragment(activity).tabLayout, "旅行"));
        assertTrue(shows(row(list(activity), "甲"), "旅行"));
    }

    @Test
    public void refreshTitlesReportsAPageThatCannotBeFetched() throws Exception {
        serve(Map.of());
        String url = server.url("/gone").toString();
        insertFeed("", url, null);

        MainAct activity = launch();
        // The single fetch fails with 404, and a toast reports that status. The title stays the
        // empty string, so the row shows its URL.
        menu(activity, R.id.i_);
        assertEquals(1, server.getRequestCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
        assertEquals("", feedColumn(url, "title"));
        assertTrue(shows(home(activity), url));
    }

    @Test
    public void theBatchManagerOfAGroupTabListsOnlyItsFeedsAndMovesThemIntoANewGroup() throws Exception {
        long books = insertGroup("读书", 1);
        insertFeed("甲", "http://127.0.0.1/a", books);
        insertFeed("乙", "http://127.0.0.1/b", books);
        insertFeed("丙", "http://127.0.0.1/c", null);

        MainAct activity = launch();
        // Tab 2 is 读书. The manager's intent carries its id under subject_id_key, so only 甲 and 乙
        // are listed, not the ungrouped 丙.
        selectTab(activity, 2);
        FeedListFragment list = list(activity);
        assertTrue(row(list, "甲").performLongClick());
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(String.valueOf(books), intent.getStringExtra("subject_id_key"));
        FeedManagerAct manager = Robolectric.buildActivity(FeedManagerAct.class, intent).setup().get();
        settle();
        assertEquals(2, manager.adapter.getDataCount());

        manager.findViewById(R.id.ch).performClick();
        manager.findViewById(R.id.o3).performClick();
        latestMaterialDialog().getCustomView().findViewById(R.id.n4).performClick();
        MaterialDialog prompt = latestMaterialDialog();
        prompt.getInputEditText().setText("读书");
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        // The duplicate name is refused before any network or database wait, so the toast is
        // checked without settling.
        assertEquals("分组已存在", ShadowToast.getTextOfLatestToast());

        manager.findViewById(R.id.o3).performClick();
        latestMaterialDialog().getCustomView().findViewById(R.id.n4).performClick();
        prompt = latestMaterialDialog();
        prompt.getInputEditText().setText("旅行");
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        MaterialDialog picker = latestMaterialDialog();
        clickText(picker.getCustomView().findViewById(R.id.js), "旅行");
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        // The id of 旅行 is expected to be one more than 读书's. This holds because the duplicate was
        // refused and no other group was inserted.
        String travel = String.valueOf(books + 1);
        assertEquals(travel, feedColumn("http://127.0.0.1/a", "subjectId"));
        assertEquals(travel, feedColumn("http://127.0.0.1/b", "subjectId"));
        assertNull(feedColumn("http://127.0.0.1/c", "subjectId"));
        // After the move, the manager reloads the 读书 group's rows and finds none.
        assertEquals("the group's list is reloaded", 0, manager.adapter.getDataCount());
    }
}

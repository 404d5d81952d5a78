/*
 * Robolectric tests drive the groups screens against the real database. Helpers insert rows into
 * the "subjects" and "feeds" tables through DbManager, launch MainAct, switch to the groups tab,
 * and then read back what the list shows, what the feed home's tabs hold and what the table
 * stores. Robolectric records a screen started for a result but does not start it. next() builds
 * that screen from the recorded intent, and returnResult() later hands its result back, so tests
 * call them in that order. drag() and pullDown() replay touch gestures, and settle() follows each
 * step before anything is read.
 */
package com.solnorio.android.galreto.ui.subject;

import static com.solnorio.android.galreto.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.model.PageTabInfo;
import com.solnorio.android.galreto.ui.home.FeedHomeFragment;
import com.solnorio.android.galreto.ui.main.MainAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.db.helper.DbManager;
import app.ui.binding.SubjectFooterBinding;

/**
 * Groups: the groups tab of MainAct (SubjectListFragment, ChannelListFragment), the group
 * management screen opened from the feed home (CatalogsAct), and the add/rename/delete screen
 * (AddSubjectActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * commit() writes synchronously, unlike apply(), so sp_check_time is already stored when
     * MainAct is built in the test.
     */
    @Before
    public void skipTheUpdateCheck() {
        RuntimeEnvironment.getApplication().getSharedPreferences("ui.main.MainAct", Context.MODE_PRIVATE)
                .edit().putLong("sp_check_time", System.currentTimeMillis()).commit();
    }

    /**
     * Returns the new row id, which tests pass to addFeed() or compare against. sortId is stored
     * exactly as given, and the list orders by it.
     */
    private static long addGroup(String title, long sortId) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("sortId", sortId);
        return DbManager.getDatabase().insert("subjects", null, values);
    }

    private static void addFeed(long groupId, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // Adding the title to the url keeps each feed's url distinct within a test.
        values.put("url", "https://example.com/" + title);
        // The group id is stored as a string, the same form the edit tests in the ugc package
        // compare against.
        values.put("subjectId", String.valueOf(groupId));
        values.put("cTime", System.currentTimeMillis());
        DbManager.getDatabase().insert("feeds", null, values);
    }

    /** Group titles as stored, in sortId order. */
    private static List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        // The _id tie-break makes groups with equal sortIds come out in insertion order. This is
        // what the equal-sortId drag test relies on to detect whether new sortIds were written.
        Cursor cursor = DbManager.getDatabase().rawQuery("SELECT title FROM subjects ORDER BY sortId, _id", null);
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(0));
        }
        cursor.close();
        return titles;
    }

    private static MainAct launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the package's launch intent, so MainAct starts as it does from the launcher.
        // setup() runs the lifecycle through resume.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainAct activity = Robolectric.buildActivity(MainAct.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the groups tab and returns its group page. */
    private static ChannelListFragment groupsTab(MainAct activity) throws Exception {
        activity.bottomNavigation.setSelectedItemId(R.id.m0);
        settle();
        // The cast fixes index 2 of tabs as the groups tab; if the tab order changes, this throws
        // ClassCastException rather than reading the wrong page.
        return ((SubjectListFragment) activity.tabs.get(2).fragment).getCurrentChannelFragment();
    }

    /** The row of the group list at this position. */
    private static SubjectFooterBinding row(ChannelListFragment page, int position) {
        // Returns null for a position that is not laid out or bound, so callers see null for rows
        // that are off screen.
        RecyclerView.ViewHolder holder = page.recyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : DataBindingUtil.getBinding(holder.itemView);
    }

    /** The titles the list shows, top to bottom. */
    private static List<String> shownTitles(ChannelListFragment page) {
        List<String> titles = new ArrayList<>();
        // Walks every adapter position but keeps only rows that are bound and shown. With three
        // groups that all fit on screen, this yields three titles in adapter order.
        for (int i = 0; i < page.adapter.getItemCount(); i++) {
            SubjectFooterBinding row = row(page, i);
            if (row != null && row.getRoot().isShown()) {
                titles.add(row.titleText.getText().toString());
            }
        }
        return titles;
    }

    /** The feed home's tabs of the groups. */
    private static List<String> feedHomeTabs(MainAct activity) {
        FeedHomeFragment home = (FeedHomeFragment) activity.tabs.get(0).fragment;
        List<String> titles = new ArrayList<>();
        for (PageTabInfo tab : home.tabAdapter.items) {
            // Only tabs of type "SUBJECT" count, so any other kind of tab on the feed home is left
            // out of the comparison.
            if ("SUBJECT".equals(tab.type)) {
                titles.add(tab.title);
            }
        }
        return titles;
    }

    /** Picks the item of the activity's options menu, as the user does. */
    private static boolean pickMenuItem(Activity activity, int id) {
        // Invalidating and then idling rebuilds the menu before the shadow's menu is read, so
        // items added or removed for the current state are present. If id is absent, findItem
        // returns null and that null is passed on.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    /** Starts the screen the activity just asked for, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // peek leaves the entry queued, so returnResult() can still take it with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        assertNotNull("a screen is started for a result", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        settle();
        return screen;
    }

    /** Hands the closed screen's result back to the activity that started it. */
    private static void returnResult(Activity from, Activity screen) throws Exception {
        assertTrue("the screen closes", screen.isFinishing());
        // Taking the entry here consumes it. receiveResult uses its intent to match the request
        // and calls the starting activity's onActivityResult.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    /** Types the name into the add/edit screen and taps save. */
    private static void save(AddSubjectActivity screen, String title) throws Exception {
        // The text is set directly and R.id.cb is then clicked, so the save handler reads whatever
        // the field holds, including an empty string.
        screen.titleInput.setText(title);
        screen.findViewById(R.id.cb).performClick();
        settle();
    }

    /**
     * Drags a row by its handle onto another: the finger presses the handle, ItemTouchHelper's
     * callback moves the row one step per row it passes, and the finger lets go.
     */
    private static void drag(ChannelListFragment page, int from, int to) throws Exception {
        RecyclerView list = page.recyclerView;
        // ItemTouchHelper keeps its callback in the private field mCallback. Reading it by
        // reflection lets the test call onMove itself, one row at a time. If the library renames
        // the field, getDeclaredField throws NoSuchFieldException.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(page.itemTouchHelper);
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(from);
        long time = SystemClock.uptimeMillis();
        // Presses R.id.dx at (5, 5) in that view's own coordinates; this is the handle that starts
        // a drag.
        dragged.itemView.findViewById(R.id.dx).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        int step = from < to ? 1 : -1;
        // The loop visits each row between from and to, then stops one step past to. From 0 to 2
        // it calls onMove for targets 1 and 2. From 2 to 0 it calls onMove for targets 1 and 0.
        // When from equals to, it makes no call.
        for (int target = from + step; target != to + step; target += step) {
            assertTrue(callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(target)));
            settle();
        }
        // Lifting the finger ends the drag. Idling for a second then runs work posted with delays
        // of up to that long before the table is read.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** A finger drags the view down from its top and lets go. */
    private static void pullDown(View view) throws Exception {
        long time = SystemClock.uptimeMillis();
        // Presses at y=10, moves in 30-pixel steps from 30 to 600 (twenty moves) and lifts at 600.
        // The three seconds of idling cover delayed refresh callbacks.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
    }

    // Job 1: see the groups in their order.

    @Test
    public void groupsTabListsTheGroupsInTheirOrder() throws Exception {
        // Groups are inserted out of sortId order, so the expected list follows sortId (1, 2, 3)
        // rather than insertion order.
        long work = addGroup("工作", 2);
        addGroup("读书", 1);
        addGroup("旅行", 3);
        addFeed(work, "a");
        addFeed(work, "b");

        ChannelListFragment page = groupsTab(launch());
        assertEquals(List.of("读书", "工作", "旅行"), shownTitles(page));
        // The counts are for activated users: this user is not, and sees none.
        assertEquals("", page.countView.getText().toString());
        // Row 1 is 工作, the group holding both feeds, so its count being hidden is not due to
        // having no feeds.
        assertFalse(row(page, 1).countText.isShown());
    }

    @Test
    public void feedHomeMenuOpensGroupManagementWithTheSameList() throws Exception {
        addGroup("读书", 1);
        MainAct main = launch();
        // MainAct's R.id.i0 item starts CatalogsAct for a result. That screen's R.id.f8 fragment
        // shows the same group list.
        assertTrue(pickMenuItem(main, R.id.i0));
        CatalogsAct catalogs = next(main, CatalogsAct.class);
        SubjectListFragment groups = (SubjectListFragment) catalogs.getSupportFragmentManager().findFragmentById(R.id.f8);
        assertEquals(List.of("读书"), shownTitles(groups.getCurrentChannelFragment()));
    }

    @Test
    public void theAllHeaderCannotBeEdited() throws Exception {
        MainAct main = launch();
        ChannelListFragment page = groupsTab(main);
        page.getView().findViewById(R.id.nf).performClick();
        assertEquals("默认全部分组不能编辑", ShadowToast.getTextOfLatestToast());
        // Nothing was started, so tapping the R.id.nf header only shows the toast.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void anEmptyPageOffersToAddAGroup() throws Exception {
        MainAct main = launch();
        ChannelListFragment page = groupsTab(main);
        // No groups exist in this test, so the page shows its empty view with an action button.
        assertTrue(page.emptyViewInfo.actionButton.isShown());
        assertEquals("添加", page.emptyViewInfo.actionButton.getText().toString());
        page.emptyViewInfo.actionButton.performClick();
        AddSubjectActivity add = next(main, AddSubjectActivity.class);
        save(add, "读书");
        returnResult(main, add);

        // The same page object now lists the new group and hides the empty button, so the result
        // reloads the list in place without a new launch.
        assertEquals(List.of("读书"), shownTitles(page));
        assertFalse(page.emptyViewInfo.actionButton.isShown());
    }

    @Test
    public void pullingTheListDownReloadsIt() throws Exception {
        addGroup("读书", 1);
        ChannelListFragment page = groupsTab(launch());
        // This group is added after the tab has loaded, so it appears only if the pull reloads
        // from the table.
        addGroup("工作", 2);
        pullDown((View) page.refreshLayout);
        assertEquals(List.of("读书", "工作"), shownTitles(page));
    }

    // Job 2: reorder by dragging.

    @Test
    public void draggingARowSavesTheNewOrder() throws Exception {
        addGroup("读书", 1);
        addGroup("工作", 2);
        addGroup("旅行", 3);
        MainAct main = launch();
        ChannelListFragment page = groupsTab(main);
        // Moving row 0 down to row 2 carries 读书 past 工作 and 旅行. The new order must reach the
        // table, the list and the feed home's tabs.
        drag(page, 0, 2);

        assertEquals(List.of("工作", "旅行", "读书"), storedTitles());
        assertEquals(List.of("工作", "旅行", "读书"), shownTitles(page));
        assertEquals(List.of("工作", "旅行", "读书"), feedHomeTabs(main));
    }

    @Test
    public void draggingUpAndDraggingAmongEqualSortIdsSaveTheOrder() throws Exception {
        // Groups added in the app all have sortId 0.
        addGroup("读书", 0);
        addGroup("工作", 0);
        addGroup("旅行", 0);
        ChannelListFragment page = groupsTab(launch());
        // With all sortIds equal, storedTitles() falls back to _id order. The new order can show
        // up there only if the save gives each group a distinct sortId. Moving 2 to 0 puts 旅行
        // first.
        drag(page, 2, 0);
        assertEquals(List.of("旅行", "读书", "工作"), storedTitles());
        assertEquals(List.of("旅行", "读书", "工作"), shownTitles(page));
        // Now every group has its own sortId.
        drag(page, 2, 1);
        // From 旅行, 读书, 工作, moving row 2 up to row 1 swaps the last two.
        assertEquals(List.of("旅行", "工作", "读书"), storedTitles());
        assertEquals(List.of("旅行", "工作", "读书"), shownTitles(page));
    }

    // Job 3: add a group.

    @Test
    public void addMenuAddsAGroup() throws Exception {
        addGroup("读书", 1);
        MainAct main = launch();
        ChannelListFragment page = groupsTab(main);
        assertTrue(pickMenuItem(main, R.id.hw));
        AddSubjectActivity add = next(main, AddSubjectActivity.class);
        save(add, "旅行");
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        returnResult(main, add);

        // The new group is stored first. It gets sortId 0, which sorts before 读书's sortId of 1.
        assertEquals(List.of("旅行", "读书"), storedTitles());
        assertTrue(shownTitles(page).contains("旅行"));
        assertTrue(feedHomeTabs(main).contains("旅行"));
    }

    @Test
    public void addRefusesAnEmptyOrDuplicateName() throws Exception {
        addGroup("读书", 1);
        MainAct main = launch();
        // The feed home's menu opens the same screen.
        assertTrue(pickMenuItem(main, R.id.i1));
        AddSubjectActivity add = next(main, AddSubjectActivity.class);
        // An empty name is refused with R.string.a8, and an existing name with R.string.a9. The
        // screen stays open and the table is unchanged.
        save(add, "");
        assertEquals(add.getString(R.string.a8), ShadowToast.getTextOfLatestToast());
        save(add, "读书");
        assertEquals(add.getString(R.string.a9), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(List.of("读书"), storedTitles());

        save(add, "旅行");
        assertTrue(add.isFinishing());
        // returnResult() is not called here, yet the feed home lists the new group, so the feed
        // home learns of it without onActivityResult.
        assertTrue(feedHomeTabs(main).contains("旅行"));
    }

    // Job 4: rename a group.

    @Test
    public void tappingARowRenamesTheGroup() throws Exception {
        addGroup("读书", 1);
        addGroup("工作", 2);
        MainAct main = launch();
        ChannelListFragment page = groupsTab(main);
        row(page, 1).getRoot().performClick();
        AddSubjectActivity edit = next(main, AddSubjectActivity.class);
        assertEquals("工作", edit.titleInput.getText().toString());
        save(edit, "上班");
        returnResult(main, edit);

        // 上班 keeps the second place, so renaming leaves the group's sortId as it was.
        assertEquals(List.of("读书", "上班"), storedTitles());
        assertEquals(List.of("读书", "上班"), shownTitles(page));
        assertEquals(List.of("读书", "上班"), feedHomeTabs(main));
    }

    @Test
    public void renameRefusesAnotherGroupsNameButKeepsItsOwn() throws Exception {
        addGroup("读书", 1);
        addGroup("工作", 2);
        MainAct main = launch();
        ChannelListFragment page = groupsTab(main);
        row(page, 1).getRoot().performClick();
        AddSubjectActivity edit = next(main, AddSubjectActivity.class);
        // Another group's name is refused. Saving its own unchanged name then succeeds, so the
        // duplicate check leaves out the group being edited.
        save(edit, "读书");
        assertEquals(edit.getString(R.string.a9), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        save(edit, "工作");
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(List.of("读书", "工作"), storedTitles());
    }

    // Job 5: delete a group.

    @Test
    public void deleteMenuRemovesTheGroupAfterConfirming() throws Exception {
        addGroup("读书", 1);
        addGroup("工作", 2);
        MainAct main = launch();
        ChannelListFragment page = groupsTab(main);
        row(page, 0).getRoot().performClick();
        AddSubjectActivity edit = next(main, AddSubjectActivity.class);
        // R.id.au exists only in the edit screen's menu. Picking it shows a MaterialDialog, whose
        // positive button deletes the group.
        assertTrue(pickMenuItem(edit, R.id.au));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        returnResult(main, edit);

        assertEquals(List.of("工作"), storedTitles());
        assertEquals(List.of("工作"), shownTitles(page));
        assertEquals(List.of("工作"), feedHomeTabs(main));
    }

    @Test
    public void deleteIsOnlyOfferedWhenEditingAndCancelKeepsTheGroup() throws Exception {
        addGroup("读书", 1);
        MainAct main = launch();
        ChannelListFragment page = groupsTab(main);
        assertTrue(pickMenuItem(main, R.id.hw));
        AddSubjectActivity add = next(main, AddSubjectActivity.class);
        assertNull(shadowOf(add).getOptionsMenu().findItem(R.id.au));
        // Drops the add screen's queued entry, so the next() below peeks at the edit screen's
        // intent rather than this stale one.
        shadowOf(main).getNextStartedActivityForResult();

        row(page, 0).getRoot().performClick();
        AddSubjectActivity edit = next(main, AddSubjectActivity.class);
        assertTrue(pickMenuItem(edit, R.id.au));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The confirmation text is R.string.ip. The negative button dismisses it, leaving the
        // screen open and the row in place.
        assertEquals(edit.getString(R.string.ip), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        settle();
        assertFalse(edit.isFinishing());
        assertEquals(List.of("读书"), storedTitles());
    }
}

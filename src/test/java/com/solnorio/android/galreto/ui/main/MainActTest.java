/*
 * Drives MainAct, the activity the launcher intent resolves to, through its four bottom-navigation
 * tabs under Robolectric. Before each test the update-check time is stamped in the activity's
 * preferences, so no update dialog gets in the way. Rows written straight into the app database
 * through DbManager are then expected to appear in the matching tab's fragment view. The helpers
 * launch, tab and selectTab follow one rule: every UI change is followed by settle() before any
 * view is read. Other tests cover the empty state, the tab index surviving recreation, and result
 * code 599 together with pendingTabIndex.
 */
package com.solnorio.android.galreto.ui.main;

import static com.solnorio.android.galreto.TestSupport.settle;
import static com.solnorio.android.galreto.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.solnorio.android.galreto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.db.helper.DbManager;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

    /**
     * Bottom-navigation menu item ids in tab order, so entry i belongs to pager page i; selectTab
     * depends on this ordering.
     */
    private static final int[] TAB_ITEMS = {R.id.ly, R.id.lz, R.id.m0, R.id.m1};

    @Before
    public void skipTheUpdateCheck() {
        // The update check runs at most every 5 minutes: mark it as just done.
        RuntimeEnvironment.getApplication().getSharedPreferences("ui.main.MainAct", Context.MODE_PRIVATE)
                .edit().putLong("sp_check_time", System.currentTimeMillis()).commit();
    }

    private static MainAct launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager, so the next line also proves that the
        // manifest's launcher entry points at MainAct.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainAct.class.getName(), intent.getComponent().getClassName());
        MainAct activity = Robolectric.buildActivity(MainAct.class, intent).setup().get();
        // Each helper calls settle() after changing the UI and before returning, so callers always
        // get a settled screen.
        settle();
        return activity;
    }

    /** The view of the tab's own fragment. */
    private static View tab(MainAct activity, int index) {
        // Returns the root view of the fragment held in activity.tabs, so shows() searches only
        // that tab and not the whole pager.
        return activity.tabs.get(index).fragment.getView();
    }

    private static void selectTab(MainAct activity, int index) throws InterruptedException {
        activity.bottomNavigation.setSelectedItemId(TAB_ITEMS[index]);
        settle();
        // Fails at once if the navigation change did not move the pager, so the later text checks
        // never run against the wrong page.
        assertEquals(index, activity.viewPager.getCurrentItem());
    }

    @Test
    public void launcherOpensMainActAndEachTabShowsItsDataFromTheDatabase() throws Exception {
        SQLiteDatabase db = DbManager.getDatabase();
        ContentValues group = new ContentValues();
        group.put("title", "读书");
        group.put("sortId", 1);
        long groupId = db.insert("subjects", null, group);
        ContentValues feed = new ContentValues();
        feed.put("title", "一篇文章");
        feed.put("url", "https://example.com/a");
        // The group's row id is stored as a string in subjectId, which links the feed to the group
        // inserted above.
        feed.put("subjectId", String.valueOf(groupId));
        feed.put("cTime", System.currentTimeMillis());
        db.insert("feeds", null, feed);
        ContentValues note = new ContentValues();
        note.put("content", "买牛奶");
        note.put("time", System.currentTimeMillis());
        db.insert("notes", null, note);

        // The rows are inserted before launch, so every tab finds them on its first load.
        MainAct activity = launch();
        assertTrue("feed home lists the feed", shows(tab(activity, 0), "一篇文章"));
        assertTrue("feed home has a tab for the group", shows(tab(activity, 0), "读书"));

        selectTab(activity, 1);
        assertTrue("notes tab lists the note", shows(tab(activity, 1), "买牛奶"));

        selectTab(activity, 2);
        assertTrue("groups tab lists the group", shows(tab(activity, 2), "读书"));

        selectTab(activity, 3);
        // The expected text is R.string.an formatted with one argument, so it matches only if the
        // tab formats that resource with the same value.
        assertTrue("my tab shows the version", shows(tab(activity, 3), activity.getString(R.string.an, "1.2.6")));

        // Going back to the first tab checks that its list is still shown after the other pages
        // were visited.
        selectTab(activity, 0);
        assertTrue(shows(tab(activity, 0), "一篇文章"));
    }

    @Test
    public void emptyListsShowTheirEmptyView() throws Exception {
        MainAct activity = launch();
        // With no rows inserted, both list tabs are expected to show the same placeholder text.
        assertTrue(shows(tab(activity, 0), "暂无数据"));
        selectTab(activity, 1);
        assertTrue(shows(tab(activity, 1), "暂无数据"));
    }

    @Test
    public void theSelectedTabSurvivesRecreation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The controller is kept, not the activity, because recreate() replaces the instance;
        // controller.get() afterwards returns the new one.
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class, intent).setup();
        settle();
        selectTab(controller.get(), 2);
        controller.recreate();
        settle();
        // Page 2 after recreation shows that the selection is restored rather than reset to page
        // 0.
        assertEquals(2, controller.get().viewPager.getCurrentItem());
    }

    @Test
    public void request599SelectsThePendingTabOnlyWhenItSucceeds() throws Exception {
        MainAct activity = launch();
        activity.pendingTabIndex = 3;
        // With RESULT_CANCELED the pager stays on page 0 even though a pending index is set.
        activity.onActivityResult(599, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(0, activity.viewPager.getCurrentItem());

        // Set again before the successful result, so this check does not depend on what the
        // cancelled call left in pendingTabIndex.
        activity.pendingTabIndex = 3;
        activity.onActivityResult(599, Activity.RESULT_OK, null);
        settle();
        assertEquals(3, activity.viewPager.getCurrentItem());
        // The bottom navigation must follow the pager as well, with the menu item for page 3
        // selected.
        assertEquals(R.id.m1, activity.bottomNavigation.getSelectedItemId());
    }
}

/*
 * Drives CollectionListAct through Robolectric, with rows written straight into the feeds table.
 * The tests cover the first page of 20 newest feeds, and the next page loading when the list is
 * scrolled to its end. They also cover taps opening the reader, and the add button's editor round
 * trip, which reloads the list only on RESULT_OK. open sets the activity up and settles, so the
 * first database load has reached the adapter before any check.
 */
package com.solnorio.android.galreto.floating;

import static com.solnorio.android.galreto.TestSupport.settle;
import static com.solnorio.android.galreto.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.ugc.AddContentAct;
import com.solnorio.android.galreto.web.WebViewAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.db.helper.DbManager;

/** CollectionListAct, the paged list of all saved feeds, started directly. */
@RunWith(RobolectricTestRunner.class)
public class CollectionListActTest {

    /**
     * Stamps the row with the current time and returns its row id, or -1 if the insert fails. A
     * null url is stored as SQL NULL.
     */
    private static long addFeed(String title, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("cTime", System.currentTimeMillis());
        return DbManager.getDatabase().insert("feeds", null, values);
    }

    private static CollectionListAct open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CollectionListAct act = Robolectric.buildActivity(CollectionListAct.class,
                new Intent(context, CollectionListAct.class)).setup().get();
        settle();
        return act;
    }

    private static View row(CollectionListAct act, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out. That is
        // why row 24 is read only after scrollToPosition.
        return act.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheNewestFeedsAndLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        // 25 rows make one full page and a short one. The first load shows 20. Reaching the end
        // calls loadMore(20 / 20 = 1) for the other 5. Nothing follows, because 25 is not a
        // multiple of 20.
        for (int i = 1; i <= 25; i++) {
            addFeed("文章 " + i, "https://example.com/" + i);
        }
        CollectionListAct act = open();
        assertEquals(20, act.adapter.getDataCount());
        // Newest first, so the last row inserted sits at position 0.
        assertTrue(shows(row(act, 0), "文章 25"));

        // A scroll far past the end stops at the bottom. A positive dy, a full page of 20 and no
        // room left below meet every paging condition.
        act.recyclerView.scrollBy(0, 100000);
        settle();
        assertEquals(25, act.adapter.getDataCount());
        act.recyclerView.scrollToPosition(24);
        settle();
        assertTrue(shows(row(act, 24), "文章 1"));
    }

    @Test
    public void tappingAFeedOpensItInTheReaderUnlessItHasNoLink() throws Exception {
        // The row without a link goes in first, so it sorts second and the linked feed is row 0.
        addFeed("无链接", null);
        long id = addFeed("有链接", "https://example.com/a");
        CollectionListAct act = open();

        row(act, 0).performClick();
        Intent reader = shadowOf(act).getNextStartedActivity();
        assertEquals(WebViewAct.class.getName(), reader.getComponent().getClassName());
        // The reader gets a FeedInfo under feed_key whose localId is the id the insert returned.
        assertEquals(id, ((FeedInfo) reader.getSerializableExtra("feed_key")).localId);

        row(act, 1).performClick();
        // A row whose url is null starts no activity.
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void addOpensTheEditorAndASavedFeedReloadsTheEmptyList() throws Exception {
        CollectionListAct act = open();
        // 暂无数据 is the empty-list text, shown inside the list itself.
        assertTrue(shows(act.recyclerView, "暂无数据"));

        TextView add = act.findViewById(R.id.jo);
        assertTrue(add.isShown());
        assertEquals("添加", add.getText().toString());
        add.performClick();
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(AddContentAct.class.getName(), started.intent.getComponent().getClassName());
        // receiveResult below answers through this same intent, so the result comes back under
        // request code 600.
        assertEquals(600, started.requestCode);

        // The editor saves the feed and reports success.
        addFeed("新文章", "https://example.com/new");
        // The row is already in the database, so only the result code decides whether the list
        // reloads. A cancelled result must leave it off screen.
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertFalse(shows(act.recyclerView, "新文章"));
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, null);
        settle();
        assertTrue(shows(act.recyclerView, "新文章"));
        assertFalse(shows(act.recyclerView, "暂无数据"));
    }
}

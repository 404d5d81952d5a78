/*
 * Drives the notes tab of MainAct, the NoteContentAct editor and the floating note windows under
 * Robolectric, checking what the screen shows against what the notes table holds. Each test seeds
 * rows with insertNote, opens the tab through openNotesTab, acts through clicks, menus or raw
 * touches, and calls settle before reading rows or dialogs. Floating-note tests first grant the
 * overlay permission in ShadowSettings. startFloatyService then builds the service the screen
 * asked for, so its windows appear in the shadow window manager, where bubbles finds them. The
 * @Before preference write and the @After service teardown keep each test independent.
 */
package com.solnorio.android.galreto.ui.notes;

import static com.solnorio.android.galreto.TestSupport.findText;
import static com.solnorio.android.galreto.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.main.MainAct;
import com.stardust.enhancedfloaty.FloatyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.common.DisplayUtils;
import app.db.helper.DbManager;
import app.db.transaction.SubjectHelper;
import app.ui.binding.NoteEditBinding;
import app.ui.binding.NoteItemBinding;

/**
 * Robolectric records activity starts, service starts, popups, dialogs and toasts instead of
 * running them on a device, which is what the shadowOf lookups below read back.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * Created once per test by startFloatyService from the first start request and reused for
     * later bubbles; it stays null in tests that never float a note.
     */
    private ServiceController<FloatyService> floatyService;

    /**
     * Runs before every test and writes the current wall-clock time under sp_check_time in the
     * ui.main.MainAct preferences; commit writes synchronously, so the value is stored before
     * MainAct is built.
     */
    @Before
    public void skipTheUpdateCheck() {
        // The update check runs at most every 5 minutes: mark it as just done.
        RuntimeEnvironment.getApplication().getSharedPreferences("ui.main.MainAct", Context.MODE_PRIVATE)
                .edit().putLong("sp_check_time", System.currentTimeMillis()).commit();
    }

    @After
    public void stopTheFloatyService() {
        // Only tests that reached startFloatyService have a controller to destroy; the others skip
        // teardown.
        if (floatyService != null) {
            floatyService.destroy();
        }
    }

    // ---- helpers ----

    private static long insertNote(String content, long time) {
        // Writes straight into the notes table, bypassing the UI; time drives the newest-first
        // order checked in the first test, and bgC and txtC get fixed values.
        ContentValues note = new ContentValues();
        note.put("content", content);
        note.put("time", time);
        note.put("bgC", 0xFFFFFFFF);
        note.put("txtC", 0xFF000000);
        // The returned row id is what the edit test compares with editor.note.localId.
        return DbManager.getDatabase().insert("notes", null, note);
    }

    /** Note contents in the table, by _id. */
    private static List<String> storedNotes() {
        List<String> notes = new ArrayList<>();
        // Ordered by _id, so this follows insertion order, unlike the newest-first order the
        // screen shows; try-with-resources closes the cursor.
        try (Cursor c = DbManager.getDatabase().query("notes", new String[]{"content"}, null, null, null, null, "_id")) {
            while (c.moveToNext()) {
                notes.add(c.getString(0));
            }
        }
        return notes;
    }

    /** Launcher → MainAct → notes tab. */
    private static MainAct openNotesTab() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start, resume and visible, using the same
        // launch intent the launcher would send.
        MainAct activity = Robolectric.buildActivity(MainAct.class, intent).setup().get();
        settle();
        // Selecting lz switches MainAct to the notes tab, which notes() then reads from index 1 of
        // activity.tabs.
        activity.bottomNavigation.setSelectedItemId(R.id.lz);
        settle();
        return activity;
    }

    private static NoteListFragment notes(MainAct activity) {
        // The cast fails with ClassCastException if tab 1 holds a different fragment.
        return (NoteListFragment) activity.tabs.get(1).fragment;
    }

    /** The note rows the list shows, top to bottom. */
    private static List<NoteItemBinding> rows(MainAct activity) throws InterruptedException {
        settle();
        RecyclerView list = notes(activity).recyclerView;
        List<NoteItemBinding> rows = new ArrayList<>();
        // Only attached children are visited, so rows scrolled out of view are not returned; the
        // tests keep to a few notes so all fit.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Data binding keeps each row's binding in the view tag keyed by dataBinding; children
            // without a NoteItemBinding are skipped.
            Object binding = list.getChildAt(i).getTag(androidx.databinding.library.R.id.dataBinding);
            if (binding instanceof NoteItemBinding) {
                rows.add((NoteItemBinding) binding);
            }
        }
        return rows;
    }

    private static List<String> shownNotes(MainAct activity) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (NoteItemBinding row : rows(activity)) {
            texts.add(row.contentText.getText().toString());
        }
        return texts;
    }

    /** Taps the row's menu strip (c8) and picks an entry of the popup. */
    private static void rowMenu(NoteItemBinding row, String entry) throws InterruptedException {
        // Confirms rootLayout is the c8 view, so a layout change fails here rather than at the
        // popup lookup.
        assertEquals(R.id.c8, row.rootLayout.getId());
        row.rootLayout.performClick();
        settle();
        // Robolectric keeps the most recent PopupWindow; the asserts check it opened, offers the
        // entry and closed after the pick.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View item = findText(popup.getContentView(), entry);
        assertNotNull("popup offers " + entry, item);
        item.performClick();
        settle();
        assertFalse(popup.isShowing());
    }

    private static MaterialDialog latestMaterialDialog() {
        // Takes the newest dialog of any type, so the cast fails if the screen last showed
        // something other than a MaterialDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (MaterialDialog) dialog;
    }

    /** The system starts the service the screen asked for; the windows it holds are then added. */
    private void startFloatyService() {
        // Each call pops one recorded start request, oldest first, and the asserts check that it
        // targets FloatyService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the floaty service was started", started);
        assertEquals(FloatyService.class.getName(), started.getComponent().getClassName());
        // A later request in the same test is only consumed; the service built the first time is
        // kept rather than replaced by a second instance.
        if (floatyService == null) {
            floatyService = Robolectric.buildService(FloatyService.class, started).create();
        }
    }

    /** Views the window manager holds (ShadowWindowManagerImpl records them). */
    private static List<View> windowViews() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The shadow keeps every view added to the window manager and not yet removed, which is
        // how bubbles sees a window appear and close.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The floating note windows, oldest first. */
    private static List<View> bubbles() {
        List<View> bubbles = new ArrayList<>();
        for (View v : windowViews()) {
            // A window counts as a floating note only if it contains floaty_input; every other
            // window is ignored.
            if (v.findViewById(R.id.floaty_input) != null) {
                bubbles.add(v);
            }
        }
        return bubbles;
    }

    private static WindowManager.LayoutParams params(View bubble) {
        // Window views carry WindowManager.LayoutParams, whose x, width and flags the tests read
        // to follow moves and focus changes.
        return (WindowManager.LayoutParams) bubble.getLayoutParams();
    }

    private static void touch(View view, int action, float rawX, float rawY) {
        // One pointer with metaState 0; on a fresh event the given x and y serve as both raw and
        // local coordinates, and recycle returns it to the pool.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    // ---- 1. see the notes ----

    @Test
    public void notesTabListsTheNotesNewestFirstAndAnEditorSaveReloadsThemOnce() throws Exception {
        // Time 2000 is newer than 1000, so 新的便签 must be listed first.
        insertNote("旧的便签", 1000L);
        insertNote("新的便签", 2000L);
        MainAct activity = openNotesTab();
        assertEquals(List.of("新的便签", "旧的便签"), shownNotes(activity));

        // Only a RESULT_OK for the editor's request reloads, and it replaces the rows.
        insertNote("第三条", 3000L);
        // Request code 600 with RESULT_CANCELED keeps the two rows, although a third note is
        // already in the table.
        notes(activity).onActivityResult(600, Activity.RESULT_CANCELED, null);
        assertEquals(2, shownNotes(activity).size());
        notes(activity).onActivityResult(600, Activity.RESULT_OK, null);
        settle();
        // Three rows ordered 3000, 2000, 1000 and no duplicates show the reload replaced the rows
        // rather than appending to them.
        assertEquals(List.of("第三条", "新的便签", "旧的便签"), shownNotes(activity));
    }

    // ---- 2. edit a note ----

    @Test
    public void editFromTheRowMenuOpensTheEditorWhoseSaveUpdatesTheNoteAndTheList() throws Exception {
        long id = insertNote("买牛奶", 1000L);
        MainAct activity = openNotesTab();
        rowMenu(rows(activity).get(0), "编辑");

        // The start is recorded, not run, so the captured intent is replayed into a real
        // NoteContentAct below.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NoteContentAct.class.getName(), intent.getComponent().getClassName());
        NoteContentAct editor = Robolectric.buildActivity(NoteContentAct.class, intent).setup().get();
        NoteEditBinding binding = editor.binding;
        assertEquals("买牛奶", binding.contentInput.getText().toString());
        binding.contentInput.setText("买牛奶和面包");
        // Clicking o5 with non-empty text sets RESULT_OK, finishes the editor and rewrites the
        // row.
        editor.findViewById(R.id.o5).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        assertEquals(List.of("买牛奶和面包"), storedNotes());
        // One stored note and an unchanged localId show the save updated the row instead of
        // inserting one.
        assertEquals(id, editor.note.localId);

        // receiveResult hands the recorded request back to MainAct with RESULT_OK, which is what
        // makes the list reload.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(List.of("买牛奶和面包"), shownNotes(activity));
    }

    @Test
    public void theEditorRefusesEmptyContentAndWithoutANoteCreatesOne() throws Exception {
        // An intent that names no note, so the editor opens empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteContentAct.class);
        NoteContentAct editor = Robolectric.buildActivity(NoteContentAct.class, intent).setup().get();
        editor.findViewById(R.id.o5).performClick();
        // Empty content shows the gd toast, keeps the editor open and writes nothing.
        assertEquals(editor.getString(R.string.gd), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(storedNotes().isEmpty());

        editor.binding.contentInput.setText("新便签");
        editor.findViewById(R.id.o5).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(List.of("新便签"), storedNotes());
    }

    // ---- 3. delete a note ----

    @Test
    public void deleteFromTheRowMenuOrALongPressRemovesTheNoteAfterConfirming() throws Exception {
        insertNote("甲", 1000L);
        insertNote("乙", 2000L);
        MainAct activity = openNotesTab();

        // Row 0 is 乙, the newer note; deleting it leaves 甲 both on screen and in the table.
        rowMenu(rows(activity).get(0), "删除");
        MaterialDialog confirm = latestMaterialDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(List.of("甲"), shownNotes(activity));
        assertEquals(List.of("甲"), storedNotes());

        // A long press asks too; cancelling keeps the note, confirming removes it.
        assertTrue(rows(activity).get(0).contentLayout.performLongClick());
        latestMaterialDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(List.of("甲"), storedNotes());
        rows(activity).get(0).contentLayout.performLongClick();
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(shownNotes(activity).isEmpty());
        assertTrue(storedNotes().isEmpty());
        // With the last note gone the empty view offers a new floating note again.
        assertTrue(notes(activity).emptyViewInfo.actionButton.isShown());
    }

    // ---- 4. note colours need activation ----

    @Test
    public void withoutActivationTheColourPickersOnlyOfferActivation() throws Exception {
        insertNote("便签", 1000L);
        MainAct activity = openNotesTab();
        rowMenu(rows(activity).get(0), "编辑");
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        NoteContentAct editor = Robolectric.buildActivity(NoteContentAct.class, intent).setup().get();
        // Captured before the prompts so the end of the test can show that neither colour changed.
        int bg = editor.note.bgColor;
        int txt = editor.note.txtColor;

        // Without activation jd and jc both show the same prompt; negative simply closes it.
        editor.findViewById(R.id.jd).performClick();
        MaterialDialog prompt = latestMaterialDialog();
        assertEquals("当前属于 VIP 功能，是否需要激活 VIP?", prompt.getContentView().getText().toString());
        prompt.getActionButton(DialogAction.NEGATIVE).performClick();

        editor.findViewById(R.id.jc).performClick();
        prompt = latestMaterialDialog();
        assertEquals("当前属于 VIP 功能，是否需要激活 VIP?", prompt.getContentView().getText().toString());
        // Positive leads on to an AlertDialog whose own positive button is not pressed.
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        // Its positive button would ask the account server for a web-login token: the test stops here.
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertNotNull(info.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(bg, editor.note.bgColor);
        assertEquals(txt, editor.note.txtColor);
    }

    @Test
    public void aColourTouchedOnTheWheelAndThenCancelledIsNotSaved() throws Exception {
        SubjectHelper.userInfo.isActivate = true; // set by the test only, to reach the picker
        try {
            // A new note, so bg is the editor's default background colour.
            NoteContentAct editor = Robolectric.buildActivity(NoteContentAct.class,
                    new Intent(RuntimeEnvironment.getApplication(), NoteContentAct.class)).setup().get();
            int bg = editor.note.bgColor;
            editor.findViewById(R.id.jc).performClick();
            settle();
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            // The AlertDialog's custom slot holds the picker; the first child of its first child
            // is taken as the wheel.
            ViewGroup shown = (ViewGroup) ((ViewGroup) picker.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
            View wheel = ((ViewGroup) shown.getChildAt(0)).getChildAt(0);
            // Down then up at 96% of the width on the vertical middle completes a touch near the
            // wheel's right edge.
            touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() * 0.96f, wheel.getHeight() / 2f);
            touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() * 0.96f, wheel.getHeight() / 2f);
            picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            settle();

            editor.binding.contentInput.setText("便签");
            editor.findViewById(R.id.o5).performClick();
            // The table holds only this note, so the first row is it, and its bgC must still equal
            // the default.
            try (Cursor c = DbManager.getDatabase().query("notes", new String[]{"bgC"}, null, null, null, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals(bg, c.getInt(0));
            }
        } finally {
            // Reset in finally so a failing assertion does not leave later tests activated.
            SubjectHelper.userInfo.isActivate = false;
        }
    }

    // ---- 5. floating notes ----

    @Test
    public void aNewFloatingNoteCollapsesExpandsDragsToAnEdgeAndSavesItsText() throws Exception {
        // Without the permission the screen shows the fc toast instead of starting the service, as
        // the last test checks.
        ShadowSettings.setCanDrawOverlays(true);
        MainAct activity = openNotesTab();
        // With no notes, the empty view's action button creates a new floating note.
        notes(activity).emptyViewInfo.actionButton.performClick();
        startFloatyService();
        settle();
        View bubble = bubbles().get(0);
        View icon = bubble.findViewById(R.id.jw);
        View panel = bubble.findViewById(R.id.floaty_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((EditText) bubble.findViewById(R.id.floaty_input)).setText("浮动的想法");

        // Collapse to the 36 dp icon at the left edge.
        bubble.findViewById(R.id.ih).performClick();
        // 36 dp in pixels for the current density, e.g. 108 px at a density of 3; x 0 is the left
        // edge.
        int size = DisplayUtils.dpToPx(activity, 36);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(size, params(bubble).width);
        assertEquals(0, params(bubble).x);

        // Drag it to the right half: on release it snaps to the right edge.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 300);
        // Three quarters of the screen width puts the release point in the right half.
        touch(icon, MotionEvent.ACTION_MOVE, DisplayUtils.screenWidth * 3 / 4, 400);
        touch(icon, MotionEvent.ACTION_UP, DisplayUtils.screenWidth * 3 / 4, 400);
        // Idling the main looper for 1000 ms lets delayed snap work run before x is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The snapped x leaves room for the icon and a 6 px margin, e.g. 1080 - 108 - 6 = 966 on a
        // 1080 px screen.
        assertEquals(DisplayUtils.screenWidth - size - 6, params(bubble).x);
        assertEquals(View.VISIBLE, icon.getVisibility());

        // A tap expands it again to its former place and size.
        touch(icon, MotionEvent.ACTION_DOWN, 100, 400);
        touch(icon, MotionEvent.ACTION_UP, 100, 400);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The expanded width is a third of the screen, e.g. 360 px on a 1080 px screen.
        assertEquals(DisplayUtils.screenWidth / 3, params(bubble).width);

        // Save stores the text and closes the window.
        bubble.findViewById(R.id.oy).performClick();
        assertEquals(List.of("浮动的想法"), storedNotes());
        assertTrue(bubbles().isEmpty());
    }

    @Test
    public void tappingANoteFloatsItAndLosingFocusSavesItsText() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        insertNote("原来的", 1000L);
        MainAct activity = openNotesTab();
        // Tapping a row's content floats that existing note, carrying its text into the window.
        rows(activity).get(0).contentLayout.performClick();
        startFloatyService();
        settle();
        View bubble = bubbles().get(0);
        EditText input = bubble.findViewById(R.id.floaty_input);
        assertEquals("原来的", input.getText().toString());

        // A touch outside the note makes the window unfocusable and saves the note in its row.
        input.setText("改过的");
        // ACTION_OUTSIDE is the event a window gets for touches beyond its bounds; here it is
        // dispatched directly.
        touch(bubble, MotionEvent.ACTION_OUTSIDE, -50, -50);
        assertTrue((params(bubble).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        assertEquals(List.of("改过的"), storedNotes());
        // Tapping the input makes it focusable again.
        input.performClick();
        // The cleared FLAG_NOT_FOCUSABLE bit lets the window take focus and keyboard input again.
        assertEquals(0, params(bubble).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Test
    public void newFloatingNotesFromTheMenuCycleTheirColoursAndNeedTheOverlayPermission() throws Exception {
        MainAct activity = openNotesTab();
        // The options menu item hw is the new floating note command.
        MenuItem newNote = shadowOf(activity).getOptionsMenu().findItem(R.id.hw);

        // Without the permission: its toast, and no service or window.
        ShadowSettings.setCanDrawOverlays(false);
        // onMenuItemSelected with FEATURE_OPTIONS_PANEL takes the same path a tap on the menu item
        // takes.
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, newNote));
        assertEquals(activity.getString(R.string.fc), ShadowToast.getTextOfLatestToast());
        // Null means no start request was queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(bubbles().isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, newNote));
        // Only the first request is consumed and turned into a service; the second selection
        // follows without another startFloatyService, yet two windows are expected.
        startFloatyService();
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, newNote));
        settle();
        List<View> bubbles = bubbles();
        assertEquals(2, bubbles.size());
        // Each panel background is read as a ColorDrawable; only that two consecutive notes differ
        // is checked, not which colours they get.
        int first = ((ColorDrawable) bubbles.get(0).findViewById(R.id.floaty_panel).getBackground()).getColor();
        int second = ((ColorDrawable) bubbles.get(1).findViewById(R.id.floaty_panel).getBackground()).getColor();
        assertTrue("each new note takes the next colour", first != second);
    }
}

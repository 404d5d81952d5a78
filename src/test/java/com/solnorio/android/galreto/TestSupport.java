/*
 * Shared helpers for screen tests that run on Robolectric's paused main looper. settle and
 * settleUntil alternate looper idles with short sleeps, so background threads can post results
 * that then get run. The view helpers walk view trees depth-first to find text. startAppAt runs
 * application start-up again on a fresh AndroidApp, against a chosen server. The remaining helpers
 * set the clipboard or read the feeds table and the latest dialog.
 */
package com.solnorio.android.galreto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnorio.android.galreto.app.AndroidApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.db.helper.DbManager;
import app.util.CompatUtils;

/** Helpers the screen tests share: letting the app settle, finding shown text, restarting the app, the copied-link offer. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Idles the main looper while background RxJava work finishes. */
    public static void settle() throws InterruptedException {
        // Twenty rounds of idle plus a 25 ms sleep give background threads about half a second to
        // post back. The final idle runs whatever was posted during the last sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The condition is checked before each round, at most 400 rounds, which is about 10 s of
     * sleep. If it never holds, the method just returns without failing. The closing settle then
     * drains what the last round posted.
     */
    public static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        settle();
    }

    /** Whether a shown text view under view holds exactly text. */
    public static boolean shows(View view, String text) {
        // isShown also checks every ancestor, so a hidden view ends the search for its whole
        // subtree.
        if (!view.isShown()) {
            return false;
        }
        // contentEquals compares with any CharSequence, spans included. Only an exact match
        // counts, not a substring.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text view under view that holds exactly text, shown or not; null when there is none. */
    public static TextView findText(View view, String text) {
        // Unlike shows, visibility is not checked, so text in a hidden row or popup can still be
        // found. The first match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A new start of the app with the API at url (null: the code's URL). */
    public static void startAppAt(String url) {
        // The property is set or cleared before onCreate runs, so the new start sees the chosen
        // value.
        if (url == null) {
            System.clearProperty("galreto.server");
        } else {
            System.setProperty("galreto.server", url);
        }
        // Clears the static API client left by an earlier start, so any client present afterwards
        // comes from this start.
        CompatUtils.client = null;
        AndroidApp app = new AndroidApp();
        // A new Application has no context until one is attached, so attachBaseContext must come
        // before onCreate. It borrows the base context of Robolectric's own application.
        app.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        app.onCreate();
    }

    public static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with one plain-text item labelled text, as a copy in another
        // app would.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static String feedColumn(String url, String column) {
        // Reads the first row whose url matches. It returns null both when no row matches and when
        // that row's column is SQL NULL.
        try (Cursor cursor = DbManager.getDatabase().query("feeds", new String[]{column}, "url = ?",
                new String[]{url}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Whether the main screen's "添加 URL" dialog is showing. */
    public static boolean offered() {
        // Only the most recent dialog is checked, so an offer covered by a later dialog reads as
        // not offered. The title must match exactly.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing()
                && "添加 URL".contentEquals(((MaterialDialog) dialog).getTitleView().getText());
    }
}

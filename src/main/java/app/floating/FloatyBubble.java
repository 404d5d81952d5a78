package app.floating;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lornelio.malt.api.model.NoteInfo;
import com.solnorio.android.galreto.R;
import com.stardust.enhancedfloaty.FloatyService;

import java.util.ArrayList;
import java.util.List;

import app.common.DisplayUtils;
import app.floaty.window.FloatDialog;
import app.floaty.window.FloatyContent;

/**
 * Floating note content that switches between a collapsed icon and an expanded editor. It keeps
 * the expanded position and size while collapsed.
 */
public class FloatyBubble extends FloatyContent.Base {
    public FloatDialog window;
    public EditText input;
    public View collapsedView, expandedView;
    public float lastRawX, lastRawY;
    public int savedX, savedY, savedWidth, savedHeight;

    public long downTime;
    public int bubbleSize;
    public ValueAnimator snapAnimator;
    public NoteInfo noteInfo;
    /**
     * colors and textColors are paired by index, so both arrays must keep the same length.
     */
    public int[] colors = {Color.parseColor("#4169E1"), Color.parseColor("#5F9EA0"),
            Color.parseColor("#3CB371"), Color.parseColor("#DB7093"),
            Color.parseColor("#DAA520"), Color.parseColor("#A0522D"),
            Color.parseColor("#CD5C5C")};
    public int[] textColors = {Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"),
            Color.parseColor("#000000"), Color.parseColor("#FFFFFF"),
            Color.parseColor("#000000"), Color.parseColor("#FFFFFF"),
            Color.parseColor("#FFFFFF")};
    public boolean active = true;

    public FloatyBubble() {
        noteInfo = new NoteInfo();
        // The static counter cycles new bubbles through the seven colors, so the eighth bubble
        // reuses the first.
        colorIndex = colorCounter++ % colors.length;
        noteInfo.bgColor = colors[colorIndex];
        noteInfo.txtColor = textColors[colorIndex];
        noteInfo.time = System.currentTimeMillis();
    }

    /**
     * A note passed in keeps its own colors. Only a time of 0 is replaced with the current time.
     */
    public FloatyBubble(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
        if (this.noteInfo.time == 0) {
            this.noteInfo.time = System.currentTimeMillis();
        }
    }

    public static int colorCounter = 0;
    public int colorIndex = 0;

    public static void show(View view) {
        FloatDialog win = new FloatDialog(new FloatyBubble());
        FloatyService.ʻ(win);
    }

    public boolean dragging = false;

    /**
     * Acts only while expanded, so a second call does not overwrite the saved geometry with the
     * collapsed size.
     */
    public void minimize(FloatDialog window, FloatyService service, View view) {
        if (expandedView.getVisibility() == View.VISIBLE) {
            collapsedView.setVisibility(View.VISIBLE);
            expandedView.setVisibility(View.GONE);

            WindowManager.LayoutParams layoutParams = window.layoutParams;
            savedX = layoutParams.x;
            savedY = layoutParams.y;
            savedWidth = layoutParams.width;
            savedHeight = layoutParams.height;

            // Change to minimized
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // The collapsed bubble docks at the left edge as a 36 dp square and keeps its y.
            layoutParams.x = 0;
            layoutParams.width = DisplayUtils.dpToPx(service, 36);
            layoutParams.height = DisplayUtils.dpToPx(service, 36);

            window.setLayoutParams(layoutParams);
            window.windowManager.updateViewLayout(window.windowView, window.layoutParams);
        }
    }

    public View findIconView(View view) {
        return view.findViewById(R.id.jw);
    }

    /**
     * The drawing rect is in view-local coordinates. It is shifted by the on-screen location so x
     * and y are compared as screen coordinates.
     */
    public final boolean isInside(View view, int x, int y) {
        Rect rect = new Rect();
        int[] location = new int[2];
        view.getDrawingRect(rect);
        view.getLocationOnScreen(location);
        rect.offset(location[0], location[1]);
        return rect.contains(x, y);
    }

    public List<View> findButtons(View view) {
        List<View> views = new ArrayList<>();
        views.add(view.findViewById(R.id.oy));
        views.add(view.findViewById(R.id.ih));
        return views;
    }

    public void focusAndShowKeyboard(Context ctx, View view) {
        // The keyboard is requested only if the view actually took focus.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }
    }
}

package app.floating;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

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
        FloatyService.addWindow(win);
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

            WindowManager.LayoutParams layoutParams = window.windowLayoutParams;
            savedX = layoutParams.x;
            savedY = layoutParams.y;
            savedWidth = layoutParams.width;
            savedHeight = layoutParams.height;

            // Change to minimized
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // The listeners flip NOT_FOCUSABLE by XOR only while inactive, so the flag set here must
            // go with active = false, or the next tap on the input would set it again.
            active = false;
            // The collapsed bubble docks at the left edge as a 36 dp square and keeps its y.
            layoutParams.x = 0;
            layoutParams.width = DisplayUtils.dpToPx(service, 36);
            layoutParams.height = DisplayUtils.dpToPx(service, 36);

            window.setWindowLayoutParams(layoutParams);
            window.windowManager.updateViewLayout(window.windowView, window.windowLayoutParams);
        }
    }

    /**
     * Builds the note's view for its window and wires it: the collapsed icon drags the window and
     * expands it on a tap; the expanded editor shows the note in its colours. A tap on the input
     * makes the window focusable, a touch outside makes it translucent and unfocusable and saves
     * the note; the first button saves and closes, the second collapses to the icon.
     */
    @Override
    public View inflateView(FloatyService service, FloatDialog window) {
        this.window = window;
        View view = LayoutInflater.from(service).inflate(R.layout.floaty_note, null);
        // The collapsed size minimize gives the window, which the edge snap needs.
        bubbleSize = DisplayUtils.dpToPx(service, 36);
        collapsedView = findIconView(view);
        expandedView = view.findViewById(R.id.floaty_panel);
        input = view.findViewById(R.id.floaty_input);

        expandedView.setBackgroundColor(noteInfo.bgColor);
        input.setTextColor(noteInfo.txtColor);
        input.setText(noteInfo.content);

        collapsedView.setOnTouchListener(new DragTouchListener(this));
        // Touches outside the window arrive at the root view only (ACTION_OUTSIDE).
        view.setOnTouchListener(new InputTouchListener(this, expandedView));
        input.setOnClickListener(new EditFocusClickListener(this, expandedView, window, service));
        List<View> buttons = findButtons(view);
        for (View button : buttons) {
            ((TextView) button).setTextColor(noteInfo.txtColor);
        }
        buttons.get(0).setOnClickListener(new SaveClickListener(this, window));
        buttons.get(1).setOnClickListener(v -> minimize(window, service, v));
        return view;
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

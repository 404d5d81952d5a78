/*
 * Switches a floating note between editing and passive modes depending on where each touch lands.
 * A touch inside the host view shows the note color and makes the window focusable. Any other
 * touch dims the background, makes the window unfocusable, hides the keyboard and saves non-empty
 * text. The shared host.active flag, also set by EditFocusClickListener, decides whether the
 * window flags change. It always returns false, so the touch is not consumed.
 */
package app.floating;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.util.CompatUtils;

/**
 * 输入框触摸事件
 */
public class InputTouchListener implements View.OnTouchListener {
    public final FloatyBubble host;
    public final View view;

    public InputTouchListener(FloatyBubble host, View view) {
        this.host = host;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (host.isInside(view, (int) event.getRawX(), (int) event.getRawY())) {
            view.setBackgroundColor(host.noteInfo.bgColor);
            if (!host.active) {
                // The XOR clears FLAG_NOT_FOCUSABLE only because the flag is set while active is
                // false; the passive branch below sets it again with OR.
                host.window.windowLayoutParams.flags ^= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                host.window.setWindowLayoutParams(host.window.windowLayoutParams);
                host.window.windowManager.updateViewLayout(host.window.windowView, host.window.windowLayoutParams);
                host.active = true;
            }
        } else {
            // 设置半透明
            int alpha = Color.alpha(host.noteInfo.bgColor);
            // Alpha is scaled to 80% with rounding, so an opaque 255 becomes 204 and 100 becomes
            // 80, while the RGB channels stay as they are.
            alpha = Math.round(0.8f * alpha);
            int red = Color.red(host.noteInfo.bgColor);
            int green = Color.green(host.noteInfo.bgColor);
            int blue = Color.blue(host.noteInfo.bgColor);
            int newNoteBgColor = Color.argb(alpha, red, green, blue);
            view.setBackgroundColor(newNoteBgColor);

            if (host.active) {
                host.window.windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                host.window.setWindowLayoutParams(host.window.windowLayoutParams);
                host.window.windowManager.updateViewLayout(host.window.windowView, host.window.windowLayoutParams);
                host.active = false;

                // 隐藏输入法
                Context context = host.window.context;
                View inputView = host.input;
                if (inputView != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                    }
                }

                // Empty text is not saved, so a cleared input leaves the earlier content in
                // noteInfo; saveNote's result becomes the note's localId.
                Editable txtInput = host.input.getText();
                if (!TextUtils.isEmpty(txtInput)) {
                    host.noteInfo.content = txtInput.toString();
                    host.noteInfo.localId = CompatUtils.saveNote(host.noteInfo);
                }
            }
        }
        return false;
    }
}

/*
 * On a tap, puts a floating note into editing mode: it makes the dialog window focusable if the
 * note was inactive, then focuses the host's input and shows the keyboard 50 ms later. The host's
 * active flag is shared with InputTouchListener, which clears it again.
 */
package app.floating;

import android.view.View;
import android.view.WindowManager;

import com.stardust.enhancedfloaty.FloatyService;

import app.floaty.window.FloatDialog;

/**
 * 前台点击
 */
public class EditFocusClickListener implements View.OnClickListener {
    public final View view;
    public final FloatDialog dialog;
    public final FloatyService service;
    public final FloatyBubble host;

    public EditFocusClickListener(FloatyBubble host, View view, FloatDialog dialog, FloatyService service) {
        this.host = host;
        this.view = view;
        this.dialog = dialog;
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        // The flag is toggled only while inactive, because toggling an already focusable window
        // would make it unfocusable again.
        if (!host.active) {
            view.setBackgroundColor(host.noteInfo.bgColor);
            // 切换为可获取焦点
            dialog.windowLayoutParams.flags ^= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            dialog.setWindowLayoutParams(dialog.windowLayoutParams);
            // The changed flags reach the live window only through updateViewLayout.
            dialog.windowManager.updateViewLayout(dialog.windowView, dialog.windowLayoutParams);
        }
        host.active = true;
        host.input.requestFocus();
        host.input.postDelayed(() -> host.focusAndShowKeyboard(service, v), 50);
    }
}

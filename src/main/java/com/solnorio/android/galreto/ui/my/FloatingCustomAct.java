/*
 * Lets the user customize the floating ball's size, color and hidden flag, and reset size and
 * color to defaults. initView loads saved values, wires the seek bar and click listeners, and
 * pushes the values into the data binding. Each change is applied at once through FloatingManager
 * and, apart from mid-drag sizes, saved in Prefs. The binding must exist before onClick runs,
 * because every branch but the toggle writes through it.
 */
package com.solnorio.android.galreto.ui.my;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;

import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.ui.BaseEnjoyActivity;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.xw.repo.BubbleSeekBar;

import app.util2.ContentUtils;
import app.ui.binding.SettingsBaseBinding;
import app.floating.FloatingManager;
import app.my.dialogs.BallColorChangeListener;
import app.my.dialogs.ColorPickListener;
import app.my.dialogs.BallColorSelectListener;
import app.my.dialogs.BallColorRestoreClick;
import app.common.DisplayUtils;
import app.common.Prefs;
import app.util.CompatUtils;

public class FloatingCustomAct extends BaseEnjoyActivity implements View.OnClickListener {

    public SettingsBaseBinding binding;
    public int ballSize;
    public String ballColor;
    /**
     * Held as an observable and handed to the binding, so flipping it in onClick updates the
     * layout without another setBallHidden call.
     */
    public ObservableBoolean ballHidden = new ObservableBoolean(false);

    @Override
    public void initView(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.ac);
        // These keys and defaults are the same ones the reset branch of onClick writes, so a reset
        // matches a fresh install.
        ballSize = Prefs.getInt("sp_float_ball_size_key", 36);
        ballColor = Prefs.getString("sp_float_ball_color_key", "F0CDCDCD");
        // The hidden state comes from the AndroidApp static, not from Prefs, so the screen shows
        // the in-memory flag that onClick keeps in sync.
        ballHidden.set(AndroidApp.ballHidden);
        binding.sizeSection.setOnClickListener(this);
        binding.colorRow.setOnClickListener(this);
        binding.hiddenRow.setOnClickListener(this);
        binding.sizeRow.setOnClickListener(this);
        // seekbar
        binding.seekBar.setBubbleColor(CompatUtils.resolveColor(this, R.attr.ef));
        // The progress is set before the listener is attached, so any callback from this call
        // cannot reach the handlers below.
        binding.seekBar.setProgress(ballSize);
        binding.seekBar.setTrackColor(CompatUtils.resolveColor(this, R.attr.b5));
        binding.seekBar.setSecondTrackColor(CompatUtils.resolveColor(this, R.attr.ef));
        binding.seekBar.setThumbColor(CompatUtils.resolveColor(this, R.attr.ef));
        binding.seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // While dragging, only the field, the label and the live ball change. For example,
                // dragging to 40 shows "40" and resizes the ball, but Prefs keeps the old size
                // until a later callback saves it.
                ballSize = progress;
                binding.setBallSize(ballSize + "");
                FloatingManager.setBallSize(DisplayUtils.dpToPx(FloatingCustomAct.this, progress));
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // The saved value is written on release, together with the same display updates as
                // during the drag.
                Prefs.put("sp_float_ball_size_key", progress);
                ballSize = progress;
                binding.setBallSize(progress + "");
                FloatingManager.setBallSize(DisplayUtils.dpToPx(FloatingCustomAct.this, progress));
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // This repeats the release writes. Saving the same value twice leaves Prefs
                // unchanged.
                Prefs.put("sp_float_ball_size_key", progress);
                ballSize = progress;
                binding.setBallSize(progress + "");
                FloatingManager.setBallSize(DisplayUtils.dpToPx(FloatingCustomAct.this, progress));
            }
        });
        // data
        binding.setBallColor(ballColor);
        // The binding takes the size as a String, so the int is joined with "" to convert it.
        binding.setBallSize(ballSize + "");
        binding.setBallHidden(ballHidden);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.eu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.by:
                // Reset sets the binding, seek bar, Prefs and live ball separately, so the ball
                // updates even if the seek bar raises no callback.
                binding.setBallColor("F0CDCDCD");
                binding.seekBar.setProgress(36.0F);
                Prefs.put("sp_float_ball_color_key", "F0CDCDCD");
                Prefs.put("sp_float_ball_size_key", 36);
                FloatingManager.setBallColor(ContentUtils.parseColor("F0CDCDCD"));
                FloatingManager.setBallSize(DisplayUtils.dpToPx(this, 36.0F));
                break;
            case R.id.j2:
                // The flip is copied to the static that initView reads and saved under its own
                // key.
                ballHidden.set(!ballHidden.get());
                AndroidApp.ballHidden = ballHidden.get();
                Prefs.put("sp_ball_hidden_key", AndroidApp.ballHidden);
                break;
            case R.id.ja:
                // The color read before the dialog opens is both the wheel's starting color and
                // the value given to the negative button's handler.
                int color = ContentUtils.getFloatBallColor();
                Context context = this.context;
                ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(context);
                builder.setTitle("选择颜色");
                builder.initialColor(color);
                builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
                builder.density(12);
                builder.showBorder(true);
                builder.setOnColorChangedListener(new BallColorChangeListener(this));
                builder.setOnColorSelectedListener(new BallColorSelectListener(this));
                ColorPickListener pickListener = new ColorPickListener(this);
                builder.setPositiveButton("确定", pickListener);
                BallColorRestoreClick cancelClick = new BallColorRestoreClick(this, color);
                builder.setNegativeButton("取消", cancelClick);
                Dialog dialog = builder.build();
                // With both flags off, neither an outside touch nor Back dismisses the dialog, so
                // only its buttons close it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                break;
        }
    }
}

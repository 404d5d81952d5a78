/*
 * A LinearLayout that inflates the ball layout, tints its image with the stored ball color and
 * reports itself as a square of bollSize pixels. The size comes from a dp preference clamped to
 * 24–48, and FloatingManager can replace it later through setBollSize.
 */
package app.floating;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.ImageViewCompat;

import com.solnorio.android.galreto.R;

import app.common.DisplayUtils;
import app.common.Prefs;
import app.util2.ContentUtils;

/**
 * 悬浮球
 */
public class FloatBallView extends LinearLayout {

    public ImageView bollView;
    public int bollSize = 72;

    public FloatBallView(Context context) {
        super(context, null, 0, 0);

        LayoutInflater.from(context).inflate(R.layout.cb, this, true);
        bollView = findViewById(R.id.g3);
        int color = ContentUtils.getFloatBallColor();
        ImageViewCompat.setImageTintList(bollView, ColorStateList.valueOf(color));
        int sizeDp = Prefs.getInt("sp_float_ball_size_key", 36);
        // 限制在 24 ~ 48 之间
        sizeDp = Math.max(Math.min(sizeDp, 48), 24);
        bollSize = DisplayUtils.dpToPx(getContext(), sizeDp);
    }

    /**
     * 设置宽高
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This replaces whatever the children measured, so the view is always a bollSize square,
        // whatever the measure specs.
        setMeasuredDimension(bollSize, bollSize);
    }

    public int getBollSize() {
        return bollSize;
    }

    public void setBollSize(int bollSize) {
        this.bollSize = bollSize;
    }

    public ImageView getBollView() {
        return bollView;
    }
}

package com.solnorio.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Root view of the empty-list layout b4. The child fields are filled by
 * DeviceHelper.inflateEmptyView; actionButton starts hidden and screens show it as needed.
 */
public class EmptyViewInfo extends FrameLayout {

    public LinearLayout contentView;
    public ImageView iconView;
    public TextView titleView;
    public TextView messageView;
    public TextView actionButton;

    public EmptyViewInfo(Context context) {
        super(context);
    }

    public EmptyViewInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyViewInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Reserves space for divider lines in a vertical RecyclerView and paints a drawable into that
 * space. getItemOffsets leaves dividerHeight pixels above or below each row, and onDraw draws into
 * exactly those gaps. Both methods apply the same first-row and last-row rules, so changing one
 * without the other makes lines overlap rows or leaves empty gaps. A null drawable disables both.
 */
package com.binding.recycler.holders.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solnorio.android.galreto.R;

/**
 * Draws a drawable as a horizontal line between the rows of a vertical list. showFirst also draws
 * one above the first row and showLast one below the last row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public final Drawable divider;
    public final boolean showFirst;
    public final boolean showLast;

    public DividerItemDecoration(Context context, int drawableRes, boolean showFirst, boolean showLast) {
        // ContextCompat.getDrawable can return null; the null checks below then leave the list
        // without space or lines.
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        this.showFirst = showFirst;
        this.showLast = showLast;
    }

    /**
     * The same divider with the app's default line drawable (ed).
     */
    public DividerItemDecoration(Context context, boolean showFirst, boolean showLast) {
        this(context, R.drawable.ed, showFirst, showLast);
    }

    public int dividerHeight() {
        // A drawable without a size (e.g. a plain colour) still gives a 1 px line.
        return divider == null ? 0 : Math.max(divider.getIntrinsicHeight(), 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION comes for a view that is being removed or has no adapter position yet; such
        // a view gets no offset.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || divider == null) {
            return;
        }
        int height = dividerHeight();
        // Taken from the adapter count in state, so the last row is known even when it is off
        // screen. With a single item, last is 0.
        int last = state.getItemCount() - 1;
        // Example with 3 items, height 2 and showLast false: rows 0 and 1 get bottom 2 and row 2
        // gets 0. Row 0 gets top 2 only with showFirst.
        outRect.top = position == 0 && showFirst ? height : 0;
        // Every row but the last has a line under it; the last one only with showLast.
        outRect.bottom = position < last || showLast ? height : 0;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Lines span the list's width inside its horizontal padding, whatever the child's own
        // width.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = dividerHeight();
        int last = state.getItemCount() - 1;
        // Only attached children are visited, so only rows on screen get lines drawn.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // Margins are added because layout places decoration insets outside a child's margins.
            // This puts each line in the gap that getItemOffsets reserved.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the translation keeps lines moving with rows during animations that shift
            // them vertically.
            int translation = Math.round(child.getTranslationY());
            if (position == 0 && showFirst) {
                // The top line ends at the row's top edge above its margin and extends height
                // pixels upward into the reserved gap.
                int bottom = child.getTop() - params.topMargin + translation;
                divider.setBounds(left, bottom - height, right, bottom);
                divider.draw(canvas);
            }
            if (position < last || showLast) {
                // Example: a row with bottom 100, bottom margin 4 and height 2 gets a line from
                // 104 to 106.
                int top = child.getBottom() + params.bottomMargin + translation;
                divider.setBounds(left, top, right, top + height);
                divider.draw(canvas);
            }
        }
    }
}

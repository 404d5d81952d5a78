package app.swipe;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item touch callback with separate movement flags for grid and list layouts. Swipe and move
 * events are passed on to the holder and to the listener.
 */
public class SwipeCallback extends ItemTouchHelper.Callback {

    public final OnItemMoveListener moveListener;

    public SwipeCallback(OnItemMoveListener moveListener) {
        super();
        this.moveListener = moveListener;
    }

    // packed movement flags, one set for grids and one for lists
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
            return 983055; // gallery
        else return 208947; // list
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Refuses moves between holders of different view types. Otherwise it reports both adapter
        // positions and accepts the move, whatever onMove returns.
        if (source.getItemViewType() != target.getItemViewType()) return false;
        this.moveListener.onMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The view fades with horizontal distance: dX of -150 on a 300-wide item gives an
            // alpha of 0.5.
            float alpha = 1 - (Math.abs(dX) / viewHolder.itemView.getWidth());
            viewHolder.itemView.setAlpha(alpha); // fades the view (100% to 0) as it moves horizontally
            viewHolder.itemView.setTranslationX(dX);
        } else super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    // notifies the holder when it is selected with a non-zero action state
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The holder is notified before super runs, and only for a non-zero action state.
        if (actionState != 0 && viewHolder instanceof SwipeActions)
            ((SwipeActions) viewHolder).onSelected();
        super.onSelectedChanged(viewHolder, actionState);
    }

    // Swiping is switched off (isItemViewSwipeEnabled), so no row is ever swiped away.
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {return true;}

    @Override
    public boolean isItemViewSwipeEnabled() {return false;}

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores the alpha that onChildDraw lowered, so the recycled view is not left faded.
        viewHolder.itemView.setAlpha(1);
        if (viewHolder instanceof SwipeActions) ((SwipeActions) viewHolder).onClear();
    }
}

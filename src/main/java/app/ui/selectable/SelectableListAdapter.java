/*
 * Recycler adapter on the binding adapter that lets rows be reordered by dragging. Binding a row
 * wires its drag handle, if present, so that pressing it asks the drag starter to begin a drag;
 * onMove then moves the item.
 */
package app.ui.selectable;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solnorio.android.galreto.R;

import app.binding.recycler.items.BindingRecyclerAdapter;
import app.binding.recycler.items.Item;
import app.swipe.DragStarter;
import app.swipe.OnItemMoveListener;

public class SelectableListAdapter<T extends Item> extends BindingRecyclerAdapter<T> implements OnItemMoveListener {

    /**
     * Supplied by whoever owns the adapter; it receives the holder whose handle was pressed.
     */
    public DragStarter dragStarter;

    @Override
    public boolean onMove(final int from, final int to) {
        // Always returns true, so every requested move is accepted.
        move(from, to);
        return true;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final Item item = getItem(position);
        if (isDragEnabled(item)) {
            final View dragHandle = holder.itemView.findViewById(R.id.dx);
            // Row layouts without the handle view get no listener and cannot start a drag this
            // way.
            if (dragHandle != null) {
                // Start dragging as soon as the handle is pressed
                dragHandle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, final MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            // dragStarter must be set before any handle is pressed.
                            dragStarter.startDrag(holder);
                        }
                        // Returning false leaves the event unconsumed, so the handle's other touch
                        // handling still runs.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Every data row can be dragged; the empty view (no item) cannot.
     */
    public boolean isDragEnabled(Item item) {
        return item != null;
    }

    public void onSelectionChanged(final int position) {

    }

}

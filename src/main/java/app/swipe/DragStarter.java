/*
 * Declares a single hook for starting a drag of a given RecyclerView row.
 */
package app.swipe;

import androidx.recyclerview.widget.RecyclerView;

public interface DragStarter {
    void startDrag(RecyclerView.ViewHolder target);
}

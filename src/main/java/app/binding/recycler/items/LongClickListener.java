package app.binding.recycler.items;

import android.view.View;

import java.io.Serializable;

/**
 * Long-click callback for a row item that returns a boolean result.
 */
public interface LongClickListener<T extends Item> extends Serializable {

    boolean onLongClick(View view, T item);
}

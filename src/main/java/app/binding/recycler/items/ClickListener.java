/*
 * Click callback that receives the clicked view and its row item.
 */
package app.binding.recycler.items;

import android.view.View;

import java.io.Serializable;

public interface ClickListener<T extends Item> extends Serializable {

    void onItemClick(View view, T item);
}

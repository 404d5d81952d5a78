/*
 * Row model whose getItemType value the adapter uses as view type.
 */
package app.binding.recycler.items;

public interface Item {

    int getItemType();
}

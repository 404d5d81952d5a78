package app.binding.recycler.items;

import java.io.Serializable;

/**
 * Serializable marker type, bound to each row as its presenter variable.
 */
public interface ItemPresenter<T extends Item> extends Serializable {
}

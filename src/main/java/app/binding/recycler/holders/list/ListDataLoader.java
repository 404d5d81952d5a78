package app.binding.recycler.holders.list;

/**
 * Marks a screen that loads its list data itself.
 */
public interface ListDataLoader {
}

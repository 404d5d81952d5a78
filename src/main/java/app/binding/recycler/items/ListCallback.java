package app.binding.recycler.items;

/**
 * A paged list screen: the list asks it for the first page and for each following page.
 */
public interface ListCallback {

    /**
     * Loads the first page, replacing the rows shown.
     */
    void loadData();

    /**
     * Loads the given page and appends its rows.
     */
    void loadPage(int page);
}

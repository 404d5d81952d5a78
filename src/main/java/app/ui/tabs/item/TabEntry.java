/*
 * Pairs a tab title with the fragment it shows; TabAdapter reads both fields directly.
 */
package app.ui.tabs.item;

import androidx.fragment.app.Fragment;

public class TabEntry implements TabItem {
    public Fragment fragment;
    public String title;

    /**
     * fragment must be non-null, since its class is read here.
     */
    public TabEntry(String title, Fragment fragment) {
        this.fragment = fragment;
        this.title = title;
        String name = fragment.getClass().getSimpleName() + title;
    }
}

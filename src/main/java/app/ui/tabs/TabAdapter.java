/*
 * Pager adapter that serves fragments and page titles from an ordered list of tab items, each
 * unpacked as a TabEntry. Callers fill the public items list. getCount, getItem and getPageTitle
 * all read that list through getItemAt, which returns null for any position out of range.
 */
package app.ui.tabs;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.ui.tabs.item.TabEntry;
import app.ui.tabs.item.TabItem;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class TabAdapter<T extends TabItem> extends FragmentStatePagerAdapter {
    public ArrayList<T> items;
    public SparseArray<Fragment> fragments = new SparseArray<>();

    public TabAdapter(FragmentManager fm) {
        super(fm);
        items = new ArrayList<>();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        T item = getItemAt(position);
        // Each item is cast to TabEntry, so every element must be one. A missing item titles the
        // page with its index; for example, position 3 gives "3".
        return item != null ? ((TabEntry) item).title : "" + position;
    }

    @Override
    public Fragment getItem(int position) {
        T item = getItemAt(position);
        return (item != null) ? ((TabEntry) item).fragment : null;
    }

    /**
     * The bounds check keeps negative or past-the-end lookups from throwing; for example, with
     * size 2, position 2 gives null.
     */
    public T getItemAt(int position) {
        T item = null;
        if (position >= 0 && position < items.size()) {
            item = items.get(position);
        }
        return item;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Drops the entry for this position before the superclass tears the fragment down.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }
}

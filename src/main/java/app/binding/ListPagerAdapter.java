/*
 * Abstract state pager whose page count follows the items list; getItem, abstract in
 * FragmentStatePagerAdapter, is left to subclasses. fragments is a position-keyed cache that
 * destroyItem prunes before the library removes and saves the page.
 */
package app.binding;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class ListPagerAdapter<T extends Serializable> extends FragmentStatePagerAdapter {

    public ArrayList<T> items;
    public SparseArray<Fragment> fragments;

    public ListPagerAdapter(FragmentManager fm) {
        super(fm);
        items = new ArrayList<>();
        fragments = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public T getItemAt(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
        return items.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the entry first means a destroyed position no longer returns a stale fragment
        // from the cache.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public void clearItems() {
        // Only items is emptied. fragments entries go only when destroyItem runs for them.
        items.clear();
        notifyDataSetChanged();
    }
}

package app.binding;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;

import u2bf.u2d1.u2bb.u5d9_2;

/**
 * Pager adapter over a list of Serializable items, with a Fragment cache keyed by position.
 */
public abstract class ListPagerAdapter<T extends Serializable> extends u5d9_2 {

    public ArrayList<T> items;
    public SparseArray<Fragment> fragments;

    public ListPagerAdapter(u2bf.u2d1.u2bb.u2c8_2 fm) {
        super(fm);
        items = new ArrayList<>();
        fragments = new SparseArray<>();
    }

    @Override
    public int ʻ() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public void ʻ(ViewGroup container, int position, Object object) {
        // The cached fragment for this position is dropped before the base call.
        fragments.remove(position);
        super.ʻ(container, position, object);
    }

    public void clearItems() {
        // Only items is emptied. fragments entries go only when ʻ(container, position, object)
        // runs for them.
        items.clear();
        ʾ();
    }
}

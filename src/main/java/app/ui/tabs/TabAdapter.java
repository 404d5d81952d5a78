package app.ui.tabs;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.ui.tabs.item.TabEntry;
import app.ui.tabs.item.TabItem;
import u2bf.u2d1.u2bb.u2c8_2;
import u2bf.u2d1.u2bb.u5d9_2;

public class TabAdapter<T extends TabItem> extends u5d9_2 {
    public ArrayList<T> items;
    public SparseArray<Fragment> fragments = new SparseArray<>();

    public TabAdapter(u2c8_2 fm) {
        super(fm);
        items = new ArrayList<>();
    }

    @Override
    public CharSequence ʻ(int position) {
        T item = getItemAt(position);
        return item != null ? ((TabEntry) item).title : "" + position;
    }

    @Override
    public Fragment ʼ(int position) {
        T item = getItemAt(position);
        return (item != null) ? ((TabEntry) item).fragment : null;
    }

    public T getItemAt(int position) {
        T item = null;
        if (position >= 0 && position < items.size()) {
            item = items.get(position);
        }
        return item;
    }

    @Override
    public int ʻ() {
        return items.size();
    }

    @Override
    public void ʻ(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.ʻ(container, position, object);
    }
}

/*
 * Binds a ViewPager to a new TabAdapter when built and moves the pager to a chosen page.
 * selectPage remembers the last requested index and passes only changes on to showPage, which
 * calls setCurrentItem.
 */
package app.ui.tabs;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import app.ui.tabs.item.TabEntry;
import androidx.fragment.app.FragmentManager;

public class TabController {
    public TabAdapter<TabEntry> adapter;
    public List<TabEntry> tabs;
    public ViewPager pager;

    /**
     * Starts at -1 so the first selectPage call, even for page 0, always reaches the pager.
     */
    public int selectedIndex = -1;

    public TabController(FragmentManager fragmentManager,
                         ViewPager pager,
                         List<TabEntry> tabList) {

        this.pager = pager;
        this.adapter = new TabAdapter<>(fragmentManager);
        this.tabs = tabList;

        this.pager.setAdapter(adapter);
    }

    public void selectPage(int i) {
        if (selectedIndex != i) {
            selectedIndex = i;
            showPage(selectedIndex);
        }
    }

    /**
     * Any exception from setCurrentItem is discarded, and by then selectedIndex already holds the
     * new value.
     */
    public final synchronized void showPage(int page) {
        try {
            pager.setCurrentItem(page);
        } catch (Exception e) {}
    }
}

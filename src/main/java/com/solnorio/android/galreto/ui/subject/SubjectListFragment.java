/*
 * Hosts a ViewPager of subject channel pages under a toolbar, and adds an options-menu action that
 * opens AddSubjectActivity. onCreateView inflates the layout and enables the options menu.
 * onViewCreated then attaches a PageAdapter built on the child fragment manager and gives it a
 * single tab. When the add screen returns RESULT_OK for request 600, the visible
 * ChannelListFragment refreshes and a FlaggedValue(1) is posted on the default EventBus.
 * PageAdapter builds a ChannelListFragment for each position and records each instance by
 * position.
 */
package com.solnorio.android.galreto.ui.subject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.model.PageTabInfo;
import com.solnorio.android.support.library.BaseWeFragment;
import com.solnorio.android.tabbar.TitleToolbar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.model2.FlaggedValue;
import util.intent.IntentUtils;
import app.binding.ListPagerAdapter;

public class SubjectListFragment extends BaseWeFragment {

    public TitleToolbar toolbar;
    public ViewPager viewPager;
    public PageAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.c4, container, false);
        toolbar = view.findViewById(R.id.mo);
        return view;
    }

    /**
     * Asks the adapter for the fragment at the current index. The cast holds because getItem only
     * creates ChannelListFragment pages. Returns null when the adapter has no pages.
     */
    public ChannelListFragment getCurrentChannelFragment() {
        if (pagerAdapter.getCount() > 0) {
            return (ChannelListFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.p8);
        pagerAdapter = new PageAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Only one tab is added, and getItem ignores the tab data, so the page is a
        // ChannelListFragment with an empty Bundle.
        List<PageTabInfo> pageTabInfos = new ArrayList<>();
        pageTabInfos.add(new PageTabInfo("关注", "Home", 0L));
        pagerAdapter.items.addAll(pageTabInfos);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar.getToolbar());
        menu.clear();

        inflater.inflate(R.menu.k, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.hw:
                // Request code 600 must match the value checked in onActivityResult.
                IntentUtils.startFragmentForResult(this, AddSubjectActivity.class, new Bundle(), 600);
                return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 600 && resultCode == Activity.RESULT_OK) {
            getCurrentChannelFragment().refreshData();
            EventBus.getDefault().post(new FlaggedValue(1));
        }
    }

    public class PageAdapter extends ListPagerAdapter<PageTabInfo> {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {

            // Each call creates a new fragment; neither the position nor the tab's info is passed
            // to it.
            return BaseWeFragment.createFragment(ChannelListFragment.class, new Bundle());
        }

        /**
         * Stores each instance in the adapter's fragments map under its position, replacing any
         * earlier entry for that position.
         */
        @Override
        public Fragment instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }
    }
}

/*
 * Hosts a tabbed pager of feed lists: one "全部" tab, then, only when subjects exist, an optional
 * "默认" tab and one tab per subject, each page being a FeedListFragment built from its PageTabInfo.
 * The toolbar menu opens the add, catalog and subject screens (a RESULT_OK under request code 600
 * refreshes the current list), flips the time order shared by all tabs, starts a metadata refresh,
 * or starts a WebDAV sync once the config is loaded and storage permission is held. Typing and the
 * keyboard search action both pass the trimmed text to the current page. A sticky FlaggedValue on
 * EventBus, received between onStart and onStop, rebuilds the tabs (code 1) or shows a toast and
 * hides progress (code 2). buildTabs and refreshCurrentList use tabAdapter and viewPager, so they
 * need onViewCreated to have run first.
 */
package com.solnorio.android.galreto.ui.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.lornelio.malt.api.model.SubjectInfo;
import com.lornelio.malt.api.model.WebDAVConfig;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.model.PageTabInfo;
import com.solnorio.android.galreto.ui.my.BackupAct;
import com.solnorio.android.galreto.ui.subject.AddSubjectActivity;
import com.solnorio.android.galreto.ui.subject.CatalogsAct;
import com.solnorio.android.galreto.ui.ugc.AddContentAct;
import com.solnorio.android.support.library.BaseWeFragment;
import com.solnorio.android.tabbar.TitleToolbar;
import com.solnorio.android.ui.BaseEnjoyListFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.CompatUtils;
import app.common.Prefs;
import app.common.ToastUtils;
import app.model2.FlaggedValue;
import app.db.transaction.SubjectHelper;
import app.storage.StorageHelper;
import app.webtools.DeviceHelper;
import app.galreto.tasks.StashBackupTask;
import app.feedlist.FeedMetadataRefresher;
import app.feedlist.FeedSyncTask;
import app.binding.ListPagerAdapter;
import util.intent.IntentUtils;

public class FeedHomeFragment extends BaseWeFragment implements View.OnClickListener {

    public TitleToolbar titleToolbar;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TabPagerAdapter tabAdapter;
    public MenuItem timeSortItem;
    /**
     * Sort direction copied into every PageTabInfo; it starts as descending and only the sort menu
     * item flips it.
     */
    public boolean timeDesc = true;
    public EditText searchEdit;
    public TextView clearButton;
    /**
     * Last trimmed search text, written by both the text watcher and the editor action listener.
     */
    public String keyword;
    /**
     * Filled from prefs on the first sync click that finds it invalid; once valid it is reused
     * without reading prefs again.
     */
    public WebDAVConfig webDavConfig = new WebDAVConfig();
    /**
     * A value of 1 means a sync is waiting on the permission dialog; onRequestPermissionsResult
     * resets it to 0 whatever the answer.
     */
    public int permissionState = 0;

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The order matters: setText("") fires afterTextChanged, which searches with "" and shows
        // the button only if it is GONE; the button is still visible at that point, so hiding it
        // afterwards is what sticks.
        if (viewId == R.id.nd) {
            hideActivitySoftInput();
            refreshCurrentList();
            searchEdit.clearFocus();
            searchEdit.setText("");
            clearButton.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(FlaggedValue flagged) {
        // Every sticky event on the default bus is removed, not only this one, so a later register
        // in onStart does not deliver it again.
        EventBus.getDefault().removeAllStickyEvents();

        // Code 1 rebuilds the tabs from the stored subjects and reloads the visible page.
        boolean done = flagged.code == 1;
        if (done) {
            buildTabs();
            tabAdapter.notifyDataSetChanged();
            refreshCurrentList();
            // The background StashBackupTask runs only for an activated user who already holds
            // storage permission.
            if (SubjectHelper.userInfo.isActivate) {
                if (DeviceHelper.hasStoragePermission()) {
                    CompatUtils.subscribeWith(new StashBackupTask());
                }
            }
        }

        // Code 2 shows the label the same way in both branches, then ends the loading that a menu
        // action started.
        done = flagged.code == 2;
        if (done) {
            if (flagged.enabled) {
                ToastUtils.showShort(getContext(), flagged.label);
            } else {
                ToastUtils.showShort(getContext(), flagged.label);
            }

            hideActivityProgress();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkStoragePermission() {
        // Below API 23, permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Only the first permission is checked. The answer comes back through
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(), DeviceHelper.storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            // Request code 6699 is not checked on return; permissionState alone decides whether a
            // sync follows.
            requestPermissions(DeviceHelper.storagePermissions, 6699);
            return false;
        }
        return true;
    }

    /**
     * instantiateItem returns the existing page at the current position or creates it; with no
     * tabs this returns null. The cast holds because getItem only builds FeedListFragment pages.
     */
    public FeedListFragment currentListFragment() {
        if (tabAdapter.getCount() > 0) {
            return (FeedListFragment)tabAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        }
        return null;
    }

    /**
     * Example: two subjects with showDefault set give four tabs, ALL (-1), DEFAULT (0), then each
     * subject with its localId; with no subjects, only ALL appears, whatever showDefault is.
     */
    public final void buildTabs() {
        List<PageTabInfo> items = new ArrayList<>();
        List<SubjectInfo> subjects = SubjectHelper.loadSubjects();

        PageTabInfo pageTabInfo = new PageTabInfo("全部", "ALL", -1L);
        items.add(pageTabInfo);
        if (subjects.size() > 0) {
            if (AndroidApp.showDefault) {
                pageTabInfo = new PageTabInfo("默认", "DEFAULT", 0L);
                items.add(pageTabInfo);
            }

            for (SubjectInfo subject : subjects) {
                pageTabInfo = new PageTabInfo(subject.title, "SUBJECT",
                    subject.localId);
                items.add(pageTabInfo);
            }
        }

        // The old items are cleared first so that a rebuild does not append duplicate tabs.
        if (tabAdapter.getCount() > 0) {
            tabAdapter.clearItems();
        }

        // The new tabs keep the current order.
        for (PageTabInfo tabInfo : items) {
            tabInfo.isTimeDesc = timeDesc;
        }
        tabAdapter.items.addAll(items);
        // Because getItemPosition returns POSITION_NONE, this notify recreates every page from the
        // new tab infos.
        tabAdapter.notifyDataSetChanged();
    }

    public final void refreshCurrentList() {
        BaseEnjoyListFragment listFragment = currentListFragment();
        if (listFragment != null) {
            listFragment.refreshData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.by, container, false);
        titleToolbar = rootView.findViewById(R.id.mo);
        ((AppCompatActivity)(getActivity())).setSupportActionBar(titleToolbar.getToolbar());
        return rootView;
    }

    public void bindSearchViews(View rootView) {
        searchEdit = rootView.findViewById(R.id.kj);
        clearButton = rootView.findViewById(R.id.nd);
        // Listeners are attached only when the layout contains the search field.
        if (searchEdit != null) {
            searchEdit.addTextChangedListener(searchWatcher);
            searchEdit.setOnEditorActionListener(editorActionListener);
        }
        clearButton.setOnClickListener(this);
    }

    public void searchList(String condition) {
        FeedListFragment listFragment = currentListFragment();
        if (listFragment != null) {
            listFragment.search(condition);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tabLayout = view.findViewById(R.id.m2);
        viewPager = view.findViewById(R.id.p8);
        tabAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        bindSearchViews(view);
        buildTabs();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        ((AppCompatActivity)(getActivity())).setSupportActionBar(titleToolbar.getToolbar());
        // The menu is cleared before inflating so that items already added are not shown twice.
        menu.clear();
        inflater.inflate(R.menu.e, menu);
        timeSortItem = menu.findItem(R.id.i5);
        timeSortItem.setChecked(timeDesc);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.hw:
                // 添加内容
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_add_feed_key", true);
                // Request code 600 is shared by all three screens; onActivityResult refreshes on
                // RESULT_OK from any of them.
                IntentUtils.startFragmentForResult(this, AddContentAct.class, bundle,
                    600);
                break;
            case R.id.i0:
                // 分类管理
                IntentUtils.startFragmentForResult(this, CatalogsAct.class, new Bundle(), 600);
                break;
            case R.id.i1:
                // 话题管理
                IntentUtils.startFragmentForResult(this, AddSubjectActivity.class, new Bundle(),
                    600);
                break;
            case R.id.i5:
                // 时间排序 - 正序/倒序
                timeDesc = !timeDesc;
                timeSortItem.setChecked(timeDesc);
                for (PageTabInfo tabInfo : tabAdapter.items) {
                    tabInfo.isTimeDesc = timeDesc;
                }
                refreshCurrentList();
                break;
            case R.id.i_:
                showActivityLoading();
                addSubscription(CompatUtils.subscribeRequest(new FeedMetadataRefresher(this)));
                break;
            case R.id.hx:
                // 云盘同步
                if (!webDavConfig.isValid()) {
                    webDavConfig.url = Prefs.getString("sp_web_dav_url_key", "");
                    webDavConfig.account = Prefs.getString("sp_web_dav_account_key", "");
                    webDavConfig.password = StorageHelper.getPassword(webDavConfig.account);
                }
                if (webDavConfig.isValid()) {
                    if (checkStoragePermission()) {
                        permissionState = 0;
                        showActivityLoading();
                        addSubscription(CompatUtils.subscribeRequest(new FeedSyncTask(this)));
                    } else {
                        // The sync is deferred until the permission dialog answers.
                        permissionState = 1;
                    }
                } else {
                    // With the config still incomplete, the user is sent to BackupAct to enter it.
                    ToastUtils.showShort(DeviceHelper.INSTANCE.application, "WebDav 配置信息缺失~");
                    IntentUtils.startActivity(getContext(), BackupAct.class);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 600 && resultCode == Activity.RESULT_OK) {
            refreshCurrentList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array (the dialog was cancelled) starts no sync; the pending state is
        // cleared in every case.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && permissionState == 1) {
                showActivityLoading();
                addSubscription(CompatUtils.subscribeRequest(new FeedSyncTask(this)));
            }
        }
        permissionState = 0;
    }

    public static void refreshListView(FeedHomeFragment homeFragment) {
        homeFragment.refreshCurrentList();
    }

    public final TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: "  abc " becomes "abc"; an empty string stays empty and is still passed to
            // the search.
            String input = s.toString();
            if (!TextUtils.isEmpty(input)) {
                input = input.trim();
            }
            keyword = input;
            searchList(input);
            // The clear button appears after any edit, including deleting down to empty text.
            if (clearButton.getVisibility() == View.GONE) {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    };

    public final TextView.OnEditorActionListener editorActionListener
        = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME_NULL covers the enter key, including a hardware keyboard; returning true
            // consumes the action so the field keeps its text.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                String input = v.getText().toString();
                if (!TextUtils.isEmpty(input)) {
                    input = input.trim();
                }
                keyword = input;
                searchList(input);
                return true;
            }
            return false;
        }
    };

    public class TabPagerAdapter extends ListPagerAdapter<PageTabInfo> {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            PageTabInfo tabInfo = items.get(position);
            return tabInfo.getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Each page receives its tab info under "feed_tab_key", including the sort direction
            // set when the tab was built.
            bundle.putSerializable("feed_tab_key", items.get(position));
            return BaseWeFragment.createFragment(FeedListFragment.class, bundle);
        }

        @Override
        public int getItemPosition(Object object) {
            // Rebuilt tabs make their pages anew, so each page reads its new tab info.
            return POSITION_NONE;
        }

        @Override
        public Fragment instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Each page is recorded by its position in the fragments map held by the base adapter,
            // replacing any earlier page at that position.
            fragments.put(position, fragment);
            return fragment;
        }
    }
}

/*
 * Reads the system clipboard each time the activity resumes, pulls links out of the text, saves
 * them as feeds and lists the newest feeds, marking the row for the link just found. Control runs
 * from onResume to loadData, whose background step fills two lists that onComplete hands to
 * setClipboardItems and showFeeds. showFeeds may start a PageMetaLoader for the shared pendingUrl,
 * and updateFeedInfo later matches rows against that same field. When AndroidApp.openClipboard is
 * set, a ViewPager shows up to 100 stored clipboard entries; otherwise an input field holds the
 * text. The activity finishes on every stop.
 */
package com.solnorio.android.galreto.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import app.binding.recycler.items.BindingRecyclerAdapter;
import com.binding.recycler.holders.decoration.FeedPresenter;
import app.binding.recycler.items.ClickListener;
import com.lornelio.malt.api.model.ClipboardInfo;
import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.floating.FloatingServices;
import com.solnorio.android.galreto.ui.home.ClipboardFrg;
import com.solnorio.android.galreto.ui.main.MainAct;
import com.solnorio.android.galreto.ui.ugc.AddContentAct;
import com.solnorio.android.galreto.web.WebViewAct;
import com.solnorio.android.support.library.BaseWeFragment;
import com.solnorio.android.ui.BaseEnjoyListActivity;
import com.solnorio.android.views.Category;
import app.floaty.window.FloatDialog;
import app.message.MessageType;
import com.stardust.enhancedfloaty.FloatyService;
import app.binding.ListPagerAdapter;
import app.common.DisplayUtils;
import app.common.Prefs;
import app.common.ToastUtils;
import app.db.helper.DbManager;
import app.db.schema.ClipboardTable;
import app.db.transaction.SubjectHelper;
import app.webtools.DeviceHelper;
import app.galreto.ui.feed.CategoryChooser;
import app.galreto.ui.feed.PageMetaLoader;
import app.galreto.ui.feed.group.GroupPicker;
import app.floating.FloatingManager;
import app.floating.FloatyBubble;
import util.intent.IntentUtils;
import app.feed.item.FeedToggleItem;
import app.request.callback.ActionCallback;
import app.ui.category.CategoryPopup;
import app.util2.ContentUtils;
import app.util2.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import app.util.CompatUtils;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

/**
 * 添加数据
 */
public class GalreToAct extends BaseEnjoyListActivity<FeedToggleItem> implements ClickListener<FeedToggleItem>, View.OnClickListener {

    /**
     * Given an adapter only when AndroidApp.openClipboard is set; otherwise it stays hidden and
     * the view with id d0 is shown instead.
     */
    public ViewPager viewPager;
    /**
     * Replaced with a new instance when the history is cleared, so code must read this field
     * rather than keep its own reference.
     */
    public ClipboardPagerAdapter pagerAdapter;

    /**
     * When true, onStop shows FloatingManager.instance again before finishing; initView clears it
     * unless the activity came from the float ball, and opening a feed in the web view clears it
     * too.
     */
    public boolean finishOnStop = true;
    public boolean fromFloatBall = false;

    public boolean floatingPending = false;

    /**
     * On Android 10 and later the clipboard can be read only while the app has focus, so onResume
     * focuses this field before it reads the clipboard.
     */
    public EditText focusHolder;
    public EditText inputEdit;

    /**
     * Both are reset to empty just before each page metadata request starts.
     */
    public String pendingTitle = "";
    public String pendingImage = "";
    /**
     * First http link found in the clipboard or input text. It stays null until one is found, and
     * rows are matched to it with equals on the feed URL.
     */
    public String pendingUrl;

    /**
     * Set in onResume, then read on the background thread in loadData to pull out links.
     */
    public String clipboardText;

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The progress shows only when the first load takes longer than 500 ms.
        super.initData(savedInstanceState);
    }

    @Override
    public String getTitleText() {
        return "";
    }

    /**
     * Static entry point that forwards to the instance method, so callers holding only the
     * activity can apply an option.
     */
    public static void onItemOptionSelected(GalreToAct act, int option, FeedToggleItem item) {
        act.handleItemOption(option, item);
    }

    /**
     * Option 0 opens AddContentAct in edit mode with request code 600, so onActivityResult can
     * reload. Option 1 asks for confirmation, then removes the row and deletes the stored feed.
     * Option 2 opens the group picker. Any other value does nothing.
     */
    public final void handleItemOption(int option, FeedToggleItem item) {
        switch (option) {
            case 0:
                Bundle bundle = new Bundle();
                bundle.putBoolean("bool_key", true);
                bundle.putSerializable("feed_key", item.feed);
                IntentUtils.startActivityForResult(this, AddContentAct.class, bundle, 600);
                break;
            case 1:
                MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
                builder.content(R.string.ip);
                builder.positiveText(R.string.c7);
                builder.onPositive((dialog, which) -> {
                    dialog.dismiss();
                    adapter.remove(item);
                    CompatUtils.deleteFeed(item.feed);
                });
                builder.negativeText(R.string.c4);
                builder.onNegative((dialog, which) -> dialog.dismiss());
                builder.show();
                break;
            case 2:
                GroupPicker.showGroupPicker(this, item.feed);
                break;
        }
    }

    /**
     * Only request code 600 with RESULT_OK loads again; cancelled edits and other request codes
     * leave the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 600:
                if (resultCode == Activity.RESULT_OK) {
                    loadNextPage();
                }
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.nh:
                // On confirm, clears the system clipboard, the input text, the pager and the
                // stored clipboard table, in that order.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GalreToAct.this);
                dialogBuilder.setMessage(R.string.jt);
                dialogBuilder.setPositiveButton(R.string.cc, (d, which) -> {
                    d.dismiss();
                    // 清空内容: 粘贴板，历史记录, 表格数据
                    DeviceHelper.clearClipboard();
                    inputEdit.setText("");
                    pagerAdapter.clearItems();
                    // Setting a new adapter makes the ViewPager rebuild its pages instead of
                    // keeping fragments for entries that no longer exist.
                    viewPager.setAdapter(pagerAdapter = new ClipboardPagerAdapter(getSupportFragmentManager()));
                    // An empty list becomes one blank entry inside setClipboardItems, so the pager
                    // still shows a single empty page.
                    setClipboardItems(new ArrayList<>());
                    // The table is made sure to exist before the delete, so clearing works even if
                    // nothing was ever stored.
                    ClipboardTable.ensureTable();
                    SubjectHelper.deleteAll("clipboards");
                });
                dialogBuilder.setNegativeButton(R.string.c4, (d, which) -> d.dismiss());
                dialogBuilder.create().show();
                break;
            case R.id.ni:
                // Copies the field text; empty text only shows a toast and returns.
                String content = inputEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showResId(this, R.string.dj);
                    return;
                }
                if (ContentUtils.copyToClipboard(this, content)) {
                    ToastUtils.showResId(this, R.string.dk);
                } else {
                    ToastUtils.showResId(this, R.string.di);
                }
                break;
            case R.id.nj:
                // Text comes from the current pager page when history is on, otherwise from the
                // input field.
                Bundle bundle = new Bundle();
                FeedInfo feedInfo = new FeedInfo();
                bundle.putBoolean("is_add_feed_key", true);
                bundle.putSerializable("feed_key", feedInfo);
                if (AndroidApp.openClipboard) {
                    ClipboardInfo clipboardInfo = null;
                    int position = viewPager.getCurrentItem();
                    // If the pager has no entry at the current position, the clipboard entry stays
                    // null and the content becomes empty, which leads to the no-link toast.
                    if (position >= 0) {
                        clipboardInfo = pagerAdapter.getItemAt(position);
                    }
                    content = clipboardInfo != null ? clipboardInfo.content : "";
                } else {
                    content = inputEdit.getText().toString();
                }
                List<String> items = UrlUtils.extractUrls(content);
                if (items.size() > 0) {
                    String url = items.get(0);
                    if (UrlUtils.isHttpUrl(url)) {
                        pendingUrl = url;
                        if (CompatUtils.saveFeedUrl(url)) {
                            DeviceHelper.INSTANCE.feedsChanged = true;
                            ToastUtils.showShort(this, "保存成功~");
                        } else {
                            ToastUtils.showShort(this, "该记录已经保存过了~");
                        }
                    }
                    if (items.size() > 1) {
                        CompatUtils.saveFeedUrls(items);
                    }
                    loadData();
                } else {
                    // Text with no links opens AddContentAct as a new markdown feed whose
                    // description is that text; empty text only shows a toast.
                    if (!TextUtils.isEmpty(content)) {
                        feedInfo.desc = content;
                        feedInfo.type = MessageType.MARKDOWN.type;
                        IntentUtils.startActivity(GalreToAct.this, AddContentAct.class, bundle);
                    } else {
                        ToastUtils.showShort(DeviceHelper.INSTANCE.application, "内容中没有链接~");
                    }
                }
                break;
            case R.id.nu:
                // The floating bubble window is added only when overlay permission is granted.
                if (FloatingManager.checkOverlayPermission(this)) {
                    startService(new Intent(this, FloatyService.class));
                    FloatyService.addWindow(new FloatDialog(new FloatyBubble()));
                }
                break;
            case R.id.nr:
                // Returns straight away after finishing, because nothing else in this method
                // applies.
                IntentUtils.startActivityClearTop(this, MainAct.class);
                finish();
                return;
            case R.id.n1:
                IntentUtils.startActivityForResult(this, AddContentAct.class, 600);
                finish();
                break;
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The custom enter animation is used only when the activity was opened from the float
        // ball.
        fromFloatBall = getExtra(Boolean.class, "is_from_float_ball_key");
        if (fromFloatBall) {
            overridePendingTransition(R.anim.a8, R.anim.a9);
        } else {
            finishOnStop = false;
        }
        setContentView(R.layout.ao);
        focusHolder = findViewById(R.id.eb);
        viewPager = findViewById(R.id.p7);
        inputEdit = findViewById(R.id.nl);

        pagerAdapter = new ClipboardPagerAdapter(getSupportFragmentManager());

        if (AndroidApp.openClipboard) {
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(pagerAdapter);
        } else {
            findViewById(R.id.d0).setVisibility(View.VISIBLE);
        }

        viewPager.setOnClickListener(this);
        findViewById(R.id.nu).setOnClickListener(this);
        findViewById(R.id.nh).setOnClickListener(this);
        findViewById(R.id.nj).setOnClickListener(this);
        findViewById(R.id.ni).setOnClickListener(this);
        findViewById(R.id.nr).setOnClickListener(this);
        // Pull to refresh is turned off after setup; loading is driven by onResume instead.
        refreshLayout = findViewById(R.id.ju);
        initRecyclerView();
        refreshLayout.setEnableRefresh(false);
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        // The empty view's root also reports clicks to onClick.
        setEmptyViewInfo(DeviceHelper.inflateEmptyView(this, recyclerView));
        emptyViewInfo.getRootView().setOnClickListener(this);
    }

    @Override
    public void onEmptyViewSet() {
        emptyViewInfo.messageView.setText(R.string.eh);
        emptyViewInfo.actionButton.setVisibility(View.VISIBLE);
        emptyViewInfo.actionButton.setText("添加");
        emptyViewInfo.actionButton.setOnClickListener(this);
    }

    /**
     * Finishes on every stop, so the next visit creates a new instance and reads the clipboard
     * again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (finishOnStop) {
            if (FloatingManager.instance != null) {
                FloatingManager.instance.show();
            }
        }
        finish();
    }

    /**
     * Hides the foreground floating service while the activity is visible, and shows the floating
     * window only for launches that did not come from the float ball, when floating is on and
     * overlays are allowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        FloatingServices.dismissForeground();
        if (!fromFloatBall && AndroidApp.openFloat) {
            if (floatingPending) {
                floatingPending = false;
            }
            if (CompatUtils.canDrawOverlays(this)) {
                FloatingServices.show(this);
            }
        }
        // Before Android 10 the clipboard is read directly. Otherwise the read is posted to run
        // after focus is requested. Both paths end in loadData, so it sees the new clipboardText.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            clipboardText = DeviceHelper.readClipboardText();
            if (!TextUtils.isEmpty(clipboardText)) {
                inputEdit.setText(clipboardText);
            } else {
                inputEdit.setText("");
            }
            loadData();
        } else {
            // 请求焦点
            focusHolder.requestFocus();
            focusHolder.post(new Runnable() {
                @Override
                public void run() {
                    clipboardText = DeviceHelper.readClipboardText();
                    focusHolder.clearFocus();
                    if (!TextUtils.isEmpty(clipboardText)) {
                        inputEdit.setText(clipboardText);
                    } else {
                        inputEdit.setText("");
                    }
                    loadData();
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.a5, R.anim.a6);
    }

    /**
     * The run step works off the main thread and fills the two local lists; onComplete then
     * applies them to the UI.
     */
    @Override
    public void loadData() {
        List<FeedInfo> items = new ArrayList<>();
        List<ClipboardInfo> clipboards = new ArrayList<>();
        addSubscription(CompatUtils.subscribeRequest(new ActionCallback() {
            @Override
            public void run() throws Exception {
                // Same link handling as the save button, but silent: the first http link becomes
                // pendingUrl and is saved, and two or more links are also saved in bulk.
                if (!TextUtils.isEmpty(clipboardText)) {
                    List<String> items = UrlUtils.extractUrls(clipboardText);
                    if (items.size() > 0) {
                        String url = items.get(0);
                        if (UrlUtils.isHttpUrl(url)) {
                            pendingUrl = url;
                            if (CompatUtils.saveFeedUrl(url)) {
                                DeviceHelper.INSTANCE.feedsChanged = true;
                            }
                        }
                        if (items.size() > 1) {
                            CompatUtils.saveFeedUrls(items);
                        }
                    }
                }
                // Only the first page is loaded; its size comes from the preference
                // app_query_count_key_2, which defaults to 5.
                items.addAll(CompatUtils.getFeedsPage(0, Prefs.getInt("app_query_count_key_2", 5), true));
                if (AndroidApp.openClipboard) {
                    DbManager dbManager = DbManager.getInstance();
                    List<ClipboardInfo> result = new ArrayList<>();
                    Cursor cursor = null;
                    try {
                        ClipboardTable.ensureTable();
                        // Newest entries first, limited to 100 rows.
                        cursor = dbManager.query("clipboards", ClipboardTable.getSelectableColumns(), null, null, null, null,
                                ClipboardTable.time.name() + " DESC", "100");
                        while (cursor.moveToNext()) {
                            result.add(ClipboardTable.toClipboardInfo(cursor));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    clipboards.addAll(result);
                }
            }

            @Override
            public void onComplete() {
                // The pager is filled first, then the feed list is rebuilt, then the refresh and
                // progress indicators stop.
                setClipboardItems(clipboards);
                showFeeds(items);
                refreshLayout.finishRefresh();
                hideProgress();
            }

            @Override
            public void onError(Throwable e) {
            }
        }));
    }

    /**
     * Gives the entries for a row's option popup, with ids 0, 1 and 3.
     */
    public final List<Category> buildCategories() {
        List<Category> categories = new ArrayList<>();
        categories.add(new Category(0L, "编辑"));
        categories.add(new Category(1L, "删除"));
        categories.add(new Category(3L, "设置分组"));
        return categories;
    }


    /**
     * FeedPresenter renders each row, and row clicks go to onItemClick.
     */
    public void initRecyclerView() {
        recyclerView = findViewById(R.id.js);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BindingRecyclerAdapter<FeedToggleItem>() {

        };
        recyclerView.setNestedScrollingEnabled(true);
        adapter.itemPresenter = new FeedPresenter(this);
        recyclerView.setAdapter(adapter);
        adapter.clickListener = this;
    }

    public final void updateFeedInfo(String title, String image) {
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(image)) {
            for (FeedToggleItem item : adapter.items) {
                if (pendingUrl.equals(item.feed.url)) {
                    item.expanded.set(true);
                    break;
                }
            }
        } else {
            for (FeedToggleItem item : adapter.items) {
                if (pendingUrl.equals(item.feed.url)) {
                    if (TextUtils.isEmpty(item.feed.title) || UrlUtils.isHttpUrl(item.feed.title)) {
                        item.feed.title = title;
                    }
                    if (TextUtils.isEmpty(item.feed.image)) {
                        item.feed.image = image;
                    }
                    adapter.refreshItem(adapter.items.indexOf(item));
                    CompatUtils.upsertFeed(item.feed);
                    item.expanded.set(true);
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the list. A row for pendingUrl that has no real title is selected and triggers a
     * metadata fetch; one with a title is only expanded.
     */
    public void showFeeds(List<FeedInfo> feeds) {
        adapter.clear(false);
        boolean hasPendingUrl = false;
        if (feeds != null && feeds.size() > 0) {
            boolean pendingFound = false;
            for (FeedInfo f : feeds) {
                FeedToggleItem item = new FeedToggleItem(f);
                if (!TextUtils.isEmpty(pendingUrl) && pendingUrl.equals(item.feed.url)) {
                    if (TextUtils.isEmpty(item.feed.title) || UrlUtils.isHttpUrl(item.feed.title)) {
                        item.selected.set(true);
                        hasPendingUrl = true;
                    } else {
                        item.expanded.set(true);
                    }
                    pendingFound = true;
                }
                adapter.add(item, false);
            }
            // When the pending URL is not among the loaded feeds, its stored feed, or else a
            // placeholder holding only that URL, is put at the top, so the user sees it while its
            // metadata loads.
            if (!TextUtils.isEmpty(pendingUrl) && !pendingFound) {
                FeedInfo feedInfo = CompatUtils.findFeedByUrl(pendingUrl);
                if (feedInfo == null) {
                    feedInfo = new FeedInfo();
                    feedInfo.url = pendingUrl;
                }
                FeedToggleItem item = new FeedToggleItem(feedInfo);
                item.selected.set(true);
                adapter.addFirst(item, false);
                hasPendingUrl = true;
            }
            // Rows were added without notifying, so one notify covers the whole batch.
            adapter.notifyDataSetChanged();
        } else {
            updateEmptyState();
            adapter.notifyDataSetChanged();
        }
        reregisterObserver();
        finishLoading();
        // A metadata fetch starts only when a selected pending row exists, so feeds that already
        // have titles cause no request.
        if (hasPendingUrl && !TextUtils.isEmpty(pendingUrl)) {
            pendingTitle = "";
            pendingImage = "";
            final String url = pendingUrl;
            if (!TextUtils.isEmpty(url)) {
                addSubscription(CompatUtils.subscribeRequest(new PageMetaLoader(this, url)));
            }
        }
    }

    /**
     * An empty argument list gets one blank ClipboardInfo added to it, so the pager never has zero
     * pages. Old entries are cleared before the new ones are added.
     */
    public void setClipboardItems(List<ClipboardInfo> clipboards) {
        if (pagerAdapter.getCount() > 0) {
            pagerAdapter.clearItems();
        }
        if (clipboards.size() == 0) {
            clipboards.add(new ClipboardInfo());
        }
        pagerAdapter.items.addAll(clipboards);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The view with id c8 opens the options popup; any other click opens the feed in WebViewAct
     * and finishes without showing the floating manager again.
     */
    @Override
    public void onItemClick(View view, FeedToggleItem item) {
        switch (view.getId()) {
            case R.id.c8:
                // The popup is 100 dp wide.
                int width = DisplayUtils.dpToPx(this, 100f);
                item.feed.ensureDefaults();
                List<Category> items = buildCategories();
                final CategoryPopup popup = new CategoryPopup(this, items);
                popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setWidth(width);
                popup.setOutsideTouchable(true);
                popup.setFocusable(true);
                // Before Android 7.0 the popup drops below the view. From 7.0 on it is placed at
                // the view's bottom edge, flush with the screen's right side.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    popup.showAsDropDown(view);
                } else {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    int y = location[1] + view.getHeight();
                    // On 7.1 the height is set to the space left below the view; for example, with
                    // the view's bottom at y = 800 on a 1920 px screen, the height is 1120.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        popup.setHeight(DisplayUtils.screenHeight - y);
                    }
                    popup.showAtLocation(view, Gravity.NO_GRAVITY,
                            DisplayUtils.screenWidth - width, y);
                }
                // The chooser is attached after the popup is shown and receives the chosen
                // category for this row.
                CategoryChooser chooser = new CategoryChooser(this, popup, item);
                popup.adapter.listener = chooser;
                break;
            default:
                finishOnStop = false;
                WebViewAct.start(this, item.feed, false);
                finish();
                break;
        }
    }

    /**
     * One ClipboardFrg per stored entry, which gets its ClipboardInfo under "feed_key".
     */
    public class ClipboardPagerAdapter extends ListPagerAdapter<ClipboardInfo> {

        public ClipboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            final Bundle args = new Bundle();
            args.putSerializable("feed_key", items.get(position));
            return BaseWeFragment.createFragment(ClipboardFrg.class, args);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        /**
         * Records each created fragment by position in the inherited fragments map.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }
    }

}

/*
 * Lists the locally stored notes returned by CompatUtils.getAllNotes as NoteItem rows, loading all
 * of them at once; pull-to-refresh and load-more are switched off. Tapping a row's c8 view opens a
 * two-entry popup for edit and delete, and tapping elsewhere on a row opens that note in a
 * floating window when overlay permission is granted. Edit starts NoteContentAct with request code
 * 600, and a RESULT_OK from it reloads the whole list. Delete, reached from the popup or a long
 * press, asks for confirmation, then removes the row and the note's database record. The toolbar
 * menu item and the empty-state button both open a floating window with no note.
 */
package com.solnorio.android.galreto.ui.notes;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lornelio.malt.api.model.NoteInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.tabbar.TitleToolbar;
import com.solnorio.android.ui.BaseEnjoyListFragment;
import com.solnorio.android.views.Category;
import com.solnorio.android.views.EmptyViewInfo;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.stardust.enhancedfloaty.FloatyService;

import java.util.ArrayList;
import java.util.List;

import app.util.CompatUtils;

import app.floaty.window.FloatDialog;
import app.binding.recycler.items.ClickListener;
import app.binding.recycler.items.Item;
import app.binding.recycler.items.LongClickListener;
import app.binding.recycler.items.BindingRecyclerAdapter;
import com.binding.recycler.holders.decoration.FeedPresenter;
import app.request.callback.SafeTask;
import app.floating.FloatyBubble;
import app.feed.item.NoteItem;
import app.common.DisplayUtils;
import util.intent.IntentUtils;
import app.floating.FloatingManager;
import app.ui.category.CategoryPopup;
import app.webtools.DeviceHelper;
import app.ui.notes.CategoryPickListener;
import app.db.schema.NoteTable;
import app.db.transaction.SubjectHelper;

public class NoteListFragment extends BaseEnjoyListFragment<NoteItem>
        implements ClickListener<NoteItem>,
        View.OnClickListener,
        LongClickListener {
    public TitleToolbar toolbar;

    /**
     * Paging is not used; loadData fetches every note in one call.
     */
    @Override
    public void loadPage(int page) {
    }

  @Override
  public void loadData() {
    // call fetches the notes. onSuccess replaces the rows, while onError only ends the loading
    // state and leaves any rows already shown.
    SafeTask<List<NoteInfo>> task = new SafeTask<List<NoteInfo>>() {

      @Override public List<NoteInfo> call() throws Exception {
        return CompatUtils.getAllNotes();
      }

      @Override public void onSuccess(List<NoteInfo> notes) {
        populateNotes(notes);
        finishLoading();
      }

      @Override public void onError(Throwable e) {
        finishLoading();
      }
    };

    CompatUtils.subscribeWith(task);
  }

  /**
   * Reports refresh as unsupported, which matches the refresh layout being disabled in
   * onViewCreated.
   */
  @Override public boolean isRefreshEnabled() {
        return false;
    }

    public void initRecyclerView(View view) {

        recyclerView = view.findViewById(R.id.js);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BindingRecyclerAdapter<NoteItem>() {


        };
      // The FeedPresenter is set before the adapter is attached to the list.
      adapter.itemPresenter = new FeedPresenter(getContext());

        recyclerView.setAdapter(adapter);

        // The fragment handles both row taps (onItemClick) and long presses (onLongClick).
        adapter.clickListener = this;
        adapter.longClickListener = this;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.c3, container, false);

        toolbar = view.findViewById(R.id.mo);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Makes the layout's toolbar the activity's action bar; onCreateOptionsMenu sets it again
        // before inflating the menu.
        activity.setSupportActionBar(toolbar.getToolbar());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.ju);
        initRecyclerView(view);

        // With refresh and load-more both disabled, only over-scroll dragging stays active. The
        // listener routes to refreshData and loadMore if either is enabled later.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override public void onRefresh(RefreshLayout refreshLayout) {
                refreshData();
            }

            @Override public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });

        // Builds the empty view around the recycler view; onEmptyViewSet then sets up its action
        // button.
        setEmptyViewInfo(DeviceHelper.inflateEmptyView(getContext(), recyclerView));
    }

    @Override public void onEmptyViewSet(EmptyViewInfo info) {
        // The empty state's button is made visible, labelled, and sends its clicks to onClick
        // below.
        emptyViewInfo.actionButton.setVisibility(View.VISIBLE);
        emptyViewInfo.actionButton.setText("创建悬浮便签");
        emptyViewInfo.actionButton.setOnClickListener(this);
    }

    @Override
    public boolean onLongClick(View v, Item item) {
        return longPressNote((NoteItem) item);
    }

    /**
     * Always shows the delete confirmation and returns true.
     */
    public boolean longPressNote(NoteItem item) {
        confirmDelete(item);
        return true;
    }

    @Override public void onClick(View v) {
      switch (v.getId()) {
          case R.id.n1: {
              // Only with overlay permission: starts FloatyService and adds a FloatDialog whose
              // FloatyBubble is built without a note.
              if (FloatingManager.checkOverlayPermission(getActivity())) {
                  getActivity().startService(new Intent(getActivity(), FloatyService.class));
                  FloatyService.addWindow(new FloatDialog(new FloatyBubble()));
              }
              break;
          }
      }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar.getToolbar());
        // Clears items already in the menu so that only this fragment's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.g, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
          // Same action as the empty-state button: a floating window with no note. The item counts
          // as handled even when permission is missing.
          case R.id.hw: {
              if (FloatingManager.checkOverlayPermission(getActivity())) {
                  getActivity().startService(new Intent(getActivity(), FloatyService.class));
                  FloatyService.addWindow(new FloatDialog(new FloatyBubble()));
              }
              return true;
          }
      }
        // Any other item is left for other handlers.
        return false;
    }

    @Override
    public void onItemClick(View view, NoteItem item) {
        switch(view.getId()) {
            case R.id.c8:
                // The popup is 100dp wide in pixels; that width also sets its x position below.
                int width = DisplayUtils.dpToPx(getContext(), 100.0F);

                List<Category> categories = new ArrayList<>();
                // Ids 0 and 1 match the edit and delete actions handled in performItemAction.
                categories.add(new Category(0L, "编辑"));
                categories.add(new Category(1L, "删除"));
                CategoryPopup popup = new CategoryPopup(getContext(), categories);
                popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setWidth(width);
                popup.setOutsideTouchable(true);
                popup.setFocusable(true);
                // Before Android N the popup drops below its anchor. From N onward it is placed at
                // screen coordinates, right-aligned: a screenWidth of 1080 with a 300px popup puts
                // x at 780, and y at the anchor's bottom.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    popup.showAsDropDown(view);
                } else {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    int y = location[1];
                    // The anchor's bottom edge on screen. An anchor at y=400 that is 60px tall
                    // gives 460.
                    int anchorBottom = view.getHeight() + y;
                    // Only on N_MR1, height is capped to the space below the anchor: a
                    // screenHeight of 1920 with anchorBottom 460 gives 1460.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        int maxHeight = DisplayUtils.screenHeight - anchorBottom;
                        popup.setHeight(maxHeight);
                    }
                    popup.showAtLocation(view, Gravity.NO_GRAVITY, DisplayUtils.screenWidth - width, anchorBottom);
                }
                // The listener gets this fragment, the popup and the tapped item; it is attached
                // after the popup is shown.
                CategoryPickListener listener = new CategoryPickListener(this, popup, item);
              popup.adapter.listener = listener;
                break;
            default:
                // Any other view in the row opens the tapped note in a floating bubble, again only
                // with overlay permission.
                if (FloatingManager.checkOverlayPermission(getActivity())) {

                    getActivity().startService(new Intent(getActivity(), FloatyService.class));
                    FloatyBubble bubble = new FloatyBubble(item.note);

                    FloatyService.addWindow(new FloatDialog(bubble));
                }
        }
    }

  /**
   * A null or empty list shows the empty state. Otherwise the rows are replaced by the notes, and
   * the adapter is notified once after the loop.
   */
  public void populateNotes(List<NoteInfo> data) {
    adapter.hideLoadMore();
    // A reload (after the editor saved) replaces the rows instead of appending them again.
    adapter.clear(false);
    if(data != null && data.size() > 0) {
      for(NoteInfo note : data) {
        NoteItem item = new NoteItem(note);
        adapter.add(item, false);
      }
      adapter.notifyDataSetChanged();
      updateEmptyState();
    } else {
      updateEmptyState();
      adapter.notifyDataSetChanged();
    }
  }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 600 is the request code used when opening the editor. A cancelled result leaves the list
        // as it is; RESULT_OK reloads every note from storage.
        if (requestCode == 600 && resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }

  /**
   * Static entry point that forwards to performItemAction on the given fragment.
   */
  public static void onItemActionSelected(NoteListFragment fragment, int action, NoteItem item) {
    fragment.performItemAction(action, item);
  }

  public final void performItemAction(int action, NoteItem item) {
    switch(action) {
      case 0: {
        Bundle args = new Bundle();
        args.putBoolean("bool_key", true);
        // "feed_key" is the extra NoteContentAct.initView reads to get the note to edit.
        args.putSerializable("feed_key", item.note);
            IntentUtils.startFragmentForResult(this, NoteContentAct.class, args, 600);
          break;
        }
      case 1: {
        confirmDelete(item);
        break;
      }
    }
  }

  public final void confirmDelete(NoteItem item) {
    MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(getContext());
    builder.content(R.string.ip);
    builder.positiveText(R.string.c7);
    builder.onPositive(new MaterialDialog.SingleButtonCallback() {

      @Override public void onClick(MaterialDialog dialog, DialogAction which) {
        // The row is removed and the empty state updated before the database delete. A note
        // without a positive localId is only removed from the list.
        dialog.dismiss();
        adapter.remove(item);
        updateEmptyState();
        NoteInfo note = item.note;
        if(note != null && note.localId > 0) {
          String noteTable = NoteTable.tableName();
          // Deletes the row whose _id column equals localId, passed as a string; for example,
          // localId 7 becomes "7".
          SubjectHelper.deleteWhere(noteTable, NoteTable._id.name(), note.localId + "");
        }
      }
    });
    builder.negativeText(R.string.c4);
    // Cancel only closes the dialog; the row and the database record are kept.
    builder.onNegative(new MaterialDialog.SingleButtonCallback() {
      @Override public void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
      }
    });
    builder.show();
  }
}

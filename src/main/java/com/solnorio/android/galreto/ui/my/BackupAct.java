/*
 * Lists backups kept in one folder on a WebDAV server, starts new backups there and restores a
 * chosen backup. initView reads the saved URL, account and password into config, binds the layout
 * and routes every clickable view to onClick. Pull-to-refresh calls loadData, which lists the
 * folder and passes the entries to showBackupList. Tapping a row stores it through selectItem, and
 * the restore action downloads that file in readBackupFile, then asks for confirmation before
 * handing the data to RestoreClickListener. Actions that need the storage permission record a
 * pendingAction code, and onRequestPermissionsResult resumes them once the permission is granted.
 */
package com.solnorio.android.galreto.ui.my;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lornelio.malt.api.model.ShareFeedData;
import com.lornelio.malt.api.model.WebDAVConfig;
import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyListActivity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;
import com.thegrizzlylabs.sardineandroid.model.Allprop;
import com.thegrizzlylabs.sardineandroid.model.Propfind;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscriber;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import app.util.CompatUtils;

import app.common.DateUtils;
import app.common.Prefs;
import app.common.ToastUtils;
import app.ui.binding.WebDavRefreshBinding;
import app.db.transaction.SubjectHelper;
import app.webtools.DeviceHelper;
import app.model2.FlaggedValue;
import util.intent.IntentUtils;
import app.feed.item.SelectableTextItem;
import app.my.dialogs.BackupDismissClick;
import app.my.dialogs.BackupLoader;
import app.my.dialogs.BackupRunClick;
import app.my.dialogs.BackupSyncCallback;
import app.my.dialogs.BackupWebLoginCallback;
import app.my.dialogs.RestoreClickListener;
import app.my.dialogs.RestoreDataTask;
import app.storage.StorageHelper;
import app.request.callback.ActionCallback;
import app.request.callback.RequestTransformer;
import app.request.callback.SafeTask;
import app.util2.UrlUtils;
import app.network.json.JsonUtils;
import app.network.api.AccountApi;
import app.binding.recycler.items.BindingRecyclerAdapter;
import com.binding.recycler.holders.decoration.DividerItemDecoration;
import com.binding.recycler.holders.decoration.FeedPresenter;
import app.binding.recycler.items.ClickListener;
import app.binding.recycler.items.Item;

public class BackupAct extends BaseEnjoyListActivity<SelectableTextItem> implements View.OnClickListener ,
        ClickListener {
    /**
     * Request code passed to requestPermissions in checkStoragePermission.
     */
    private static final int          REQUEST_STORAGE = 6699;
    public               WebDavRefreshBinding binding;
    /**
     * WebDAV URL, account and password. initView fills it from Prefs, the settings dialog replaces
     * its values, and loadData and readBackupFile build their requests from it.
     */
    public               WebDAVConfig config=new WebDAVConfig();
    /**
     * Fields of the settings dialog. They are looked up after that dialog is shown, so they stay
     * null until it is first opened, and its positive button reads them.
     */
    public EditText          urlInput;
    public EditText          accountInput;
    public EditText          passwordInput;

    /**
     * Holds the saved auto-backup flag and is bound to the layout, so setting it updates the view.
     */
    public ObservableBoolean autoBackup=new ObservableBoolean();
    /**
     * Row stored by selectItem. The restore action uses its text as the file name inside the
     * backup folder.
     */
    public SelectableTextItem selectedItem;
    /**
     * Values used: 0 for none, 1 for a WebDAV backup, 2 for a restore of pendingPath.
     */
    public int pendingAction = 0; // action to resume once the storage permission is granted
    public String  pendingPath;


    /**
     * Single handler for the views wired in initView, dispatching on the view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.kc:
                // The auto-backup flag only toggles for an activated user. Everyone else gets a
                // dialog offering activation.
                if (SubjectHelper.userInfo.isActivate) {
                    // If the permission is missing, checkStoragePermission has already requested
                    // it and the flag stays unchanged. No pendingAction is set, so the user has to
                    // tap again after granting.
                    if (checkStoragePermission()) {
                        autoBackup.set(!autoBackup.get());
                        // Saved at once, so the next initView starts from the new state.
                        Prefs.put("sp_auto_sdcard_backup_key", autoBackup.get());
                        // Switching on runs one local backup immediately. Switching off only saves
                        // the flag.
                        if (autoBackup.get()) {
                            showLoading();
                            addSubscription(CompatUtils.subscribeWith(new SafeTask() {
                                @Override public void onSuccess(Object o) {
                                    // The result is cast to boolean: true shows the success toast
                                    // and false shows the failure toast.
                                    if ((boolean)o) {
                                        ToastUtils.showShort(BackupAct.this, "本地备份数据成功~");
                                    } else {
                                        ToastUtils.showShort(BackupAct.this, "本地数据失败~");
                                    }
                                    hideProgress();
                                }

                                @Override public Object call() throws Exception {
                                    return StorageHelper.backupStashData();
                                }

                                @Override public void onError(Throwable e) {
                                    hideProgress();
                                    ToastUtils.showShort(BackupAct.this, e.getMessage());

                                }
                            }));
                        }
                    }
                } else {
                    MaterialDialog.Builder vipBuilder = CompatUtils.createConfirmDialog(this);
                    vipBuilder.title("VIP");
                    vipBuilder.content("当前属于 VIP 功能，是否需要激活 VIP?");
                    vipBuilder.negativeText(R.string.c4);
                    vipBuilder.positiveText(R.string.c3);
                    // Confirming opens a second dialog whose message is HTML from a string
                    // resource. Its two buttons receive this activity through BackupRunClick and
                    // BackupDismissClick.
                    vipBuilder.onPositive((dialog, which) -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.j5);

                        Spanned spanned = Html.fromHtml(getString(R.string.j4));
                        builder.setMessage(spanned);
                        builder.setPositiveButton(R.string.c3, new BackupRunClick(this));
                        builder.setNegativeButton(R.string.c4, new BackupDismissClick(this));
                        builder.create().show();
                    });
                    vipBuilder.show();
                }
                break;
            case R.id.n9:   //BACKUP
                // A backup needs a valid config. Otherwise only a toast is shown.
                if (config.isValid()) {
                    if (checkStoragePermission()) {
                        // Cleared so that a later permission result does not start the backup a
                        // second time.
                        pendingAction = 0;
                        showLoading();
                        // The progress stays visible until hideProgress runs, for example when
                        // onMessageEvent receives a code-2 event.
                        addSubscription(CompatUtils.subscribeRequest(new BackupSyncCallback(this)));
                    } else {
                        // Remembered so that onRequestPermissionsResult starts the backup once the
                        // permission is granted.
                        pendingAction = 1;
                    }
                } else {
                    ToastUtils.showShort(DeviceHelper.INSTANCE.application, "WebDav 配置信息缺失~");
                }
                break;
            case R.id.nw:  //FaQ
                IntentUtils.openUrl(this, "https://help.example/backups");
                break;
           case R.id.o8:  //restore
               // A row must first be chosen through onItemClick and selectItem.
               if(selectedItem==null ){
                   ToastUtils.showShort(this,"请选择要恢复的数据~");
                   break;
               }

               // readBackupFile turns this bare name into the full URL under the backup folder.
               if (checkStoragePermission()) {
                   pendingAction = 0;
                   readBackupFile(selectedItem.text);
               } else {
                   pendingAction = 2;
                   // The name is kept separately, so the restore still knows its file if the
                   // selection changes before the permission result arrives.
                   pendingPath=selectedItem.text;
               }
               break;

           case R.id.ob:
               // BackupLoader receives this activity, and the progress is shown while it runs.
               showLoading();
               addSubscription(CompatUtils.subscribeWith(new BackupLoader(this)));
               break;
            case R.id.pa:
                // The positive button checks the URL, then the account, then the password. It
                // stops at the first failure with a toast and leaves the dialog open.
                MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
                builder.title("WebDAV 配置");
                builder.customView(R.layout.b2, true);
                builder.positiveText(R.string.b6);
                builder.negativeText(R.string.c4);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                                String url = urlInput.getText().toString();
                                if (UrlUtils.isHttpUrl(url)) {
                                    String account = accountInput.getText().toString();
                                    if (!TextUtils.isEmpty(account)) {
                                        String password = passwordInput.getText().toString();
                                        if (!TextUtils.isEmpty(password)) {
                                            // All three checks passed. config is updated in
                                            // memory, the formatted URL and the account go to
                                            // Prefs, and the password is stored through
                                            // StorageHelper under the account.
                                            config.url = url;
                                            config.account = account;
                                            config.password = password;
                                            Prefs.put("sp_web_dav_url_key", config.formatUrl());
                                            Prefs.put("sp_web_dav_account_key", account);
                                            StorageHelper.savePassword(account, password);
                                            // Rebinding shows the new settings, and autoRefresh
                                            // then lists the backups on the new server.
                                            binding.setConfig(config);
                                            dialog.dismiss();

                                           refreshLayout.autoRefresh();
                                        } else {
                                            ToastUtils.showResId(BackupAct.this, R.string.k4);
                                        }
                                    } else {
                                        ToastUtils.showResId(BackupAct.this, R.string.k1);
                                    }
                                } else {
                                    ToastUtils.showResId(BackupAct.this, R.string.k8);
                                }
                            }
                        });
                // Auto-dismiss is off so that a failed check keeps what the user typed. Each
                // button dismisses the dialog itself.
                builder.autoDismiss(false);
                builder.cancelable(false);
                builder.canceledOnTouchOutside(false);
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        });
                MaterialDialog dialog = builder.build();
                dialog.show();

                // The custom view's fields can only be found once the dialog is built. They are
                // then prefilled from the current config.
                urlInput = (EditText) dialog.findViewById(R.id.el);
                accountInput = (EditText) dialog.findViewById(R.id.e8);
                passwordInput = (EditText) dialog.findViewById(R.id.ef);

                urlInput.setText(config.url);
                accountInput.setText(config.account);
                passwordInput.setText(config.password);
                break;
        }
    }


    /**
     * Sticky, so an event posted while the activity was stopped is delivered when onStart
     * registers again. Only code 2 is handled: the label is shown, the progress hidden and the
     * list reloaded.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FlaggedValue event) {
        final boolean backupDone = event.code == 2;
        if (backupDone) {
            // Removed so the same sticky event is not delivered again at the next register.
            EventBus.getDefault().removeStickyEvent(event);
            if (event.enabled) {
                ToastUtils.showShort(BackupAct.this,event.label);
            }else {
                ToastUtils.showShort(BackupAct.this,event.label);
            }
            hideProgress();
            refreshLayout.autoRefresh();
        }
    }

    /**
     * If the first result is a grant, the action recorded in pendingAction is resumed.
     * pendingAction is cleared in every case, so a denial drops the action.
     */
    @Override public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single permission that
        // checkStoragePermission tests.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pendingAction == 1) {
                showLoading();
                addSubscription(CompatUtils.subscribeRequest(new BackupSyncCallback(this)));
            } else if (pendingAction == 2 && StringUtils.isNotEmpty(pendingPath)) {

                // The restore runs only when a non-empty file name was kept.
                readBackupFile(pendingPath);
            }
        }
        pendingAction = 0;
    }

    @Override public void onStart() {
        super.onStart();
        // Events arrive only between onStart and onStop. Sticky events posted in between wait for
        // the next registration.
        EventBus.getDefault().register(this);
    }


    @Override public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override public void onItemClick(View view,Item item) {
        // Any tapped row becomes the current selection.
        selectItem((SelectableTextItem)item);
    }

    @Override public void initView(Bundle state) {
        // The flag and config are read before the layout is bound, so the first binding already
        // shows the saved values. The password is looked up by the saved account.
        autoBackup.set(Prefs.getBoolean("sp_auto_sdcard_backup_key",false));
        config.url = Prefs.getString("sp_web_dav_url_key", "");
        config.account = Prefs.getString("sp_web_dav_account_key", "");
        config.password = StorageHelper.getPassword(config.account);

        binding = DataBindingUtil.setContentView(this, R.layout.a6);
        binding.setEnabledState(autoBackup);
        binding.setConfig(config);

        binding.configLayout.setOnClickListener(this);
        binding.helpText.setOnClickListener(this);
        binding.backupText.setOnClickListener(this);
        binding.localRestoreText.setOnClickListener(this);
        binding.autoBackupLayout.setOnClickListener(this);
        binding.restoreText.setOnClickListener(this);

        // Points the inherited refreshLayout at the bound one. The settings dialog and
        // onMessageEvent call autoRefresh on it.
        refreshLayout = binding.refreshLayout;
        initRecyclerView();


        refreshLayout.setEnableRefresh(true);
        // The whole folder comes back in one request, so only pull-to-refresh is enabled.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(RefreshLayout refreshLayout) {
                loadData();
            }
        });
    }

    @Override public void onViewCreated(Bundle state) {
        // Empty view shown when the adapter has no rows.
        setEmptyViewInfo(DeviceHelper.inflateEmptyView(this, recyclerView));
    }

    /**
     * run fills backups and onComplete shows them. With an invalid config, run lists nothing, so
     * onComplete shows an empty list and hides the restore button.
     */
    @Override public void loadData() {
        final List<DavResource> backups = new ArrayList<>();

        addSubscription(CompatUtils.subscribeRequest(new ActionCallback() {
            @Override public void run() throws Exception {
                if (config.isValid()) {
                    OkHttpSardine sardine = new OkHttpSardine();
                    sardine.setCredentials(config.account, config.password);
                    // If the folder does not exist yet, the list stays empty and no error is
                    // raised.
                    boolean exists = sardine.exists(config.formatUrl() + "悬浮阅读");
                    if (exists) {
                        Propfind propfind = new Propfind();
                        propfind.setAllprop(new Allprop());
                        // Depth 1 returns the folder itself together with its direct children.
                        // showBackupList drops the folder's own entry by its name.
                        List<DavResource> davList = sardine
                                .list(config.formatUrl() + "悬浮阅读", 1, propfind);
                        backups.addAll(davList);
                    }
                    // Example: the names a and b sort as b, a, and an entry without a name comes
                    // after both.
                    Collections.sort(backups,
                            new Comparator<DavResource>() {
                                @Override
                                public int compare(DavResource v0, DavResource v1) {
                                    String name1 = v1.getName();
                                    String name0 = v0.getName();
                                    // descending by name, entries without a name last
                                    return name1 == name0 ? 0 : name1 == null ? -1 : name0 == null ? 1
                                            : name1.compareTo(name0);
                                }
                            });
                }
            }

            @Override public void onError(Throwable throwable) {
                // Percent-escapes in the message are decoded before it is shown.
                ToastUtils.showShort(BackupAct.this,Uri.decode(throwable.getMessage()));
                // Ends the pull-to-refresh as well, so a later autoRefresh (after the settings
                // are corrected) starts again.
                finishLoading();
            }

            @Override public void onComplete() {
                showBackupList(backups);
                finishLoading();
                // The restore button (o8) shows when any entry came back. The count is taken before
                // showBackupList filters entries out.
                if(backups.size()>0) {
                    binding.restoreText.setVisibility(View.VISIBLE);
                }else {
                    binding.restoreText.setVisibility(View.GONE);

                }

            }
        }));
    }



    // 动态地判断当前手机是否已经获得备份目录的写入权限
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkStoragePermission() {
        // Below Android 6 the permission is granted at install, so true is returned without
        // asking.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first of storagePermissions is checked, but all of them are requested. A
            // false return means the request dialog is showing, and the caller must wait for
            // onRequestPermissionsResult.
            if (this.checkSelfPermission(DeviceHelper.storagePermissions[0]) ==
                    PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, DeviceHelper.storagePermissions, REQUEST_STORAGE);
                return false;
            }
        }
        return true;
    }




    /**
     * Vertical list with dividers, rendered by FeedPresenter, with this activity as the click
     * listener. The adapter goes into the inherited field that showBackupList and selectItem use.
     */
    public void initRecyclerView() {
        recyclerView = findViewById(R.id.js);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, false,true));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new BindingRecyclerAdapter<SelectableTextItem>() {
        };
        recyclerView.setNestedScrollingEnabled(true);
        adapter.itemPresenter=(new FeedPresenter(this));
        recyclerView.setAdapter(adapter);
        adapter.clickListener=(this);
    }
    @Override public String getTitleText() {
        return getString(R.string.ap);
    }

    /**
     * The rows are cleared without notifying, then refilled, then notified once. Each entry
     * becomes a row unless its name is the backup folder's or "files".
     */
    public void showBackupList(final List<DavResource> backups) {
        adapter.clear(false);
        if (backups != null && backups.size() > 0) {
            for (DavResource data : backups) {
                boolean skip = false;
                // This is the folder's own entry from the depth-1 listing.
                if (StringUtils.equals("悬浮阅读", data.getName()) ) {
                    skip = true;
                }

                if (!skip&&StringUtils.equals("files",data.getName())) {
                    skip = true;
                }

                if ( !skip ) {
                    SelectableTextItem textItem = new SelectableTextItem(data.getName());
                    // A row is highlighted when its name starts with today's date formatted as
                    // yyyy-MM-dd.
                    textItem.highlighted.set(StringUtils.startsWith(textItem.text,
                            DateUtils.format(new Date(), "yyyy-MM-dd")));
                    adapter.add(textItem,false);
                }


            }


            adapter.notifyDataSetChanged();
        }else {
            // With no entries, the empty state is updated before the adapter is notified.
            updateEmptyState();
            adapter.notifyDataSetChanged();
        }

        reregisterObserver();
    }

    /**
     * Downloads one file from the backup folder, parses it as ShareFeedData, and asks for
     * confirmation before any restore.
     */
    public final void readBackupFile(String backupName ) {
        final String filePath = config.formatUrl() + "悬浮阅读/" + backupName;
        showLoading();
        addSubscription(CompatUtils.subscribeWith(new SafeTask() {
            @Override public void onError(Throwable e) {
                ToastUtils.showShort(BackupAct.this, e.getMessage());
                hideProgress();
            }

            @Override
            public Object call() throws Exception {
                ShareFeedData data = null;
                // With an invalid config nothing is fetched and null is returned, which onSuccess
                // reports as empty data.
                if (config.isValid()) {
                    OkHttpSardine sardine = new OkHttpSardine();
                    sardine.setCredentials(config.account, config.password);
                    boolean exists = sardine.exists(filePath);

                    if (!exists) {
                        // A missing file becomes an error, so onError shows the message with the
                        // full path.
                        throw new SecurityException("文件不存在 -> " + filePath);
                    }
                    InputStream inputStream = sardine.get(filePath);
                    // The stream is closed even when parsing throws.
                    try {
                        data = JsonUtils.fromJson(new InputStreamReader(inputStream, StandardCharsets.UTF_8),
                                ShareFeedData.class);
                    } finally {
                        inputStream.close();
                    }
                }
                return data;
            }

            @Override
            public void onSuccess(Object o) {
                final ShareFeedData data = (ShareFeedData) o;
                hideProgress();
                if (data != null) {
                    int noteCount = 0;
                    if (data.notes != null && data.notes.size() > 0) {
                        noteCount = data.notes.size();
                    }
                    // The dialog opens when either count is above zero. For example, count 0 with
                    // 3 notes still offers the restore, while count 0 with no notes only shows a
                    // toast.
                    if ((data.count > 0) || noteCount > 0) {
                        MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(BackupAct.this);
                        builder.title(R.string.k6);
                        // The message is filled with the backup's time, its item count and the
                        // note count.
                        builder.content(getString(R.string.k5, data.time, data.count, noteCount));
                        builder.positiveText(R.string.cc);
                        builder.negativeText(R.string.c4);
                        // The listener gets the activity the data is restored into.
                        builder.onPositive(new RestoreClickListener(BackupAct.this,data));
                        MaterialDialog dialog = builder.build();
                        dialog.show();
                    } else {
                        ToastUtils.showShort(BackupAct.this, "读取数据条目为 0 ");
                    }
                } else {
                    ToastUtils.showShort(BackupAct.this, "读取数据为空~");
                }
            }
        }));
    }



    /**
     * Shows the progress and runs RestoreDataTask with the activity and the parsed data.
     */
    public static void restoreData(BackupAct activity,ShareFeedData shareData) {
        activity.showLoading();
        activity.addSubscription(CompatUtils.subscribeRequest(new RestoreDataTask(activity,shareData)));
    }

   /**
    * Marks only the given item as selected, compared by identity, so exactly one listed row is
    * checked. An item that is not in the list clears every mark but is still stored.
    */
   public void selectItem( SelectableTextItem item) {
        selectedItem=item;
       for ( SelectableTextItem data : adapter.items) {
            data.selected.set(data == item);
        }
    }

    /**
     * Requests a web token on the IO scheduler through RequestTransformer. BackupWebLoginCallback
     * handles the result and is also added to the activity's subscriptions.
     */
    public static void fetchShareFeed(BackupAct activity) {
        activity.showLoading();
        Flowable flowable = CompatUtils.client.create(AccountApi.class)
                .getWebToken()
                .subscribeOn(Schedulers.io())
                .compose(new RequestTransformer());
        BackupWebLoginCallback callback = new BackupWebLoginCallback(activity);
        flowable.subscribe((Subscriber) callback);
        activity.addSubscription(callback);
    }

}

package com.solnorio.android.galreto.ui.my;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import androidx.databinding.ObservableBoolean;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lornelio.malt.api.model.ShareFeedData;
import com.lornelio.malt.api.model.WebDAVConfig;
import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyListActivity;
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

import org.greenrobot.eventbus.ThreadMode;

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
import com.recycler.core.adapter.ItemAdapter;
import com.recycler.core.adapter.decoration.DividerItemDecoration;
import com.recycler.core.adapter.decoration.ItemViewBinder;
import app.binding.recycler.items.ClickListener;
import app.binding.recycler.items.Item;

import u2c6.u2bb.u2bb.u2c8_2;

import u5d9.u2bd.u2bb.u2bd;
import u5d9.u2bd.u2bb.u2d1_2;

/**
 * Backup screen: it toggles automatic SD-card backup, edits the WebDAV settings, lists remote
 * backups and restores a selected one. Actions that need storage permission record themselves in
 * pendingAction when it is missing, and onRequestPermissionsResult resumes them.
 */
public class BackupAct extends BaseEnjoyListActivity<SelectableTextItem> implements View.OnClickListener ,
        ClickListener {
    /**
     * Request code sent with the storage permission request. onRequestPermissionsResult does not
     * compare it.
     */
    private static final int          ACTION_SYNC = 6699;
    public               WebDavRefreshBinding binding;
    public               WebDAVConfig config=new WebDAVConfig();
    public EditText          urlInput;
    public EditText          accountInput;
    public EditText          passwordInput;

    public ObservableBoolean autoBackup=new ObservableBoolean();
    public SelectableTextItem selectedItem;
    /**
     * Values used: 0 means nothing pending, 1 means WebDAV backup, 2 means restore of pendingPath.
     */
    public int pendingAction = 0; // action to resume once the storage permission is granted
    /**
     * Holds the backup name taken at click time, so a restore resumed after the permission grant
     * reads that file and not whatever selectedItem is by then.
     */
    public String  pendingPath;


    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            default:
                break;
            case R.id.kc:
                // Auto backup is open only to activated users. Everyone else gets the VIP prompt
                // below.
                if (SubjectHelper.userInfo.isActivate) {
                    // The switch flips and is saved only when permission is already granted. This
                    // branch sets no pendingAction, so after granting, the user has to tap again.
                    if (checkStoragePermission()) {
                        autoBackup.set(!autoBackup.get());
                        Prefs.put("sp_auto_sdcard_backup_key", autoBackup.get());
                        // A backup runs at once only when the switch turns on. Turning it off just
                        // stores the preference.
                        if (autoBackup.get()) {
                            showLoading();
                            addSubscription(CompatUtils.execute(new SafeTask() {
                                @Override public void onSuccess(Object o) {
                                    if ((boolean)o) {
                                        ToastUtils.show(BackupAct.this, "本地备份数据成功~");
                                    } else {
                                        ToastUtils.show(BackupAct.this, "本地数据失败~");
                                    }
                                    hideLoading();
                                }

                                @Override public Object call() throws Exception {
                                    return StorageHelper.backupToSdcard();
                                }

                                @Override public void onError(Throwable e) {
                                    hideLoading();
                                    ToastUtils.show(BackupAct.this, e.getMessage());

                                }
                            }));
                        }
                    }
                } else {
                    // The positive button of this prompt opens a second dialog with the activation
                    // text and its own run and dismiss handlers.
                    u2c8_2.u2bb vipBuilder = CompatUtils.dialogBuilder(this);
                    vipBuilder.ʼ = "VIP";
                    vipBuilder.ʻ("当前属于 VIP 功能，是否需要激活 VIP?");
                    vipBuilder.ʼ(R.string.c4);
                    vipBuilder.ʽ(R.string.c3);
                    vipBuilder.ᐧᐧ = (dialog, which) -> {
                        u2bf.u2bc.u2ce.u2ce_2.u2bb builder = new u2bf.u2bc.u2ce.u2ce_2.u2bb(this);
                        builder.ʼ(R.string.j5);

                        Spanned spanned = Html.fromHtml(getString(R.string.j4));
                        builder.ʻ.ˉ = spanned;
                        builder.ʽ(R.string.c3, new BackupRunClick(this));
                        builder.ʻ(R.string.c4, new BackupDismissClick(this));
                        builder.ʻ().show();
                    };
                    vipBuilder.ʻ();
                }
                break;
            case R.id.n9:   //BACKUP
                if (config.isValid()) {
                    if (checkStoragePermission()) {
                        // Permission is present, so any stale pending action is cleared before the
                        // backup starts.
                        pendingAction = 0;
                        showLoading();
                        addSubscription(CompatUtils.execute(new BackupSyncCallback(this)));
                    } else {
                        // The backup starts from onRequestPermissionsResult if the user grants.
                        pendingAction = 1;
                    }
                } else {
                    ToastUtils.show(DeviceHelper.INSTANCE.application, "WebDav 配置信息缺失~");
                }
                break;
            case R.id.nw:  //FaQ
                IntentUtils.openUrl(this, "https://help.example/backups");
                break;
           case R.id.o8:  //restore
               // A row must first be chosen through onClick2 and selectItem.
               if(selectedItem==null ){
                   ToastUtils.show(this,"请选择要恢复的数据~");
                   break;
               }

               if (checkStoragePermission()) {
                   pendingAction = 0;
                   readBackupFile(selectedItem.text);
               } else {
                   // Both the action and the file name are kept, because the restore can only
                   // resume after the permission callback.
                   pendingAction = 2;
                   pendingPath=selectedItem.text;
               }
               break;

           case R.id.ob:
               showLoading();
               addSubscription(CompatUtils.execute(new BackupLoader(this)));
               break;
            case R.id.pa:
                u2c8_2.u2bb builder = CompatUtils.dialogBuilder(this);
                builder.ʼ = "WebDAV 配置";
                builder.ʻ(R.layout.b2, true);
                builder.ʽ(R.string.b6);
                builder.ʼ(R.string.c4);
                builder.ᐧᐧ = new u2c8_2.u2cb_2() {
                            @Override public void ʻ(u2c8_2 dialog, u2c6.u2bb.u2bb.u2bc which) {
                                String url = urlInput.getText().toString();
                                if (UrlUtils.isValid(url)) {
                                    String account = accountInput.getText().toString();
                                    if (UrlUtils.isValid(url)) {
                                        String password = passwordInput.getText().toString();
                                        if (UrlUtils.isValid(url)) {
                                            // Config changes only after validation. The URL is
                                            // stored in formatUrl() form and the password goes
                                            // through StorageHelper keyed by account, which
                                            // matches how initView reads them back.
                                            config.url = url;
                                            config.account = account;
                                            config.password = password;
                                            Prefs.put("sp_web_dav_url_key", config.formatUrl());
                                            Prefs.put("sp_web_dav_account_key", account);
                                            StorageHelper.savePassword(account, password);
                                            dialog.dismiss();

                                           // Reloads the remote list with the new settings.
                                           refreshLayout.ʼ();
                                        } else {
                                            ToastUtils.show(BackupAct.this, R.string.k4);
                                        }
                                    } else {
                                        ToastUtils.show(BackupAct.this, R.string.k1);
                                    }
                                } else {
                                    ToastUtils.show(BackupAct.this, R.string.k8);
                                }
                            }
                        };
                builder.ˋˋ = false;
                builder.ˊˊ = false;
                builder.יי = false;
                builder.ᴵᴵ = new u2c8_2.u2cb_2() {
                            @Override public void ʻ(u2c8_2 dialog, u2c6.u2bb.u2bb.u2bc which) {
                                dialog.dismiss();
                            }
                        };
                u2c8_2 dialog = new u2c8_2(builder);
                dialog.show();

                // The inputs are looked up after show() and kept in fields so the positive-button
                // handler above can read them.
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
     * Runs on the main thread. Only events with code 2 end the loading state and refresh the list;
     * other codes are ignored.
     */
    @u2d1_2(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FlaggedValue event) {
        final boolean flag = event.code == 2;
        if (flag) {
            u2bd.ʽ().ʾ(event);
            if (event.enabled) {
                ToastUtils.show(BackupAct.this,event.label);
            }else {
                ToastUtils.show(BackupAct.this,event.label);
            }
            hideLoading();
            refreshLayout.ʼ();
        }
    }

    @Override public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which matches checkStoragePermission testing only
        // storagePermissions[0].
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pendingAction == 1) {
                showLoading();
                addSubscription(CompatUtils.execute(new BackupSyncCallback(this)));
            } else if (pendingAction == 2 && u5d9.u2bb.u2bb.u2bb.u2bc.ʼ(pendingPath)) {

                readBackupFile(pendingPath);
            }
        }
        // Cleared whether the permission was granted or not, so a later grant never replays an old
        // action.
        pendingAction = 0;
    }

    @Override public void onStart() {
        super.onStart();
        u2bd.ʽ().ʽ(this);
    }


    @Override public void onStop() {
        super.onStop();
        u2bd.ʽ().ʿ(this);
    }


    @Override public void onClick2(View view,Item item) {
        selectItem((SelectableTextItem)item);
    }

    /**
     * Saved values are loaded before binding so the layout shows them right away.
     */
    @Override public void initView(Bundle state) {
        autoBackup.set(Prefs.getBoolean("sp_auto_sdcard_backup_key",false));
        config.url = Prefs.getString("sp_web_dav_url_key", "");
        config.account = Prefs.getString("sp_web_dav_account_key", "");
        config.password = StorageHelper.getPassword(config.account);

        binding = u2bf.u2ce.u2c8_2.ʻ(this, R.layout.a6);
        binding.setAutoBackup(autoBackup);
        binding.setConfig(config);

        binding.footerLayout.setOnClickListener(this);
        binding.summaryText.setOnClickListener(this);
        binding.nameText.setOnClickListener(this);
        binding.urlText.setOnClickListener(this);
        binding.emptyLayout.setOnClickListener(this);
        binding.accountText.setOnClickListener(this);

        // Assigned before the refresh setup below, whose listener calls loadData.
        refreshLayout = binding.refreshLayout;
        initRecyclerView();


        refreshLayout.ʾ(true);
        refreshLayout.ʻ(false);
        refreshLayout.ʿ(false);
        refreshLayout.ˆ(true);
        refreshLayout.ʻ(new u2c6.u640.u2bb.u2bc.u2ce.u2bd() {
            @Override public void ʻ(u2c6.u640.u2bb.u2bc.u2bf.u2ca_2 refreshLayout) {
                loadData();
            }
        });
    }

    @Override public void onViewCreated(Bundle state) {
        setEmptyViewInfo(DeviceHelper.inflateEmptyView(this, recyclerView));
    }

    @Override public void loadData() {
        // Filled on the worker and read in onComplete. It stays empty when WebDAV is not
        // configured or the backup folder is absent, and then the empty state shows.
        final List<u2c6.u1d4e.u2bb.u2bb> backups = new ArrayList<>();

        addSubscription(CompatUtils.execute(new ActionCallback() {
            @Override public void run2() throws Exception {
                if (config.isValid()) {
                    u2c6.u1d4e.u2bb.u2bd.u2bc sardine = new u2c6.u1d4e.u2bb.u2bd.u2bc();
                    sardine.ʻ(config.account, config.password);
                    boolean exists = sardine.ʼ(config.formatUrl() + "悬浮阅读");
                    // A missing folder gives an empty list, not an error.
                    if (exists) {
                        Propfind propfind = new Propfind();
                        propfind.setAllprop(new Allprop());
                        List<u2c6.u1d4e.u2bb.u2bb> davList = sardine
                                .ʻ(config.url + "悬浮阅读", 1, propfind);
                        // The list can include entries named like the folder or "files";
                        // showBackupList drops those.
                        backups.addAll(davList);
                    }
                    Collections.sort(backups,
                            new Comparator<u2c6.u1d4e.u2bb.u2bb>() {
                                @Override
                                public int compare(u2c6.u1d4e.u2bb.u2bb v0, u2c6.u1d4e.u2bb.u2bb v1) {
                                    // Sorts by name, descending, and a null name always goes last.
                                    // Example: names b, null, a end up as b, a, null.
                                    String name1 = v1.ʼ.ʻ;
                                    String name0 = v0.ʼ.ʻ;
                                    // descending by name, entries without a name first
                                    return name1 == name0 ? 0 : name1 == null ? -1 : name0 == null ? 1
                                            : name1.compareTo(name0);
                                }
                            });
                }
            }

            @Override public void onError(Throwable throwable) {
                // Uri.decode turns percent-escapes in the message back into characters before it
                // is shown.
                ToastUtils.show(BackupAct.this,Uri.decode(throwable.getMessage()));
                hideLoading();
            }

            @Override public void onComplete() {
                showBackupList(backups);
                finishLoading();
                // The URL row shows when any entry came back. The count is taken before
                // showBackupList filters entries out.
                if(backups.size()>0) {
                    binding.urlText.setVisibility(View.VISIBLE);
                }else {
                    binding.urlText.setVisibility(View.GONE);

                }

            }
        }));
    }



    // 动态地判断当前手机是否已经获得备份目录的写入权限
    @TargetApi(23)
    public boolean checkStoragePermission() {
        // Runtime permission exists only from API 23. Earlier versions grant at install, so those
        // return true.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(DeviceHelper.storagePermissions[0]) ==
                    PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Requests every entry of storagePermissions, though only the first is tested
                // above. Returning false tells callers to wait for onRequestPermissionsResult.
                u2bf.u2c9.u2be.u2bb.ʻ(this, DeviceHelper.storagePermissions, ACTION_SYNC);
                return false;
            }
        }
        return true;
    }




    public void initRecyclerView() {
        recyclerView = findViewById(R.id.js);
        recyclerView.ʻ(new DividerItemDecoration(this, false,true));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new ItemAdapter<SelectableTextItem>() {
        };
        recyclerView.setNestedScrollingEnabled(true);
        adapter.itemBinder=(new ItemViewBinder(this));
        recyclerView.setAdapter(adapter);
        adapter.clickListener=(this);
    }
    @Override public String getTitleText() {
        return getString(R.string.ap);
    }

    public void showBackupList(final List<u2c6.u1d4e.u2bb.u2bb> backups) {
        // Cleared without notifying. One notification follows after refilling, which avoids an
        // update per row.
        adapter.clear(false);
        if (backups != null && backups.size() > 0) {
            for (u2c6.u1d4e.u2bb.u2bb data : backups) {
                boolean somethingIs = false;
                // Drops the backup folder's own entry and the "files" entry, so only backup files
                // are listed.
                if (u5d9.u2bb.u2bb.u2bb.u2bc.ʾ("悬浮阅读", data.ʼ.ʻ) ) {
                    somethingIs = true;
                }

                if (!somethingIs&&u5d9.u2bb.u2bb.u2bb.u2bc.ʾ("files",data.ʼ.ʻ)) {
                    somethingIs = true;
                }

                if ( !somethingIs ) {
                    SelectableTextItem textItem = new SelectableTextItem(data.ʼ.ʻ);
                    // The highlight depends on the file name and today's date in yyyy-MM-dd form.
                    textItem.highlighted.set(u5d9.u2bb.u2bb.u2bb.u2bc.ʻ(textItem.text,
                            DateUtils.format(new Date(), "yyyy-MM-dd"), false));
                    adapter.add(textItem,false);
                }


            }


            adapter.ʻ.ʻ();
        }else {
            // Covers both a null and an empty list.
            updateEmptyState();
            adapter.ʻ.ʻ();
        }

        reregisterObserver();
    }

    public final void readBackupFile(String backupName ) {
        // Resolves the name inside the backup folder under formatUrl().
        final String filePath = config.formatUrl() + "悬浮阅读/" + backupName;
        showLoading();
        addSubscription(CompatUtils.execute(new SafeTask() {
            @Override public void onError(Throwable e) {
                ToastUtils.show(BackupAct.this, e.getMessage());
                hideLoading();
            }

            @Override
            public Object call() throws Exception {
                ShareFeedData data = null;
                // Returns null when WebDAV is not configured; onSuccess reports that as empty
                // data.
                if (config.isValid()) {
                    u2c6.u1d4e.u2bb.u2bd.u2bc sardine = new u2c6.u1d4e.u2bb.u2bd.u2bc();
                    sardine.ʻ(config.account, config.password);
                    boolean exists = sardine.ʼ(filePath);

                    if (!exists) {
                        // Thrown so onError shows the message with the full path.
                        throw new SecurityException("文件不存在 -> " + filePath);
                    }
                    InputStream inputStream = sardine.ʽ(filePath);
                    data = JsonUtils.fromJson(new InputStreamReader(inputStream, StandardCharsets.UTF_8),
                            ShareFeedData.class);
                    inputStream.close();
                }
                return data;
            }

            @Override
            public void onSuccess(Object o) {
                final ShareFeedData data = (ShareFeedData) o;
                hideLoading();
                if (data != null) {
                    int noteCount = 0;
                    if (data.notes != null && data.notes.size() > 0) {
                        noteCount = data.notes.size();
                    }
                    // A restore is offered if either count is nonzero. For example, count 0 with 3
                    // notes still opens the dialog.
                    if ((data.count > 0) || noteCount > 0) {
                        u2c8_2.u2bb builder = CompatUtils.dialogBuilder(BackupAct.this);
                        builder.ʾ(R.string.k6);
                        builder.ʻ(getString(R.string.k5, data.time, data.count, noteCount));
                        builder.ʽ(R.string.cc);
                        builder.ʼ(R.string.c4);
                        // Here this is the SafeTask, not the activity.
                        builder.ᐧᐧ = new RestoreClickListener(this,data);
                        u2c8_2 dialog = new u2c8_2(builder);
                        dialog.show();
                    } else {
                        ToastUtils.show(BackupAct.this, "读取数据条目为 0 ");
                    }
                } else {
                    ToastUtils.show(BackupAct.this, "读取数据为空~");
                }
            }
        }));
    }



    /**
     * Runs the restore in the background behind the loading indicator, tracked with the activity's
     * other subscriptions.
     */
    public static void restoreData(BackupAct activity,ShareFeedData shareData) {
        activity.showLoading();
        activity.addSubscription(CompatUtils.execute(new RestoreDataTask(activity,shareData)));
    }

   /**
    * Single selection by reference: only the given item ends up selected, and passing null clears
    * every row.
    */
   public void selectItem( SelectableTextItem item) {
        selectedItem=item;
       for ( SelectableTextItem data : adapter.items) {
            data.selected.set(data == item);
        }
    }

    /**
     * Queries the account and passes the result to BackupWebLoginCallback. The callback is added
     * as a subscription so it is tracked with the activity's others.
     */
    public static void fetchShareFeed(BackupAct activity) {
        activity.showLoading();
        u2ca.u2bc.u2bd flowable = CompatUtils.sharedInstance.ʻ(AccountApi.class)
                .queryAccount()
                .ʼ(u2ca.u2bc.u1427.u2bc.ʻ())
                .ʻ(new RequestTransformer());
        BackupWebLoginCallback callback = new BackupWebLoginCallback(activity);
        flowable.ʻ((u5d9.u2bf.u2bc) callback);
        activity.addSubscription(callback);
    }

}

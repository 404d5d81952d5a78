package com.solnorio.android.galreto.sync;

import com.lornelio.malt.api.model.ShareFeedData;
import com.lornelio.malt.api.model.WebDAVConfig;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import app.common.DateUtils;
import app.common.Prefs;
import app.db.transaction.SubjectHelper;
import app.model2.FlaggedValue;
import app.network.json.JsonUtils;
import app.storage.StorageHelper;

/**
 * WebDAV backup: uploads the backup JSON (groups, feeds and notes) into the "悬浮阅读" folder of
 * the WebDAV server set on the backup screen. Callers run it off the main thread (FeedSyncTask,
 * BackupSyncCallback).
 */
public class SyncWorker {

    /**
     * The backup folder under the WebDAV url; BackupAct lists and restores from it.
     */
    public static final String BACKUP_FOLDER = "悬浮阅读";

    /**
     * Builds the backup from the database and uploads it as "yyyy-MM-dd_HH-mm-ss.json", creating
     * the folder when it is missing. The name starts with the day, which BackupAct highlights for
     * today's backups. The outcome is posted as a sticky FlaggedValue with code 2: enabled and the
     * label tell success, or that the WebDAV settings are missing. A failed request throws, and the
     * caller's onError reports it.
     */
    public static void runBackup() throws Exception {
        // The settings are read as BackupAct stores them: the url in formatUrl() form and the
        // password kept by StorageHelper under the account.
        WebDAVConfig config = new WebDAVConfig();
        config.url = Prefs.getString("sp_web_dav_url_key", "");
        config.account = Prefs.getString("sp_web_dav_account_key", "");
        config.password = StorageHelper.getPassword(config.account);

        FlaggedValue result = new FlaggedValue(2);
        if (!config.isValid()) {
            result.enabled = false;
            result.label = "WebDav 配置信息缺失~";
            EventBus.getDefault().postSticky(result);
            return;
        }

        ShareFeedData data = SubjectHelper.buildShareFeedData();
        byte[] content = JsonUtils.toJson(data).getBytes(StandardCharsets.UTF_8);

        OkHttpSardine sardine = new OkHttpSardine();
        sardine.setCredentials(config.account, config.password);
        String folder = config.formatUrl() + BACKUP_FOLDER;
        if (!sardine.exists(folder)) {
            sardine.createDirectory(folder);
        }
        String name = DateUtils.format(new Date(), "yyyy-MM-dd_HH-mm-ss") + ".json";
        sardine.put(folder + "/" + name, content, "application/json");

        result.enabled = true;
        result.label = "备份成功~";
        EventBus.getDefault().postSticky(result);
    }
}

/*
 * Static helpers shared across screens. They cover the current UserInfo session and its save to
 * SharedPreferences, thin insert, update and delete wrappers over DbManager's database, the sorted
 * group list, the backup object built from groups, feeds and notes, messages for activation
 * checks, and a download starter. No instance is ever created; the only state is the static
 * userInfo and lastClickTime.
 */
package app.db.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lornelio.malt.api.model.ShareFeed;
import com.lornelio.malt.api.model.ShareFeedData;
import com.lornelio.malt.api.model.ShareSubject;
import com.lornelio.malt.api.model.SubjectInfo;
import com.lornelio.malt.api.model.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.common.AppConfig;
import app.common.DateUtils;
import app.db.helper.DbManager;
import app.db.schema.FeedTable;
import app.db.schema.SubjectTable;
import app.util.CompatUtils;

/**
 * Static hub: the current user session and generic row writes on DbManager's database.
 */
public class SubjectHelper {

    /**
     * The signed-in user, or the placeholder UserInfo("_000000_"). AndroidApp.onCreate loads it
     * from "sp_user_info" and it is never null afterwards.
     */
    public static UserInfo userInfo;

    /**
     * The id AndroidApp.onCreate chose at start-up (shared file, Prefs or a new UUID).
     */
    public static String getDeviceId() {
        return AppConfig.INSTANCE.channel;
    }

    /**
     * True when the current user holds a token. The placeholder user has none.
     */
    public static boolean hasAccount() {
        // Unlike requireUserInfo, this check never creates the placeholder user.
        return userInfo != null && !TextUtils.isEmpty(userInfo.getToken());
    }

    /**
     * The new row id, or -1 when the insert fails.
     */
    public static long insertRow(String table, ContentValues values) {
        // SQLiteDatabase.insert reports a failure as -1 rather than throwing.
        return DbManager.getDatabase().insert(table, null, values);
    }

    /**
     * True only when at least one row changed.
     */
    public static boolean updateRows(String table, ContentValues values, String where, String[] whereArgs) {
        return DbManager.getInstance().update(table, values, where, whereArgs);
    }

    /**
     * Deletes the rows whose column equals value. True only when at least one row was deleted.
     */
    public static boolean deleteWhere(String table, String column, String value) {
        // value is bound as an argument. For example, deleteWhere("t", "url", u) runs the delete
        // with the where clause url = ? and u bound.
        return DbManager.getDatabase().delete(table, column + " = ? ", new String[]{value}) > 0;
    }

    /**
     * Deletes every row of the table. True only when at least one row was deleted.
     */
    public static boolean deleteAll(String table) {
        return DbManager.getDatabase().delete(table, null, null) > 0;
    }

    /**
     * File-name form of name: every character other than CJK ideographs, ASCII letters, digits,
     * '_' and brackets is dropped, so "a/b c.mht" gives "abcmht". When nothing is left, fallback
     * goes through the same filter instead.
     */
    public static String toSlug(String name, String fallback) {
        String pattern = "[^\\u4e00-\\u9fa5\\w()\uff08\uff09]";
        String slug = TextUtils.isEmpty(name) ? "" : name.replaceAll(pattern, "");
        // A null fallback leaves the empty slug, so the result can be empty but is never null.
        if (TextUtils.isEmpty(slug) && fallback != null) {
            slug = fallback.replaceAll(pattern, "");
        }
        return slug;
    }

    /**
     * Updates the subject row with this local _id.
     */
    public static boolean updateSubject(String localId, ContentValues values) {
        return updateRows(SubjectTable.tableName(), values, SubjectTable._id.name() + " = ? ",
                new String[]{localId});
    }

    /**
     * Today's dates show the time of day, older ones the date, in the device's locale.
     */
    public static CharSequence formatRelativeTime(Context context, Date date) {
        // date must be non-null, since getTime is called on it directly.
        return android.text.format.DateUtils.getRelativeTimeSpanString(context, date.getTime());
    }

    /**
     * All groups, ordered by sortId as the lists show them.
     */
    public static List<SubjectInfo> loadSubjects() {
        List<SubjectInfo> subjects = new ArrayList<>();
        Cursor cursor = null;
        try {
            // _id breaks ties between groups with equal sortId, so they come back in id order and
            // the list is stable across loads.
            String orderBy = SubjectTable.sortId.name() + " ASC," + SubjectTable._id.name() + " ASC";
            cursor = DbManager.getInstance().query(SubjectTable.tableName(), SubjectTable.storedColumnNames(),
                    null, null, null, null, orderBy);
            // An empty table gives an empty list, never null.
            while (cursor.moveToNext()) {
                subjects.add(SubjectTable.fromCursor(cursor));
            }
        } finally {
            // The finally block closes the cursor even when fromCursor throws. The null check
            // covers the case where query itself throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return subjects;
    }

    /**
     * The backup object: every group with its feeds, the feeds outside any group (defGroup) and
     * all notes. count is the number of feeds in groups and defGroup together.
     */
    public static ShareFeedData buildShareFeedData() {
        ShareFeedData data = new ShareFeedData();
        data.time = DateUtils.now();
        data.groups = new ArrayList<>();
        int count = 0;
        for (SubjectInfo subject : loadSubjects()) {
            ShareSubject group = new ShareSubject();
            group.title = subject.title;
            group.sortId = subject.sortId;
            // localId + "" gives the String form that getFeedsBySubject takes.
            group.contents = CompatUtils.getFeedsBySubject(subject.localId + "");
            count += group.contents.size();
            data.groups.add(group);
        }

        // Feeds without a group, and feeds whose group no longer exists, so none is left out.
        List<ShareFeed> defGroup = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A feed whose subjectId names an existing group matches neither test, so no feed
            // appears both in a group and here.
            String where = FeedTable.subjectId.name() + " IS NULL OR " + FeedTable.subjectId.name()
                    + " NOT IN (SELECT " + SubjectTable._id.name() + " FROM " + SubjectTable.tableName() + ")";
            cursor = DbManager.getInstance().query(FeedTable.getTableName(), FeedTable.getSelectableColumns(),
                    where, null, null, null, FeedTable._id.name() + " ASC");
            while (cursor.moveToNext()) {
                defGroup.add(FeedTable.toShareFeed(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        data.defGroup = defGroup;
        // For example, two groups holding 3 and 4 feeds plus 2 feeds outside any group give a
        // count of 3 + 4 + 2 = 9.
        data.count = count + defGroup.size();

        data.notes = CompatUtils.getAllNotes();
        return data;
    }

    /**
     * True when a group with exactly this title is stored.
     */
    public static boolean hasSubjectTitle(String title) {
        // The title is bound as an argument; queryNumEntries counts the matching rows.
        return android.database.DatabaseUtils.queryNumEntries(DbManager.getDatabase(), SubjectTable.tableName(),
                SubjectTable.title.name() + " = ? ", new String[]{title}) > 0;
    }

    /**
     * Stores a new group. The new row id, or -1 when the insert fails.
     */
    public static long insertSubject(SubjectInfo subject) {
        return insertRow(SubjectTable.tableName(), SubjectTable.toContentValues(subject));
    }

    /**
     * Time of the last accepted tap on the "check update" row, for its 800 ms debounce.
     */
    public static long lastClickTime;

    /**
     * The current user; the placeholder user ("_000000_") when none was loaded.
     */
    public static UserInfo requireUserInfo() {
        // The placeholder is created on first need so callers can set fields without a null check.
        // It reaches the preferences only when saveUserInfo runs.
        if (userInfo == null) {
            userInfo = new UserInfo("_000000_");
        }
        return userInfo;
    }

    /**
     * Writes the current user as JSON to "user_info" in the "sp_user_info" prefs, where
     * AndroidApp.onCreate reads it back.
     */
    public static void saveUserInfo() {
        // The whole current UserInfo is serialized with a new Gson into one string. This throws
        // NullPointerException if UserInfoStore.instance is not yet set.
        app.core.base.user.UserInfoStore.instance.preferences.edit()
                .putString("user_info", new com.google.gson.Gson().toJson(requireUserInfo())).apply();
    }

    public static void setActivated(boolean activated) {
        // This changes memory only; saveUserInfo must follow for the flag to survive a restart.
        requireUserInfo().isActivate = activated;
    }

    /**
     * Copies the activation state of a successful check into the current user; callers save it.
     */
    public static void applyCheckInfo(com.lornelio.malt.api.model.CheckInfoRsp.CheckInfo info) {
        if (info == null) {
            return;
        }
        UserInfo user = requireUserInfo();
        // All three fields are overwritten together with whatever values the response carries.
        user.isActivate = info.isActivate;
        user.expireDate = info.expireDate;
        user.stepKey = info.stepKey;
    }

    /**
     * The message shown when an activation check did not succeed.
     */
    public static String describeCheckResult(com.lornelio.malt.api.model.CheckInfoRsp rsp) {
        if (rsp == null) {
            return "激活状态校验失败，请重试…";
        }
        // Known codes, and the literal 102, map to fixed messages. Any other code shows the
        // server's msg, or the generic retry message when msg is empty.
        switch (rsp.code) {
            case com.lornelio.malt.api.model.CheckInfoRsp.CODE_NOT_FOUND:
                return "激活码不存在…";
            case 102:
                return "OMG, 参数缺失…";
            case com.lornelio.malt.api.model.CheckInfoRsp.CODE_EXPIRED:
                return "激活码还未生效或者已经过期…";
            default:
                return !TextUtils.isEmpty(rsp.msg) ? rsp.msg : "激活状态校验失败，请重试…";
        }
    }

    /**
     * Copies the profile of a successful ping (api/v1/auth/ping) into the current user and saves
     * it. Tokens and activation state are kept.
     */
    public static void applyUserInfo(com.lornelio.malt.api.model.UserInfoRsp rsp) {
        // A null response or null data leaves the user unchanged and saves nothing.
        if (rsp == null || rsp.data == null) {
            return;
        }
        UserInfo user = requireUserInfo();
        user.userName = rsp.data.userName;
        user.nickname = rsp.data.nickname;
        user.avatar = rsp.data.avatar;
        user.gender = rsp.data.gender;
        user.description = rsp.data.description;
        // The merged object is written out, so a ping also saves any unsaved in-memory change such
        // as an earlier setActivated call.
        saveUserInfo();
    }

    /**
     * Downloads url into dir/fileName in the background; the listener gets progress, the path or
     * the failure.
     */
    public static void downloadFile(String url, String dir, String fileName,
                                    app.upgrade.check.DownloadListener listener) {
        // The downloader object is not kept, so this helper offers no way to cancel the download.
        new app.upgrade.check.ApkDownloader(url, dir, fileName, listener).execute();
    }
}

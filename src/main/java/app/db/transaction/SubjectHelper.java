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
        return userInfo != null && !TextUtils.isEmpty(userInfo.getToken());
    }

    /**
     * The new row id, or -1 when the insert fails.
     */
    public static long insertRow(String table, ContentValues values) {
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
        return DbManager.getDatabase().delete(table, column + " = ? ", new String[]{value}) > 0;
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
        return android.text.format.DateUtils.getRelativeTimeSpanString(context, date.getTime());
    }

    /**
     * All groups, ordered by sortId as the lists show them.
     */
    public static List<SubjectInfo> loadSubjects() {
        List<SubjectInfo> subjects = new ArrayList<>();
        Cursor cursor = null;
        try {
            String orderBy = SubjectTable.sortId.name() + " ASC," + SubjectTable._id.name() + " ASC";
            cursor = DbManager.getInstance().query(SubjectTable.tableName(), SubjectTable.storedColumnNames(),
                    null, null, null, null, orderBy);
            while (cursor.moveToNext()) {
                subjects.add(SubjectTable.fromCursor(cursor));
            }
        } finally {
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
            group.contents = CompatUtils.getFeedsBySubject(subject.localId + "");
            count += group.contents.size();
            data.groups.add(group);
        }

        // Feeds without a group, and feeds whose group no longer exists, so none is left out.
        List<ShareFeed> defGroup = new ArrayList<>();
        Cursor cursor = null;
        try {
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
        data.count = count + defGroup.size();

        data.notes = CompatUtils.getAllNotes();
        return data;
    }
}

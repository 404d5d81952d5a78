/*
 * Rebuilds the local subjects, feeds and notes tables from a ShareFeedData backup inside one
 * database transaction. Groups become subject rows, each group's feeds are written with that
 * subject's row id, and default-group feeds are written without one. Subjects are matched by title
 * and feeds by URL, so repeats update a row instead of adding another. Notes are replaced only
 * when the backup carries some. On completion a sticky FlaggedValue event is posted and the backup
 * screen hides its progress and shows a toast; on error it shows the exception message.
 */
package app.my.dialogs;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lornelio.malt.api.model.FeedInfo;
import com.lornelio.malt.api.model.NoteInfo;
import com.lornelio.malt.api.model.ShareFeed;
import com.lornelio.malt.api.model.ShareFeedData;
import com.lornelio.malt.api.model.ShareSubject;
import com.lornelio.malt.api.model.SubjectInfo;
import com.solnorio.android.galreto.ui.my.BackupAct;

import java.util.List;

import app.common.ToastUtils;
import app.db.helper.DbManager;
import app.db.helper.TransactionBlock;
import app.db.schema.FeedTable;
import app.db.schema.SubjectTable;
import app.db.transaction.SaveNotesTransaction;
import app.db.transaction.SubjectHelper;
import org.greenrobot.eventbus.EventBus;
import app.model2.FlaggedValue;
import app.request.callback.ActionCallback;
import app.util.CompatUtils;

/**
 * 恢复数据库
 */
public class RestoreDataTask implements ActionCallback {

    public final BackupAct activity;

    public final ShareFeedData data;

    public RestoreDataTask(BackupAct activity, ShareFeedData data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() throws Exception {
        DbManager.getInstance().runInTransaction(new TransactionBlock() {
            @Override
            public Object run() {
        // One transaction replaces groups, feeds and notes: cleared first, so the look-ups below
        // only meet rows this restore already wrote (a group or feed listed twice is kept once).
        SubjectHelper.deleteAll("subjects");

        SubjectHelper.deleteAll("feeds");

                // A null groups list skips straight to the default group.
                final List<ShareSubject> groups = data.groups;
                if (null != groups) {
                    for (ShareSubject group : groups) {
                        SubjectInfo existing = null;
                        // Groups with a null or empty title skip the look-up and always get a new
                        // row.
                        if (!TextUtils.isEmpty(group.title)) {
                            /*按标题查找已存在的主题*/
                            Cursor cursor = null;
                            try {
                                cursor = DbManager.getInstance().query("subjects", SubjectTable.storedColumnNames(),
                                        SubjectTable.title.name() + " = ? ", new String[]{group.title});
                                // Only the first matching row is taken.
                                if (cursor.moveToNext()) {
                                    existing = SubjectTable.fromCursor(cursor);
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                        ContentValues values = SubjectTable.toContentValues(group);
                        // Both branches below assign the row id, so the zero start value is never
                        // written into a feed.
                        long subjectRowId = 0L;
                        if (existing != null) {
                            SubjectHelper.updateRows("subjects", values, SubjectTable._id.name() + " = ? ",
                                    new String[]{String.valueOf(existing.localId)});
                            subjectRowId = existing.localId;
                        } else {
                            subjectRowId = SubjectHelper.insertRow("subjects", values);
                        }

                        /*添加主题绑定的订阅源*/
                        if (group.contents != null) {
                            for (ShareFeed shareFeed : group.contents) {
                                // Feeds are matched by URL, and the match decides both the
                                // createTime fallback and whether the row is updated or inserted.
                                FeedInfo info = CompatUtils.findFeedByUrl(shareFeed.url);
                                if (info != null) {
                                    // A zero createTime is filled in place on the backup object,
                                    // from the matched feed's publishTime or else from the current
                                    // time. For example, a feed with no match that is restored now
                                    // gets the current epoch milliseconds.
                                    if (shareFeed.createTime == 0L) {
                                        shareFeed.createTime = info.publishTime;
                                    }
                                } else {
                                    if (shareFeed.createTime == 0L) {
                                        shareFeed.createTime = System.currentTimeMillis();
                                    }
                                }
                                values = FeedTable.toShareFeedContentValues(shareFeed);
                                // Links the feed to the subject row written just above, whether
                                // that row was updated or inserted.
                                values.put(FeedTable.subjectId.name(), subjectRowId);
                                if (info != null) {
                                    // An existing feed row is rewritten and moved to this subject,
                                    // keeping its local id.
                                    SubjectHelper.updateRows("feeds", values,
                                            FeedTable._id.name() + " = ? ",
                                            new String[]{String.valueOf(info.localId)});
                                } else {
                                    SubjectHelper.insertRow("feeds", values);
                                }
                            }
                        }
                    }
                }

                /*数据恢复，动态导入到默认分组*/
                if (null != data.defGroup) {
                    // Same match, fill and write steps as the group feeds, but no subject id is
                    // put into the values.
                    for (ShareFeed content : data.defGroup) {
                        FeedInfo info = CompatUtils.findFeedByUrl(content.url);
                        if (info != null) {
                            if (content.createTime == 0L) {
                                content.createTime = info.publishTime;
                            }
                        } else {
                            if (content.createTime == 0L) {
                                content.createTime = System.currentTimeMillis();
                            }
                        }
                        ContentValues values = FeedTable.toShareFeedContentValues(content);
                        if (info != null) {
                            SubjectHelper.updateRows("feeds", values, FeedTable._id.name() + " = ? ",
                                    new String[]{String.valueOf(info.localId)});
                        } else {
                            SubjectHelper.insertRow("feeds", values);
                        }
                    }
                }

        /*笔记导入到新的数据库*/
        if (data.notes != null && data.notes.size() > 0) {
            // Existing notes are cleared only when the backup holds at least one note; a null or
            // empty list leaves them untouched.
            SubjectHelper.deleteAll("notes");
            List<NoteInfo> notes = data.notes;
            // The notes are saved through a separate SaveNotesTransaction, started while the outer
            // block is still running.
            DbManager.getInstance().runInTransaction(new SaveNotesTransaction(notes));
        }

                return true;
            }
        });
    }

    @Override
    public void onComplete() {
        // Posted as sticky, so subscribers that register later still receive the event.
        EventBus.getDefault().postSticky(new FlaggedValue(1));
        activity.hideProgress();
        ToastUtils.showShort(activity, "恢复数据成功~");
    }

    @Override
    public void onError(Throwable throwable) {
        // Failure hides progress before showing the message, just as success does.
        activity.hideProgress();
        ToastUtils.showShort(activity, throwable.getMessage());
    }
}

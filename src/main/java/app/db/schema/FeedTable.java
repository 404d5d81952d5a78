/*
 * Defines the feeds table as an enum whose constants are its columns in declaration order, each
 * holding its SQL type and a flag for inclusion in getSelectableColumns. Rows are mapped to
 * FeedInfo and ShareFeed objects by reading cursor indices equal to column ordinals, and mapped
 * back into ContentValues keyed by column name. The ext_ columns carry fields whose roles appear
 * only in the mappers, such as ext_2 for read state and ext_txt_2 for the pdf path. Renaming or
 * reordering constants therefore changes both the schema and every ordinal-based read.
 */
package app.db.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.lornelio.malt.api.model.FeedInfo;
import com.lornelio.malt.api.model.ShareFeed;

import java.util.ArrayList;
import java.util.List;

import app.message.MessageType;
import app.util.CompatUtils;

/**
 * Feeds表
 */
public enum FeedTable {

    /**
     * Two-argument constants default to selectable, so of the 23 columns only ext_txt_5, which
     * passes false explicitly, is left out of the selectable list.
     */
    _id("INTEGER primary key autoincrement", true, ""),
    feedId("TEXT", true, ""),

    subjectId("TEXT", "主题ID"),
    subject("TEXT", "主题名称"),
    bizType("TEXT", "内容类型"),
    type("TEXT", "内容类型"),
    icType("TEXT", "类型图标"),
    title("TEXT", "标题"),
    url("TEXT", "内容链接"),

    liked("INTEGER", "是否喜欢过"),
    likes("INTEGER", "点赞数"),
    pubTime("INTEGER", "发布时间"),

    cTime("INTEGER", "原始创建时间"),

    ext_0("INTEGER", "是否置顶的"), // top
    ext_1("INTEGER", "同步状态"),
    ext_2("INTEGER", "是否已读"), // read
    ext_3("INTEGER", "阅读进度"),

    ext_txt_0("TEXT", "原附件名称"), // attachName
    ext_txt_1("TEXT", "附件"), // attach
    ext_txt_2("TEXT", "pdf"),
    ext_txt_3("TEXT", "image"),
    ext_txt_4("TEXT", "浏览的内部链接"),
    ext_txt_5("TEXT", false, "纯文本文件"),

    /**
     * This semicolon ends the constant list; appending new columns just above it keeps every
     * existing ordinal stable.
     */
    ;

    public static String getTableName() {
        return "feeds";
    }

    FeedTable(String columnType) {
        this(columnType, false, "");
    }

    FeedTable(String columnType, String description) {
        this(columnType, true, description);
    }

    FeedTable(String columnType, boolean selectable, String description) {
        this.mColumnType = columnType;
        this.mSelectable = selectable;
    }

    public static String[] sSelectableColumns = null;

    public static String[] getSelectableColumns() {
        FeedTable[] columns = values();

        // Built once and cached. Because ext_txt_5 is both last and the only non-selectable
        // column, the 22 cached names keep every other column at its ordinal, so cursors queried
        // with this projection still suit toFeedInfo.
        if (null == sSelectableColumns) {
            List<String> list = new ArrayList<>();
            for (FeedTable col : columns) {
                if (col.mSelectable) {
                    list.add(col.name());
                }
            }
            sSelectableColumns = list.toArray(new String[0]);
        }

        return sSelectableColumns;
    }

    public static FeedInfo toFeedInfo(Cursor cursor) {
        FeedInfo info = new FeedInfo();
        // Each read uses the column ordinal as the cursor index, which is correct only when the
        // query returned columns in enum order, such as a full-row query or the selectable
        // projection.
        info.localId = cursor.getLong(_id.ordinal());
        info.feedId = cursor.getString(feedId.ordinal());
        info.subjectId = cursor.getString(subjectId.ordinal());
        info.subject = cursor.getString(subject.ordinal());
        info.bizType = cursor.getString(bizType.ordinal());
        info.type = cursor.getString(type.ordinal());
        info.icType = cursor.getString(icType.ordinal());
        info.title = cursor.getString(title.ordinal());
        info.url = cursor.getString(url.ordinal());

        info.attachName = cursor.getString(ext_txt_0.ordinal());
        info.attach = cursor.getString(ext_txt_1.ordinal());
        info.pdfPath = cursor.getString(ext_txt_2.ordinal());
        info.image = cursor.getString(ext_txt_3.ordinal());
        info.lstUrl = cursor.getString(ext_txt_4.ordinal());

        // liked is stored as 1 or 0 by toContentValues, and any other stored value reads as false.
        info.liked = cursor.getInt(liked.ordinal()) == 1;
        info.likes = cursor.getInt(likes.ordinal());
        info.publishTime = cursor.getLong(pubTime.ordinal());
        info.topStatus = cursor.getInt(ext_0.ordinal());
        info.read = cursor.getInt(ext_2.ordinal());
        // Progress comes from ext_3, but toContentValues never writes that column, so progress
        // changes need a separate update.
        info.progress = cursor.getInt(ext_3.ordinal());

        info.createTime = cursor.getLong(cTime.ordinal());
        info.status = cursor.getInt(ext_1.ordinal());

        return info;
    }

    public static ShareFeed toShareFeed(Cursor cursor) {
        ShareFeed targetFeed = new ShareFeed();
        targetFeed.top = cursor.getInt(ext_0.ordinal());
        targetFeed.title = cursor.getString(title.ordinal());
        targetFeed.url = cursor.getString(url.ordinal());
        targetFeed.image = cursor.getString(ext_txt_3.ordinal());
        targetFeed.read = cursor.getInt(ext_2.ordinal());
        targetFeed.attachName = cursor.getString(ext_txt_0.ordinal());
        targetFeed.attach = cursor.getString(ext_txt_1.ordinal());
        // createTime is taken from pubTime, not cTime, and toShareFeedContentValues writes it back
        // to pubTime, so the round trip stays consistent.
        targetFeed.createTime = cursor.getLong(pubTime.ordinal());
        targetFeed.type = cursor.getString(type.ordinal());
        // An unrecognised type falls back to the link type.
        if (!targetFeed.hasKnownType()) {
            // 附件类型解析错误，没有就链接吧
            targetFeed.type = MessageType.LINK.type;
        }
        return targetFeed;
    }

    /**
     * Reads a fixed nine-column projection by position rather than by ordinal, so the query
     * feeding this method must select ext_0, title, url, ext_txt_0, ext_txt_1, pubTime, ext_2,
     * ext_txt_3 and type in exactly that order.
     */
    public static ShareFeed toShareFeedByIndex(Cursor cursor) {
        ShareFeed targetFeed = new ShareFeed();
        targetFeed.top = cursor.getInt(0);
        targetFeed.title = cursor.getString(1);
        targetFeed.url = cursor.getString(2);
        targetFeed.attachName = cursor.getString(3);
        targetFeed.attach = cursor.getString(4);
        targetFeed.createTime = cursor.getLong(5);
        targetFeed.read = cursor.getInt(6);
        targetFeed.image = cursor.getString(7);
        targetFeed.type = cursor.getString(8);
        if (!targetFeed.hasKnownType()) {
            // 无法识别的附件类型，就当做链接处理吧
            targetFeed.type = MessageType.LINK.type;
        }
        return targetFeed;
    }

    public static ContentValues toContentValues(FeedInfo info) {
        // Keys are column names, so the result suits both insert and update; ext_3 and ext_txt_5
        // are never written, so an update keeps their stored values.
        ContentValues contentValues = new ContentValues();
        CompatUtils.putNonZero(contentValues, _id.name(), info.localId);
        contentValues.put(feedId.name(), info.feedId);
        contentValues.put(subjectId.name(), info.subjectId);
        contentValues.put(subject.name(), info.subject);
        contentValues.put(bizType.name(), info.bizType);
        contentValues.put(type.name(), info.type);
        contentValues.put(icType.name(), info.icType);
        contentValues.put(title.name(), info.title);
        contentValues.put(url.name(), info.url);

        // Booleans are stored as 1 or 0, which matches the == 1 test in toFeedInfo.
        contentValues.put(liked.name(), info.liked ? 1 : 0);
        contentValues.put(likes.name(), info.likes);
        contentValues.put(pubTime.name(), info.publishTime);
        contentValues.put(ext_0.name(), info.topStatus);
        contentValues.put(ext_txt_0.name(), info.attachName);
        contentValues.put(ext_txt_1.name(), info.attach);
        contentValues.put(ext_txt_2.name(), info.pdfPath);
        contentValues.put(ext_txt_3.name(), info.image);
        contentValues.put(ext_txt_4.name(), info.lstUrl);

        contentValues.put(cTime.name(), info.createTime);
        contentValues.put(ext_1.name(), info.status);

        contentValues.put(ext_2.name(), info.read);
        return contentValues;
    }

    /**
     * Writes only the fields toShareFeed maps back, type and image included.
     */
    public static ContentValues toShareFeedContentValues(ShareFeed shareFeed) {
        ContentValues contentValues = new ContentValues();

        // feedId, subject fields and status are left out, so an update built from this changes
        // only the shared display fields.
        contentValues.put(ext_0.name(), shareFeed.top);
        contentValues.put(title.name(), shareFeed.title);
        contentValues.put(url.name(), shareFeed.url);
        contentValues.put(ext_txt_0.name(), shareFeed.attachName);
        contentValues.put(ext_txt_1.name(), shareFeed.attach);
        contentValues.put(pubTime.name(), shareFeed.createTime);
        contentValues.put(ext_2.name(), shareFeed.read);
        contentValues.put(type.name(), shareFeed.type);
        contentValues.put(ext_txt_3.name(), shareFeed.image);

        return contentValues;
    }

    public String mColumnType;
    public boolean mSelectable;
}

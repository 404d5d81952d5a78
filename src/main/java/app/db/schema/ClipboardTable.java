/*
 * Describes the clipboards table as an enum whose constants are its columns. Declaration order
 * fixes both the column order in the CREATE statement and the cursor index that toClipboardInfo
 * reads. The static helpers build the CREATE text, list the columns flagged selectable, and
 * convert between ClipboardInfo objects and rows. ensureTable reuses the same CREATE text with IF
 * NOT EXISTS.
 */
package app.db.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.lornelio.malt.api.model.ClipboardInfo;

import java.util.ArrayList;
import java.util.List;

import app.db.helper.DbManager;
import app.util.CompatUtils;

public enum ClipboardTable {

    /**
     * _id, content, status and time are selectable, while the single-argument ext columns are not.
     */
    _id("INTEGER primary key autoincrement", true, ""),
    content("TEXT", "内容"),
    status("INTEGER", "状态"),
    time("INTEGER", "创建时间"),
    ext_0("INTEGER"),
    ext_1("INTEGER"),
    ext_2("INTEGER"),
    ext_txt_0("TEXT"),
    ext_txt_1("TEXT"),
    ext_txt_2("TEXT");

    public static String getTableName() {
        return "clipboards";
    }

    ClipboardTable(String columnType) {
        this(columnType, false, "");
    }

    ClipboardTable(String columnType, String description) {
        this(columnType, true, description);
    }

    ClipboardTable(String columnType, boolean selectable, String description) {
        this.mColumnType = columnType;
        this.mSelectable = selectable;
    }

    public static String[] sSelectableColumns = null;

    public static String[] getSelectableColumns() {
        ClipboardTable[] columns = values();

        // The list is built on the first call and cached in the static array, giving _id, content,
        // status and time; every later call returns that same array object.
        if (null == sSelectableColumns) {
            List<String> list = new ArrayList<>();
            for (ClipboardTable col : columns) {
                if (col.mSelectable) {
                    list.add(col.name());
                }
            }
            sSelectableColumns = list.toArray(new String[0]);
        }

        return sSelectableColumns;
    }

    public static String getCreateTableSql() {
        ClipboardTable[] columns = values();
        StringBuilder sb = new StringBuilder(128);
        for (int i = 0, size = columns.length, lastIndex = size - 1; i < size; i++) {
            ClipboardTable column = columns[i];
            // Example output: _id INTEGER primary key autoincrement,content TEXT,... with a comma
            // after every column except the last.
            sb.append(column.name() + " " + column.mColumnType);
            if (i != lastIndex) {
                sb.append(",");
            }
        }
        return CompatUtils.buildCreateTableSql(ClipboardTable.getTableName(), sb.toString());
    }

    /**
     * Creates the table when it does not exist yet, for databases that never ran its CREATE.
     */
    public static void ensureTable() {
        // replaceFirst changes only the first CREATE TABLE match, so if the built statement lacked
        // that exact prefix it would run unchanged.
        DbManager.getDatabase().execSQL(getCreateTableSql().replaceFirst("CREATE TABLE ", "CREATE TABLE IF NOT EXISTS "));
    }

    public static ClipboardInfo toClipboardInfo(Cursor cursor) {
        ClipboardInfo info = new ClipboardInfo();
        // Reads by ordinal, so cursor columns must follow enum order from index 0; a full-row
        // query qualifies, and so does the selectable projection, whose first four positions are
        // the same.
        info.localId = cursor.getLong(_id.ordinal());
        info.content = cursor.getString(content.ordinal());
        info.time = cursor.getLong(time.ordinal());
        return info;
    }

    public static ContentValues toContentValues(ClipboardInfo info) {
        // status is never written here, so an insert built from this leaves that column NULL.
        ContentValues contentValues = new ContentValues();
        CompatUtils.putNonZero(contentValues, _id.name(), info.localId);
        contentValues.put(content.name(), info.content);
        contentValues.put(time.name(), info.time);
        return contentValues;
    }

    public String mColumnType;
    public boolean mSelectable;
}

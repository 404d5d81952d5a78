/*
 * Uses the same enum-as-schema layout for the subjects table: each constant is a column with an
 * SQL type and a stored flag, and storedColumnNames caches the stored projection. The converters
 * map only a few of these columns to and from SubjectInfo and ShareSubject.
 */
package app.db.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.lornelio.malt.api.model.ShareSubject;
import com.lornelio.malt.api.model.SubjectInfo;

import java.util.ArrayList;
import java.util.List;

import app.util.CompatUtils;

public enum SubjectTable {

  _id("INTEGER primary key autoincrement", true, ""),

  subjectId("TEXT", true, "主题ID"),
  sortId("INTEGER", true, "排序ID"),
  avatar("TEXT", true, "图标"),
  title("TEXT", true, "主题名称"),
  desc("TEXT", true, "内容类型"),
  url("TEXT", true, "主题链接"),
  subType("TEXT", true, "订阅分组"),
  subNum("INTEGER", true, "订阅人数"),
  subStatus("INTEGER", true, "订阅状态"),
  status("INTEGER", true, "主题状态"),
  cTime("TEXT", true, "创建时间"),
  sTime("TEXT", true, "主题起始时间"),

  /**
   * These ext columns are not stored, so the thirteen stored columns, with ordinals 0 to 12, come
   * before them in any storedColumnNames projection.
   */
  ext_0("INTEGER", false, ""),
  ext_1("INTEGER", false, ""),
  ext_2("INTEGER", false, ""),
  ext_3("INTEGER", false, ""),

  ext_txt_0("TEXT", false, "来源名称"),
  ext_txt_1("TEXT", false, ""),
  ext_txt_2("TEXT", false, ""),
  ext_txt_3("TEXT", false, ""),
  ext_txt_4("TEXT", false, ""),
  ext_txt_5("TEXT", false, ""),

  ;

  public String sqlType;
  public boolean stored;

  SubjectTable(String sqlType, boolean stored, String comment) {
    this.sqlType = sqlType;
    this.stored = stored;
  }

  public static String tableName() {
    return "subjects";
  }

  public static String[] storedColumnNamesCache = null;

  public static String[] storedColumnNames() {
    SubjectTable[] columns = SubjectTable.values();
    if (storedColumnNamesCache == null) {
      List<String> columnList = new ArrayList<>();
      for (SubjectTable column : columns) {
        if (column.stored) {
          columnList.add(column.name());
        }
      }
      storedColumnNamesCache = columnList.toArray(new String[0]);
    }
    return storedColumnNamesCache;
  }

  public static SubjectInfo fromCursor(Cursor cursor) {
    SubjectInfo model = new SubjectInfo();
    // Reads by ordinal: sortId is constant 2 and title is constant 4, so the cursor must list
    // columns in declaration order, as the storedColumnNames projection does. Avatar, url and the
    // other stored columns are not read into the model.
    model.localId = cursor.getLong(_id.ordinal());
    model.sortId = cursor.getLong(sortId.ordinal());
    model.subjectId = cursor.getString(subjectId.ordinal());
    model.title = cursor.getString(title.ordinal());
    return model;
  }

  public static ContentValues toContentValues(SubjectInfo model) {
    ContentValues values = new ContentValues();
    CompatUtils.putNonZero(values, _id.name(), model.localId);
    values.put(sortId.name(), model.sortId);
    values.put(subjectId.name(), model.subjectId);
    values.put(title.name(), model.title);
    return values;
  }

  /**
   * Unlike the SubjectInfo overload, this writes only sortId and title, and sets no _id or
   * subjectId value.
   */
  public static ContentValues toContentValues(ShareSubject model) {
    ContentValues values = new ContentValues();
    values.put(sortId.name(), model.sortId);
    values.put(title.name(), model.title);
    return values;
  }

}

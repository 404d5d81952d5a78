/*
 * Describes the notes table as an enum: each constant is a column, in declaration order, with its
 * SQL type and whether it is stored. createTableSql builds the CREATE TABLE column list from every
 * constant, and storedColumnNames gives the query projection. fromCursor and toContentValues
 * convert between NoteInfo and rows, with fromCursor reading columns by ordinal.
 */
package app.db.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.lornelio.malt.api.model.NoteInfo;

import java.util.ArrayList;
import java.util.List;

import app.util.CompatUtils;

public enum NoteTable {

  _id("INTEGER primary key autoincrement", true, ""),

  content("TEXT", true, "内容"),
  time("INTEGER", true, "创建时间"),
  bgC("INTEGER", true, "背景颜色"),
  txtC("INTEGER", true, "文字颜色"),
  /**
   * The ext columns are created by createTableSql but are left out of storedColumnNames and are
   * never mapped to or from NoteInfo.
   */
  ext_0("INTEGER", false, ""),
  ext_1("INTEGER", false, ""),
  ext_2("INTEGER", false, ""),
  ext_txt_0("TEXT", false, ""),
  ext_txt_1("TEXT", false, ""),
  ext_txt_2("TEXT", false, ""),
  ;

  public String sqlType;
  public boolean stored;

  NoteTable(String sqlType, boolean stored, String comment) {
    this.sqlType = sqlType;
    this.stored = stored;
  }

  public static String tableName() {
    return "notes";
  }

  /**
   * Filled on the first storedColumnNames call and returned as is afterwards, so every caller
   * shares this one array.
   */
  public static String[] storedColumnNamesCache = null;

  public static String[] storedColumnNames() {
    NoteTable[] columns = NoteTable.values();
    if (storedColumnNamesCache == null) {
      List<String> columnList = new ArrayList<>();
      for (NoteTable column : columns) {
        if (column.stored) {
          columnList.add(column.name());
        }
      }
      storedColumnNamesCache = columnList.toArray(new String[0]);
    }
    return storedColumnNamesCache;
  }

  public static NoteInfo fromCursor(Cursor cursor) {
    NoteInfo model = new NoteInfo();
    // Cursor indexes are ordinals: time is constant 2 and is read from column 2. With the
    // storedColumnNames projection the five stored columns come first, so positions 0 to 4 match
    // the ordinals.
    model.localId = cursor.getLong(_id.ordinal());
    model.content = cursor.getString(content.ordinal());
    model.bgColor = cursor.getInt(bgC.ordinal());
    model.txtColor = cursor.getInt(txtC.ordinal());
    model.time = cursor.getLong(time.ordinal());
    return model;
  }

  public static String createTableSql() {
    String tableName = NoteTable.tableName();
    NoteTable[] columns = NoteTable.values();
    StringBuilder sqlBuilder = new StringBuilder(128);
    int columnsNumber = columns.length;
    int lastIndex = columnsNumber - 1;
    for (int i = 0; i < columnsNumber; i++) {
      NoteTable column = columns[i];
      // Each entry is name plus type, such as "content TEXT", joined by commas with none after the
      // last. Every constant is included, stored or not.
      sqlBuilder.append(column.name() + " " + column.sqlType);
      if (i != lastIndex) {
        sqlBuilder.append(",");
      }
    }

    return CompatUtils.buildCreateTableSql(tableName, sqlBuilder.toString());
  }

  public static ContentValues toContentValues(NoteInfo model) {
    ContentValues values = new ContentValues();
    CompatUtils.putNonZero(values, _id.name(), model.localId);
    values.put(content.name(), model.content);
    values.put(bgC.name(), model.bgColor);
    values.put(txtC.name(), model.txtColor);
    values.put(time.name(), model.time);
    return values;
  }
}

/*
 * Creates and upgrades the SQLite database named brief_news through the platform SQLiteOpenHelper,
 * at schema version 20201117. onCreate builds the feeds, subjects, notes and clipboards tables
 * from the column enums in the schema package. onUpgrade takes the version stored on the device
 * and applies, in ascending order, each step whose threshold is above that version.
 */
package app.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.schema.ClipboardTable;
import app.db.schema.FeedTable;
import app.db.schema.NoteTable;
import app.db.schema.SubjectTable;
import app.util.CompatUtils;

public class BriefNewsOpenHelper extends SQLiteOpenHelper {

    public BriefNewsOpenHelper(Context context) {
        // Raising this integer makes the platform call onUpgrade with the old stored value, so
        // each new upgrade step needs a threshold no greater than this number.
        super(
                context,
                "brief_news",
                null,
                20201117
        );
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        FeedTable[] columns = FeedTable.values();
        StringBuilder sb = new StringBuilder(128);
        int i = 0;
        // A comma follows every column except the last one.
        for (int size = columns.length, lastIndex = size - 1; i < size; i++) {
            FeedTable column = columns[i];
            // Each column definition is the enum constant name followed by its declared SQL type,
            // so table column order follows enum declaration order, which FeedTable's
            // ordinal-based readers depend on.
            sb.append(column.name() + " " + column.mColumnType);
            if (i != lastIndex) {
                sb.append(",");
            }
        }
        db.execSQL(CompatUtils.buildCreateTableSql(FeedTable.getTableName(), sb.toString()));
        // Indexes feedId so that lookups on that column avoid a full table scan.
        db.execSQL("CREATE INDEX FeedIndex ON " + FeedTable.getTableName() + "(" + FeedTable.feedId.name() + ")");

        SubjectTable[] subColumns = SubjectTable.values();
        StringBuilder subSb = new StringBuilder(128);
        int m = 0;
        for (int size = subColumns.length, lastIndex = size - 1; m < size; m++) {
            SubjectTable column = subColumns[m];
            subSb.append(column.name() + " " + column.sqlType);
            if (m != lastIndex) {
                subSb.append(",");
            }
        }
        // Unlike the other tables, the subjects table name is written inline here, and its columns
        // take their type from sqlType rather than mColumnType.
        db.execSQL(CompatUtils.buildCreateTableSql("subjects", subSb.toString()));

        // Notes and clipboards build their own CREATE statements, and onUpgrade reuses the same
        // calls.
        db.execSQL(NoteTable.createTableSql());
        db.execSQL(ClipboardTable.getCreateTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a database stored at 20200101 runs all three steps in order, while one stored
        // at 20200604 runs only the clipboards step; this first step sets ext_2, the read flag, on
        // every existing feed.
        if (oldVersion < 20200316) {
            db.execSQL("UPDATE " + FeedTable.getTableName() + " set ext_2 = 1");
        }

        if (oldVersion < 20200604) {
            db.execSQL(NoteTable.createTableSql());
        }

        if (oldVersion < 20201117) {
            db.execSQL(ClipboardTable.getCreateTableSql());
        }
    }
}

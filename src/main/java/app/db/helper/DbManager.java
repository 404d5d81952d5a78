/*
 * Process-wide holder for the app's SQLite database, reached through the static getInstance and
 * getDatabase accessors. sInstance and mDatabase are public and are not assigned here, so both
 * must be set before use, and getInstance throws until sInstance exists. The query and update
 * methods wrap SQLiteDatabase calls with fixed defaults, and runInTransaction runs a
 * TransactionBlock inside one transaction so that a batch commits or rolls back as a unit.
 */
package app.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbManager {

    public static DbManager sInstance;

    public static DbManager getInstance() {
        if (null == sInstance) {
            throw new IllegalStateException("must call init(Context)...");
        }
        return sInstance;
    }

    public static SQLiteDatabase getDatabase() {
        return getInstance().mDatabase;
    }

    public SQLiteDatabase mDatabase;
    public BriefNewsOpenHelper mHelper;

    public DbManager(Context context) {
        // Only the helper is created here; SQLiteOpenHelper opens no database until it is asked
        // for one.
        mHelper = new BriefNewsOpenHelper(context);
    }

    public <T> T runInTransaction(TransactionBlock<T> block) {
        mDatabase.beginTransaction();
        // If run throws, setTransactionSuccessful is skipped and endTransaction in the finally
        // block rolls the whole block back, while the exception still reaches the caller.
        try {
            T result = block.run();
            mDatabase.setTransactionSuccessful();
            return result;
        } finally {
            mDatabase.endTransaction();
        }
    }

    public Cursor query(String tableName, String[] columns, String where, String[] whereArgs) {
        // distinct is false and every trailing clause is null, so this is a plain SELECT with no
        // grouping, ordering or limit.
        return mDatabase.query(
                false,
                tableName,
                columns,
                where,
                whereArgs,
                null,
                null,
                null,
                null
        );
    }

    public Cursor query(String tableName, String[] columns, String where, String[] whereArgs,
                        String groupBy, String having, String orderBy) {
        return mDatabase.query(
                false,
                tableName,
                columns,
                where,
                whereArgs,
                groupBy,
                having,
                orderBy,
                null
        );
    }

    public Cursor query(String tableName, String[] columns, String where, String[] whereArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return mDatabase.query(
                false,
                tableName,
                columns,
                where,
                whereArgs,
                groupBy,
                having,
                orderBy,
                limit
        );
    }

    public boolean update(String tableName, ContentValues contentValues, String where, String[] whereArgs) {
        // Reports only whether at least one row changed, so a WHERE clause that matches nothing
        // returns false rather than failing.
        return mDatabase.update(tableName, contentValues, where, whereArgs) > 0;
    }
}

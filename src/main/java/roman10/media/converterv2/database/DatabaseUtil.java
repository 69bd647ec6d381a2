/*
 * Wraps an SQLiteOpenHelper configured from a Database description and offers insert, delete,
 * query and update by _id on that description's table. open must be called before any item method,
 * because they all use the handle it stores. Table creation and version changes are passed back to
 * the Database object when the helper first opens the file.
 */
package roman10.media.converterv2.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import ixlevel.utils.log.L;

public class DatabaseUtil<T extends DatabaseSerializable> {
    /**
     * Null until open runs.
     */
    private SQLiteDatabase database;

    private final DatabaseHelper databaseHelper;
    private final Database databaseMetadata;

    /**
     * Forwards the SQLiteOpenHelper lifecycle callbacks to the Database description.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
            private final Database databaseMetadata;

            /**
             * The file name and version come from the description. A version that differs from the
             * stored one triggers onUpgrade or onDowngrade on the next open.
             */
            DatabaseHelper(Context context, Database databaseMetadata) {
                super(context, databaseMetadata.getDatabaseName(),
                        null, databaseMetadata.getDatabaseVersion());
                this.databaseMetadata = databaseMetadata;
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                L.i("Creating DataBase: " + databaseMetadata.getDatabaseTableCreationSQL());
                db.execSQL(databaseMetadata.getDatabaseTableCreationSQL());
                // Seeding runs after the table exists, inside the helper's creation transaction.
                databaseMetadata.populateDatabaseOnCreate(db);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                L.i("Downgrading database from version "
                        + newVersion + " to "
                        + oldVersion);

                databaseMetadata.downgradeDatabase(db, newVersion, oldVersion);
            }

            @Override
            public void onUpgrade(
                    SQLiteDatabase db, int oldVersion, int newVersion) {
                L.i("Upgrading database from version "
                        + oldVersion + " to "
                        + newVersion);

                databaseMetadata.upgradeDatabase(db, oldVersion, newVersion);
            }
        }


    public DatabaseUtil(Context context, Database databaseMetadata) {
        this.databaseMetadata = databaseMetadata;
        databaseHelper = new DatabaseHelper(context, this.databaseMetadata);
    }

    //---opens the database---
    public DatabaseUtil<T> open() throws SQLException
    {
        // Creates or upgrades the database first when needed, and throws if it cannot be opened.
        database = databaseHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---
    public void close()
    {
        databaseHelper.close();
    }

    public SQLiteOpenHelper getDatabaseHelper() {
        return databaseHelper;
    }

    /**
     * add item to a table
     */
    public long addItem(T item)
    {
        // Returns the new row id, or -1 if the insert failed.
        return database.insert(databaseMetadata.getDatabaseTableName(), null, item.createContentValues());
    }

    /**
     * delete a particular item from a table
     */
    public boolean deleteItem(long rowId)
    {
        // True only when at least one row was removed.
        return database.delete(databaseMetadata.getDatabaseTableName(), BaseColumns._ID +
                "=" + rowId, null) > 0;
    }

    /**
     * get a cursor that iterates through all items in the table
     */
    public Cursor fetchAllItems()
    {
        return database.query(databaseMetadata.getDatabaseTableName(), null, null, null, null, null, null);
    }

    /**
     * get a particular item specified by its ID
     */
    public Cursor fetchItem(long rowId) throws SQLException
    {
        // Positions the cursor on the first row. With no match, moveToFirst returns false and the
        // cursor is empty, so callers must check before reading.
        Cursor mCursor = database.query(true, databaseMetadata.getDatabaseTableName(), null, BaseColumns._ID +
                        "=" + rowId, null,
                null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * update item specified by its id
     */
    public boolean updateItem(int rowId, T item)
    {
        // True only when a row with that id was updated.
        return database.update(databaseMetadata.getDatabaseTableName(), item.createContentValues(), BaseColumns._ID +
                "=" + rowId, null) > 0;
    }
}

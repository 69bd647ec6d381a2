/*
 * Implements the four content provider operations over one SQLite table, for a subclass that
 * supplies the Database description, the DatabaseUtil and the URI routes. Each operation first
 * calls databaseUtil.open() and then takes a writable database from its helper. It maps the URI
 * through sURIMatcher to either the whole table or one row, and any other URI gets an
 * IllegalArgumentException. Delete, insert and update then call notifyChange on the request URI,
 * while query registers that URI on the returned cursor, so open cursors hear about later writes
 * made through the same URI.
 */
package roman10.media.converterv2.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ixlevel.utils.assertion.Assertion;

public abstract class BaseContentProvider extends ContentProvider {

    /**
     * Must be set, together with databaseUtil, before the first operation runs; every operation
     * reads the table name from it.
     */
    protected Database database;
    protected DatabaseUtil<? extends DatabaseSerializable> databaseUtil;
    protected String basePath;

    /**
     * Holds no routes until a subclass adds them, and a URI that matches nothing yields NO_MATCH,
     * which falls to the default branches that throw.
     */
    protected final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Match code for the collection URI, which acts on the whole table, as opposed to RECORD_ID
     * for a URI that ends in a row id.
     */
    static final int RECORDS = 10;
    static final int RECORD_ID = 20;

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs)
    {
        databaseUtil.open();
        int uriType = sURIMatcher.match(uri);
        int rowsDeleted;
        SQLiteDatabase sqlDB = databaseUtil.getDatabaseHelper().getWritableDatabase();
        switch (uriType)
        {
            case RECORDS:
                rowsDeleted = sqlDB.delete(database.getDatabaseTableName(), selection, selectionArgs);
                break;
            case RECORD_ID:
                String id = uri.getLastPathSegment();
                // With no extra selection the row id alone picks the row; otherwise the caller's
                // selection is joined in parentheses, so id 5 with selection status=1 gives _id=5
                // and (status=1), which keeps any OR terms inside the id filter.
                if (TextUtils.isEmpty(selection))
                {
                    rowsDeleted = sqlDB.delete(database.getDatabaseTableName(), DatabaseMediaCache.KEY_ROWID + "=" + id, null);
                }
                else
                {
                    rowsDeleted = sqlDB.delete(database.getDatabaseTableName(), DatabaseMediaCache.KEY_ROWID + "=" + id + " and (" + selection + ")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Context context = getContext();
        Assertion.checkNotNull(context);
        context.getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public String getType(@NonNull Uri uri)
    {
        // Reports no MIME type for any URI.
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values)
    {
        databaseUtil.open();
        int uriType = sURIMatcher.match(uri);
        long id;
        SQLiteDatabase sqlDB = databaseUtil.getDatabaseHelper().getWritableDatabase();
        switch (uriType)
        {
            case RECORDS:
                // Only the collection URI accepts inserts. insert returns the new row id, or -1
                // when SQLite rejects the row, and that value goes into the returned URI, e.g.
                // basePath/7.
                id = sqlDB.insert(database.getDatabaseTableName(), null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Context context = getContext();
        Assertion.checkNotNull(context);
        context.getContentResolver().notifyChange(uri, null);
        return Uri.parse(basePath + "/" + id);
    }

    @Override
    public boolean onCreate()
    {
        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        databaseUtil.open();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(database.getDatabaseTableName());
        int uriType = sURIMatcher.match(uri);
        switch (uriType)
        {
            case RECORDS:
                break;
            case RECORD_ID:
                // SQLiteQueryBuilder joins this clause to the caller's selection with AND, so a
                // row URI narrows any selection to that one row.
                queryBuilder.appendWhere(DatabaseMediaCache.KEY_ROWID + "=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = databaseUtil.getDatabaseHelper().getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        Context context = getContext();
        Assertion.checkNotNull(context);
        // Lets observers of this cursor be told when a write method later sends notifyChange for
        // the same URI.
        cursor.setNotificationUri(context.getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        databaseUtil.open();
        int uriType = sURIMatcher.match(uri);
        int rowsUpdated;
        SQLiteDatabase sqlDB = databaseUtil.getDatabaseHelper().getWritableDatabase();
        switch (uriType)
        {
            case RECORDS:
                rowsUpdated = sqlDB.update(database.getDatabaseTableName(), values, selection, selectionArgs);
                break;
            case RECORD_ID:
                String id = uri.getLastPathSegment();
                // Merges the id and the selection the same way as delete does.
                if (TextUtils.isEmpty(selection))
                {
                    rowsUpdated = sqlDB.update(database.getDatabaseTableName(), values, DatabaseMediaCache.KEY_ROWID + "=" + id, null);
                }
                else
                {
                    rowsUpdated = sqlDB.update(database.getDatabaseTableName(), values, DatabaseMediaCache.KEY_ROWID + "=" + id + " and (" + selection + ")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Context context = getContext();
        Assertion.checkNotNull(context);
        context.getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}

/*
 * Describes one SQLite table for the shared helper code. Subclasses give its name, version,
 * creation SQL, seeding and upgrade steps, and this class adds a column-adding helper, a downgrade
 * and common id and media-type constants.
 */
package roman10.media.converterv2.database;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class Database {
    //variables used in implementation
    public static final String KEY_ROWID = "_id";
    /**
     * Position of _id when it is the first column of a projection, as in both subclasses' column
     * arrays.
     */
    public static final int COLUMN_INDEX_ID = 0;
    public static final int NO_ID = -1;

    public static final int MEDIA_TYPE_VIDEO = 0;
    public static final int MEDIA_TYPE_AUDIO = 1;
    public static final int MEDIA_TYPE_UNKNOWN = -1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MEDIA_TYPE_VIDEO, MEDIA_TYPE_AUDIO, MEDIA_TYPE_UNKNOWN})
    public @interface MediaType {
    }

    //must be implemented
    abstract void populateDatabaseOnCreate(SQLiteDatabase db);
    abstract String getDatabaseTableCreationSQL();
    abstract String getDatabaseName();
    abstract String getDatabaseTableName();
    abstract int getDatabaseVersion();

    abstract void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);

    public void addColumn(SQLiteDatabase db, String columnName, String columnSpec)
    {
        db.execSQL("ALTER TABLE " + getDatabaseTableName()
                + " ADD COLUMN " + columnName + " " + columnSpec);
    }

    void downgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // A downgrade discards all rows: the table is dropped, created again from the subclass
        // SQL, then seeded.
        db.execSQL("DROP TABLE IF EXISTS " + getDatabaseTableName());
        db.execSQL(getDatabaseTableCreationSQL());
        populateDatabaseOnCreate(db);
    }
}

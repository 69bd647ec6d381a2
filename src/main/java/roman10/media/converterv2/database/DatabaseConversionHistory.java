/*
 * Describes the conversion history table: its database file name, version 1, the creation SQL, and
 * the column names with their cursor indices. getInstance hands out one shared instance, which the
 * history content provider uses as its Database and passes to its DatabaseUtil. At version 1 the
 * schema needs no seeding and no upgrade steps.
 */
package roman10.media.converterv2.database;

import android.database.sqlite.SQLiteDatabase;

/*
 _id,src,dest,dtitle, //0,1,2,3
 ssize,dsize,//4,5
 sduration,scontainer,scodec,sres,sbitrate,sfr,//6,7,8,9,10,11
 sacodec,sasr,sabr,sach,stime,etime,status //12,13,14,15,16,17,18
  */
public class DatabaseConversionHistory extends Database {
    // database info
    private static final String DATABASE_NAME = "amc.v2.history";
    public static final String DATABASE_TABLE = "history";

    // variables used in implementation
    private static final int DATABASE_VERSION = 1;

    /**
     * The creation SQL makes src, dest, dtitle, stime, etime and status not null, so an insert
     * that lacks any of them fails, while the other media details may stay null; frame rate is
     * stored as real, and sizes, durations and rates as integer.
     */
    public static final String COLUMN_SOURCE_VIDEO_PATH = "src";
    public static final String COLUMN_OUTPUT_VIDEO_PATH = "dest";
    public static final String COLUMN_OUTPUT_VIDEO_TITLE = "dtitle";
    public static final String COLUMN_SOURCE_VIDEO_SIZE = "ssize";
    public static final String COLUMN_OUTPUT_VIDEO_SIZE = "dsize";
    public static final String COLUMN_SOURCE_VIDEO_DURATION = "sduration";
    public static final String COLUMN_SOURCE_VIDEO_CONTAINER = "scontainer";
    public static final String COLUMN_SOURCE_VIDEO_CODEC = "scodec";
    public static final String COLUMN_SOURCE_VIDEO_RESOLUTION = "sres";
    public static final String COLUMN_SOURCE_VIDEO_BITRATE = "sbitrate";
    public static final String COLUMN_SOURCE_VIDEO_FRAMERATE = "sfr";
    public static final String COLUMN_SOURCE_AUDIO_CODEC = "sacodec";
    public static final String COLUMN_SOURCE_AUDIO_SR = "sasr";
    public static final String COLUMN_SOURCE_AUDIO_BR = "sabr";
    public static final String COLUMN_SOURCE_AUDIO_CH = "sach";
    public static final String COLUMN_PROC_START_TIME = "stime";
    public static final String COLUMN_PROC_END_TIME = "etime";
    public static final String COLUMN_STATUS = "status";

    /**
     * Projection in the same order as the COLUMN_INDEX constants below, so a cursor queried with
     * it can be read by those indices, e.g. index 18 is status.
     */
    public static final String[] DATABASE_COLUMNS = {KEY_ROWID,
    COLUMN_SOURCE_VIDEO_PATH, COLUMN_OUTPUT_VIDEO_PATH,COLUMN_OUTPUT_VIDEO_TITLE,COLUMN_SOURCE_VIDEO_SIZE,
    COLUMN_OUTPUT_VIDEO_SIZE,COLUMN_SOURCE_VIDEO_DURATION,COLUMN_SOURCE_VIDEO_CONTAINER,
    COLUMN_SOURCE_VIDEO_CODEC,COLUMN_SOURCE_VIDEO_RESOLUTION,COLUMN_SOURCE_VIDEO_BITRATE,
    COLUMN_SOURCE_VIDEO_FRAMERATE,COLUMN_SOURCE_AUDIO_CODEC,COLUMN_SOURCE_AUDIO_SR,
    COLUMN_SOURCE_AUDIO_BR,COLUMN_SOURCE_AUDIO_CH,COLUMN_PROC_START_TIME,COLUMN_PROC_END_TIME,
    COLUMN_STATUS};

    /**
     * Each index equals the column's position in DATABASE_COLUMNS, and _id at 0 uses
     * COLUMN_INDEX_ID from the base class.
     */
    public static final int COLUMN_INDEX_SOURCE_VIDEO_PATH = 1;
    public static final int COLUMN_INDEX_OUTPUT_VIDEO_PATH = 2;
    public static final int COLUMN_INDEX_OUTPUT_VIDEO_TITLE = 3;
    public static final int COLUMN_INDEX_SOURCE_VIDEO_SIZE = 4;
    public static final int COLUMN_INDEX_OUTPUT_VIDEO_SIZE = 5;
    public static final int COLUMN_INDEX_SOURCE_VIDEO_DURATION = 6;
    public static final int COLUMN_INDEX_SOURCE_VIDEO_CONTAINER = 7;
    public static final int COLUMN_INDEX_SOURCE_VIDEO_CODEC = 8;
    public static final int COLUMN_INDEX_SOURCE_VIDEO_RESOLUTION = 9;
    public static final int COLUMN_INDEX_SOURCE_VIDEO_BITRATE = 10;
    public static final int COLUMN_INDEX_SOURCE_VIDEO_FRAMERATE = 11;
    public static final int COLUMN_INDEX_SOURCE_AUDIO_CODEC = 12;
    public static final int COLUMN_INDEX_SOURCE_AUDIO_SR = 13;
    public static final int COLUMN_INDEX_SOURCE_AUDIO_BR = 14;
    public static final int COLUMN_INDEX_SOURCE_AUDIO_CH = 15;
    public static final int COLUMN_INDEX_PROC_START_TIME = 16;
    public static final int COLUMN_INDEX_PROC_END_TIME = 17;
    public static final int COLUMN_INDEX_STATUS = 18;

    //database creation SQL statement
    private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE
            + "(" + KEY_ROWID + " integer primary key autoincrement, "
            + COLUMN_SOURCE_VIDEO_PATH + " text not null, "
            + COLUMN_OUTPUT_VIDEO_PATH + " text not null,"
            + COLUMN_OUTPUT_VIDEO_TITLE + " text not null,"
            + COLUMN_SOURCE_VIDEO_SIZE + " integer,"
            + COLUMN_OUTPUT_VIDEO_SIZE + " integer,"
            + COLUMN_SOURCE_VIDEO_DURATION + " integer,"
            + COLUMN_SOURCE_VIDEO_CONTAINER + " text,"
            + COLUMN_SOURCE_VIDEO_CODEC + " text,"
            + COLUMN_SOURCE_VIDEO_RESOLUTION + " text,"
            + COLUMN_SOURCE_VIDEO_BITRATE + " integer,"
            + COLUMN_SOURCE_VIDEO_FRAMERATE + " real,"
            + COLUMN_SOURCE_AUDIO_CODEC + " text,"
            + COLUMN_SOURCE_AUDIO_SR + " integer,"
            + COLUMN_SOURCE_AUDIO_BR + " integer,"
            + COLUMN_SOURCE_AUDIO_CH + " integer,"
            + COLUMN_PROC_START_TIME + " integer not null,"
            + COLUMN_PROC_END_TIME + " integer not null,"
            + COLUMN_STATUS + " integer not null"
            + ");";

    /**
     * Shared instance, created on first use and guarded by the class lock.
     */
    private static DatabaseConversionHistory instance;

    public static DatabaseConversionHistory getInstance() {
        // Locking on the class means concurrent first calls create only one instance.
        synchronized (DatabaseConversionHistory.class) {
            if (instance == null) {
                instance = new DatabaseConversionHistory();
            }
            return instance;
        }
    }

    private DatabaseConversionHistory() {
        super();
    }

    /**
     * New history tables start empty; this also runs after a downgrade recreates the table.
     */
    public void populateDatabaseOnCreate(SQLiteDatabase db) {
    }

    public String getDatabaseTableCreationSQL() {
        return DATABASE_CREATE;
    }

    public String getDatabaseName() {
        return DATABASE_NAME;
    }

    public String getDatabaseTableName() {
        return DATABASE_TABLE;
    }

    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    /**
     * Has no steps, so raising the version number alone leaves existing rows and columns as they
     * are.
     */
    public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

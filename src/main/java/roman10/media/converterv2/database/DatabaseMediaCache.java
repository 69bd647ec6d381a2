/*
 * Describes the media cache table: its database file name, version 5, the creation SQL, the column
 * names with their cursor indices, and the steps that bring an older table up to version 5.
 * getInstance returns one shared instance. The table needs no seeding, and upgrades from versions
 * 2 to 4 rebuild it empty, so cached rows are lost on those upgrades.
 */
package roman10.media.converterv2.database;

import android.database.sqlite.SQLiteDatabase;

import ixlevel.utils.log.L;

/*
_id,path,title,ext,size,mtime,duration,container,vcodec,res,vkbps,fps,acodec,asamplerate,akbps,channels,type,scan_status
0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17
 */
public class DatabaseMediaCache extends Database {
    // database info
    private static final String DATABASE_NAME = "amc.v2.cache";
    public static final String DATABASE_TABLE = "video_cache";

    // variables used in implementation
    private static final int DATABASE_VERSION = 5;

    /**
     * The creation SQL makes path, title, size and mtime not null, and when an insert leaves them
     * out, type defaults to MEDIA_TYPE_VIDEO, which is 0, and scan_status defaults to 0.
     */
    public static final String COLUMN_VIDEO_PATH = "path";
    public static final String COLUMN_VIDEO_TITLE = "title";
    public static final String COLUMN_VIDEO_EXT = "ext";
    public static final String COLUMN_VIDEO_SIZE = "size";
    public static final String COLUMN_VIDEO_TIME = "mtime";
    public static final String COLUMN_VIDEO_DURATION = "duration";
    public static final String COLUMN_CONTAINER = "container";
    public static final String COLUMN_VIDEO_CODEC = "vcodec";
    public static final String COLUMN_VIDEO_RESOLUTION = "res";
    public static final String COLUMN_VIDEO_KBPS = "vkbps";
    public static final String COLUMN_VIDEO_FPS = "fps";
    public static final String COLUMN_AUDIO_CODEC = "acodec";
    public static final String COLUMN_AUDIO_SAMPLE_RATE = "asamplerate";
    public static final String COLUMN_AUDIO_KBPS = "akbps";
    public static final String COLUMN_AUDIO_CHANNELS = "channels";
    public static final String COLUMN_MEDIA_TYPE = "type";
    public static final String COLUMN_SCAN_FAIL_COUNT = "scan_status";

    /**
     * Projection ordered to match the COLUMN_INDEX constants, e.g. index 16 is type and 17 is
     * scan_status.
     */
    public static final String[] COLUMNS = {KEY_ROWID,
            COLUMN_VIDEO_PATH, COLUMN_VIDEO_TITLE, COLUMN_VIDEO_EXT,
            COLUMN_VIDEO_SIZE, COLUMN_VIDEO_TIME,COLUMN_VIDEO_DURATION,
            COLUMN_CONTAINER, COLUMN_VIDEO_CODEC, COLUMN_VIDEO_RESOLUTION,
            COLUMN_VIDEO_KBPS, COLUMN_VIDEO_FPS, COLUMN_AUDIO_CODEC,
            COLUMN_AUDIO_SAMPLE_RATE, COLUMN_AUDIO_KBPS, COLUMN_AUDIO_CHANNELS,
            COLUMN_MEDIA_TYPE, COLUMN_SCAN_FAIL_COUNT};

    public static final int COLUMN_INDEX_VIDEO_PATH = 1;
    public static final int COLUMN_INDEX_VIDEO_TITLE = 2;
    public static final int COLUMN_INDEX_VIDEO_EXT = 3;
    public static final int COLUMN_INDEX_VIDEO_SIZE = 4;
    public static final int COLUMN_INDEX_VIDEO_TIME = 5;

    public static final int COLUMN_INDEX_VIDEO_DURATION = 6;
    public static final int COLUMN_INDEX_CONTAINER = 7;
    public static final int COLUMN_INDEX_VIDEO_CODEC = 8;
    public static final int COLUMN_INDEX_VIDEO_RESOLUTION = 9;
    public static final int COLUMN_INDEX_VIDEO_KBPS = 10;
    public static final int COLUMN_INDEX_VIDEO_FPS = 11;
    public static final int COLUMN_INDEX_AUDIO_CODEC = 12;
    public static final int COLUMN_INDEX_AUDIO_SAMPLE_RATE = 13;
    /**
     * Two constants share this line; channels is index 15.
     */
    public static final int COLUMN_INDEX_AUDIO_KBPS = 14;    public static final int COLUMN_INDEX_AUDIO_CHANNELS = 15;
    public static final int COLUMN_INDEX_MEDIA_TYPE = 16;
    public static final int COLUMN_INDEX_SCAN_FAIL_COUNT = 17;

    //database creation SQL statement
    private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE
            + "(" + KEY_ROWID + " integer primary key autoincrement, "
            + COLUMN_VIDEO_PATH + " text not null,"
            + COLUMN_VIDEO_TITLE + " text not null,"
            + COLUMN_VIDEO_EXT + " text,"
            + COLUMN_VIDEO_SIZE + " integer not null,"
            + COLUMN_VIDEO_TIME + " integer not null,"
            + COLUMN_VIDEO_DURATION + " integer,"
            + COLUMN_CONTAINER + " text,"
            + COLUMN_VIDEO_CODEC + " text,"
            + COLUMN_VIDEO_RESOLUTION + " text,"
            + COLUMN_VIDEO_KBPS + " integer,"
            + COLUMN_VIDEO_FPS + " real,"
            + COLUMN_AUDIO_CODEC + " text,"
            + COLUMN_AUDIO_SAMPLE_RATE + " integer,"
            + COLUMN_AUDIO_KBPS + " integer,"
            + COLUMN_AUDIO_CHANNELS + " integer,"
            + COLUMN_MEDIA_TYPE + " integer default " + MEDIA_TYPE_VIDEO + ","
            + COLUMN_SCAN_FAIL_COUNT + " integer default 0"
            + ");";

    private static DatabaseMediaCache instance;

    /**
     * The static method is synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized DatabaseMediaCache getInstance() {
        if (instance == null) {
            instance = new DatabaseMediaCache();
        }
        return instance;
    }

    private DatabaseMediaCache() {
        super();
    }

    /**
     * Cache tables start empty, including after a downgrade rebuilds them.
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

    private void upgradeV1ToV2(SQLiteDatabase db) {
        // Adds the type column with the same default as the creation SQL, so existing rows read as
        // video.
        addColumn(db, COLUMN_MEDIA_TYPE, "INTEGER DEFAULT " + MEDIA_TYPE_VIDEO);
    }

    private void upgradeV234ToV5(SQLiteDatabase db) {
        // Drops every cached row and recreates the table from the current creation SQL.
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        db.execSQL(getDatabaseTableCreationSQL());
    }

    public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs the old and new versions before any change is made.
        L.i("xxx: database upgrade from " + oldVersion + ":" + newVersion);
        // Case 1 has no break, so from version 1 the type column is added and then the table is
        // dropped and rebuilt. Versions 2 to 4 only rebuild, and any other old version, such as 5
        // or higher, changes nothing. For example, going from 3 to 5 runs only upgradeV234ToV5.
        switch (oldVersion) {
            case 1:
                upgradeV1ToV2(db);
            case 2:
            case 3:
            case 4:
                upgradeV234ToV5(db);
                break;
        }
    }
}

/*
 * Defines the SQLite table of conversion profiles and supplies its name, version and schema to the
 * generic database layer. It also seeds the table with built-in profiles and migrates older
 * tables. One shared instance is created on the first getInstance call. Its Context is used to
 * read localized profile names and output folders whenever built-in rows are inserted. On a fresh
 * database the helper runs the creation SQL and then populateDatabaseOnCreate. On an older stored
 * version it calls upgradeDatabase, which chains step methods so that each later schema change is
 * applied in order.
 */
package roman10.media.converterv2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ixlevel.utils.log.L;
import ixlevel.utils.resource.StreamUtils;

import roman10.media.converterv2.R;
import roman10.model.ConversionProfile;
import roman10.utils.Globals;

public class DatabaseProfile extends Database {
    public static final String
            COLUMN_PROFILE_NAME = "name",
            COLUMN_TARGET_SIZE = "target_size",
            COLUMN_CONTAINER_IDX = "idx_container",
            COLUMN_START_TIME = "stime",
            COLUMN_END_TIME = "etime",
            COLUMN_VIDEO_CODEC_IDX = "idx_video_codec",
            COLUMN_FPS_IDX = "idx_fps",
            COLUMN_FPS_VALUE = "value_fps",
            COLUMN_RES_IDX = "idx_res",
            COLUMN_RES_VALUE_WIDTH = "value_res_width",
            COLUMN_RES_VALUE_HEIGHT = "value_res_height",
            COLUMN_VIDEO_BITRATE_IDX = "idx_video_bitrate",
            COLUMN_VIDEO_BITRATE_VALUE = "value_video_bitrate",
            COLUMN_AUDIO_CODEC_IDX = "idx_audio_codec",
            COLUMN_AUDIO_RATE_IDX = "idx_audio_rate",
            COLUMN_AUDIO_RATE_VALUE = "value_audio_rate",
            COLUMN_AUDIO_BITRATE_IDX = "idx_audio_bitrate",
            COLUMN_AUDIO_BITRATE_VALUE = "value_audio_bitrate",
            COLUMN_AUDIO_CHANNEL_IDX = "idx_audio_channel",
            COLUMN_SAVE_TO_PATH = "save_to_path",
            COLUMN_ROTATE_IDX = "idx_rotate",
            COLUMN_ROTATE_VALUE = "value_rotate",
            COLUMN_PARENT_ID = "parent_id",
            COLUMN_AUDIO_MODE_IDX = "idx_audio_mode",
            COLUMN_AUDIO_QUALITY_IDX = "idx_audio_quality",
            //1 if it's a profile created by user, 0 otherwise
            COLUMN_PROFILE_TYPE = "type";

    /**
     * Where-clause suffixes that are appended to "_id" or COLUMN_PARENT_ID by the v3-to-v4
     * migration, so that each rule reaches both a built-in profile and the custom profiles whose
     * parent it is. The numbers are built-in ids from DatabaseProfileBuiltIns: 2 is reduce size, 3
     * is keep quality, 4 is manual and 5 is audio only.
     */
    private static final String ALLOW_AUDIO_CODEC_SETTINGS = " IN (2,3,4,5)";
    private static final String ALLOW_AUDIO_SETTINGS = " IN (2,4,5)";
    private static final String AUDIO_PROFILE = "=5";

    /**
     * These match the quality index the built-ins carry: ids 4 and 5 get quality 0, and id 2 gets
     * quality 2.
     */
    private static final String DEFAULT_EXCELLENT_AUDIO = " IN (4,5)";
    private static final String DEFAULT_MEDIUM_AUDIO = " IN (2)";

    /**
     * Lists _id plus every column, in the same order as DATABASE_CREATE.
     */
    public static final String[] DATABASE_COLUMNS = {BaseColumns._ID,
            COLUMN_PROFILE_NAME, COLUMN_TARGET_SIZE,
            COLUMN_CONTAINER_IDX, COLUMN_START_TIME,COLUMN_END_TIME,
            COLUMN_VIDEO_CODEC_IDX, COLUMN_FPS_IDX,COLUMN_FPS_VALUE,
            COLUMN_RES_IDX, COLUMN_RES_VALUE_WIDTH,COLUMN_RES_VALUE_HEIGHT,
            COLUMN_VIDEO_BITRATE_IDX, COLUMN_VIDEO_BITRATE_VALUE,
            COLUMN_AUDIO_CODEC_IDX, COLUMN_AUDIO_RATE_IDX, COLUMN_AUDIO_RATE_VALUE,COLUMN_AUDIO_BITRATE_IDX, COLUMN_AUDIO_BITRATE_VALUE,
            COLUMN_AUDIO_CHANNEL_IDX, COLUMN_SAVE_TO_PATH,COLUMN_ROTATE_IDX,COLUMN_ROTATE_VALUE, COLUMN_PARENT_ID, COLUMN_PROFILE_TYPE,
            COLUMN_AUDIO_MODE_IDX, COLUMN_AUDIO_QUALITY_IDX};

    public static final String DATABASE_TABLE = "convert_profile";
    /**
     * When the number stored on the device is lower, the open helper calls upgradeDatabase with
     * it, so each new version needs a case in that switch.
     */
    public static final int DATABASE_VERSION = 5;
    /**
     * Current schema, used for fresh installs and for the v1 rebuild. The columns added by later
     * migrations carry defaults (type 1, audio mode and quality -2), so rows that predate those
     * columns still get a value.
     */
    private static final String DATABASE_CREATE =
            "create table "+ DATABASE_TABLE+ "("
                    + BaseColumns._ID +" integer primary key autoincrement, "
                    + COLUMN_PROFILE_NAME + " text not null, "
                    + COLUMN_TARGET_SIZE + " real not null,"
                    + COLUMN_CONTAINER_IDX + " integer not null,"
                    + COLUMN_START_TIME + " integer not null,"
                    + COLUMN_END_TIME + " integer not null, "
                    + COLUMN_VIDEO_CODEC_IDX + " integer not null, "
                    + COLUMN_FPS_IDX + " integer not null, "
                    + COLUMN_FPS_VALUE + " integer not null, "
                    + COLUMN_RES_IDX + " integer not null, "
                    + COLUMN_RES_VALUE_WIDTH + " integer not null, "
                    + COLUMN_RES_VALUE_HEIGHT + " integer not null, "
                    + COLUMN_VIDEO_BITRATE_IDX + " integer not null, "
                    + COLUMN_VIDEO_BITRATE_VALUE + " integer not null, "
                    + COLUMN_AUDIO_CODEC_IDX + " integer not null, "
                    + COLUMN_AUDIO_RATE_IDX + " integer not null, "
                    + COLUMN_AUDIO_RATE_VALUE + " integer not null, "
                    + COLUMN_AUDIO_BITRATE_IDX + " integer not null, "
                    + COLUMN_AUDIO_BITRATE_VALUE + " integer not null, "
                    + COLUMN_AUDIO_CHANNEL_IDX + " integer not null, "
                    + COLUMN_SAVE_TO_PATH +" text not null, "
                    + COLUMN_ROTATE_IDX + " integer, "
                    + COLUMN_ROTATE_VALUE + " real, "
                    + COLUMN_PARENT_ID + " integer, "
                    + COLUMN_PROFILE_TYPE + "  integer default 1, "
                    + COLUMN_AUDIO_MODE_IDX + " integer default -2, "
                    + COLUMN_AUDIO_QUALITY_IDX + " integer default -2);";

    private static final String DATABASE_NAME = "amc.v2.convert.profile";

    private final Context context;

    /**
     * Shared by all callers; the Context passed on the first call is kept for every later use.
     */
    private static DatabaseProfile instance = null;

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls still build only
     * one; the Context argument of later calls is ignored.
     */
    public static DatabaseProfile getInstance(Context context) {
        synchronized (DatabaseProfile.class) {
            if (DatabaseProfile.instance  == null) {
                DatabaseProfile.instance = new DatabaseProfile(context);
            }
            return DatabaseProfile.instance;
        }
    }

    private DatabaseProfile(Context context) {
        this.context = context;
    }


    @Override
    public String getDatabaseName() {
        return DATABASE_NAME;
    }

    @Override
    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    @Override
    public void upgradeDatabase(SQLiteDatabase database, int oldVersion, int newVersion) {
        L.i("xxx: database upgrade from "+oldVersion+":"+newVersion);
        // upgrades from v2 onwards fall through to apply each later step in turn
        switch (oldVersion) {
            // Version 1 is not migrated in place. The table is rebuilt with the current schema and
            // fully seeded, so no later step applies, hence the break.
            case 1:
                upgradeV1ToV3(database);
                break;
            // For example, oldVersion 2 runs v2→v3, then v3→v4, then v4→v5; oldVersion 4 runs only
            // v4→v5.
            case 2:
                upgradeV2ToV3(database);
            case 3:
                upgradeV3ToV4(database);
            case 4:
                upgradeV4ToV5(database);
                break;
        }
    }

    /**
     * Adds the min-size built-in with id 4999; CONFLICT_IGNORE in insertMinSizeProfile leaves an
     * existing row with that id as it is.
     */
    private void upgradeV4ToV5(@NonNull SQLiteDatabase database) {
        L.i("xxx: upgrade from v4 to v5");
        insertMinSizeProfile(database);
    }

    /**
     * The two columns must be added before the updates write to them. Rows matched by no update
     * keep the default -2.
     */
    private void upgradeV3ToV4(SQLiteDatabase database) {
        L.i("xxx: upgrade from v3 to v4");
        addColumn(database, COLUMN_AUDIO_MODE_IDX, " integer default -2");
        addColumn(database, COLUMN_AUDIO_QUALITY_IDX, " integer default -2");
        updateAudioBitrateIdx(database);
        updateAudioModeIdx(database);
        updateAudioQualityIdx(database);
        updateAudioProfileContainerIdx(database);
        updateAudioCodecIdx(database);
    }

    /**
     * Sets audio codec index 1 on built-ins 2 to 5 and on every profile whose parent is one of
     * them.
     */
    private void updateAudioCodecIdx(SQLiteDatabase database) {
        updateColumn(database, COLUMN_AUDIO_CODEC_IDX, String.valueOf(1), "_id"+ ALLOW_AUDIO_CODEC_SETTINGS);
        updateColumn(database, COLUMN_AUDIO_CODEC_IDX, String.valueOf(1), COLUMN_PARENT_ID + ALLOW_AUDIO_CODEC_SETTINGS);
    }

    private void updateAudioQualityIdx(SQLiteDatabase database) {
        updateColumn(database, COLUMN_AUDIO_QUALITY_IDX, String.valueOf(0), "_id"+ DEFAULT_EXCELLENT_AUDIO);
        updateColumn(database, COLUMN_AUDIO_QUALITY_IDX, String.valueOf(0), COLUMN_PARENT_ID + DEFAULT_EXCELLENT_AUDIO);
        updateColumn(database, COLUMN_AUDIO_QUALITY_IDX, String.valueOf(2), "_id"+ DEFAULT_MEDIUM_AUDIO);
        updateColumn(database, COLUMN_AUDIO_QUALITY_IDX, String.valueOf(2), COLUMN_PARENT_ID + DEFAULT_MEDIUM_AUDIO);
    }

    private void updateAudioModeIdx(SQLiteDatabase database) {
        updateColumn(database, COLUMN_AUDIO_MODE_IDX, String.valueOf(0), "_id"+ ALLOW_AUDIO_SETTINGS);
        updateColumn(database, COLUMN_AUDIO_MODE_IDX, String.valueOf(0), COLUMN_PARENT_ID + ALLOW_AUDIO_SETTINGS);
    }

    private void updateAudioProfileContainerIdx(SQLiteDatabase database) {
        updateColumn(database, COLUMN_CONTAINER_IDX, String.valueOf(0), "_id"+AUDIO_PROFILE);
        updateColumn(database, COLUMN_CONTAINER_IDX, String.valueOf(0), COLUMN_PARENT_ID+AUDIO_PROFILE);
    }

    private void updateAudioBitrateIdx(SQLiteDatabase database) {
        updateColumn(database, COLUMN_AUDIO_BITRATE_IDX, String.valueOf(-2), "_id"+ ALLOW_AUDIO_SETTINGS);
        updateColumn(database, COLUMN_AUDIO_BITRATE_IDX, String.valueOf(-2), COLUMN_PARENT_ID + ALLOW_AUDIO_SETTINGS);
    }

    /**
     * Builds raw SQL by concatenation, so columnValue must be an SQL literal and wholeWhereClause
     * a complete condition. For example, idx_container, "0" and "_id=5" give UPDATE
     * convert_profile SET idx_container=0 WHERE _id=5.
     */
    private void updateColumn(SQLiteDatabase database, String column, String columnValue,  String wholeWhereClause) {
        String updateSQL = "UPDATE "+DATABASE_TABLE+" SET "+ column +"="+ columnValue +" WHERE "+ wholeWhereClause;
        database.execSQL(updateSQL);
    }

    /**
     * Moves user profiles to ids above 5000, adds the type column and marks every row up to id
     * 5000 as type 0.
     */
    private void upgradeV2ToV3(SQLiteDatabase database) {
        L.i("xxx: upgrade from v2 to v3");

        database.delete(DATABASE_TABLE, "_id = 10000", null);
        // Runs before the copy below, so rows removed here are not carried over to the new id
        // range.
        database.delete(DATABASE_TABLE, "_id > 6 AND _id != 5000 AND parent_id < 0", null);

        // Existing rows take the default 1 here; the update at the end resets ids up to 5000 to 0.
        addColumn(database, COLUMN_PROFILE_TYPE, "INTEGER DEFAULT 1");

        // CONFLICT_IGNORE keeps any row that already has id 5000.
        insertVideoOnlyProfileV2(database);

        Cursor cursor = null;

        // custom profiles are re-inserted with ids starting after 5000
        List<ConversionProfile> profilesToMove = null;
        try {
            cursor = database.query(DATABASE_TABLE, null, "_id > 6 AND _id != 5000", null,
                    null, null, BaseColumns._ID + " ASC");
            profilesToMove = new ArrayList<>(cursor.getCount());
            // Starting at 1 with ascending _id gives consecutive new ids in the old order. For
            // example, old ids 7, 9 and 12 become 5001, 5002 and 5003.
            int idx = 1;
            if (cursor.moveToFirst()) {
                do {
                    ConversionProfile profile = ConversionProfile.createFromCursor(cursor);
                    profilesToMove.add(ConversionProfile.createCustomConversionProfile(profile, 5000 + idx, profile.name));
                    idx++;
                } while (cursor.moveToNext());
            }
        } finally {
            // Closes the cursor even when reading a row throws.
            StreamUtils.closeQuietly(cursor);
        }

        // The old rows are deleted only after all copies are held in memory. CONFLICT_REPLACE then
        // lets a copy overwrite any row already at its new id.
        database.delete(DATABASE_TABLE, "_id > 6 AND _id != 5000", null);

        for (int i = 0, profilesToMoveSize = profilesToMove.size(); i < profilesToMoveSize; i++) {
            database.insertWithOnConflict(DATABASE_TABLE, null, profilesToMove.get(i).createContentValuesV2(), SQLiteDatabase.CONFLICT_REPLACE);
        }

        //update type
        ContentValues values = new ContentValues();
        values.put(COLUMN_PROFILE_TYPE, 0);
        // Runs after the re-insert, so rows above 5000 are not changed by this update.
        database.update(DATABASE_TABLE, values, "_id <= 5000", null);

    }

    /**
     * Drops every v1 row, including user profiles, and recreates the table with the current schema
     * and all built-ins.
     */
    private void upgradeV1ToV3(SQLiteDatabase database) {
        L.i("xxx: upgrade from v1 to v3");
        database.execSQL("DROP TABLE IF EXISTS "+ DATABASE_TABLE);
        database.execSQL(getDatabaseTableCreationSQL());
        populateDatabaseOnCreate(database);
    }


    @Override
    public String getDatabaseTableCreationSQL() {
        return DATABASE_CREATE;
    }

    @Override
    public String getDatabaseTableName() {
        return DATABASE_TABLE;
    }


    /**
     * Seeds the profiles DatabaseProfileBuiltIns builds with ids 1 to 6, 5000 and 4999. Names come
     * from string resources, so they are stored in the language active when the table is created.
     * The audio-only profile saves to the audio folder; the rest save to the video folder.
     */
    @Override
    public void populateDatabaseOnCreate(SQLiteDatabase database) {
        //the following profiles are built-in, they cannot be changed by users
        database.insert(DATABASE_TABLE, null, DatabaseProfileBuiltIns.getDefaultProfile(
                context.getResources().getString(R.string.convert_dialog_profile_default),
                Globals.getInstance(context).getVideoDir()).createContentValues());

        database.insert(DATABASE_TABLE, null, DatabaseProfileBuiltIns.getReduceSizeProfile(
                context.getResources().getString(R.string.convert_dialog_profile_reduce_size),
                Globals.getInstance(context).getVideoDir()).createContentValues());

        database.insert(DATABASE_TABLE, null, DatabaseProfileBuiltIns.getKeepQualityProfile(
                context.getResources().getString(R.string.convert_dialog_profile_keep_quality),
                Globals.getInstance(context).getVideoDir()).createContentValues());

        database.insert(DATABASE_TABLE, null, DatabaseProfileBuiltIns.getManualProfile(
                context.getResources().getString(R.string.convert_dialog_profile_manual),
                Globals.getInstance(context).getVideoDir()).createContentValues());

        database.insert(DATABASE_TABLE, null, DatabaseProfileBuiltIns.getAudioProfile(
                context.getResources().getString(R.string.convert_dialog_profile_audio_only),
                Globals.getInstance(context).getAudioDir()).createContentValues());

        database.insert(DATABASE_TABLE, null, DatabaseProfileBuiltIns.getRotateProfile(
                context.getResources().getString(R.string.convert_dialog_profile_rotate),
                Globals.getInstance(context).getVideoDir()).createContentValues());

        insertVideoOnlyProfile(database);

        insertMinSizeProfile(database);
    }

    /**
     * Shared by table creation and the v4→v5 step; with CONFLICT_IGNORE, a second run adds
     * nothing.
     */
    private void insertMinSizeProfile(@NonNull SQLiteDatabase database) {
        ConversionProfile profile = DatabaseProfileBuiltIns.getMinSizeProfile(context.getResources().getString(R.string.convert_dialog_profile_min_size),
                Globals.getInstance(context).getVideoDir());
        database.insertWithOnConflict(DATABASE_TABLE, null, profile.createContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
    }

    private void insertVideoOnlyProfile(SQLiteDatabase database) {
        database.insertWithOnConflict(DATABASE_TABLE, null,
                DatabaseProfileBuiltIns.getVideoOnlyProfile(context.getResources().getString(R.string.convert_dialog_profile_video_only),
                    Globals.getInstance(context).getVideoDir()).createContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Used only by the v2→v3 step; it inserts the same profile as insertVideoOnlyProfile but
     * serializes it with createContentValuesV2.
     */
    private void insertVideoOnlyProfileV2(SQLiteDatabase database) {
        database.insertWithOnConflict(DATABASE_TABLE, null,
                DatabaseProfileBuiltIns.getVideoOnlyProfile(context.getResources().getString(R.string.convert_dialog_profile_video_only),
                        Globals.getInstance(context).getVideoDir()).createContentValuesV2(), SQLiteDatabase.CONFLICT_IGNORE);
    }
}

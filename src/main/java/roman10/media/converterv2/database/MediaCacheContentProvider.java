/*
 * Exposes the media cache table through a content provider at CONTENT_URI. It accepts one URI for
 * all records and one for a single record by numeric id. The constructor registers both patterns,
 * and onCreate binds the shared DatabaseMediaCache instance and a DatabaseUtil to the inherited
 * fields.
 */
package roman10.media.converterv2.database;

import android.net.Uri;

public class MediaCacheContentProvider extends BaseContentProvider{
    private static final String
            BASE_PATH         = "videocache",
            AUTHORITY         = "amcv2.videocache.contentprovider";

    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    public MediaCacheContentProvider() {
        //for the uri matcher in the superclass
        init();
    }

    public void init() {
        sURIMatcher.addURI(AUTHORITY, BASE_PATH, RECORDS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", RECORD_ID);
    }

    @Override
    public boolean onCreate() {
        database = DatabaseMediaCache.getInstance();
        databaseUtil = new DatabaseUtil<>(getContext(), database);
        return false;
    }
}

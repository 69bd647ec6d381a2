/*
 * Routes the history collection URI and its numeric row URIs to the base provider, backed by the
 * conversion history table.
 */
package roman10.media.converterv2.database;

import android.net.Uri;

public class ConversionHistoryContentProvider extends BaseContentProvider {
    public ConversionHistoryContentProvider() {
        init();
    }

    // database access info
    private static final String BASE_PATH = "history";
    // Used for the UriMatcher
    private static final String AUTHORITY = "amcv2.history.contentprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    public void init() {
        // The # wildcard matches only a numeric last segment, e.g. history/12.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH, RECORDS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", RECORD_ID);
    }


    @Override
    public boolean onCreate() {
        // Both fields must be set here, before any base operation runs.
        database = DatabaseConversionHistory.getInstance();
        databaseUtil = new DatabaseUtil<>(getContext(), database);
        return false;
    }
}

/*
 * Exposes the conversion profile table through a content provider at CONTENT_URI, with one URI for
 * all records and one for a single record by numeric id. The patterns are registered in the
 * constructor. onCreate binds the shared DatabaseProfile instance and a DatabaseUtil to the
 * inherited fields.
 */
package roman10.media.converterv2.database;

import android.net.Uri;

public class ProfileContentProvider extends BaseContentProvider {
    public static final String AUTHORITY = "amcv2.convertprofile.contentprovider";
    private static final String BASE_PATH = "convertprofile";

    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    public ProfileContentProvider() {
        //for the uri matcher in the superclass
        init();
    }

    public void init() {
        sURIMatcher.addURI(AUTHORITY, BASE_PATH, RECORDS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", RECORD_ID);
    }

    @Override
    public boolean onCreate() {
        database = DatabaseProfile.getInstance(getContext());
        databaseUtil = new DatabaseUtil<>(getContext(), database);
        return false;
    }
}

/*
 * Contract for objects that DatabaseUtil can insert and update as table rows.
 */
package roman10.media.converterv2.database;

import android.content.ContentValues;

public interface DatabaseSerializable {
    public int getRecordId();

    public ContentValues createContentValues();
}

/*
 * Holds one folder's path, display name and last-modified time as an immutable value created
 * through folderRecord. Path and name pass through Assertion.checkNotNull, while lastModified is
 * stored without any check.
 */
package roman10.model;

import android.support.annotation.NonNull;

import ixlevel.utils.assertion.Assertion;

/**
 * Identifies the folders that we care about.
 */
public final class FolderRecord {
    public final String folderPath;
    public final String folderName;
    public final long lastModified;
    private FolderRecord(@NonNull String folderPath, @NonNull String folderName, long lastModified) {
        this.folderPath = Assertion.checkNotNull(folderPath);
        this.folderName = Assertion.checkNotNull(folderName);
        this.lastModified = lastModified;
    }

    public static FolderRecord folderRecord(@NonNull String folderPath, @NonNull String folderName,
                                            long lastModified) {
        return new FolderRecord(folderPath, folderName, lastModified);
    }
}

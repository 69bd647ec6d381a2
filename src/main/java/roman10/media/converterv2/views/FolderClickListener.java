/*
 * Callbacks the folder breadcrumb adapter fires when a path segment or the virtual media item is
 * tapped.
 */
package roman10.media.converterv2.views;

import android.support.annotation.NonNull;

import java.io.File;

public interface FolderClickListener {
    void onFolderClick(@NonNull final File folder);

    void onVirtualMediaFolderClick(@NonNull final File folder, final int virtualMediaFolderType);
}

/*
 * Shows the folder path as a horizontal row of tappable segments. Each setCurrentFolder call hands
 * the folder and an optional virtual media type to the adapter, then scrolls to the end so the
 * newest segment stays visible. Taps go back out through the listener set with
 * setFolderClickListener.
 */
package roman10.media.converterv2.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.io.File;

import roman10.model.FileFolderType;

public final class BrowseFolderListView extends RecyclerView {
    @NonNull
    private final FolderViewAdapter adapter;

    public BrowseFolderListView(final Context context) {
        this(context, null);
    }

    public BrowseFolderListView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrowseFolderListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Horizontal and not reversed, so the adapter's root-first list reads left to right.
        final LinearLayoutManager layoutManager =
            new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        this.adapter = new FolderViewAdapter();
        setAdapter(this.adapter);
    }

    public void setCurrentFolder(@NonNull final File currentFolder) {
        // FILE_OTHER means no trailing virtual media item is shown.
        setCurrentFolder(currentFolder, FileFolderType.FILE_OTHER);
    }

    public void setCurrentFolder(
        @NonNull final File currentFolder, final int virtualMediaFolderType) {
        this.adapter.updatePath(currentFolder, virtualMediaFolderType);
        // The last position holds the current folder, or the virtual media item when one is shown.
        final int lastPosition = this.adapter.getItemCount() - 1;
        smoothScrollToPosition(lastPosition);
    }

    public void setFolderClickListener(@NonNull final FolderClickListener listener) {
        this.adapter.setListener(listener);
    }
}

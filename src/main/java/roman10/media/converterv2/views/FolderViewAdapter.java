/*
 * Builds the breadcrumb list behind the folder row: one item per folder from root down to the
 * current folder, plus an optional trailing item for a virtual media view. updatePath is the entry
 * point, and it rebuilds the list only when the folder or the virtual type changes. The bind step
 * wires each button to the shared FolderClickListener, which must be set before a tap arrives.
 */
package roman10.media.converterv2.views;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roman10.media.converterv2.R;
import roman10.model.FileFolderType;

public final class FolderViewAdapter extends RecyclerView.Adapter<FolderViewHolder> {
    private static final int ITEM_TYPE_FOLDER = 0;
    private static final int ITEM_TYPE_VIRTUAL_FOLDER = 1;
    private final List<File> folderPathsList = new ArrayList<>();
    /**
     * FILE_OTHER means no virtual item; any other value adds one after the folder segments.
     */
    private int virtualMediaFolderType;
    private FolderClickListener folderClickListener;
    private File currentFolder;

    /**
     * Example: /sdcard/Movies starts as [/sdcard/Movies], the loop adds /sdcard and stops at /,
     * root is appended, and the reverse gives [/, /sdcard, /sdcard/Movies]. An unchanged absolute
     * path leaves the list as it is.
     */
    private void updateFolderPathsList(@NonNull final File currentFolder) {
        if (this.currentFolder == null
            || !TextUtils.equals(currentFolder.getAbsolutePath(), this.currentFolder.getAbsolutePath())) {
            this.currentFolder = currentFolder;
            this.folderPathsList.clear();
            this.folderPathsList.add(currentFolder);
            // Root alone yields a single item, so the parent walk and the reverse are skipped.
            if (currentFolder.getPath().equals("/")) {
                notifyDataSetChanged();
                return;
            }

            File folder = currentFolder;
            while ((folder != null) && !folder.getPath().equals("/")) {
                folder = folder.getParentFile();
                if (folder != null && !folder.getPath().equals("/")) {
                    this.folderPathsList.add(folder);
                }
            }
            // The loop never adds the root itself, so it is appended here and ends up first after
            // the reverse.
            this.folderPathsList.add(new File("/"));
            Collections.reverse(this.folderPathsList);
        }
    }

    @Override
    public int getItemCount() {
        final int itemSize = this.folderPathsList.size();
        // Example: three segments with a virtual type give four items, the virtual one at position
        // 3.
        return (this.virtualMediaFolderType == FileFolderType.FILE_OTHER) ? itemSize : itemSize + 1;
    }

    @Override
    public int getItemViewType(final int position) {
        return (position < this.folderPathsList.size()) ? ITEM_TYPE_FOLDER : ITEM_TYPE_VIRTUAL_FOLDER;
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder holder, final int position) {
        final int itemType = getItemViewType(position);
        switch (itemType) {
            case ITEM_TYPE_FOLDER:
                // The root's getName() is empty, so it gets the root_folder_name label instead.
                final String folderName = this.folderPathsList.get(position).getName();
                holder.button.setText(TextUtils.isEmpty(folderName)
                    ? holder.button.getContext().getString(R.string.root_folder_name) : folderName);
                holder.button.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The position is captured at bind time; the notifyDataSetChanged
                            // after each path change rebinds every item with fresh positions.
                            FolderViewAdapter.this.folderClickListener.onFolderClick(
                                FolderViewAdapter.this.folderPathsList.get(position));
                        }
                    }
                );
                break;
            case ITEM_TYPE_VIRTUAL_FOLDER:
                // Any type other than FOLDER_VIRTUAL_VIDEO gets the audio label.
                holder.button.setText((this.virtualMediaFolderType == FileFolderType.FOLDER_VIRTUAL_VIDEO)
                    ? holder.button.getContext().getString(R.string.virtual_folder_video)
                    : holder.button.getContext().getString(R.string.virtual_folder_audio));
                holder.button.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            FolderViewAdapter.this.folderClickListener.onVirtualMediaFolderClick(
                                FolderViewAdapter.this.currentFolder, FolderViewAdapter.this.virtualMediaFolderType);
                        }
                    }
                );
                break;
        }
    }

    @Override
    public FolderViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Both view types use the same layout; only the binding differs.
        final View itemView = layoutInflater.inflate(R.layout.browse_header_item, parent, false);
        return new FolderViewHolder(itemView);
    }

    public void setListener(@NonNull final FolderClickListener folderClickListener) {
        this.folderClickListener = folderClickListener;
    }

    public void updatePath(@NonNull final File currentFolder, final int virtualMediaFolderType) {
        // A changed virtual type alone also forces a refresh, even for the same folder.
        if (this.currentFolder == null
            || !TextUtils.equals(currentFolder.getAbsolutePath(), this.currentFolder.getAbsolutePath())
            || (this.virtualMediaFolderType != virtualMediaFolderType)) {
            // Stored before the list is rebuilt so getItemCount already sees the new type when the
            // adapter is notified, including the early notify for the root folder.
            this.virtualMediaFolderType = virtualMediaFolderType;
            updateFolderPathsList(currentFolder);
            notifyDataSetChanged();
        }
    }
}

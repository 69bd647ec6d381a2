/*
 * Splits a flat list of browse items into video files, audio files and everything else, then puts
 * a virtual video folder and a virtual audio folder at the head of the "everything else" list. The
 * virtualMediaFolderType field picks which of the three lists is handed to the base adapter's
 * swapData. Sorting reorders only the list on screen, and for the folder list it skips the leading
 * virtual entries. The four lists are rebuilt and sorted under one lock. The one-argument swapData
 * is blocked, so callers must use the three-argument version, which stores the category and
 * rebuilds everything.
 */
package roman10.media.converterv2.main.recyclerviewadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixlevel.commons.recyclerview.MultiSelector;

import roman10.media.converterv2.R;
import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.model.FileFolderType;
import roman10.model.VirtualMediaFolder;
import roman10.model.comparators.Sortor;

/**
 * Adapter that adds a virtual folder for audio and video respectively
 */
public final class BrowseGridAdapter extends MediaGridAdapter<MediaGridItem> {
    /**
     * Holds a copy of the latest input list and is used only as the source when the three category
     * lists are rebuilt.
     */
    private final List<MediaGridItem> allMediaItems;
    private final List<MediaGridItem> videoFiles;
    private final List<MediaGridItem> audioFiles;
    private final List<MediaGridItem> mediaFolders;

    /**
     * Equal to FOLDER_VIRTUAL_VIDEO or FOLDER_VIRTUAL_AUDIO to show that category's files; any
     * other value shows the folder list.
     */
    private int virtualMediaFolderType;
    private final Sortor<MediaGridItem> comparator;
    /**
     * Guards the four lists while they are rebuilt in swapData and reordered in sort.
     */
    private final Object lock=new Object();

    public BrowseGridAdapter(@NonNull Context context, @NonNull Fragment fragment,
                             @NonNull Sortor<MediaGridItem> comparator,
                             @NonNull MediaGridItemViewHolder.Listener listener,
                             @NonNull MultiSelector multiSelector) {
        super(context, fragment, listener, multiSelector);
        this.comparator=comparator;
        allMediaItems=new ArrayList<>();
        videoFiles = new ArrayList<>();
        audioFiles = new ArrayList<>();
        mediaFolders = new ArrayList<>();
    }

    /**
     * @return the first real media folder presented in the data. This is useful for sorting,
     * because virtual media folders should not be sorted
     */
    private int getFirstRealFolderPosition() {
        int len=mediaFolders.size();
        int i=0;
        // Virtual folders are always inserted at index 0, so they form a prefix. The loop counts
        // that prefix: for [video folder, audio folder, A, B] it returns 2.
        while (i<len && mediaFolders.get(i) instanceof VirtualMediaFolder) {
            //don't sort virtual media folders
            i++;
        }
        return i;
    }

    private void swapData() {
        switch (virtualMediaFolderType) {
            case FileFolderType.FOLDER_VIRTUAL_VIDEO:
                super.swapData(videoFiles);
                break;
            case FileFolderType.FOLDER_VIRTUAL_AUDIO:
                super.swapData(audioFiles);
                break;
            default:
                super.swapData(mediaFolders);
                break;
        }
    }

    public void setVirtualMediaFolderType(int virtualMediaFolderType) {
        this.virtualMediaFolderType=virtualMediaFolderType;

        swapData();
    }

    @Override
    public boolean sort(int order) {
        // An unchanged order returns false and nothing is re-sorted or swapped.
        if (comparator.getOrder()==order) {
            //already the order
            return false;
        }
        // The new order is stored before the lock is taken, so it is kept even when the early
        // return below skips the sort.
        comparator.setOrder(order);
        synchronized (lock) {
            if (virtualMediaFolderType== FileFolderType.FOLDER_VIRTUAL_VIDEO) {
                Collections.sort(videoFiles, comparator);
                // The base comparator is null because this class uses the constructor without one,
                // so the base swapData keeps this order and only reapplies the current filter.
                super.swapData(videoFiles);
            } else if (virtualMediaFolderType== FileFolderType.FOLDER_VIRTUAL_AUDIO) {
                Collections.sort(audioFiles, comparator);
                super.swapData(audioFiles);
            } else {
                int n=getFirstRealFolderPosition();
                if (n==mediaFolders.size()) {
                    //only contains virtual media folders, don't sort them
                    return true;
                }
                // Sorting the subList view reorders the backing list in place from index n onward.
                // With n=2 and five entries, only indices 2 to 4 move, and the virtual folders
                // stay first.
                Collections.sort(mediaFolders.subList(n, mediaFolders.size()), comparator);
                super.swapData(mediaFolders);
            }
            return true;
        }
    }

    @Override
    public void swapData(@NonNull List<MediaGridItem> ignored) {
        // Stops callers from bypassing the category split. The calls inside this class go through
        // super.swapData and never reach this override.
        throw new IllegalAccessError("Should call the other swapData method");
    }

    /**
     * add folders by categories
     * @param intermediateMediaItems    the items to show (it can be null)
     * @param currentFilePath   the current browsing folder path
     * @param category  virtual media folder type
     */
    public void swapData(@Nullable List<MediaGridItem> intermediateMediaItems,
                         @NonNull String currentFilePath, int category) {
        synchronized (lock) {
            // The category is stored before the rebuild so that the swapData() call at the end
            // shows the matching list.
            this.virtualMediaFolderType=category;
            allMediaItems.clear();
            videoFiles.clear();
            audioFiles.clear();
            mediaFolders.clear();
            // A null input leaves all four lists empty, so an empty list is shown.
            if (intermediateMediaItems!=null) {
                //build the virtual folders
                allMediaItems.addAll(intermediateMediaItems);
                int len = allMediaItems.size();
                int t;
                for (int i = 0; i < len; i++) {
                    MediaGridItem item = allMediaItems.get(i);
                    // Items typed FILE_VIDEO or FILE_AUDIO go to their own lists. Every other
                    // type, including folders, stays in mediaFolders.
                    t = item.getMediaType(context);
                    if (t == FileFolderType.FILE_VIDEO) {
                        videoFiles.add(item);
                    } else if (t == FileFolderType.FILE_AUDIO) {
                        audioFiles.add(item);
                    } else {
                        mediaFolders.add(item);
                    }
                }
                int n = audioFiles.size();
                if (n > 0) {
                    // The audio folder is inserted at 0 first and the video folder after it, so
                    // the final head is [video, audio]. With 3 audio and 2 video files the list
                    // becomes [video(2), audio(3), rest...].
                    mediaFolders.add(0, VirtualMediaFolder.audioFolder(currentFilePath,
                            context.getString(R.string.virtual_folder_audio), n));
                }
                n = videoFiles.size();
                if (n > 0) {
                    // The thumbnail source is the first video in input order.
                    mediaFolders.add(0, VirtualMediaFolder.videoFolder(currentFilePath,
                            context.getString(R.string.virtual_folder_video),
                            //pick the first video file for the thumbnail
                            videoFiles.get(0).getFilePath(), n));
                }
            }

            swapData();
        }
    }
}

/*
 * A RecyclerView adapter for a grid of media items with Glide thumbnails, title search, sorting
 * and multi-selection. It keeps two lists: originalMediaItems holds the full data set, sorted when
 * a comparator is given, and mediaItems holds what is shown after filtering. swapData replaces the
 * full set and then calls filterData. filterData builds the target list and animateToData changes
 * mediaItems step by step with fine-grained notify calls, so rows animate instead of reloading.
 * Selection is kept by item id in the MultiSelector. The media data map lets history entries take
 * their media type from the matching media item.
 */
package roman10.media.converterv2.main.recyclerviewadapter;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ixlevel.commons.recyclerview.MultiSelector;
import ixlevel.commons.transition.TransitionUtils;
import ixlevel.utils.Utils;
import ixlevel.utils.string.TextFormatter;

import roman10.media.converterv2.R;
import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.commands.MultiOutputsConversion;
import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.media.converterv2.main.adapter.Progressable;
import roman10.model.FileFolderType;
import roman10.model.HistoryItemData;
import roman10.model.MediaItemData;
import roman10.model.MediaKey;
import roman10.model.ProgressConversion;
import roman10.model.VirtualMediaFolder;
import roman10.model.comparators.Sortor;

public class MediaGridAdapter<T extends MediaGridItem> extends RecyclerView.Adapter<MediaGridItemViewHolder>
        implements SectionIndexer {
    //filter, normalized
    @NonNull
    private String filterString="";
    /**
     * unfiltered data, kept in sorted order
     */
    @NonNull
    private final List<T> originalMediaItems;

    @NonNull
    private final RequestManager requestManager;
    @NonNull
    private final MediaGridItemViewHolder.Listener listener;
    /**
     * May be null, in which case sort returns false and swapData keeps the input order.
     */
    @Nullable
    private final Sortor<T> comparator;
    @NonNull
    private final MultiSelector multiSelector;
    @NonNull
    protected final Context context;
    @NonNull
    protected final List<T> mediaItems;

    /**
     * Starts empty, so history items fall back to their own media type until setMediaItemDataMap
     * stores a map, which is kept as the given reference.
     */
    protected @NonNull Map<MediaKey, MediaItemData> mediaItemDataMap =Collections.emptyMap();

    public MediaGridAdapter(@NonNull Context context, @NonNull Fragment fragment,
                            @NonNull MediaGridItemViewHolder.Listener listener,
                            @NonNull MultiSelector multiSelector) {
        this(context, fragment, null, listener, multiSelector);
    }

    public MediaGridAdapter(@NonNull Context context, @NonNull Fragment fragment,
                            @Nullable Sortor<T> comparator,
                            @NonNull MediaGridItemViewHolder.Listener listener,
                            @NonNull MultiSelector multiSelector) {
        this.context = context;
        mediaItems=new ArrayList<>();
        originalMediaItems=new ArrayList<>();
        // Raises Glide's memory category for the whole Glide instance of this context, not just
        // this adapter.
        Glide.get(context).setMemoryCategory(MemoryCategory.HIGH);

        // Binds image requests to the fragment's lifecycle.
        requestManager = Glide.with(fragment);
        this.comparator=comparator;
        this.listener=listener;
        this.multiSelector=multiSelector;
    }


    @Override
    public MediaGridItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false because the RecyclerView attaches item views itself.
        View view = inflater.inflate(R.layout.media_grid_item_recyclerview,
                parent, false);
        // Installs the raise animator that maybeAnimateSelection later drives through the
        // activated state.
        maybeSetSelectionModeStateListAnimator(view);
        return new MediaGridItemViewHolder(view, listener, multiSelector);
    }

    @Override
    public void onBindViewHolder(MediaGridItemViewHolder holder, int i) {
        T item=mediaItems.get(i);

        int mediaType;
        // A history entry takes the media type of its matching MediaItemData when the map has one
        // for its media key, and otherwise uses its own.
        if (item instanceof HistoryItemData) {
            //prefer the media type of the matching media item data when available
            MediaItemData itemData=mediaItemDataMap.get(item.getMediaKey());
            if (itemData!=null) {
                mediaType=itemData.getMediaType(context);
            } else {
                mediaType=item.getMediaType(context);
            }
        } else {
            mediaType=item.getMediaType(context);
        }

        // Only video files and virtual video folders load a real thumbnail, keyed by media key. A
        // grey color is shown while loading and on error.
        if (mediaType== FileFolderType.FILE_VIDEO ||
                mediaType== FileFolderType.FOLDER_VIRTUAL_VIDEO) {
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            //load video thumbnail
            requestManager
                    .load(item.getMediaKey())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL) //cache both original & resized image
                    .placeholder(R.color.my_material_grey_300)
                    .error(R.color.my_material_grey_300)
                    .into(holder.imageView);
        } else {
            // Normal folders get the folder icon. Every other type, including audio files and
            // virtual audio folders, gets the audio thumbnail.
            if (mediaType==FileFolderType.FOLDER_NORMAL) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                requestManager
                        .load(R.drawable.ic_file_folder)
                        .fitCenter()
                        .into(holder.imageView);
            } else {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                requestManager
                        .load(R.drawable.audio_thumbnail)
                        .fitCenter()
                        .into(holder.imageView);
            }
        }

        //more button, for video (3), audio (5) and unknown (4) media files
        boolean showMoreButton= false;
        // Items that are ProgressConversion instances never get the button, whatever their type.
        if (mediaType ==FileFolderType.FILE_VIDEO ||
                mediaType==FileFolderType.FILE_AUDIO ||
                mediaType == FileFolderType.FILE_VIDEO_AUDIO) {
            if (!(item instanceof ProgressConversion)) {
                //conversions in progress show no more button
                showMoreButton=true;
            }
        }
        holder.moreButton.setVisibility(showMoreButton?View.VISIBLE:View.GONE);
        // The spacer takes the more button's place when the button is hidden, so the two are
        // always shown opposite each other.
        holder.space.setVisibility(showMoreButton?View.GONE:View.VISIBLE);

        //set overlay text for virtual folders (7: video, 8: audio)
        if (mediaType==FileFolderType.FOLDER_VIRTUAL_AUDIO || mediaType==FileFolderType.FOLDER_VIRTUAL_VIDEO) {
            // The cast relies on these two virtual types only ever coming from VirtualMediaFolder
            // items.
            VirtualMediaFolder virtualMediaFolder=(VirtualMediaFolder)item;
            holder.textOverlay.setVisibility(View.VISIBLE);
            // The file count is passed twice: once to pick the plural form and once as the format
            // argument.
            holder.textOverlay.setText(context.getResources().getQuantityString(R.plurals.files,
                    virtualMediaFolder.getNumberOfFiles(), virtualMediaFolder.getNumberOfFiles()));
        } else {
            holder.textOverlay.setVisibility(View.GONE);
        }

        //set title
        holder.textLineOne.setText(item.getTitleString());

        //checkbox
        holder.checkBox.setVisibility(View.GONE);

        //text
        holder.textLineOne.setText(TextFormatter.highlight(item.getTitleString(),
                filterString, context.getResources().getColor(R.color.search_result_highlight_color)));

        //for selection
        boolean isActivated=multiSelector.isSelected(getItemId(i));
        // Selection is looked up by item id rather than by position, so it survives filtering and
        // reordering.
        holder.checkBox.setVisibility(isActivated ? View.VISIBLE : View.GONE);
        // Rebinding sets the activated state without animating, so a recycled view does not play
        // the raise animation on scroll.
        maybeAnimateSelection(holder.itemView, isActivated);

        //handle conversion progress bar
        if (item instanceof Progressable) {
            // Only Progressable items show the donut, filled to their current progress.
            Progressable progressable=(Progressable)item;
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(progressable.getProgress());
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

        if (item instanceof ProgressConversion) {
            // The subtitle counts outputs: a MultiOutputsConversion with 3 commands shows the
            // plural text for 3, and any other conversion shows the text for 1.
            Conversion conversion=((ProgressConversion) item).getConversion();
            holder.textSubtitle.setVisibility(View.VISIBLE);
            if (conversion instanceof MultiOutputsConversion) {
                int n=conversion.getCommandCount();
                holder.textSubtitle.setText(context.getResources().getQuantityString(R.plurals.many_files, n, n));
            } else {
                holder.textSubtitle.setText(context.getResources().getQuantityString(R.plurals.many_files, 1, 1));
            }
        } else {
            holder.textSubtitle.setVisibility(View.GONE);
        }

        setTransitionNames(holder, item);
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions past the end of the list fall back to the base RecyclerView id instead of
        // throwing.
        return position<mediaItems.size()? mediaItems.get(position).getId() : super.getItemId(position);
    }

    //------------------------------------------------------------------------
    // START ANIMATION ONLY FUNCTIONS
    private void animateToData(@NonNull List<T> newMediaItems) {
        // The order matters. Removals run first so additions insert into a list of kept items
        // only, and moves run last to fix the order. With [A,B,C] shown and [C,A,D] as the target:
        // A and C are marked changed, B is removed giving [A,C], D is added at 2 giving [A,C,D],
        // then A moves from 0 to 1, giving [C,A,D].
        animateUpdate(newMediaItems);
        applyAndAnimateRemovals(newMediaItems);
        applyAndAnimateAdditions(newMediaItems);
        applyAndAnimateMovedItems(newMediaItems);
    }

    private void animateUpdate(@NonNull List<T> newMediaItems) {
        // Items that stay are refreshed so changed progress or highlight is redrawn. Matching uses
        // equals through contains.
        for (int i = mediaItems.size() - 1; i >= 0; i--) {
            final T model = mediaItems.get(i);
            if (newMediaItems.contains(model)) {
                notifyItemChanged(i);
            }
        }
    }

    private void applyAndAnimateRemovals(@NonNull List<T> newMediaItems) {
        // Walks backward so that removing an index does not shift the indexes still to be visited.
        for (int i = mediaItems.size() - 1; i >= 0; i--) {
            final T model = mediaItems.get(i);
            if (!newMediaItems.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(@NonNull List<T> newMediaItems) {
        int len=newMediaItems.size();
        for (int i = 0; i < len; i++) {
            final T model = newMediaItems.get(i);
            if (!mediaItems.contains(model)) {
                // The target index can be larger than the current list. addItem clamps it, and the
                // move pass puts the item in its final place.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(@NonNull List<T> newMediaItems) {
        // Each target position is compared with the item's current index and moved only when they
        // differ. Items that are not found, index -1, are skipped.
        for (int toPosition = newMediaItems.size() - 1; toPosition >= 0; toPosition--) {
            final MediaGridItem model = newMediaItems.get(toPosition);
            final int fromPosition = mediaItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public T getItem(int position) {
        return mediaItems.get(position);
    }

    private void addItem(int position, @NonNull T model) {
        // Clamping keeps add from throwing an IndexOutOfBoundsException when earlier removals have
        // shortened the list.
        position=Math.min(position, mediaItems.size());
        mediaItems.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // toPosition is applied to the list after the removal, which matches how notifyItemMoved
        // reads the two positions.
        final T model = mediaItems.remove(fromPosition);
        mediaItems.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private void removeItem(int position) {
        mediaItems.remove(position);
        notifyItemRemoved(position);
    }
    //------------------------------------------------------------------------
    // END ANIMATION ONLY FUNCTIONS

    @Nullable
    public MediaItemData getMediaItemData(@NonNull MediaKey mediaKey) {
        return mediaItemDataMap.get(mediaKey);
    }

    public void setMediaItemDataMap(@NonNull Map<MediaKey, MediaItemData> mediaItemDataMap) {
        this.mediaItemDataMap=mediaItemDataMap;
    }

    /**
     * Each shown item is its own section, so section index equals position.
     */
    @Override
    public Object[] getSections() {
        return mediaItems.toArray(new MediaGridItem[mediaItems.size()]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions past the end are clamped to the last index. On an empty list this gives -1.
        if (position>=mediaItems.size()) {
            //for fast scroller
            return mediaItems.size()-1;
        }

        return position;
    }

    /**
     * Selects only the shown items, so anything hidden by the filter stays unselected.
     */
    public void selectAllItems() {
        int len=mediaItems.size();
        List<Long> selections=new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            selections.add(getItemId(i));
        }
        multiSelector.selectAll(selections);
    }

    public void clearSelection() {
        multiSelector.clearSelections();
    }

    @NonNull
    public List<T> getSelectedItems() {
        List<T> selectedMediaGridItems=new ArrayList<>();
        int len=mediaItems.size();
        for (int i = 0; i < len; i++) {
            if (multiSelector.isSelected(getItemId(i))) {
                selectedMediaGridItems.add(mediaItems.get(i));
            }
        }
        return selectedMediaGridItems;
    }

    private void maybeSetSelectionModeStateListAnimator(@NonNull View itemView) {
        // StateListAnimator needs API 21, so older devices get no raise effect.
        if (Utils.SDK_INT < 21) {
            return;
        }
        itemView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(itemView.getContext(),
                R.anim.raise));
    }

    private void maybeAnimateSelection(@NonNull View itemView, boolean isSelected) {
        if (Utils.SDK_INT < 21) {
            return;
        }
        itemView.setActivated(isSelected);

        final StateListAnimator stateListAnimator = itemView.getStateListAnimator();
        if (stateListAnimator != null) {
            // Skips straight to the state for the new activated value, with no animation.
            stateListAnimator.jumpToCurrentState();
        }
    }

    /**
     * Removes the item only from the shown list. An item that is not shown does nothing.
     */
    public void remove(@NonNull T item) {
        int indexToRemove=mediaItems.indexOf(item);
        if (indexToRemove==-1) {
            return;
        }
        mediaItems.remove(indexToRemove);
        notifyItemRemoved(indexToRemove);
    }

    private void setTransitionNames(@NonNull MediaGridItemViewHolder holder, @NonNull T item) {
        //set transition name
        if (Utils.SDK_INT<21) {
            return;
        }
        // The name is built from the item's file path, so the shared-element transition can match
        // this image to a screen using the same path.
        String transitionName= TransitionUtils.encodeTransitionName(context,
                R.string.transition_name_screenshot, item.getFilePath());
        holder.imageView.setTransitionName(transitionName);
    }

    /**
     * Returns false when there is no comparator or the order is unchanged. Otherwise both lists
     * are re-sorted and the whole grid is reloaded without per-item animation.
     */
    public boolean sort(int order) {
        if (comparator==null) {
            return false;
        }
        if (comparator.getOrder()==order) {
            return false;
        }
        comparator.setOrder(order);
        Collections.sort(originalMediaItems, comparator);
        Collections.sort(mediaItems, comparator);
        notifyDataSetChanged();
        return true;
    }

    private void swapAndSortData(@NonNull List<T> fromMediaItems,
                                 @NonNull List<T> toMediaItems) {
        // The destination's contents are replaced with a copy of the source's elements, so the
        // caller's list is not kept.
        fromMediaItems.clear();
        fromMediaItems.addAll(toMediaItems);
        if (comparator!=null) {
            Collections.sort(fromMediaItems, comparator);
        }
    }

    /**
     * The current filter is kept and reapplied to the new data.
     */
    public void swapData(@NonNull List<T> newMediaItems) {
        //make data in sorted order
        swapAndSortData(originalMediaItems, newMediaItems);

        //show animation on the changes, keeping the search filter
        filterData(filterString);
    }

    public void filterData(@NonNull String filter) {
        // An empty filter resets the stored filter and animates back to the full sorted list.
        if (TextUtils.isEmpty(filter)) {
            //no filter, show the original data
            filterString="";
            animateToData(originalMediaItems);
            return;
        }

        //filter string is not empty
        filterString= TextFormatter.normalizeText(filter);

        List<T> filteredData=new ArrayList<>();
        for (T item: originalMediaItems) {
            // A title matches when its lower-cased form contains the normalized filter. Iterating
            // originalMediaItems keeps the result in sorted order.
            if (item.getTitleString().toLowerCase().contains(filterString)) {
                filteredData.add(item);
            }
        }
        //the filtered data already sorted, just show animation on the changes
        animateToData(filteredData);
    }
}

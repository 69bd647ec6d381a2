/*
 * Tracks selected list items by their stable item id rather than by adapter position, and tells
 * one listener which position changed, or ALL_POSITION after bulk changes. tapSelection toggles
 * only while selectable, and turning selectable on or off wipes every selection.
 * saveSelectionStates writes only the ids whose value is true, plus the selectable flag, and
 * restoreSelectionStates rebuilds the map from them.
 */
package ixlevel.commons.recyclerview;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixlevel.utils.log.L;

/**
 * Selection handling for a RecyclerView. Multiple items can be selected at the same time,
 * and each one can be individually selected or unselected while the selector is selectable.
 *
 * <p/> This MultiSelector uses a HashMap to keep track of individual item selections.
 * Selections and the selectable state can be saved to and restored from a Bundle.
 */
public final class MultiSelector {

    public static interface SelectionStatusChangedListener {
        /**
         * Sent in place of a position after clear or select-all, since many rows changed; it sits
         * below every real adapter position, which starts at 0.
         */
        public static final int ALL_POSITION = -1;
        public void onSelectionUpdated(int position);
    }

    private SelectionStatusChangedListener listener;

    /**
     * Values can be false because setSelected stores deselections too, so readers must check the
     * value and not just the key.
     */
    @NonNull
    private final Map<Long, Boolean> selections = new HashMap<Long, Boolean>();

    private static final String SELECTIONS_STATE = "state";
    private static final String SELECTION_ITEM_IDS = "item_ids";

    private boolean isSelectable;

    /**
     * A null array, as when the key is absent from the Bundle, leaves the current selections as
     * they are; otherwise they are replaced completely.
     */
    private void restoreSelections(long[] itemIds) {
        if (itemIds == null) {
            return;
        }
        selections.clear();
        for (long itemId : itemIds) {
            selections.put(itemId, true);
        }
    }

    public void clearSelections() {
        selections.clear();
        if (listener != null) { listener.onSelectionUpdated(SelectionStatusChangedListener.ALL_POSITION); }
    }

    public List<Long> getSelectedItemIds() {
        List<Long> result = new ArrayList<Long>();
        for (Map.Entry<Long, Boolean> entry : selections.entrySet()) {
            if (entry.getValue()) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public boolean isSelected(long itemId) {
        // An id that was never stored counts as unselected.
        return (selections.containsKey(itemId) ? selections.get(itemId) : false);
    }

    public void removeListener() {
        listener = null;
    }

    public void restoreSelectionStates(@Nullable Bundle bundle) {
        if (bundle == null) {
            return;
        }
        restoreSelections(bundle.getLongArray(SELECTION_ITEM_IDS));
        // The flag is assigned directly rather than through setSelectable, so restoring does not
        // run the clear that setSelectable does and the ids restored just above survive.
        isSelectable = bundle.getBoolean(SELECTIONS_STATE);
    }

    public void saveSelectionStates(Bundle bundle) {
        if (bundle == null) {
            L.e("xxx: cannot save state for " + getClass().getName());
            return;
        }
        List<Long> selectedIdsList = getSelectedItemIds();
        // A Bundle stores long[] and not List<Long>, so the ids are unboxed one by one into a
        // primitive array.
        long[] selectionIds = new long[selectedIdsList.size()];
        for (int i = 0, size = selectedIdsList.size(); i < size; ++i) {
            selectionIds[i] = selectedIdsList.get(i);
        }
        bundle.putLongArray(SELECTION_ITEM_IDS, selectionIds);
        bundle.putBoolean(SELECTIONS_STATE, isSelectable());
    }

    /**
     * Adds to the existing selection without clearing it first, and does not check isSelectable.
     */
    public void selectAll(@NonNull List<Long> ids) {
        for (Long id : ids) {
            selections.put(id, true);
        }
        if (listener != null) { listener.onSelectionUpdated(SelectionStatusChangedListener.ALL_POSITION); }
    }

    public void setListener( @NonNull SelectionStatusChangedListener listener ) {
        this.listener = listener;
    }

    public void setSelectable(boolean selectable) {
        // Only a real change clears, so passing the current value keeps the selections;
        // clearSelections also notifies with ALL_POSITION.
        if (isSelectable != selectable) {
            isSelectable = selectable;
            clearSelections();
        }
    }

    public void setSelected(int position, long itemId, boolean isSelected) {
        selections.put(itemId, isSelected);
        if (listener != null) { listener.onSelectionUpdated(position); }
    }

    /**
     * Returns false and changes nothing when not selectable, so the caller can handle the tap as a
     * normal click. Example: id 7 is selected, so a tap stores false for 7 and notifies its
     * position.
     */
    public boolean tapSelection(int position, long itemId) {
        if (isSelectable) {
            setSelected(position, itemId, !isSelected(itemId));
            return true;
        } else {
            return false;
        }
    }

    public boolean tapSelection( RecyclerView.ViewHolder holder ) {
        // getItemId returns RecyclerView.NO_ID unless the adapter has stable ids, so without them
        // every row would share one key.
        return tapSelection(holder.getAdapterPosition(), holder.getItemId());
    }

}

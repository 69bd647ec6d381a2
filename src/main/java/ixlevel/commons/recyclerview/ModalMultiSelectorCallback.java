/*
 * Ties a MultiSelector's selectable state to the life of an action mode: creating the mode turns
 * selection on, destroying it turns it off, and each prepare clears the current selections unless
 * setClearOnPrepare(false) was called. Subclasses supply the handling of the action items.
 */
package ixlevel.commons.recyclerview;

import android.support.v7.view.ActionMode;
import android.view.Menu;

/**
 * Action mode callback that turns the {@link MultiSelector} selectable while the action mode is shown.
 * Subclasses handle the action items.
 */
public abstract class ModalMultiSelectorCallback implements ActionMode.Callback {

    private final MultiSelector multiSelector;
    /**
     * Defaults to true, so each onPrepareActionMode call starts from an empty selection until a
     * caller switches this off.
     */
    private boolean clearOnPrepare = true;

    public ModalMultiSelectorCallback(MultiSelector multiSelector) {
        this.multiSelector = multiSelector;
    }

    public void setClearOnPrepare(boolean clearOnPrepare) {
        this.clearOnPrepare = clearOnPrepare;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        multiSelector.setSelectable(true);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        if (clearOnPrepare) {
            multiSelector.clearSelections();
        }
        // Returns false to report that the menu was not changed here.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        multiSelector.setSelectable(false);
    }
}

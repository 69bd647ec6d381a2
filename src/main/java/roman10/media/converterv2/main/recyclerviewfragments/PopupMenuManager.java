/*
 * Holds one menu resource and one listener. Each call to show builds a new PopupMenu anchored at
 * the clicked view, inflates that resource into it and reports the chosen item to the listener,
 * together with the position passed to show.
 */
package roman10.media.converterv2.main.recyclerviewfragments;

import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import ixlevel.utils.assertion.Assertion;

/**
 * A helper class to show a PopupMenu anchored to a clicked view and
 * forward the selected item together with its position to a {@link Listener}.
 */
public final class PopupMenuManager {

    interface Listener {
        boolean onPopupMenuClick(@NonNull MenuItem clickedMenuItem, int position);
    }

    @MenuRes private final int popupMenuRes;
    @NonNull private final Listener listener;

    public PopupMenuManager(@MenuRes int popupMenuRes, @NonNull Listener listener) {
        this.popupMenuRes = popupMenuRes;
        // A null listener fails here at construction rather than later at click time.
        this.listener = Assertion.checkNotNull(listener);
    }

    public void show(@NonNull final View clickedView, final int position) {
        PopupMenu popupMenu = new PopupMenu(clickedView.getContext(), clickedView);
        popupMenu.getMenuInflater().inflate(popupMenuRes, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem menuItem) {
                // The position captured in show is passed along, and the listener's boolean is
                // returned to PopupMenu as whether the click was handled.
                return listener.onPopupMenuClick(menuItem, position);
            }
        });
        popupMenu.show();
    }
}

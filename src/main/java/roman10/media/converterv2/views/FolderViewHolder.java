/*
 * Holds the Button from the browse header item layout, which the folder adapter labels and wires
 * to click handlers.
 */
package roman10.media.converterv2.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import roman10.media.converterv2.R;

public final class FolderViewHolder extends RecyclerView.ViewHolder {
    public final Button button;

    public FolderViewHolder(final View itemView) {
        super(itemView);
        this.button = (Button) itemView.findViewById(R.id.button);
    }
}

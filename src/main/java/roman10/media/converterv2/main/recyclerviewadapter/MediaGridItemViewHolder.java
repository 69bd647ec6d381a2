/*
 * Caches the child views of one grid cell and routes its clicks. A tap goes to the MultiSelector
 * first and reaches the listener only when the selector does not use it. A long press asks the
 * listener whether to start selection. The progress donut and the more button pass the current
 * adapter position to their own listener methods. Every handler ignores NO_POSITION, which a
 * holder reports when it no longer maps to an adapter item.
 */
package roman10.media.converterv2.main.recyclerviewadapter;

import android.support.annotation.NonNull;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ixlevel.commons.recyclerview.MultiSelector;
import ixlevel.commons.views.DonutProgress;

import roman10.media.converterv2.R;

/**
 * for viewholder pattern
 */
public final class MediaGridItemViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener, View.OnLongClickListener {
    @NonNull
    public final TextView textLineOne;
    @NonNull
    public final TextView textOverlay;
    @NonNull
    public final TextView textSubtitle;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final CheckBox checkBox;
    @NonNull
    public final DonutProgress progressBar;
    @NonNull
    public final ImageButton moreButton;
    @NonNull
    public final Space space;
    @NonNull
    public final Listener listener;
    @NonNull
    public final MultiSelector multiSelector;

    public MediaGridItemViewHolder(@NonNull View itemView, @NonNull Listener listener, @NonNull MultiSelector multiSelector) {
        super(itemView);

        this.multiSelector=multiSelector;
        textLineOne=(TextView) itemView.findViewById(R.id.title);
        textOverlay=(TextView)itemView.findViewById(R.id.overlay_info);
        textSubtitle=(TextView)itemView.findViewById(R.id.subtitle);
        imageView =(ImageView)itemView.findViewById(R.id.screenshot);
        checkBox = (CheckBox)itemView.findViewById(R.id.check_status);
        progressBar=(DonutProgress)itemView.findViewById(R.id.conversion_progress);
        moreButton=(ImageButton)itemView.findViewById(R.id.more);
        space=(Space)itemView.findViewById(R.id.spacer);
        this.listener=listener;

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the item was removed or the layout is pending, so there is no
                // valid row to report.
                int position=getAdapterPosition();
                if (position==RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onProgressBarClick(position);
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position=getAdapterPosition();
                if (position==RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onMoreClick(v, position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int position = this.getAdapterPosition();
        if (position==RecyclerView.NO_POSITION) {
            return;
        }

        // tapSelection returns true when it consumed the tap, for example to toggle selection in
        // selection mode. Only an unconsumed tap opens the item.
        if (!multiSelector.tapSelection(this)) {
            listener.onItemClick(v, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        final int position=this.getAdapterPosition();
        if (position==RecyclerView.NO_POSITION) {
            // Returns true even when ignored, so the long press is always consumed.
            return true;
        }
        if (listener.onItemLongClick(position)) {
            // Selection is stored with both the position and the item id. The adapter checks the
            // id when it binds.
            multiSelector.setSelected(position, getItemId(), true);
        }
        return true;
    }

    /**
     * Callbacks receive adapter positions. onItemLongClick returning true makes the long-pressed
     * item selected.
     */
    public interface Listener {
        void onItemClick(@NonNull View imageView, int position);
        /**
         * @return  true if intercepting so it does selection
         */
        boolean onItemLongClick(int position);
        void onProgressBarClick(int position);
        void onMoreClick(@NonNull View v, int position);
    }
}

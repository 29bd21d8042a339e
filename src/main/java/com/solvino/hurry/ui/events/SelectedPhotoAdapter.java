/*
 * Each row loads the still image of one EventGIF from its URL, and the row's remove button only
 * reports the row's current position through onRemoveClick; the adapter itself never removes
 * anything.
 */
package com.solvino.hurry.ui.events;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.count.dowsan.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solvino.hurry.model.entity.EventGIF;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of GIFs picked for an event. It shows the list it is given, not a copy: the presenter
 * edits that list and the fragment then tells this adapter which item was inserted or removed.
 */
public final class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.SelectedHolder> {
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Starts as an empty list, so the adapter shows no rows until setGifs is called.
     */
    private List<EventGIF> gifs = new ArrayList<>();
    private Function1<Integer, Unit> onRemoveClick;

    public SelectedPhotoAdapter(LayoutInflater inflater, Context context) {
        this.inflater = inflater;
        this.context = context;
    }

    /**
     * Replaces the reference and redraws every row; later inserts or removes on the same list
     * still need their own item notification.
     */
    public void setGifs(List<EventGIF> gifs) {
        this.gifs = gifs;
        notifyDataSetChanged();
    }

    public void setOnRemoveClick(Function1<Integer, Unit> onRemoveClick) {
        this.onRemoveClick = onRemoveClick;
    }

    @Override
    public int getItemCount() {
        return gifs.size();
    }

    @Override
    public SelectedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedHolder(inflater.inflate(R.layout.item_selected_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedHolder holder, int position) {
        holder.photo.setImageURI(Uri.parse(gifs.get(position).getStillUrl()));
    }

    final class SelectedHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView photo;

        SelectedHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo);
            // The listener is set once per holder, not on each bind, and reads the position only
            // when tapped.
            itemView.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's index after pending changes, so earlier
                    // removals are already counted; it is NO_POSITION when the row was removed or
                    // the data set was just fully changed, and such taps are ignored, as are taps
                    // before setOnRemoveClick.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && onRemoveClick != null) {
                        onRemoveClick.invoke(position);
                    }
                }
            });
        }
    }
}

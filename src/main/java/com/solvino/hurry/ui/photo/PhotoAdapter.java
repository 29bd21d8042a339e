/*
 * Unlike SelectedPhotoAdapter, it copies both the results and the marked URLs into its own lists,
 * so the caller's lists can change freely afterwards. A GIF's identity is its still URL string:
 * marks, lookups and removal all compare that string, so two results with the same still URL are
 * marked together. setPhotos and setSelectedUrls replace the contents and redraw everything, a tap
 * flips one tile and reports it, and removeSelectedUrl lets the caller unmark a GIF from outside.
 */
package com.solvino.hurry.ui.photo;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.count.dowsan.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.utils.api.GiphyApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of GIF search results. A tap toggles the tile's mark (GIFs are matched by still URL) and
 * reports the GIF with its new state.
 */
public final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
    private final LayoutInflater inflater;
    private final Context context;
    private final EventImageLoader imagery;
    private final List<GiphyApi.Gif> photos = new ArrayList<>();
    /**
     * A plain list: duplicates passed to setSelectedUrls stay, and each remove drops only one
     * occurrence.
     */
    private final List<String> selectedUrls = new ArrayList<>();
    private Function2<GiphyApi.Gif, Boolean, Unit> onGifClick;

    public PhotoAdapter(LayoutInflater inflater, Context context, EventImageLoader imagery) {
        this.inflater = inflater;
        this.context = context;
        this.imagery = imagery;
    }

    public void setPhotos(List<GiphyApi.Gif> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    public void setOnGifClick(Function2<GiphyApi.Gif, Boolean, Unit> onGifClick) {
        this.onGifClick = onGifClick;
    }

    public void setSelectedUrls(List<String> urls) {
        selectedUrls.clear();
        selectedUrls.addAll(urls);
        notifyDataSetChanged();
    }

    /**
     * Drops one occurrence of the URL, then redraws every tile whose still URL matches, which may
     * be none or several.
     */
    public void removeSelectedUrl(String url) {
        selectedUrls.remove(url);
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).getStill().equals(url)) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(inflater.inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        GiphyApi.Gif gif = photos.get(position);
        // The tile gets the still image URI and the small GIF URL, loaded through the loader's
        // companion object.
        EventImageLoader.companion.loadImage(holder.photo, Uri.parse(gif.getStill()), gif.getSmallGifUrl(), true);
        holder.check.setVisibility(selectedUrls.contains(gif.getStill()) ? View.VISIBLE : View.GONE);
    }

    final class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final SimpleDraweeView photo;
        final View check;

        PhotoHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo);
            check = itemView.findViewById(R.id.check);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time; taps on a tile that was removed or is awaiting a
            // full refresh are ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            GiphyApi.Gif gif = photos.get(position);
            // selected is the new state: tapping an unmarked tile adds its URL, redraws it with
            // the check and reports (gif, true); tapping it again removes the URL and reports
            // false.
            boolean selected = !selectedUrls.contains(gif.getStill());
            if (selected) {
                selectedUrls.add(gif.getStill());
            } else {
                selectedUrls.remove(gif.getStill());
            }
            notifyItemChanged(position);
            if (onGifClick != null) {
                onGifClick.invoke(gif, selected);
            }
        }
    }
}

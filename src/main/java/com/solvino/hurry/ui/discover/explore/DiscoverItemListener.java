package com.solvino.hurry.ui.discover.explore;

import android.widget.ImageView;

import com.solvino.hurry.model.annotation.Discoverer;

/**
 * Callbacks from discover items: image taps and loaded photo lists.
 */
public interface DiscoverItemListener {
    void onEventImageClick(Discoverer.Event2 event, ImageView imageView);
    void onPhotosLoaded(String[] photos);
}

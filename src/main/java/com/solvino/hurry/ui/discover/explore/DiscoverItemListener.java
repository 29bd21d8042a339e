package com.solvino.hurry.ui.discover.explore;

import android.widget.ImageView;

import com.solvino.hurry.model.annotation.Discoverer;

/**
 * Callbacks from discover items: image taps and permission row taps.
 */
public interface DiscoverItemListener {
    void onEventImageClick(Discoverer.Event2 event, ImageView imageView);
    void onPermissionClick(String[] permissions);
}

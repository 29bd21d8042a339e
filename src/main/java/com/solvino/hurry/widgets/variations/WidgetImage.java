/*
 * Declares the event widget variant with white text on a gradient background, showing a GIF but
 * with GIF opacity turned off.
 */
package com.solvino.hurry.widgets.variations;

import com.solvino.hurry.widgets.EventWidget;

/**
 * White text on a gradient background
 */
public final class WidgetImage extends EventWidget {

    @Override
    public BackgroundStyle getTextStyle() {
        return BackgroundStyle.WHITE;
    }

    @Override
    public BackgroundStyle getBackgroundStyle() {
        return BackgroundStyle.GRADIENT;
    }

    @Override
    public boolean hasGif() {
        return true;
    }

    @Override
    public boolean hasGifOpacity() {
        return false;
    }
}

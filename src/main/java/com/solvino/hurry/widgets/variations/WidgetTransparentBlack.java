/*
 * Declares the event widget variant with black text on a transparent background, with both the GIF
 * and GIF-opacity options turned off.
 */
package com.solvino.hurry.widgets.variations;

import com.solvino.hurry.widgets.EventWidget;

/**
 * Transparent background and black text
 */
public final class WidgetTransparentBlack extends EventWidget {

    @Override
    public BackgroundStyle getTextStyle() {
        return BackgroundStyle.BLACK;
    }

    @Override
    public BackgroundStyle getBackgroundStyle() {
        return BackgroundStyle.TRANSPARENT;
    }

    @Override
    public boolean hasGif() {
        return false;
    }

    @Override
    public boolean hasGifOpacity() {
        return false;
    }
}

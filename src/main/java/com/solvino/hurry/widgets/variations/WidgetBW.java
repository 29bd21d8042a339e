/*
 * Declares the event widget variant with black text on a white background, with both the GIF and
 * GIF-opacity options turned off.
 */
package com.solvino.hurry.widgets.variations;

import com.solvino.hurry.widgets.EventWidget;

/**
 * White background and black text
 */
public final class WidgetBW extends EventWidget {

    @Override
    public BackgroundStyle getTextStyle() {
        return BackgroundStyle.BLACK;
    }

    @Override
    public BackgroundStyle getBackgroundStyle() {
        return BackgroundStyle.WHITE;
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

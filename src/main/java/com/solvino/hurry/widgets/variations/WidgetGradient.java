/*
 * Declares the event widget variant that uses the gradient style for both text and background, and
 * turns on both the GIF and GIF opacity.
 */
package com.solvino.hurry.widgets.variations;

import com.solvino.hurry.widgets.EventWidget;

/**
 * Gradient background and gradient text style
 */
public final class WidgetGradient extends EventWidget {

    @Override
    public BackgroundStyle getTextStyle() {
        return BackgroundStyle.GRADIENT;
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
        return true;
    }

}

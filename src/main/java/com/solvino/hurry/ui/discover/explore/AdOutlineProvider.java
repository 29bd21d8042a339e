/*
 * Gives ad rows a rounded-rectangle outline that covers the view's drawing rectangle, with 8 dp
 * corners. The ad holder turns on clip-to-outline for its container, so the card's content is cut
 * to those rounded corners.
 */
package com.solvino.hurry.ui.discover.explore;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.solvino.hurry.utils.UtilsKt;

import kotlin.jvm.internal.Intrinsics;

public final class AdOutlineProvider extends ViewOutlineProvider {
    AdOutlineProvider() {
    }

    @Override
    public void getOutline(View view, Outline outline) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(outline, "outline");
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        outline.setRoundRect(rect, UtilsKt.dpToPx(8));
    }
}

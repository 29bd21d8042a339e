/*
 * Gives event rows a rounded-rectangle outline over the view's drawing rectangle, with 8 dp
 * corners. The event holder pairs it with clip-to-outline to round the card, matching the shape
 * the ad outline provider draws.
 */
package com.solvino.hurry.ui.discover.explore;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.solvino.hurry.utils.UtilsKt;

import kotlin.jvm.internal.Intrinsics;

public final class EventOutlineProvider extends ViewOutlineProvider {
   EventOutlineProvider() {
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

/*
 * Kotlin-style top-level helpers, each a static method whose $receiver parameter is the value it
 * extends. None keeps state between calls. The Android ones need App's context or a Looper on the
 * calling thread.
 */
package com.solvino.hurry.utils;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class UtilsKt {
    public static final float dpToPx(int $receiver) {
        Resources resources = App.Companion.getContext().getResources();
        // Scales by the current display density: at density 2.0, 16 dp gives 32.0f.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, $receiver, resources.getDisplayMetrics());
    }

    public static final double randomInRange(double from, double to) {
        // Math.random lies in [0, 1), so from 2 to 5 yields a value in [2, 5); when from is
        // greater than to, the range runs downward instead.
        return from + Math.random() * (to - from);
    }

    public static final void tintToolbar(Toolbar $receiver, int color) {
        Drawable navigationIcon = $receiver.getNavigationIcon();
        if (navigationIcon != null) {
            // mutate gives each drawable its own state before tinting, so other views using the
            // same resource keep their colors.
            navigationIcon.mutate();
        }

        Drawable overflowIcon = $receiver.getOverflowIcon();
        if (overflowIcon != null) {
            overflowIcon.mutate();
        }

        Drawable tintedNavigationIcon = $receiver.getNavigationIcon();
        if (tintedNavigationIcon != null) {
            tintedNavigationIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        Drawable tintedOverflowIcon = $receiver.getOverflowIcon();
        if (tintedOverflowIcon != null) {
            tintedOverflowIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        int size = $receiver.getMenu().size();

        // Menu icons get the same mutate-then-tint treatment; items without an icon are skipped.
        for (int i = 0; i < size; ++i) {
            MenuItem item = $receiver.getMenu().getItem(i);
            if (item != null) {
                Drawable icon = item.getIcon();
                if (icon != null) {
                    icon.mutate();
                }
            }

            MenuItem tintedItem = $receiver.getMenu().getItem(i);
            if (tintedItem != null) {
                Drawable icon = tintedItem.getIcon();
                if (icon != null) {
                    icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }

    }

    public static final String truncateAt(String $receiver, char... chars) {
        // Finds the first occurrence of any of chars from the start, ignoring case.
        int index = StringsKt.indexOfAny($receiver, chars, 0, true);
        // Cuts only when the match is at index 5 or later: "Hello, world" with ',' gives "Hello",
        // while "Hi, there" is returned whole.
        if (index != -1 && index >= 5) {
            return $receiver.substring(0, index);
        } else {
            return $receiver;
        }
    }

    public static final void postDelayed(long $receiver, Function0<Unit> runnable) {
        // The Handler binds to the calling thread's Looper, so the caller's thread needs one; the
        // Handler isn't kept, so the post can't be cancelled.
        Handler handler = new Handler();
        Runnable task = new DelayedRunnable(runnable);
        handler.postDelayed(task, $receiver);
    }

    public static final Typeface getBlackTypeface() {
        return Typeface.create("sans-serif-black", 0);
    }
}

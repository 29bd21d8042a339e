/*
 * Receives a loaded bitmap, rounds its corners with the widget corner radius and puts it in the
 * gif view of the layout it was given. It then runs the callback so the updated views are pushed.
 */
package com.solvino.hurry.widgets;

import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.count.dowsan.R;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

final class ImageLoadConsumer implements Consumer<Bitmap> {
    final RemoteViews views;
    final Function0 callback;

    public final void applyBitmap(@NotNull Bitmap it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        views.setImageViewBitmap(R.id.gif, EventWidget.helper.roundBitmap(it, EventWidget.helper.getCornerRadius()));
        // The callback runs only after the bitmap is set, so the pushed views already carry the
        // image.
        this.callback.invoke();
    }

    ImageLoadConsumer(RemoteViews remoteViews, Function0 function0) {
        views = remoteViews;
        callback = function0;
    }

    @Override
    public void accept(Bitmap obj) {
        applyBitmap(obj);
    }
}

/*
 * Runs the share for prepareShare's Maybe: it builds the default caption and passes it, with the
 * event, loader and mode, to shareByType.
 */
package com.solvino.hurry.utils;

import android.content.Context;

import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.model.entity.Event;

import kotlin.Unit;

import java.util.concurrent.Callable;

final class ShareTask implements Callable {
    final Context context;
    final Event event;
    final EventImageLoader imagery;
    final EventImages.ShareMode type;

    @Override
    public Object call() throws Exception {
        // Returning non-null Unit makes the Maybe succeed rather than complete empty.
        share();
        return Unit.INSTANCE;
    }

    public final void share() throws Exception {
        EventImages.INSTANCE.shareByType(context, event, EventImages.INSTANCE.buildCaption(context, event), imagery, type);
    }

    ShareTask(Context context, Event event, EventImageLoader imagery, EventImages.ShareMode type) {
        this.context = context;
        this.event = event;
        this.imagery = imagery;
        this.type = type;
    }
}

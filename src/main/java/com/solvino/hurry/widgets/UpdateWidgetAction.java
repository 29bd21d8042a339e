/*
 * Zero-argument callback that sends one RemoteViews to AppWidgetManager for one widget id;
 * EventWidget gives it to each image load so the wrapper is pushed again after a bitmap arrives.
 */
package com.solvino.hurry.widgets;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

final class UpdateWidgetAction extends Lambda implements Function0 {
    final AppWidgetManager appWidgetManager;
    final int appWidgetId;
    final RemoteViews views;

    public final void pushUpdate() {
        // Exceptions from updateAppWidget are printed, not thrown, so a failed push cannot break
        // the image subscriber that invoked the callback.
        try {
            this.appWidgetManager.updateAppWidget(this.appWidgetId, this.views);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    UpdateWidgetAction(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews) {
        // Arity 0 matches Function0.
        super(0);
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.views = remoteViews;
    }

    @NotNull
    @Override
    public Object invoke() {
        pushUpdate();
        return Unit.INSTANCE;
    }
}

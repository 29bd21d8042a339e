/*
 * Refreshes every placed instance of this collection widget by asking AppWidgetManager for all IDs
 * registered to this class's component and passing each one to the inherited per-ID updateWidget.
 */
package com.solvino.hurry.widgets.variations;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.solvino.hurry.widgets.WidgetCollection;

import kotlin.jvm.internal.Intrinsics;

public final class WidgetCollectionBlack extends WidgetCollection {

    @Override
    public void updateWidget(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The lookup is keyed by this class, so only black-variant widgets are refreshed, and an
        // empty array means nothing is updated.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetCollectionBlack.class));
        Intrinsics.checkExpressionValueIsNotNull(appWidgetIds, "appWidgetIds");
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id);
        }
    }
}

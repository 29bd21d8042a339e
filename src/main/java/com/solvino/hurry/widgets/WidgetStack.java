/*
 * Provides a stack widget whose list rows come from WidgetListService, and whose row taps open
 * EventsActivity. onUpdate, options changes and the no-argument updateWidget all go through the
 * three-argument updateWidget, which builds the layout, attaches the adapter intent and click
 * template, then pushes both to AppWidgetManager. Deletion, enabling and disabling need no work
 * here.
 */
package com.solvino.hurry.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.count.dowsan.R;
import com.solvino.hurry.ui.events.EventsActivity;

public class WidgetStack extends WidgetRegistry.WidgetProviderBase {

  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    // do nothing
  }

  @Override
  public void onEnabled(Context context) {
    // do nothing
  }

  @Override
  public void onDisabled(Context context) {
    // do nothing
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // loop over each instance of this widget
    for (int appWidgetId : appWidgetIds) {
      // update and render the widget
      updateWidget(context, appWidgetManager, appWidgetId);
    }
  }

  public RemoteViews updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    // get the widget's layout
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_stack);

    Intent intent = new Intent(context, WidgetListService.class);

    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    // Intent equality ignores extras, so this intent is turned into a data URI that includes the
    // widget id and a random value. Each widget and each update then gets a distinct intent, and
    // the system does not reuse another adapter.
    intent.putExtra("random", Math.random());
    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
    remoteViews.setRemoteAdapter(R.id.list, intent);

    // Clicks on list rows merge this template with each row's fill-in intent. Request code 0 means
    // every widget shares one PendingIntent.
    remoteViews.setPendingIntentTemplate(
        R.id.list,
        PendingIntent.getActivity(
            context,
            0,
            new Intent(context, EventsActivity.class),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    );

    // update the widget
    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list);
    // The data-changed call above makes the list reload its rows, while updateAppWidget applies
    // the new layout and adapter.
    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

    return remoteViews;
  }

  @Override
  public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    updateWidget(context, appWidgetManager, appWidgetId);
  }

  @Override
  public void updateWidget(Context context) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    // If no instance of this widget is placed, the array is empty and nothing is updated.
    int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetStack.class));
    for (int i = 0; i < ids.length; i++) {
      updateWidget(context, appWidgetManager, ids[i]);
    }
  }
}

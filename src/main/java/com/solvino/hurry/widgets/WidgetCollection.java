/*
 * An app-widget provider that gives each widget instance a collection layout. Its list rows come
 * from WidgetListService, and tapping a row opens EventsActivity through one shared pending-intent
 * template. onUpdate, option changes and updateWidget(Context) all feed into the per-id
 * updateWidget, which pushes the views and asks for the list data to reload. The delete, enable
 * and disable hooks do nothing.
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

public class WidgetCollection extends WidgetRegistry.WidgetProviderBase {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onDeleted(final Context context, final int[] ids) {

    }

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Update each of the widgets with the remote adapter

        for (int i = 0; i < appWidgetIds.length; ++i) {
            // Each placed instance is rebuilt on its own with its own id.
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }



    /**
     * Pushes the views to the manager and also returns them to the caller.
     */
    public RemoteViews updateWidget (Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Set up the intent that starts the WidgetListService, which will
        // provide the views for this collection.
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.widget_collection);
        Intent intent = new Intent(context, WidgetListService.class);

        // Add the app widget ID to the intent extras.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Together with the data URI set below, this random value makes each update's intent
        // distinct.
        intent.putExtra("random", Math.random());

        // Intent equality ignores extras but compares data. Copying the intent's URI form, which
        // includes the widget id and the random value, into data makes the adapter intent differ
        // per widget and per update.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.list, intent);

        Intent openIntent = new Intent(context, EventsActivity.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, every widget shares this one PendingIntent
        // to EventsActivity.
        PendingIntent clickPI = PendingIntent.getActivity(
                context,
                0,
                openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Collection rows can only launch through a template. The framework merges it with each
        // row's fill-in intent on click.
        rv.setPendingIntentTemplate(R.id.list, clickPI);

        appWidgetManager.updateAppWidget(appWidgetId, rv);
        // Makes the list service's factory reload its data, not just redraw the layout.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list);

        // Prints to standard output on every widget update.
        System.out.println("HURRY WIDGET COLLECTION - UPDATE");

        return rv;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize or other options change rebuilds that instance.
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void updateWidget(Context context) {
        // Looks up every instance of this provider and refreshes each one.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName component = new ComponentName(context, WidgetCollection.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(component);
        for (int i = 0; i < appWidgetIds.length; ++i) {
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }

}

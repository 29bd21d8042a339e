/*
 * Moves a widget's stored offset one step, down or up, for each broadcast received, then refreshes
 * all widgets.
 */
package com.solvino.hurry.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class WidgetOffsetReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // A missing widgetId extra reads as 0, and a missing increment extra counts as an increase.
    int widgetId = intent.getIntExtra("widgetId", 0);
    boolean increase = intent.getBooleanExtra("increment", true);
    int offset = WidgetRegistry.getWidgetOffset(context, widgetId);
    WidgetRegistry.setWidgetOffset(context, widgetId, offset + (!increase ? -1 : 1));
    WidgetRegistry.updateAllWidgets(context);
  }
}

package com.solvino.hurry.widgets;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * A service to provide view adapters for list widgets
 */

public final class WidgetListService extends RemoteViewsService {

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    // The application context outlives this service.
    Context context = this.getApplicationContext();
    // A new factory per intent, so each widget id gets its own adapter.
    return new WidgetCollectionFactory(context, intent);
  }
}

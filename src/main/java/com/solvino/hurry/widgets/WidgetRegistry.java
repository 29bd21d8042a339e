/*
 * Keeps the list of the app's widget provider classes and the per-widget settings stored in
 * default shared preferences. The update helpers create each provider class through WidgetUpdater
 * and call its updateWidget, either for every class or only for those not listed as collections.
 * getAllWidgetIds gathers the live widget ids of every class. The getter and setter pairs store
 * each widget's event id, history flag, selected list and offset under a prefix joined to the
 * widget id, and each treats a null context as a no-op or a default.
 */
package com.solvino.hurry.widgets;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.preference.PreferenceManager;

import com.solvino.hurry.widgets.variations.WidgetBW;
import com.solvino.hurry.widgets.variations.WidgetCollectionBlack;
import com.solvino.hurry.widgets.variations.WidgetCollectionWhite;
import com.solvino.hurry.widgets.variations.WidgetGradient;
import com.solvino.hurry.widgets.variations.WidgetImage;
import com.solvino.hurry.widgets.variations.WidgetTransparentBlack;
import com.solvino.hurry.widgets.variations.WidgetTransparentWhite;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Provides unified access to all variations of the widget integration points.
 */
@SuppressLint("ApplySharedPref") public class WidgetRegistry {
  /**
   * The order here sets both the update order and the order of the ids returned by
   * getAllWidgetIds.
   */
  private static final Class[] widgetClasses = {
      WidgetGradient.class,
      WidgetTransparentBlack.class,
      WidgetTransparentWhite.class,
      WidgetBW.class,
      WidgetImage.class,
      WidgetCollection.class,
      WidgetStack.class,
      WidgetCollectionWhite.class,
      WidgetCollectionBlack.class
  };

  /**
   * The entries are matched against widgetClasses by class reference in
   * updateNonCollectionWidgets.
   */
  private static final Class[] collectionWidgetClasses = {
      WidgetCollection.class,
      WidgetStack.class,
      WidgetCollectionWhite.class,
      WidgetCollectionBlack.class
  };

  /**
   * Little utility for instantiating and interacting with different {@code WidgetProviderBase}s.
   *
   * <p>Accessing each widget uses an abstract class. Use this to initialize the correct
   * provider and update it.</p>
   */
  public static class WidgetUpdater {

    Class providerClass;
    WidgetProviderBase provider;

    public void initProvider(Class c) {
      providerClass = c;

      try {
        // newInstance needs an accessible no-argument constructor in the provider class.
        provider = (WidgetProviderBase) providerClass.newInstance();
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }

    public void updateWidget(Context context) {
      // The call goes to whatever provider the last initProvider created, so initProvider must be
      // called first.
      provider.updateWidget(context);
    }
  }

  /**
   * Helper for running the full update on each {@code WidgetProviderBase}.
   *
   * @param context the {@code Context} of the widget
   */
  public static void updateAllWidgets(Context context) {
    // A single updater is reused, and each initProvider call replaces the previous provider.
    WidgetUpdater updater = new WidgetUpdater();

    for (int i = 0; i < widgetClasses.length; i++) {
      updater.initProvider(widgetClasses[i]);
      updater.updateWidget(context);
    }
  }

  public static void updateNonCollectionWidgets(Context context) {
    WidgetUpdater updater = new WidgetUpdater();

    for (int i = 0; i < widgetClasses.length; i++) {
      boolean isCollection = false;
      // WidgetGradient matches no entry and is updated, while WidgetStack matches and is skipped,
      // so five of the nine classes get updated.
      for (int j = 0; j < collectionWidgetClasses.length; j++) {
        if (collectionWidgetClasses[j] == widgetClasses[i]) {
          isCollection = true;
        }
      }

      if (!isCollection) {
        updater.initProvider(widgetClasses[i]);
        updater.updateWidget(context);
      }
    }
  }

  /**
   * Abstract class for the {@code AppWidgetProvider}s.
   */
  public static abstract class WidgetProviderBase extends AppWidgetProvider {

    public abstract void updateWidget(Context context);
  }

  /**
   * Concatenates the inner arrays in order, so {{1,2},{5}} becomes {1,2,5}, and empty inner arrays
   * add nothing.
   */
  private static int[] flattenIds(int[][] ids) {
    int length = 0;
    for (int i = 0; i < ids.length; i++) {
      length += ids[i].length;
    }

    int[] newIds = new int[length];
    int toTracker = -1;

    for (int i = 0; i < ids.length; i++) {
      for (int j = 0; j < ids[i].length; j++) {
        // toTracker starts at -1 and is incremented before each write, so the first element lands
        // at index 0.
        toTracker++;
        newIds[toTracker] = ids[i][j];
      }
    }

    return newIds;
  }

  /**
   * Gets an array of all existing widget instances's app widget ids.
   *
   * @param context used to get the {@code AppWidgetManager} instance
   * @return the array of ids
   */
  public static int[] getAllWidgetIds(Context context) {
    int[] allAppWidgetIds = new int[0];

    for (int i = 0; i < widgetClasses.length; i++) {
      int[] ids = AppWidgetManager.getInstance(context)
          .getAppWidgetIds(new ComponentName(context, widgetClasses[i]));
      // Each class's ids are appended after the ids gathered so far.
      allAppWidgetIds = flattenIds(new int[][]{allAppWidgetIds, ids});
    }

    return allAppWidgetIds;
  }

  public static String getWidgetEvent(Context context, int appWidgetId) {
    if (context != null) {
      // Widget 7 reads the key "widget-event-7", and an absent key gives an empty string.
      return PreferenceManager.getDefaultSharedPreferences(context)
          .getString("widget-event-" + appWidgetId, "");
    } else {
      return "";
    }
  }

  public static void setWidgetEvent(Context context, int appWidgetId, String eventId) {
    if (context != null) {
      // commit writes synchronously, which the class-level SuppressLint allows for.
      PreferenceManager.getDefaultSharedPreferences(context).edit()
          .putString("widget-event-" + appWidgetId, eventId).commit();
    }
  }

  public static boolean getWidgetHistory(Context context, int appWidgetId) {
    if (context != null) {
      // A missing flag reads as false, which makes loadEvents show upcoming events.
      return PreferenceManager.getDefaultSharedPreferences(context)
          .getBoolean("widget-history-" + appWidgetId, false);
    } else {
      return false;
    }
  }

  public static void setWidgetHistory(Context context, int appWidgetId, boolean history) {
    if (context != null) {
      PreferenceManager.getDefaultSharedPreferences(context).edit()
          .putBoolean("widget-history-" + appWidgetId, history).commit();
    }
  }

  public static ArrayList<String> getWidgetList(Context context, int appWidgetId) {
    if (context != null) {
      // The stored set is copied into a new list, so callers can change the list freely, but the
      // order of the items is not defined.
      return new ArrayList<>(PreferenceManager.getDefaultSharedPreferences(context)
          .getStringSet("widget-list-" + appWidgetId, new HashSet<>()));
    } else {
      return new ArrayList<>();
    }
  }

  public static void setWidgetList(Context context, int appWidgetId, ArrayList<String> values) {
    if (context != null) {
      // Converting to a HashSet drops duplicate ids and the list's order.
      PreferenceManager.getDefaultSharedPreferences(context).edit()
          .putStringSet("widget-list-" + appWidgetId, new HashSet<>(values)).commit();
    }
  }

  public static int getWidgetOffset(Context context, int appWidgetId) {
    if (context != null) {
      // A widget with no stored offset reads as 0.
      return PreferenceManager.getDefaultSharedPreferences(context)
          .getInt("widget-offset-" + appWidgetId, 0);
    } else {
      return 0;
    }
  }

  public static void setWidgetOffset(Context context, int appWidgetId, int offset) {
    if (context != null) {
      PreferenceManager.getDefaultSharedPreferences(context).edit()
          .putInt("widget-offset-" + appWidgetId, offset).commit();
    }
  }
}

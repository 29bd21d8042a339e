/*
 * Supplies the rows of a collection widget's list to a RemoteViewsService. The constructor reads
 * the widget id from the intent and has the app component fill dataSource and imagery.
 * onDataSetChanged then calls loadEvents, which blocks on the data source, keeps the events
 * selected for this widget and stores them in events. getCount and getViewAt read that list, and
 * getViewAt builds each row from the event, the widget's history flag and the provider class that
 * owns the widget. It fetches an image synchronously when the row is not transparent.
 */
package com.solvino.hurry.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import io.reactivex.Maybe;

import com.count.dowsan.R;
import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.model.annotation.RxExtensionsKt;
import com.solvino.hurry.model.annotation.UnitFormatter;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.UnitType;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.utils.App;
import com.solvino.hurry.utils.ColorUtils;
import com.solvino.hurry.utils.ScreenUtils;
import com.solvino.hurry.utils.image.WidgetImagePostprocessor;

import kotlin.Pair;
import kotlin.Triple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class WidgetCollectionFactory implements RemoteViewsService.RemoteViewsFactory {

  private final Context context;

  /**
   * Falls back to 0 when the intent has no "appWidgetId" extra, and every per-widget preference
   * read below is keyed by this value.
   */
  private final int appWidgetId;

  /**
   * The injection in the constructor fills this field and imagery, and loadEvents and getViewAt
   * use both without a null check.
   */
  public BaseEventDao dataSource;

  public EventImageLoader imagery;

  /**
   * Stays null until the first loadEvents, and getCount and getViewAt treat a null list as empty.
   */
  public List<Event> events;

  public WidgetCollectionFactory(Context context, Intent intent) {
    super();
    this.context = context;
    this.appWidgetId = intent.getIntExtra("appWidgetId", 0);
    App.Companion.getAppComponentLazy().getValue().getWidgetComponent().inject(this);
  }

  public final void loadEvents() {
    ArrayList<String> selectedIds =
        WidgetRegistry.getWidgetList(this.context, this.appWidgetId);

    Maybe<List<Event>> source;
    // The widget's history flag chooses between events after the current time, sorted ascending by
    // next time, and events before it, sorted descending.
    if (!WidgetRegistry.getWidgetHistory(this.context, this.appWidgetId)) {
      source = RxExtensionsKt.sortByNextTimeAsc(this.dataSource.getEventsAfter(System.currentTimeMillis()));
    } else {
      source = RxExtensionsKt.sortByNextTimeDesc(this.dataSource.getEventsBefore(System.currentTimeMillis()));
    }

    // Blocks the calling thread until the source emits its list.
    Iterable<Event> allEvents = source.blockingGet();
    Collection<Event> shownEvents = new ArrayList<>();
    for (Event it : allEvents) {
      // An empty selection shows every event
      if (selectedIds.isEmpty() || selectedIds.contains(it.getId())) {
        shownEvents.add(it);
      }
    }

    // The cast holds because shownEvents is an ArrayList, and the source's sort order is kept;
    // with selected ids "a" and "c" and sorted events a, b, c, the result is a, c.
    this.events = (List<Event>) shownEvents;
    // The second number is the count of selected ids, so with an empty selection it logs 0 even
    // though every event is shown.
    String message = "HURRY WIDGET COLLECTION - LOADED EVENTS (" + this.events.size()
                   + " of " + selectedIds.size() + ')';
    System.out.println(message);
  }

  @Override
  public int getCount() {
    if (this.events == null) {
      return 0;
    } else {
      return this.events.size();
    }
  }

  @Override
  public RemoteViews getViewAt(int position) {
    if (this.events != null) {
      int size = this.events.size();
      // A position outside 0 to size minus 1, or a null list, falls through to the null return at
      // the end.
      if (position >= 0 && size > position) {
        Bundle options = AppWidgetManager.getInstance(this.context).getAppWidgetOptions(this.appWidgetId);
        EventWidget.WidgetHelper helper = EventWidget.helper;
        // Only the width of the reported size is used, because the row height is fixed further
        // down.
        int width = helper.getWidgetSize(this.context, options).getFirst();

        ComponentName blackProvider = AppWidgetManager.getInstance(this.context).getAppWidgetInfo(this.appWidgetId).provider;
        // The variation is detected by comparing the provider's short class name, so moving or
        // renaming those provider classes changes which layout is chosen.
        boolean isBlack = ".widgets.variations.WidgetCollectionBlack".equals(blackProvider.getShortClassName());
        ComponentName whiteProvider = AppWidgetManager.getInstance(this.context).getAppWidgetInfo(this.appWidgetId).provider;
        boolean isWhite = ".widgets.variations.WidgetCollectionWhite".equals(whiteProvider.getShortClassName());
        // The black and white variations share the transparent layout
        boolean isTransparent = isBlack || isWhite;

        RemoteViews views = new RemoteViews(this.context.getPackageName(),
            isTransparent ? R.layout.widget_collection_transparent_item : R.layout.widget_collection_item);

        Event event = this.events.get(position);
        Context applicationContext = this.context.getApplicationContext();
        views.setOnClickFillInIntent(R.id.container, helper.createEventIntent(applicationContext, event));
        views.setTextViewText(R.id.title, event.getName());
        views.setTextViewText(R.id.subtitle,
            ScreenUtils.INSTANCE.getDateFormat().format(new Date(event.getNextTime())));
        // Reads the same history flag as loadEvents, so past events count time since and upcoming
        // events count time until.
        Pair timeUntil;
        if (!WidgetRegistry.getWidgetHistory(this.context, this.appWidgetId)) {
          timeUntil = event.getCorrectedTimeUntil();
        } else {
          timeUntil = event.getCorrectedTimeSince();
        }

        // A zero first value shows the hrs string with the pair's second value; otherwise
        // UnitFormatter supplies the label resource and the number.
        if (((Number) timeUntil.getFirst()).intValue() == 0) {
          views.setTextViewText(R.id.daysTitle,
              this.context.getResources().getString(R.string.hrs));
          views.setTextViewText(R.id.daysValue,
              String.valueOf(((Number) timeUntil.getSecond()).intValue()));
        } else {
          Triple<UnitType, Integer, Integer> units = UnitFormatter.INSTANCE.describeUnits(event,
              WidgetRegistry.getWidgetHistory(this.context, this.appWidgetId));
          UnitType timeUnit = units.getFirst();
          int titleRes = units.getSecond();
          int value = units.getThird();
          views.setTextViewText(R.id.daysTitle,
              this.context.getResources().getString(titleRes));
          views.setTextViewText(R.id.daysValue, String.valueOf(value));
        }

        // Only the non-transparent layout gets a drawn gradient background and the event image.
        if (!isTransparent) {
          Pair<Integer, Integer> gradientColors = event.getGradient();
          GradientDrawable gradient = ColorUtils.INSTANCE
              .createGradientDrawable(new int[]{
                      gradientColors.getFirst(),
                      gradientColors.getSecond()},
                  helper.getCornerRadius(), GradientDrawable.Orientation.BL_TR);
          Drawable backgroundDrawable = (Drawable) gradient;
          float widthValue = (float) width;
          // The height is fixed at 96, and both dimensions are multiplied by the scale factor
          // before drawing; a width of 300 with a scale factor of 2 gives a 600 by 192 bitmap.
          float height = 96;
          Bitmap background = helper.drawToBitmap(backgroundDrawable,
              (int) (helper.getScaleFactor() * widthValue),
              (int) (helper.getScaleFactor() * height));

          // If setting the background fails, the exception is printed and the row is still
          // returned.
          try {
            views.setImageViewBitmap(R.id.background, background);
          } catch (Exception e) {
            e.printStackTrace();
          }

          // The opacity is multiplied by 2.55, and the int cast truncates the product rather than
          // rounding it.
          views.setInt(R.id.gif, "setImageAlpha",
              (int) (event.getImageOpacity() * 2.55F));
          // Clears the image first, so a null photo URI or a failed fetch leaves the image view
          // empty.
          views.setImageViewBitmap(R.id.gif, null);

          Uri imageUri = this.imagery.resolvePhotoUri(event);
          if (imageUri != null) {
            // A timeout or load error lands in the catch, which only prints it, so the row still
            // shows its gradient.
            try {
              // Waits at most six seconds for the image
              Bitmap imageBitmap = EventImageLoader.companion.fetchBitmap(imageUri,
                  (int) (widthValue * helper.getScaleFactor()),
                  (int) (height * helper.getScaleFactor()),
                  new WidgetImagePostprocessor(this.context, event.getImageOpacity(), background,
                      event.getGradient().getFirst()),
                  true).timeout(6L, TimeUnit.SECONDS).blockingGet();
              // The image is rounded with the same corner radius as the gradient so that their
              // corners line up.
              views.setImageViewBitmap(R.id.gif,
                  helper.roundBitmap(imageBitmap, helper.getCornerRadius())
              );
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }

        // Non-transparent rows take their text color from the event, while the black and white
        // variations set one fixed color on all four text views.
        if (!isTransparent) {
          views.setTextColor(R.id.title, event.getColorForText());
          views.setTextColor(R.id.subtitle, event.getColorForText());
          views.setTextColor(R.id.daysTitle, event.getColorForText());
          views.setTextColor(R.id.daysValue, event.getColorForText());
        } else if (isBlack) {
          views.setTextColor(R.id.title, (int) 4278190080L);
          views.setTextColor(R.id.subtitle, (int) 4278190080L);
          views.setTextColor(R.id.daysTitle, (int) 4278190080L);
          views.setTextColor(R.id.daysValue, (int) 4278190080L);
        } else if (isWhite) {
          views.setTextColor(R.id.title, (int) 4294967295L);
          views.setTextColor(R.id.subtitle, (int) 4294967295L);
          views.setTextColor(R.id.daysTitle, (int) 4294967295L);
          views.setTextColor(R.id.daysValue, (int) 4294967295L);
        }

        return views;
      }
    }

    return null;
  }

  @Override
  public RemoteViews getLoadingView() {
    // Returning null lets the host use its default loading view.
    return null;
  }

  @Override
  public int getViewTypeCount() {
    // A factory serves a single widget id, so every row it builds uses the one layout chosen for
    // that widget.
    return 1;
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions and are reported as not stable, so the host cannot match rows across
    // reloads by id.
    return position;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public void onCreate() {
  }

  @Override
  public void onDataSetChanged() {
    System.out.println("HURRY WIDGET COLLECTION - ONDATASETCHANGED");
    // Reloads synchronously, so the list is filled before the host next calls getCount and
    // getViewAt.
    this.loadEvents();
  }

  @Override
  public void onDestroy() {
  }
}

/*
 * Builds home-screen widget content that shows one event at a time. updateWidget injects the data
 * fields, loads upcoming and past events, and picks the shown event from the stored selection plus
 * a stored offset. It then fills a wrapper layout with one portrait and one landscape layout made
 * by buildViews. Subclasses choose the background, the text colour and whether an image is drawn
 * through the four abstract methods. Image loading is asynchronous: ImageLoadConsumer sets the
 * bitmap and calls UpdateWidgetAction, which sends the wrapper to AppWidgetManager again, while
 * WidgetHelper holds the shared click, bitmap and sizing code.
 */
package com.solvino.hurry.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.RemoteViews;

import com.count.dowsan.R;
import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.model.annotation.RxExtensionsKt;
import com.solvino.hurry.model.annotation.UnitFormatter;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.UnitType;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.events.EventsActivity;
import com.solvino.hurry.utils.App;
import com.solvino.hurry.utils.ColorUtils;
import com.solvino.hurry.utils.FileLogger;
import com.solvino.hurry.utils.Prefs;
import com.solvino.hurry.utils.ScreenUtils;
import com.solvino.hurry.utils.UtilsKt;
import com.solvino.hurry.utils.image.WidgetImagePostprocessor;

import javax.inject.Inject;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class EventWidget extends WidgetRegistry.WidgetProviderBase {

    /**
     * Corner radius in dp; roundBitmap converts it with dpToPx, and it is also passed to
     * ColorUtils for the drawn backgrounds.
     */
    private static final int cornerRadius = 6;
    /**
     * Bitmaps are drawn at twice the widget's dp size, so a 250 by 110 widget gets a 500 by 220
     * pixel background and image request.
     */
    private static final float scaleFactor = 2.0f;

    /**
     * One shared helper, also used by ImageLoadConsumer for rounding and for the corner radius.
     */
    public static final WidgetHelper helper = new WidgetHelper();

    /**
     * Filled by the inject call at the start of updateWidget and null until then, so any code that
     * reads these fields must run after that call.
     */
    @Inject public BaseEventDao dataSource;
    @Inject public EventImageLoader imagery;
    @Inject public FileLogger logger;

    public static final int getCornerRadius() {
        return cornerRadius;
    }

    public static final float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * When true, buildViews loads the event's photo into the gif view.
     */
    public abstract boolean hasGif();

    /**
     * When true, the photo's alpha follows the event's image opacity, and a
     * WidgetImagePostprocessor receives the opacity, the gradient bitmap and the first gradient
     * colour.
     */
    public abstract boolean hasGifOpacity();

    /**
     * TRANSPARENT draws no background and selects the transparent long-short layout; the other
     * values draw a rounded or gradient bitmap.
     */
    public abstract BackgroundStyle getBackgroundStyle();

    /**
     * BLACK and WHITE force that text colour; any other value uses the event's own text colour.
     */
    public abstract BackgroundStyle getTextStyle();

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, @NotNull int[] appWidgetIds) {
        // Each id is rebuilt in turn; an empty array does nothing.
        for (int i = 0; i <= appWidgetIds.length - 1; i++) {
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    @NotNull
    public Object updateWidget(@NotNull final Context context, @NotNull AppWidgetManager appWidgetManager, final int appWidgetId) {
        // The options carry the min and max dp sizes that getWidgetSizes reads.
        final Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        boolean history = WidgetRegistry.getWidgetHistory(context, appWidgetId);
        // Injection has to run here, before dataSource is used below.
        App.Companion.getAppComponentLazy().getValue().getWidgetComponent().inject(this);
        String selectedId = WidgetRegistry.getWidgetEvent(context, appWidgetId);
        // blockingGet waits on the calling thread until each query finishes; upcoming events are
        // ordered soonest first and past events most recent first.
        List<Event> upcomingEvents = RxExtensionsKt.sortByNextTimeAsc(dataSource.getEventsAfter(System.currentTimeMillis())).blockingGet();

        List<Event> historyEvents = RxExtensionsKt.sortByNextTimeDesc(dataSource.getEventsBefore(System.currentTimeMillis())).blockingGet();

        // If the selected event is found among past events, the whole list switches to history, so
        // the arrows then step through past events; otherwise, or with no selection, the upcoming
        // list stays.
        if (selectedId != null) {
            List<Event> list1 = historyEvents;
            boolean any = false;
            if ((list1 instanceof Collection) && list1.isEmpty()) {
                any = false;
            } else {
                for (Event item : list1) {
                    if (Intrinsics.areEqual(item.getId(), selectedId)) {
                        any = true;
                        break;
                    }
                }
            }
            if (!any) {
                list1 = upcomingEvents;
            }
            upcomingEvents = list1;
        }

        final Event current;

        // The starting point is the selected event, or the first event when the selection is not
        // in the list.
        if (!upcomingEvents.isEmpty()) {
            Event item;
            Iterator<Event> iterator = upcomingEvents.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    item = null;
                    break;
                }
                Event next = iterator.next();
                if (Intrinsics.areEqual(next.getId(), selectedId)) {
                    item = next;
                    break;
                }
            }
            if (item == null) {
                item = upcomingEvents.get(0);
            }

            // The stored offset is added and wrapped around the list; Java's % keeps the sign, so
            // a negative result needs the size added. With 3 events, index 0 and offset -1 gives
            // -1 % 3 = -1, plus 3 is 2, the last event; offset 4 from index 1 gives 5 % 3 = 2.
            int position = upcomingEvents.indexOf(item);
            int offset = WidgetRegistry.getWidgetOffset(context, appWidgetId);
            position += offset;
            position = position % upcomingEvents.size();
            if (position < 0) {
                position = position + upcomingEvents.size();
            }
            current = upcomingEvents.get(position);

        } else {
            // With no events, buildViews shows the add-event placeholder.
            current = null;
        }

        // the callback pushes this wrapper again once an image has loaded
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_wrapper);

        // The same callback goes to both layouts, so whichever image finishes sends the whole
        // wrapper, with both orientations, again.
        Function0 callback = new UpdateWidgetAction(appWidgetManager, appWidgetId, remoteViews);

        // Index 0 holds the portrait size and index 1 the landscape size.
        Pair<Integer, Integer>[] sizes = helper.getWidgetSizes(options);

        Pair<Integer, Integer> portrait = sizes[0];
        Pair<Integer, Integer> landscape = sizes[1];

        RemoteViews portraitViews = buildViews(context, portrait.getFirst(), portrait.getSecond(), current, history, callback);

        RemoteViews landscapeViews = buildViews(context, landscape.getFirst(), landscape.getSecond(), current, history, callback);

        // Old children are removed first so that repeated updates do not stack layouts inside the
        // containers.
        remoteViews.removeAllViews(R.id.portrait);
        remoteViews.removeAllViews(R.id.landscape);

        remoteViews.addView(R.id.portrait, portraitViews);
        remoteViews.addView(R.id.landscape, landscapeViews);

        // With arrows on, the left arrow sends a decrement and the right an increment to
        // WidgetOffsetReceiver; with arrows off, their click intents are cleared as well as
        // hidden.
        if (Prefs.INSTANCE.isEnabled(context, Prefs.INSTANCE.getWidgetArrows())) {
            remoteViews.setViewVisibility(R.id.leftSide, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.rightSide, View.VISIBLE);
            helper.bindIncrementClick(context, remoteViews, appWidgetId, R.id.leftSide, false);
            helper.bindIncrementClick(context, remoteViews, appWidgetId, R.id.rightSide, true);
        } else {
            remoteViews.setViewVisibility(R.id.leftSide, View.GONE);
            remoteViews.setViewVisibility(R.id.rightSide, View.GONE);
            remoteViews.setOnClickPendingIntent(R.id.leftSide, null);
            remoteViews.setOnClickPendingIntent(R.id.rightSide, null);
        }

        // Sent at once with text and backgrounds; images arrive in later pushes.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        return remoteViews;
    }

    /**
     * Sizes are in dp. For example, 240x160 gives the medium square, 200x160 the tall thin layout
     * (only widths under 220 reach that test), 300x100 the long short layout and 200x100 the small
     * one. The chosen layout is then filled with the event's text, background, colours and
     * optional image, or with a placeholder when there is no event.
     */
    private RemoteViews buildViews(final Context context, final int width, final int height, final Event current, final boolean history, Function0<Unit> callback) {
        RemoteViews remoteViews;
        if (width >= 220 && height >= 150) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_medium_square);
        } else if (width < 250 && height >= 150) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_tall_thin);
        } else if (width >= 250 && height < 150) {
            if (getBackgroundStyle() != BackgroundStyle.TRANSPARENT) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_long_short);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_long_short_transparent);
            }
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_small);
        }


        if (current != null) {
            // Tapping the widget opens this event in EventsActivity.
            helper.bindEventClick(context, remoteViews, current);
            remoteViews.setTextViewText(R.id.title, current.getName());

            // The subtitle shows the date of the event's next occurrence.
            String dateNice = ScreenUtils.INSTANCE.getDateFormat().format(new Date(current.getNextTime()));
            remoteViews.setTextViewText(R.id.subtitle, dateNice);


            Pair<Integer, Integer> sizeAndUnit;


            // History mode counts the time since the event; otherwise the time until it.
            if (history) {
                sizeAndUnit = current.getCorrectedTimeSince();
            } else {
                sizeAndUnit = current.getCorrectedTimeUntil();
            }

            // A first value of zero shows the hours label with the pair's second value; any other
            // value takes the label resource and the number from UnitFormatter.
            if (sizeAndUnit.getFirst() == 0) {
                remoteViews.setTextViewText(R.id.daysTitle, context.getResources().getString(R.string.hrs));
                remoteViews.setTextViewText(R.id.daysValue, String.valueOf(sizeAndUnit.getSecond()));
            } else {

                Triple<UnitType, Integer, Integer> triple = UnitFormatter.INSTANCE.describeUnits(current, history);

                int titleRes = triple.getSecond();
                int value = triple.getThird();

                remoteViews.setTextViewText(R.id.daysTitle, context.getResources().getString(titleRes));
                remoteViews.setTextViewText(R.id.daysValue, String.valueOf(value));

            }


            // Declared outside the branch so the postprocessor below can blend with the gradient;
            // it stays null for other styles or when drawing throws.
            Bitmap gradientImage = null;

            // Each drawn background falls back to a flat colour if drawing the bitmap throws;
            // TRANSPARENT matches no branch and keeps the layout's own background.
            if (getBackgroundStyle() == BackgroundStyle.GRADIENT) {
                Pair<Integer, Integer> col = current.getGradient();
                GradientDrawable drawable = ColorUtils.INSTANCE.createGradientDrawable(
                        new int[]{col.getFirst(), col.getSecond()},
                        cornerRadius,
                        GradientDrawable.Orientation.BL_TR
                );

                try {
                    gradientImage = helper.drawToBitmap(
                            drawable,
                            (int) (width * scaleFactor),
                            (int) (height * scaleFactor));
                    remoteViews.setImageViewBitmap(R.id.background, gradientImage);
                } catch (Exception e) {
                    remoteViews.setInt(R.id.background, "setBackgroundColor", col.getFirst());
                }

            } else if (getBackgroundStyle() == BackgroundStyle.WHITE) {
                try {
                    remoteViews.setImageViewBitmap(R.id.background,
                            helper.drawToBitmap(
                                    ColorUtils.INSTANCE.createRoundedBackgroundWithRadius(Color.WHITE, true, cornerRadius),
                                    (int) (width * scaleFactor),
                                    (int) (height * scaleFactor)
                            )
                    );
                } catch (Exception e) {
                    remoteViews.setInt(R.id.background, "setBackgroundColor", Color.WHITE);
                }

            } else if (getBackgroundStyle() == BackgroundStyle.BLACK) {
                try {
                    remoteViews.setImageViewBitmap(R.id.background,
                            helper.drawToBitmap(
                                    ColorUtils.INSTANCE.createRoundedBackgroundWithRadius(Color.BLACK, true, cornerRadius),
                                    (int) (width * scaleFactor),
                                    (int) (height * scaleFactor)
                            )
                    );
                } catch (Exception e) {
                    remoteViews.setInt(R.id.background, "setBackgroundColor", Color.BLACK);
                }
            }

            int color;
            switch (getTextStyle()) {
                case BLACK:
                    color = Color.BLACK;
                    break;
                case WHITE:
                    color = Color.WHITE;
                    break;
                default:
                    color = current.getColorForText();
                    break;
            }

            remoteViews.setTextColor(R.id.title, color);
            remoteViews.setTextColor(R.id.daysValue, color);
            remoteViews.setTextColor(R.id.subtitle, color);
            remoteViews.setTextColor(R.id.daysTitle, color);

            // Cleared first so the gif view stays empty until an asynchronous load sets a new
            // image.
            remoteViews.setImageViewBitmap(R.id.gif, null);

            if (hasGif()) {
                // Opacity is scaled by 2.55, so 100 gives 255 and 50 gives (int) 127.5 = 127;
                // without opacity support the image is fully opaque.
                remoteViews.setInt(R.id.gif, "setImageAlpha", hasGifOpacity() ? (int) (current.getImageOpacity() * 2.55f) : 255);

                WidgetImagePostprocessor imagePostprocessor = hasGifOpacity() ? new WidgetImagePostprocessor(context, current.getImageOpacity(), gradientImage, current.getGradient().getFirst()) : null;

                if (!hasGifOpacity()) {
                    remoteViews.setInt(R.id.gif, "setImageAlpha", 255);
                }

                // With no URI nothing is loaded, and the gif view stays empty.
                Uri loadUri = this.imagery.resolvePhotoUri(current);

                if (loadUri != null) {
                    // The load runs asynchronously at twice the dp size; a load slower than six
                    // seconds errors out, and ThrowablePrinter only prints errors, so the image
                    // stays empty.
                    EventImageLoader.companion.fetchBitmap(loadUri, (int) (width * scaleFactor), (int) (height * scaleFactor), imagePostprocessor, true)
                            .timeout(6, TimeUnit.SECONDS)

                            .subscribe(new ImageLoadConsumer(remoteViews, callback), ThrowablePrinter.INSTANCE);
                }
            }

        } else {
            // Placeholder: tapping opens the app's main screen, and the background becomes white
            // at alpha 0x40.
            remoteViews.setTextViewText(R.id.title, context.getResources().getString(R.string.no_upcoming_events));
            remoteViews.setTextColor(R.id.title, Color.WHITE);
            remoteViews.setImageViewBitmap(R.id.gif, null);
            remoteViews.setImageViewBitmap(R.id.background, null);
            remoteViews.setTextViewText(R.id.daysTitle, context.getResources().getString(R.string.add_event));
            remoteViews.setTextViewText(R.id.daysValue, "+");
            remoteViews.setTextViewText(R.id.subtitle, context.getResources().getString(R.string.app_name));
            remoteViews.setInt(R.id.background, "setBackgroundColor", 0x40ffffff);
            helper.bindAppClick(context, remoteViews);
        }

        return remoteViews;
    }

    @Override
    public void onEnabled(@NotNull Context context) {
    }

    @Override
    public void onDisabled(@NotNull Context context) {
    }

    @Override
    public void onAppWidgetOptionsChanged(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, int appWidgetId, @NotNull Bundle newOptions) {
        // A resize changes the sizes that choose the layouts and the bitmap dimensions, so the
        // widget is rebuilt.
        updateWidget(context, appWidgetManager, appWidgetId);
    }


    @Override
    public void onDeleted(@NotNull Context context, @NotNull int[] appWidgetIds) {
    }

    /**
     * Refreshes every placed widget of the concrete subclass, since getClass gives the runtime
     * provider class.
     */
    @Override
    public void updateWidget(@NotNull Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
        for (int id : ids) {
            updateWidget(context, appWidgetManager, id);
        }
    }

    /**
     * Stateless helpers; the private constructor leaves the shared static instance as the only
     * one.
     */
    public static final class WidgetHelper {

        private WidgetHelper() {
        }

        public final int getCornerRadius() {
            return EventWidget.getCornerRadius();
        }

        public final float getScaleFactor() {
            return EventWidget.getScaleFactor();
        }

        public final void bindAppClick(@NotNull Context context, @NotNull RemoteViews remoteViews) {
            Intent intent = new Intent(context, EventsActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT means every placeholder widget uses one
            // shared PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.container, pendingIntent);
        }

        public final void bindEventClick(@NotNull Context context, @NotNull RemoteViews remoteViews, @NotNull Event event) {
            // The request code is the event id's hash, so different events get separate
            // PendingIntents, and FLAG_UPDATE_CURRENT refreshes the extras for the same event.
            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), event.getId().hashCode(),
                    createEventIntent(context.getApplicationContext(), event), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.container, pendingIntent);
        }

        /**
         * The receiver gets the widget id and the direction; updateWidget passes false for the
         * left arrow and true for the right one.
         */
        public final void bindIncrementClick(@NotNull Context context, @NotNull RemoteViews remoteViews, int appWidgetId, int viewId, boolean increment) {
            // random request code so each click gets its own PendingIntent
            Intent intent = new Intent(context, WidgetOffsetReceiver.class).putExtra("widgetId", appWidgetId).putExtra("increment", increment);
            remoteViews.setOnClickPendingIntent(
                    viewId,
                    PendingIntent.getBroadcast(
                            context.getApplicationContext(),
                            (int) (Math.random() * 1000000),
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }

        @NotNull
        public final Bitmap drawToBitmap(@NotNull Drawable drawable, int width, int height) {
            // Non-positive sizes, such as zero from missing options multiplied by the scale
            // factor, fall back to 400 by 200 pixels.
            if (width <= 0) {
                width = 400;
            }

            if (height <= 0) {
                height = 200;
            }

            Canvas canvas = new Canvas();
            Bitmap _bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(_bitmap);
            // Bounds must be set before draw, because a drawable's default bounds are empty and
            // nothing would be painted.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);

            return _bitmap;
        }

        @NotNull
        public final Bitmap roundBitmap(@NotNull Bitmap bitmap, int cornerRadius) {
            // The radius is converted from dp to pixels; the output uses ARGB_4444, which takes
            // half the memory of ARGB_8888 with less colour depth.
            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(App.Companion.getContext().getResources(), bitmap);
            Intrinsics.checkExpressionValueIsNotNull(roundedDrawable, "roundedDrawable");
            roundedDrawable.setCornerRadius(UtilsKt.dpToPx(cornerRadius));

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);

            Canvas canvas = new Canvas(output);
            roundedDrawable.setBounds(0, 0, width, height);
            roundedDrawable.draw(canvas);

            return output;
        }

        @NotNull
        public final Intent createEventIntent(@NotNull Context context, @NotNull Event event) {
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context;
            // the extras come from buildArgs with false.
            Intent intent = new Intent(context, EventsActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtras(EventsActivity.Companion.buildArgs(event, false));
            Intrinsics.checkExpressionValueIsNotNull(intent, "Intent(context, EventsAc…vity.getArguments(event))");
            return intent;
        }

        @NotNull
        public final Pair<Integer, Integer>[] getWidgetSizes(@NotNull Bundle appWidgetOptions) {

            // Missing keys read as 0, and callers such as getWidgetSize and drawToBitmap replace
            // non-positive sizes with 400 by 200.
            int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            int maxHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            // portrait: min width with max height; landscape: max width with min height
            return new Pair[]{new Pair(minWidth, maxHeight), new Pair(maxWidth, minHeight)};

        }


        @NotNull
        public final Pair<Integer, Integer> getWidgetSize(@NotNull Context context, @NotNull Bundle appWidgetOptions) {
            Pair<Integer, Integer> pair;

            Pair<Integer, Integer>[] sizes = getWidgetSizes(appWidgetOptions);

            // A screen taller than it is wide counts as portrait.
            if (ScreenUtils.INSTANCE.getScreenHeight(context) > ScreenUtils.INSTANCE.getScreenWidth(context)) {
                pair = sizes[0];
            } else {
                pair = sizes[1];
            }

            // If either side is non-positive, both are replaced, so (0, 180) becomes (400, 200).
            if (pair.getFirst() <= 0 || pair.getSecond() <= 0) {
                pair = new Pair(400, 200);
            }

            return pair;
        }
    }

    /**
     * Chosen per subclass through getBackgroundStyle and getTextStyle; for text, only BLACK and
     * WHITE change the colour.
     */
    public enum BackgroundStyle {
        /**
         * No background is drawn.
         */
        TRANSPARENT,

        /**
         * White background
         */
        WHITE,

        /**
         * Black background
         */
        BLACK,

        /**
         * Use the colour gradient
         */
        GRADIENT
    }
}

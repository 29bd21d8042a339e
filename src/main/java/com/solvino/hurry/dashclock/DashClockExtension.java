/*
 * Feeds a DashClock widget with upcoming events. On each update it injects its event DAO, queries
 * the events after the current time, passes the result through threadMeUp and sortByNextTimeAsc,
 * and publishes one of three layouts: no events, a single event, or a count with one line per
 * event. formatDaysUntil builds the short status text from the first number of an event's
 * corrected time pair. The nested accessor publishExtensionData lets the anonymous consumer call
 * the protected publishUpdate.
 */
package com.solvino.hurry.dashclock;

import android.content.Intent;

import io.reactivex.Maybe;
import io.reactivex.functions.Consumer;

import com.count.dowsan.R;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.solvino.hurry.model.annotation.RxExtensionsKt;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.events.EventsActivity;
import com.solvino.hurry.utils.App;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;

import java.util.List;

public final class DashClockExtension extends com.google.android.apps.dashclock.api.DashClockExtension {
    /**
     * Filled by the injector on every onUpdateData call, and read right after.
     */
    public BaseEventDao data;

    // Lets the anonymous consumer reach the protected publish call.
    public static final void publishExtensionData(DashClockExtension dashClockExtension, ExtensionData extension) {
        dashClockExtension.publishUpdate(extension);
    }

    @Override
    protected void onUpdateData(int reason) {
        // Injection has to come first, because the next lines read data and would otherwise find
        // it unset.
        App.Companion.getAppComponent().getComponent().build().inject(this);
        BaseEventDao dataSource = this.data;
        // Raises Kotlin's uninitialized-property error, matching what the Kotlin property access
        // would do.
        if (dataSource == null) {
            Intrinsics.throwUninitializedPropertyAccessException("data");
        }
        // The lower bound is the current wall-clock time in milliseconds, so events at or before
        // this moment are left out.
        Maybe observable = RxExtensionsKt.threadMeUp(dataSource.getEventsAfter(System.currentTimeMillis()));
        Intrinsics.checkExpressionValueIsNotNull(observable, "data.getUpcomingEventsOn\u2026imeMillis()).threadMeUp()");
        // Publishing happens in the subscriber, so the widget only changes once the query emits a
        // list.
        RxExtensionsKt.sortByNextTimeAsc(observable).subscribe(new Consumer<List<Event>>() {
            @Override
            public void accept(List<Event> t) {
                showUpcomingEvents(t);
            }

            public final void showUpcomingEvents(List<Event> events) {
                Intrinsics.checkParameterIsNotNull(events, "events");
                // An empty list falls through to the final publish, which shows status "0" and the
                // no_upcoming_events title.
                if (!events.isEmpty()) {
                    // With one event both the status and the expanded title use formatDaysUntil,
                    // and the body repeats the day count together with the name.
                    if (events.size() == 1) {
                        DashClockExtension.publishExtensionData(DashClockExtension.this, new ExtensionData().visible(true).icon(R.drawable.hurry_black_48dp).status(DashClockExtension.this.formatDaysUntil(events.get(0))).expandedTitle(DashClockExtension.this.formatDaysUntil(events.get(0))).expandedBody(DashClockExtension.this.getResources().getString(R.string.only_amount_days_left_until_event, new Object[]{events.get(0).getCorrectedTimeUntil().getFirst(), events.get(0).getName()})).clickIntent(new Intent(DashClockExtension.this, EventsActivity.class)));
                        return;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (Event event : events) {
                        Pair correctedTimeUntil = event.getCorrectedTimeUntil();
                        // The first element of the pair picks the wording: 0 gives event_is_today,
                        // 1 gives event_tomorrow, and any other value, for example 3, gives
                        // event_in_amount_days formatted with the name and 3.
                        switch (((Number) correctedTimeUntil.getFirst()).intValue()) {
                            case 0:
                                builder.append(DashClockExtension.this.getApplicationContext().getResources().getString(R.string.event_is_today, new Object[]{event.getName()}));
                                break;
                            case 1:
                                builder.append(DashClockExtension.this.getApplicationContext().getResources().getString(R.string.event_tomorrow, new Object[]{event.getName()}));
                                break;
                            default:
                                builder.append(DashClockExtension.this.getApplicationContext().getResources().getString(R.string.event_in_amount_days, new Object[]{event.getName(), correctedTimeUntil.getFirst()}));
                                break;
                        }
                        // Each line, including the last one, ends with a newline.
                        builder.append("\n");
                    }
                    // The status shows the days for the first event in the list as delivered,
                    // while the title carries the total count, for example 4 for four events.
                    DashClockExtension.publishExtensionData(DashClockExtension.this, new ExtensionData().visible(true).icon(R.drawable.hurry_black_48dp).status(DashClockExtension.this.formatDaysUntil(events.get(0))).expandedTitle(DashClockExtension.this.getResources().getString(R.string.amount_events, new Object[]{Integer.valueOf(events.size())})).expandedBody(builder.toString()).clickIntent(new Intent(DashClockExtension.this, EventsActivity.class)));
                    return;
                }
                DashClockExtension.publishExtensionData(DashClockExtension.this, new ExtensionData().visible(true).icon(R.drawable.hurry_black_48dp).status("0").expandedTitle(DashClockExtension.this.getResources().getString(R.string.no_upcoming_events)).expandedBody("").clickIntent(new Intent(DashClockExtension.this, EventsActivity.class)));
            }
        });
    }

    /**
     * Returns one_day when the first number of the corrected pair is exactly 1, and amount_days
     * formatted with that number otherwise, so 0 or 5 both go through amount_days.
     */
    public final String formatDaysUntil(Event event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // The pair's first value is unboxed to an int here, so a null first value would throw.
        int daysLeft = event.getCorrectedTimeUntil().getFirst();
        if (daysLeft == 1) {
            String string = getResources().getString(R.string.one_day);
            Intrinsics.checkExpressionValueIsNotNull(string, "resources.getString(R.string.one_day)");
            return string;
        }
        String string = getResources().getString(R.string.amount_days, new Object[]{Integer.valueOf(daysLeft)});
        Intrinsics.checkExpressionValueIsNotNull(string, "resources.getString(R.string.amount_days,daysLeft)");
        return string;
    }
}

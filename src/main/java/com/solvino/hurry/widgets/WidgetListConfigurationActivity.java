/*
 * onCreate injects the activity, reads the widget id from the launching intent, and restores that
 * widget's saved ticks and page flag from WidgetRegistry. showPage then subscribes to the DAO
 * query for the current page, and each result list goes to the adapter. The ticks live only in the
 * adapter's selectedIds. historyClick, selectAllClick and row taps change them, and doneClick
 * copies them and the page flag into WidgetRegistry. doneClick then returns the widget id as
 * RESULT_OK, refreshes every widget and finishes. At most one query subscription is live at a
 * time.
 */
package com.solvino.hurry.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.count.dowsan.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.model.annotation.RxExtensionsKt;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.UiModule;
import com.solvino.hurry.utils.App;
import com.solvino.hurry.utils.ColorUtils;
import com.solvino.hurry.utils.ScreenUtils;
import com.solvino.hurry.utils.base.ButterKnifeActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import kotlin.Pair;

/**
 * Configuration screen of the list and stack widgets. The user ticks the events the widget lists
 * (none ticked lists them all) and picks upcoming or past events; done stores both in
 * WidgetRegistry under this widget's id. Views are bound by WidgetListConfigurationActivity_ViewBinding.
 */
public final class WidgetListConfigurationActivity extends ButterKnifeActivity {

    public TextView pageLink;
    public TextView selectAll;
    public FrameLayout done;
    public RecyclerView recyclerView;

    /**
     * Both are null until the inject call in onCreate returns, and onCreate uses the adapter right
     * after that call.
     */
    @Inject public BaseEventDao dataSource;
    @Inject public EventsConfigAdapter adapter;

    /**
     * Key under which WidgetRegistry stores this widget's choices. It is INVALID_APPWIDGET_ID when
     * the intent carries no extras or no id, and the reads and writes then use that value as the
     * key.
     */
    private int appWidgetId;
    private boolean showingHistory;
    /**
     * The live query of the page on screen, kept so that showPage and onDestroy can dispose it.
     */
    private Disposable subscription;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.widget_list_config);
        // Injection runs after the layout is set and before dataSource or adapter is touched.
        App.Companion.getAppComponent().getComponent().module(new UiModule(this)).build().inject(this);

        Bundle extras = getIntent().getExtras();
        appWidgetId = extras != null
                ? extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                : AppWidgetManager.INVALID_APPWIDGET_ID;

        // A widget that is configured again starts from its saved choice.
        showingHistory = WidgetRegistry.getWidgetHistory(this, appWidgetId);
        // The saved ids are copied into the adapter's own list, so later ticks leave the list
        // returned by WidgetRegistry unchanged.
        adapter.setSelectedIds(WidgetRegistry.getWidgetList(this, appWidgetId));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        showPage();
    }

    /**
     * Switches between upcoming and past events. Ticks of the other page do not carry over.
     */
    public final void historyClick() {
        showingHistory = !showingHistory;
        adapter.setSelectedIds(new ArrayList<String>());
        showPage();
    }

    public final void selectAllClick() {
        adapter.selectAll();
    }

    public final void doneClick() {
        // getSelectedIds hands over a copy, and an empty selection is stored as well. Both values
        // are written before updateAllWidgets runs, so the refresh comes after the new choice is
        // stored.
        WidgetRegistry.setWidgetList(this, appWidgetId, adapter.getSelectedIds());
        WidgetRegistry.setWidgetHistory(this, appWidgetId, showingHistory);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id goes back in the result extras together with RESULT_OK, as the app widget
        // host expects from a configuration activity.
        setResult(RESULT_OK, resultValue);
        WidgetRegistry.updateAllWidgets(this);
        finish();
    }

    /**
     * The link names the page the next click shows. The previous page's subscription is disposed,
     * so only one query feeds the list.
     */
    private void showPage() {
        // On the past page the link reads "upcoming" with the hourglass icon. Otherwise it reads
        // "history" with the history icon.
        pageLink.setText(showingHistory ? R.string.upcoming : R.string.history);
        pageLink.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(
                showingHistory ? R.drawable.ic_hourglass_empty_white_24dp : R.drawable.ic_history_white_24dp), null, null);
        if (subscription != null) {
            subscription.dispose();
        }
        // The clock is read once per showPage, so the split between pages stays at the moment the
        // page was shown. Past events come newest first, and upcoming events come soonest first.
        long now = System.currentTimeMillis();
        Flowable<List<Event>> events = showingHistory
                ? RxExtensionsKt.sortByNextTimeDesc(dataSource.observeEventsBefore(now))
                : RxExtensionsKt.sortByNextTimeAsc(dataSource.observeEventsFrom(now));
        // Each emitted list replaces the adapter's list and redraws every row.
        subscription = RxExtensionsKt.subscribeOnIoObserveOnMain(events).subscribe(new Consumer<List<Event>>() {
            @Override
            public void accept(List<Event> list) {
                adapter.setEvents(list);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the query from delivering lists to the adapter of a destroyed activity.
        if (subscription != null) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    /**
     * Rows of events that can be ticked; a tap toggles the row. Each row shows the event's gradient
     * and its photo.
     */
    public static final class EventsConfigAdapter extends RecyclerView.Adapter<EventsConfigAdapter.ConfigViewHolder> {
        private final LayoutInflater layoutInflater;
        private final Activity activity;
        private final EventImageLoader imagery;
        /**
         * Held by reference: setEvents does not copy, and getItemCount and onBindViewHolder read
         * this list.
         */
        private List<Event> events = new ArrayList<>();
        /**
         * Ticked ids in the order they were ticked. The list can hold ids that are absent from
         * events, such as saved ids of events on the other page. selectAll and toggle never add an
         * id that is already present.
         */
        private final ArrayList<String> selectedIds = new ArrayList<>();

        public EventsConfigAdapter(LayoutInflater layoutInflater, Activity activity, EventImageLoader imagery) {
            this.layoutInflater = layoutInflater;
            this.activity = activity;
            this.imagery = imagery;
        }

        public final void setEvents(List<Event> events) {
            this.events = events;
            notifyDataSetChanged();
        }

        public final void setSelectedIds(List<String> ids) {
            selectedIds.clear();
            selectedIds.addAll(ids);
            notifyDataSetChanged();
        }

        public final ArrayList<String> getSelectedIds() {
            // A copy, so callers can't change the adapter's ticks.
            return new ArrayList<>(selectedIds);
        }

        /**
         * Adds each listed event that is not yet ticked, and keeps ticks of unlisted events. For
         * example, ticks [x, a] with listed a, b, c become [x, a, b, c].
         */
        public final void selectAll() {
            for (Event event : events) {
                if (!selectedIds.contains(event.getId())) {
                    selectedIds.add(event.getId());
                }
            }
            notifyDataSetChanged();
        }

        /**
         * remove returns true when the id was ticked, which unticks it. Otherwise the id is
         * appended. Every row is redrawn, not just the tapped one.
         */
        final void toggle(String id) {
            if (!selectedIds.remove(id)) {
                selectedIds.add(id);
            }
            notifyDataSetChanged();
        }

        @Override
        public ConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ConfigViewHolder(layoutInflater.inflate(R.layout.widget_list_config_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ConfigViewHolder holder, int position) {
            final Event event = events.get(position);
            Pair<Integer, Integer> gradient = event.getGradient();
            // The row background is a bottom-left to top-right gradient of the event's two
            // colours, using the widget's corner radius.
            holder.itemView.setBackground(ColorUtils.INSTANCE.createGradientDrawable(
                    new int[]{gradient.getFirst(), gradient.getSecond()},
                    EventWidget.getCornerRadius(), GradientDrawable.Orientation.BL_TR));
            holder.name.setText(event.getName());
            holder.name.setTextColor(event.getColorForText());
            holder.date.setText(ScreenUtils.INSTANCE.getDateFormat().format(new Date(event.getNextTime())));
            holder.date.setTextColor(event.getColorForText());
            // The check box mirrors selectedIds on every bind. A tap on the row changes the tick
            // through toggle, and the redraw that follows updates the box.
            holder.check.setChecked(selectedIds.contains(event.getId()));
            imagery.loadPhoto(activity, holder.image, event, false, false);
            // A new listener on each bind captures the event shown at this position, so a recycled
            // holder toggles the event it now displays.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggle(event.getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return events.size();
        }

        static final class ConfigViewHolder extends RecyclerView.ViewHolder {
            final SimpleDraweeView image;
            final TextView name;
            final TextView date;
            final CheckBox check;

            ConfigViewHolder(View view) {
                super(view);
                // The four views are looked up once per holder, not on every bind.
                image = view.findViewById(R.id.configImage);
                name = view.findViewById(R.id.configName);
                date = view.findViewById(R.id.configDate);
                check = view.findViewById(R.id.configCheck);
            }
        }
    }
}

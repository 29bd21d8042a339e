/*
 * The configuration screen for one widget. It lists stored events so the user can pick one, or
 * pick the next-event choice. The choice and the history flag are saved for the widget id through
 * WidgetRegistry, an OK result is set, all widgets refresh and the screen closes. It opens on
 * upcoming events, sorted ascending from creation time. A separate one-shot query of past events
 * reveals the history link if any exist. The link switches between the upcoming and history lists,
 * and listSubscription always holds the stream that currently fills the adapter.
 */
package com.solvino.hurry.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.count.dowsan.R;
import com.solvino.hurry.model.annotation.RxExtensionsKt;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.UiModule;
import com.solvino.hurry.ui.add.AddActivity;
import com.solvino.hurry.ui.events.EventsAdapter;
import com.solvino.hurry.ui.events.EventsFragment;
import com.solvino.hurry.ui.events.callback.EventActions;
import com.solvino.hurry.utils.App;
import com.solvino.hurry.utils.UtilsKt;
import com.solvino.hurry.utils.base.ButterKnifeActivity;

import java.util.List;

import javax.inject.Inject;

public final class WidgetConfigurationActivity extends ButterKnifeActivity {

    /**
     * These views are assigned and cleared by WidgetConfigurationActivity_ViewBinding.
     */
    @BindView(R.id.recyclerView) public RecyclerView recyclerView;
    @BindView(R.id.pageLink) public TextView pageLink;
    @BindView(R.id.addButton) public FloatingActionButton addButton;
    @BindView(R.id.nextEvent) public TextView nextEvent;

    private int appWidgetId;

    private AppWidgetManager widgetManager;
    /**
     * Filled in by injectDependencies, which onCreate calls before using it.
     */
    @Inject public BaseEventDao dataSource;

    @Inject public EventsAdapter eventAdapter;

    /**
     * historyClick flips this at once, and each list emission sets it again. onEventClick saves it
     * with the chosen event.
     */
    private boolean showingHistory;
    private Disposable listSubscription;

    public final EventsAdapter getEventAdapter() {
        return eventAdapter;
    }

    public final TextView getPageLink() {
        return pageLink;
    }

    public final void setShowingHistory(boolean showingHistory) {
        this.showingHistory = showingHistory;
    }

    public final boolean isShowingHistory() {
        return showingHistory;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.widget_config);
        injectDependencies();

        // With no extras at all the id is 0. With extras but no such key it is
        // INVALID_APPWIDGET_ID.
        appWidgetId = getIntent().getExtras() != null?getIntent().getExtras().getInt("appWidgetId",
                AppWidgetManager.INVALID_APPWIDGET_ID): 0;
        widgetManager = AppWidgetManager.getInstance(this);

        getEventAdapter().setSelectMode(true);

        recyclerView.setAdapter(getEventAdapter());
        recyclerView.setLayoutManager(EventsFragment.Companion.createLayoutManager(recyclerView,
                getEventAdapter(), -UtilsKt.dpToPx(55)));

        // A one-shot query: at least one past event reveals the history link, and an empty list
        // leaves the link as it was.
        Maybe<List<Event>> historyEvents =
                RxExtensionsKt.sortByNextTimeDesc(dataSource.getEventsBefore(System.currentTimeMillis()));
        RxExtensionsKt.subscribeOnIoObserveOnMain(historyEvents).subscribe(
                new Consumer() {
            @Override
            public void accept(Object value) {
                this.showHistoryLink((List<Event>) value);
            }

            public final void showHistoryLink(List<Event> it) {
                        if (!it.isEmpty()) {
                            getPageLink().setVisibility(View.VISIBLE);
                        }

                    }
        });
        // The cut-off time is read once here, so events that pass while the screen is open are not
        // moved out of this list.
        Flowable<List<Event>> upcomingEvents =
                RxExtensionsKt.sortByNextTimeAsc(dataSource.observeEventsFrom(System.currentTimeMillis()));
        listSubscription = RxExtensionsKt.subscribeOnIoObserveOnMain(upcomingEvents).subscribe(
                new Consumer() {
            @Override
            public void accept(Object value) {
                this.showEvents((List<Event>) value);
            }

            public final void showEvents(List<Event> result) {
                        // Every emission puts the adapter back in upcoming mode before swapping in
                        // the list.
                        getEventAdapter().setHistoryMode(false);
                        setShowingHistory(false);
                        getEventAdapter().setEvents(result);
                    }
        });

        // Only onEventClick acts. The other callbacks do nothing on this screen.
        getEventAdapter().setCallback(new EventActions() {
            @Override
            public boolean isEditing() {
                return false;
            }

            @Override
            public void setEditing(Event event) {
                // Noop
            }

            @Override
            public void openEditEvent(Event event) {
                // Noop
            }

            @Override
            public void onEventClick(Event event) {
                // Saves the tapped event's id and which page it was picked from, then returns.
                WidgetRegistry.setWidgetEvent(WidgetConfigurationActivity.this, appWidgetId, event.getId());
                WidgetRegistry.setWidgetHistory(WidgetConfigurationActivity.this, appWidgetId, isShowingHistory());
                finishWithResult();
            }

            @Override
            public void saveNotes(Event event, String text) {
                // noop
            }

            @Override
            public void confirmDelete(Event event) {
                // noop
            }

            @Override
            public void showNotificationDialog(Event event) {
                // noop
            }

            @Override
            public void advanceTime(Event event) {
                // noop
            }

            @Override
            public void showShareDialog(Event event) {
                // noop
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The observed list ends with the screen.
        listSubscription.dispose();
        super.onDestroy();
    }

    @OnClick(R.id.nextEvent)
    public final void nextEventClick() {
        // Stores no event id and history off for this widget.
        WidgetRegistry.setWidgetEvent(this, appWidgetId, null);
        WidgetRegistry.setWidgetHistory(this, appWidgetId, false);
        finishWithResult();
    }

    @OnClick(R.id.pageLink)
    public final void historyClick() {
        // The label names the other page, so it reads "upcoming" while history is shown.
        showingHistory = !showingHistory;
        pageLink.setText(getResources().getString(showingHistory? R.string.upcoming : R.string.history));
        pageLink.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                getResources().getDrawable(showingHistory? R.drawable.ic_hourglass_empty_white_24dp :
                 R.drawable.ic_history_white_24dp), null, null);

        // Index 1 is the top drawable, the slot the line above fills.
        Drawable drawable = pageLink.getCompoundDrawables()[1];
        if (drawable != null) {
            // SRC_IN keeps the icon's shape and paints it in the given colour.
            drawable.setColorFilter(0x90FFFFFF, PorterDuff.Mode.SRC_IN);
        }

        // Only the list just asked for may fill the adapter, so the earlier subscription ends here.
        listSubscription.dispose();
        // History uses the past-events stream, sorted newest first, with the adapter in history
        // mode.
        if (showingHistory) {
            // Events before now are sorted newest first and shown in history mode.
            Flowable<List<Event>> historyEvents = RxExtensionsKt.sortByNextTimeDesc(
                    dataSource.observeEventsBefore(System.currentTimeMillis()));
            listSubscription = RxExtensionsKt.subscribeOnIoObserveOnMain(historyEvents).subscribe(new Consumer() {
                @Override
                public void accept(Object value) {
                    this.showEvents((List<Event>) value);
                }

                public final void showEvents(List<Event> result) {
                    getEventAdapter().setHistoryMode(true);
                    setShowingHistory(true);
                    getEventAdapter().setEvents(result);
                }
            });
        } else {
            Flowable<List<Event>> upcomingEvents = RxExtensionsKt.sortByNextTimeAsc(
                    dataSource.observeEventsFrom(System.currentTimeMillis()));
            listSubscription = RxExtensionsKt.subscribeOnIoObserveOnMain(upcomingEvents).subscribe(new Consumer() {
                @Override
                public void accept(Object value) {
                    this.showEvents((List<Event>) value);
                }

                public final void showEvents(List<Event> result) {
                    getEventAdapter().setHistoryMode(false);
                    setShowingHistory(false);
                    getEventAdapter().setEvents(result);
                }
            });
        }

    }

    @OnClick(R.id.addButton)
    public final void addClick() {
        // This screen stays open under the add screen.
        this.startActivity(new Intent(this, AddActivity.class));
    }

    /**
     * A back press never reaches this method, so the activity's default canceled result stands in
     * that case.
     */
    private void finishWithResult() {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        // Widgets are refreshed after the choice has been saved, so they read the new setting.
        WidgetRegistry.updateAllWidgets(this);
        finish();
    }

    public final void injectDependencies() {
        // Builds the UI component around this activity and fills the @Inject fields.
        App.Companion.getAppComponentLazy().uiComponentBuilder().uiModule(new UiModule((Activity)this)).build()
                .inject(this);
    }
}

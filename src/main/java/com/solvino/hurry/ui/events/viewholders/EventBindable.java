/*
 * Holds the state every event view holder needs between binds. bind(event, adapter) copies the
 * event, the adapter and the adapter's two callbacks into public fields, then calls the
 * no-argument bind() that each subclass overrides to fill its views. The getters guard those
 * fields, so subclasses and their click listeners read whatever the latest bind stored.
 */
package com.solvino.hurry.ui.events.viewholders;

import android.view.View;

import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.ui.events.EventDetailsAdapter;
import com.solvino.hurry.ui.events.callback.EventActions;
import com.solvino.hurry.ui.events.callback.EventCardView;
import com.solvino.hurry.utils.base.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base class for the event view holders. Holds the adapter, its callbacks and the event;
 * each view holder type fills its views in bind().
 */
public abstract class EventBindable extends BaseViewHolder {
    public EventDetailsAdapter adapter;
    public EventCardView innerCallback;
    public EventActions outerCallback;
    public Event event;

    /**
     * Throws UninitializedPropertyAccessException when called before the first bind(event,
     * adapter); the three getters below behave the same way.
     */
    public final EventDetailsAdapter getAdapter() {
        EventDetailsAdapter eventDetailsAdapter = adapter;
        if(eventDetailsAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        return eventDetailsAdapter;
    }

    public final EventCardView getInnerCallback() {
        EventCardView eventCardView = innerCallback;
        if(eventCardView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("innerCallback");
        }
        return eventCardView;
    }

    public final EventActions getOuterCallback() {
        EventActions eventActions = outerCallback;
        if(eventActions == null) {
            Intrinsics.throwUninitializedPropertyAccessException("outerCallback");
        }
        return eventActions;
    }

    public final Event getEvent() {
        Event event = this.event;
        if(event == null) {
            Intrinsics.throwUninitializedPropertyAccessException("event");
        }
        return event;
    }

    /**
     * The fields are assigned before bind() runs, so the subclass's bind() can call getEvent() and
     * the callback getters without hitting the uninitialized-property throw.
     */
    public final void bind(Event event, EventDetailsAdapter adapter) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(adapter, "adapter");
        this.adapter = adapter;
        this.innerCallback = adapter.getCallback();
        this.outerCallback = adapter.getOuterCallback();
        this.event = event;
        bind();
    }

    /**
     * Empty hook that subclasses may override to release per-item state when the holder is
     * recycled.
     */
    public void onRecycle() {
    }

    public EventBindable(View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
    }
}

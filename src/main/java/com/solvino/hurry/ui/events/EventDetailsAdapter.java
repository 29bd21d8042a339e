/*
 * Builds its card list on the fly from three inputs, the event and the showDetails and expanded
 * flags, so every count and type query recomputes it from current state. Each setter calls
 * notifyDataSetChanged, the flag setters only when the value really changes. The event card's
 * holder is remembered from binding until it is recycled, so startEventImage can reach it; the
 * other cards bind through EventBindable with this adapter as their source of context and
 * callbacks.
 */
package com.solvino.hurry.ui.events;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.count.dowsan.R;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.ui.events.callback.EventActions;
import com.solvino.hurry.ui.events.callback.EventCardView;
import com.solvino.hurry.ui.events.viewholders.EventBindable;
import com.solvino.hurry.ui.events.viewholders.Event_ViewHolder;
import com.solvino.hurry.ui.events.viewholders.Game_ViewHolder;
import com.solvino.hurry.ui.events.viewholders.Location_ViewHolder;
import com.solvino.hurry.ui.events.viewholders.Notes_ViewHolder;
import com.solvino.hurry.ui.events.viewholders.Options_ViewHolder;
import com.solvino.hurry.utils.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal row of cards shown for the selected event: the event's own card, then its notes,
 * the options (edit or skip, theme, notification, delete), its place on a map when it has one and
 * the mini game. While an event is pinned for editing (showDetails false) or while the row is not
 * expanded yet, only the event's card is shown.
 *
 * The row shares EventsAdapter's recycled view pool, so the event card uses EventsAdapter's event
 * type and the other cards use types the outer list does not.
 */
public final class EventDetailsAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Changing one of these to a number EventsAdapter uses would let the shared pool hand
     * onBindViewHolder a holder of another class.
     */
    private static final int TYPE_NOTES = 9;
    private static final int TYPE_OPTIONS = 10;
    private static final int TYPE_LOCATION = 11;
    private static final int TYPE_GAME = 12;

    private final LayoutInflater layoutInflater;
    private final Activity context;
    private final EventCardView callback;
    private final EventActions outerCallback;
    /**
     * Null until setEvent is first called; with no event the row has no items at all.
     */
    private Event event;
    /**
     * Both flags start true, so a newly set event shows all its cards until a caller turns one
     * off.
     */
    private boolean showDetails = true;
    private boolean expanded = true;
    /**
     * Set when the event card is bound and cleared when that same holder is recycled, so it is
     * null while no event card is bound.
     */
    private Event_ViewHolder eventHolder;

    public EventDetailsAdapter(LayoutInflater layoutInflater, Activity context, EventCardView callback,
                               EventActions outerCallback) {
        this.layoutInflater = layoutInflater;
        this.context = context;
        this.callback = callback;
        this.outerCallback = outerCallback;
    }

    public Activity getContext() {
        return context;
    }

    public EventCardView getCallback() {
        return callback;
    }

    public EventActions getOuterCallback() {
        return outerCallback;
    }

    public Event getEventItem() {
        return event;
    }

    /**
     * Notifies even when the same event is set again, so every card rebinds with its current
     * fields.
     */
    public void setEvent(Event event) {
        this.event = event;
        notifyDataSetChanged();
    }

    public boolean getShowDetails() {
        return showDetails;
    }

    public void setShowDetails(boolean showDetails) {
        // Skipping an equal value avoids a full rebind of every card, the event card included.
        if (this.showDetails != showDetails) {
            this.showDetails = showDetails;
            notifyDataSetChanged();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            notifyDataSetChanged();
        }
    }

    /** Starts the event card's animated image once the row has expanded. */
    public void startEventImage() {
        if (eventHolder != null) {
            eventHolder.startImage();
        }
    }

    /**
     * Built in display order. Example: an event with a location and both flags true gives [event
     * type, 9, 10, 11, 12], five cards; without a location the game card moves to position 3; with
     * either flag false only the event card remains.
     */
    private List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        if (event == null) return types;
        types.add(EventsAdapter.Companion.getEventType());
        if (showDetails && expanded) {
            types.add(TYPE_NOTES);
            types.add(TYPE_OPTIONS);
            if (event.hasLocation()) {
                types.add(TYPE_LOCATION);
            }
            types.add(TYPE_GAME);
        }
        return types;
    }

    @Override
    public int getItemCount() {
        // Rebuilding on each call keeps the count in step with the latest event and flags.
        return types().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Indexes a freshly built list, which matches getItemCount as long as state does not
        // change between the two calls.
        return types().get(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NOTES:
                return new Notes_ViewHolder(layoutInflater.inflate(R.layout.notes_card, parent, false));
            case TYPE_OPTIONS:
                return new Options_ViewHolder(layoutInflater.inflate(R.layout.options_card, parent, false));
            case TYPE_LOCATION:
                return new Location_ViewHolder(layoutInflater.inflate(R.layout.location_card, parent, false));
            case TYPE_GAME:
                return new Game_ViewHolder(layoutInflater.inflate(R.layout.game_card, parent, false));
            // Any other type, in practice EventsAdapter's event type, gets an event card wired to
            // both callbacks.
            default:
                return new Event_ViewHolder(layoutInflater.inflate(R.layout.event_item, parent, false),
                        callback, outerCallback);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof Event_ViewHolder) {
            Event_ViewHolder eventViewHolder = (Event_ViewHolder) holder;
            // Marks the image as inside the nested row; onViewRecycled sets the tag back to false
            // before the holder can return to the shared pool.
            eventViewHolder.image.setTag(R.id.isNested, true);
            eventViewHolder.setEvent(event);
            // Per-bind state is reset each time because the holder may come from the shared pool;
            // autoStart is set from expanded, while startEventImage offers a later start through
            // eventHolder.
            eventViewHolder.setPreviouslySelected(false);
            eventViewHolder.setInitialStart(true);
            eventViewHolder.setAutoStart(expanded);
            eventViewHolder.bind();
            // Remembered so startEventImage reaches the card bound most recently.
            eventHolder = eventViewHolder;
        } else {
            ((EventBindable) holder).bind(event, this);
        }
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof Event_ViewHolder) {
            ((Event_ViewHolder) holder).image.setTag(R.id.isNested, false);
            // A newer bind may already have replaced eventHolder, so it is cleared only when it is
            // this holder.
            if (holder == eventHolder) {
                eventHolder = null;
            }
        }
    }
}

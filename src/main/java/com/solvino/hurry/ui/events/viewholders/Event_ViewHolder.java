/*
 * A card holder is built once with all its listeners; before each bind the caller sets the event
 * and the flags through the setters, since bind and every click handler read those fields.
 * cardView supplies the shared state: history mode, the date format, the image loader and the
 * ticker that drives the countdown. callback handles share and edit, and its editing state decides
 * both the edit button's label and what a tap on it does.
 */
package com.solvino.hurry.ui.events.viewholders;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.count.dowsan.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solvino.hurry.model.annotation.UnitFormatter;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.UnitType;
import com.solvino.hurry.ui.events.callback.EventActions;
import com.solvino.hurry.ui.events.callback.EventCardView;
import com.solvino.hurry.ui.views.CountdownCanvasView;
import com.solvino.hurry.utils.ColorUtils;
import com.solvino.hurry.utils.Prefs;
import com.solvino.hurry.utils.UtilsKt;
import com.solvino.hurry.utils.base.BaseViewHolder;

import java.util.Date;

import kotlin.Pair;
import kotlin.Triple;

/**
 * The card of one event (event_item): name, date, live countdown, the days left in the event's
 * units, its gradient and image, and share and edit buttons. Used in the events list and as the
 * first card of an expanded row.
 */
public final class Event_ViewHolder extends BaseViewHolder {

    public ImageView card;
    public SimpleDraweeView image;
    public TextView name;
    public TextView date;
    public CountdownCanvasView countdown;
    public ConstraintLayout container;
    public TextView daysValue;
    public TextView daysTitle;
    public TextView shareButton;
    public TextView editButton;

    private final EventCardView cardView;
    private final EventActions callback;
    private Event event;
    private boolean previouslySelected;
    private boolean initialStart;
    private boolean autoStart;

    /**
     * The public view fields are read right after super(itemView), so they must already hold the
     * event_item views by then.
     */
    public Event_ViewHolder(View itemView, EventCardView cardView, EventActions callback) {
        super(itemView);
        this.cardView = cardView;
        this.callback = callback;
        // The page background is chosen once from the light-mode setting, so holders built before
        // a change keep the old one until they are recreated.
        card.setImageResource(Prefs.INSTANCE.isEnabled(itemView.getContext(), Prefs.INSTANCE.getLightMode())
                ? R.drawable.page_background_light : R.drawable.page_background);
        // The countdown ticks only while the card is on screen.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                Event_ViewHolder.this.cardView.addTickerListener(countdown);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                Event_ViewHolder.this.cardView.removeTickerListener(countdown);
            }
        });
        // Click handlers read the event field when tapped, so after a rebind they act on the new
        // event; a tap before any setEvent passes null.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Event_ViewHolder.this.cardView.onEventSelected(event);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Event_ViewHolder.this.callback.showShareDialog(event);
            }
        });
        // While the theme panel is open the button closes it, otherwise it opens the edit screen.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Event_ViewHolder.this.callback.isEditing()) {
                    Event_ViewHolder.this.callback.setEditing(null);
                } else {
                    Event_ViewHolder.this.callback.openEditEvent(event);
                }
            }
        });
        cardView.registerImage(image);
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    /** The card of the row that was expanded until now fades in as the row collapses. */
    public void setPreviouslySelected(boolean previouslySelected) {
        this.previouslySelected = previouslySelected;
    }

    /** Whether the animated image is loaded, rather than the still one. */
    public void setInitialStart(boolean initialStart) {
        this.initialStart = initialStart;
    }

    /** Whether an already loaded animation starts at once, rather than when the list goes idle. */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public void bind() {
        // History mode picks the countdown direction and whether the time since or the time until
        // is shown.
        boolean history = cardView.isHistoryMode();
        name.setText(event.getName());
        date.setText(cardView.getDateFormat().format(new Date(event.getNextTime())));
        countdown.setHistory(history);
        countdown.setTime(event.getNextTime());

        Pair<Integer, Integer> sizeAndUnit = history ? event.getCorrectedTimeSince() : event.getCorrectedTimeUntil();
        // A first value of 0 shows the second value under the hours label, so a pair (0, 5) gives
        // 5 and the hrs string; anything else defers to describeUnits, whose second element is
        // used as a string resource for the title and whose third is the number shown.
        if (sizeAndUnit.getFirst() == 0) {
            daysTitle.setText(R.string.hrs);
            daysValue.setText(String.valueOf(sizeAndUnit.getSecond()));
        } else {
            Triple<UnitType, Integer, Integer> units = UnitFormatter.INSTANCE.describeUnits(event, history);
            daysTitle.setText(units.getSecond());
            daysValue.setText(String.valueOf(units.getThird()));
        }

        // The label follows the editing state as of this bind; the click handler changes that
        // state but does not relabel this card itself.
        editButton.setText(callback.isEditing() ? R.string.done : R.string.edit);
        setGradient(event.getGradient());
        updateTextColor();
        cardView.getBaseImagery().loadPhoto(itemView.getContext(), image, event, true, initialStart);
        if (autoStart) {
            startImage();
        }

        // A previously selected card fades in from 0 over 300 ms; the other branch resets alpha to
        // 1 because a recycled holder may still be mid-fade or at 0.
        if (previouslySelected) {
            container.setAlpha(0f);
            container.animate().alpha(1f).setDuration(300).start();
        } else {
            container.setAlpha(1f);
        }
    }

    public void startImage() {
        // Does nothing until the drawee has a controller with an animatable, so a call made before
        // the animation is loaded has no effect.
        if (image.getController() != null && image.getController().getAnimatable() instanceof Animatable) {
            image.getController().getAnimatable().start();
        }
    }

    public void setGradient(Pair<Integer, Integer> gradient) {
        // Draws the event's two colors from first to second, bottom-left to top-right, passing 8dp
        // converted to pixels.
        container.setBackground(ColorUtils.INSTANCE.createGradientDrawable(
                new int[]{gradient.getFirst(), gradient.getSecond()}, (int) UtilsKt.dpToPx(8),
                GradientDrawable.Orientation.BL_TR));
    }

    public void updateOpacity() {
        // Reads the event field, so setEvent must come first; it only reapplies opacity and does
        // not load the photo again.
        cardView.getBaseImagery().applyOpacity(image, event, false);
    }

    /**
     * One color from the event goes to every label and the countdown; bind calls this, and it can
     * also be called alone when only the text color changes.
     */
    public void updateTextColor() {
        int color = event.getColorForText();
        name.setTextColor(color);
        date.setTextColor(color);
        daysValue.setTextColor(color);
        daysTitle.setTextColor(color);
        shareButton.setTextColor(color);
        editButton.setTextColor(color);
        countdown.setColors(color);
        countdown.setTitleColor(color);
    }
}

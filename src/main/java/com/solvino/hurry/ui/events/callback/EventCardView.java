package com.solvino.hurry.ui.events.callback;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.utils.AnimationTicker;

import java.text.DateFormat;

/**
 * Host services a card needs: layout direction, date formatting, image loading, its list position
 * and animation tickers.
 */
public interface EventCardView {

    boolean isRtl();

    DateFormat getDateFormat();

    EventImageLoader getImageLoader();

    int getIndex();

    void addTicker(AnimationTicker.Ticker ticker);

    void removeTicker(AnimationTicker.Ticker ticker);

    void updateEvent(Event event);

    void setImage(SimpleDraweeView view);

    // The same services under the names EventsAdapter implements them by.

    boolean isHistoryMode();

    EventImageLoader getBaseImagery();

    int getFirstVisiblePosition();

    void addTickerListener(AnimationTicker.Ticker ticker);

    void removeTickerListener(AnimationTicker.Ticker ticker);

    void onEventSelected(Event event);

    void registerImage(SimpleDraweeView view);

}

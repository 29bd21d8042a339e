package com.solvino.hurry.ui.events.callback;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.utils.AnimationTicker;

import java.text.DateFormat;

/**
 * Host services a card needs: date formatting, image loading, its list position, selection,
 * history mode and animation tickers.
 */
public interface EventCardView {

    boolean isHistoryMode();

    DateFormat getDateFormat();

    EventImageLoader getBaseImagery();

    int getFirstVisiblePosition();

    void addTickerListener(AnimationTicker.Ticker ticker);

    void removeTickerListener(AnimationTicker.Ticker ticker);

    void onEventSelected(Event event);

    void registerImage(SimpleDraweeView view);

    default int getIndex() { return getFirstVisiblePosition(); }

}

package com.solvino.hurry.ui.events.callback;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.utils.AnimationTicker;

import java.text.DateFormat;

/**
 * Host services a card needs: date formatting, history mode, image loading, the first visible
 * position, animation tickers, selection and image registration.
 */
public interface EventCardView {

    DateFormat getDateFormat();

    boolean isHistoryMode();

    EventImageLoader getBaseImagery();

    int getFirstVisiblePosition();

    void addTickerListener(AnimationTicker.Ticker ticker);

    void removeTickerListener(AnimationTicker.Ticker ticker);

    void onEventSelected(Event event);

    void registerImage(SimpleDraweeView view);

}

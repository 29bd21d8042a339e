/*
 * Declares the reads and writes on events and their GIFs. Methods that return Maybe give a single
 * result, or complete empty when there is nothing to return. Methods that return Flowable give
 * streams that can emit many times. The void methods return no result, so the caller decides which
 * thread they run on. Times are passed as long values, and GIF rows are looked up by event id.
 */
package com.solvino.hurry.model.source;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.EventGIF;

import java.util.List;

/**
 * Data access for stored events and their GIFs.
 */
public interface BaseEventDao {

  Maybe<List<Event>> getEventsAfter(long time);

  Maybe<List<Event>> getEventsBefore(long time);

  Maybe<Event> getEventById(String id);

  Flowable<List<Event>> observeEventsBefore(long time);

  Flowable<List<Event>> observeEventsFrom(long time);

  Flowable<List<Event>> observeActiveEvents();

  Flowable<List<Event>> observeAllEvents();

  Flowable<List<EventGIF>> observeGifs();

  void insertEvent(Event event);

  void updateEvent(Event event);

  void insertGifs(List<EventGIF> gifs);

  void updateGif(EventGIF gif);

  void deleteGifsForEvent(String eventId);

  Maybe<List<EventGIF>> getGifsForEvent(String eventId);

}

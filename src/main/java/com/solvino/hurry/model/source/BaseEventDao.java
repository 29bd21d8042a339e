package com.solvino.hurry.model.source;

import c.a.d_2;
import c.a.h_2;

import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.EventGIF;

import java.util.List;

/**
 * Data access for stored events and their GIFs.
 */
public interface BaseEventDao {

  h_2<List<Event>> getEventsAfter(long time);

  h_2<List<Event>> getEventsBefore(long time);

  /**
   * id is the TEXT primary key of the events table.
   */
  h_2<Event> getEventById(String id);

  d_2<List<Event>> observeEventsSince(long time);

  d_2<List<Event>> observeEventsFrom(long time);

  d_2<List<Event>> observeActiveEvents();

  d_2<List<Event>> observeAllEvents();

  d_2<List<EventGIF>> observeGifs();

  void insertEvent(Event event);

  void updateEvent(Event event);

  void insertGifs(List<EventGIF> gifs);

  void insertGif(EventGIF gif);

  void deleteEventById(String id);

  /**
   * eventId is matched against stored gif rows; the gifs table has no foreign key, so the event
   * itself may no longer exist.
   */
  h_2<List<EventGIF>> getGifsForEvent(String eventId);

}

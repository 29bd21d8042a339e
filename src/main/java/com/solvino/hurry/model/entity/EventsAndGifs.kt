/*
 * Holds a list of events and a list of event GIFs together as one value.
 */
package com.solvino.hurry.model.entity

data class EventsAndGifs(
    val events: List<Event>,
    val gifs: List<EventGIF>
)

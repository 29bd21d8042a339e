/*
 * Callbacks through which an event card hands user actions on a given Event back to its host, plus
 * isEditing to read the host's editing state.
 */
package com.solvino.hurry.ui.events.callback;

import com.solvino.hurry.model.entity.Event;

/**
 * Actions a card can trigger on its event.
 */
public interface EventActions {

    boolean isEditing();

    void setEditing(Event event);

    void openEditEvent(Event event);

    void onEventClick(Event event);

    void saveNotes(Event event, String notes);

    void confirmDelete(Event event);

    void showNotificationDialog(Event event);

    void advanceTime(Event event);

    void showShareDialog(Event event);

}

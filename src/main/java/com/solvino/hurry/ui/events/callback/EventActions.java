package com.solvino.hurry.ui.events.callback;

import com.solvino.hurry.model.entity.Event;

/**
 * Actions a card can trigger on its event. isUnlocked lets the card ask for the unlock state.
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

    default void editEvent(Event event) { openEditEvent(event); }

    default void skipEvent(Event event) { advanceTime(event); }

    default void changeTheme(Event event) { setEditing(event); }

    default void changeNotification(Event event) { showNotificationDialog(event); }

    default void deleteEvent(Event event) { confirmDelete(event); }

    default void onEventPicked(Event event) { onEventClick(event); }

    default void showEvent(Event event) { setEditing(event); }

}

package com.solvino.hurry.ui.events.callback;

import com.solvino.hurry.model.entity.Event;

/**
 * Actions a card can trigger on its event. isUnlocked lets the card ask for the unlock state.
 */
public interface EventActions {

    void editEvent(Event event);

    void shareEvent(Event event);

    void duplicateEvent(Event event);

    void deleteEvent(Event event);

    void openPhoto(Event event);

    void openLocation(Event event);

    void openGame(Event event);

    void saveNotes(Event event, String notes);

    boolean isUnlocked();

}

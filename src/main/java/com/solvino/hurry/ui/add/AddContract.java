/*
 * Declares the view and presenter roles of the add/edit screen: the view reports which event id it
 * shows and whether editing is under way, and the presenter saves or deletes events.
 */
package com.solvino.hurry.ui.add;

import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.ui.base.BasePresenter;
import com.solvino.hurry.ui.base.BaseView;

public final class AddContract {

  public interface View extends BaseView {
    void showEvent(Event event);

    void showWebPhotos(Event event);

    void finish();

    String getEventId();

    boolean isEditing();
  }

  public abstract static class Presenter extends BasePresenter<AddContract.View> {
    public abstract void deleteEvent();

    public abstract void saveEvent(Event event);
  }

}

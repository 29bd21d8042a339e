/*
 * Pairs a list view that only reports a saved event with a presenter whose one task is to save a
 * chosen discovered event.
 */
package com.solvino.hurry.ui.discover.list;

import com.solvino.hurry.model.annotation.Discoverer;
import com.solvino.hurry.ui.base.BasePresenter;
import com.solvino.hurry.ui.base.BaseView;

public final class DiscoverListContract {
  public interface DiscoverListView extends BaseView {
    void showEventSaved();
  }

  public static abstract class DiscoverListPresenter extends BasePresenter<DiscoverListView> {
    public abstract void saveEvent(Discoverer.Event2 discoverEvent);
  }
}

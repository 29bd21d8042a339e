package com.solvino.hurry.ui.discover.explore;

import com.solvino.hurry.model.annotation.Discoverer;
import com.solvino.hurry.ui.base.BasePresenter;
import com.solvino.hurry.ui.base.BaseView;

import java.util.List;

/**
 * Pairs the explore view with its presenter.
 */
public final class DiscoverContract {
  /**
   * The view receives events only through showEvents; clearCache makes the next load find them anew.
   */
  public interface DiscoverView extends BaseView {
    void showEvents(List<Discoverer.Event2> events);
  }

  public static abstract class DiscoverPresenter extends BasePresenter<DiscoverView> {
    public abstract void loadEvents();
    public abstract void clearCache();
  }
}

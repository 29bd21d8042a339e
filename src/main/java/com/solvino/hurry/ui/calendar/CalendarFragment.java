/*
 * Shows the user's calendar entries in a vertical list and returns the one the user taps to the
 * launching activity as an Intent result. initViews injects the presenter and adapter through a UI
 * component and attaches the presenter, which pushes lists into the adapter through
 * showCalendarEvents. onActivityCreated then wires the close button, the adapter, the tap handler
 * and an initial scroll to the first upcoming entry. CalendarEntry is the value type, packed into
 * and read back from Intent extras under the keys name, time, location and color.
 */
package com.solvino.hurry.ui.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.count.dowsan.R;
import com.solvino.hurry.ui.UiModule;
import com.solvino.hurry.ui.events.CalendarEventsContract.CalendarEventsPresenter;
import com.solvino.hurry.ui.events.CalendarEventsContract.CalendarEventsView;
import com.solvino.hurry.utils.App;
import com.solvino.hurry.utils.ValueListener;
import com.solvino.hurry.utils.base.BaseFragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment for showing a picker that presents the user with their Calendar events
 */
public final class CalendarFragment extends BaseFragment implements CalendarEventsView {

  public static final int REQUEST_CODE = 2;

  /**
   * Exposed to callers through accessLimit and Companion.getLIMIT.
   */
  private static final int LIMIT = 1000;
  public static final Companion Companion = new Companion();

  /**
   * Stays null until initViews runs the injection, and so does adapter.
   */
  public CalendarEventsPresenter presenter;

  public CalendarAdapter adapter;

  private HashMap findViewCache;

  @BindView(R.id.recyclerView)
  public RecyclerView recyclerView;

  @BindView(R.id.toolbar)
  public Toolbar toolbar;

  public static final int accessLimit() {
    return LIMIT;
  }

  public final CalendarAdapter getAdapter() {
    return adapter;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_calendar, container, false);
  }

  @Override
  public void showCalendarEvents(List<CalendarEntry> events) {
    // Replaces the adapter's list with each list the presenter delivers.
    adapter.setEvents(events);
  }

  @Override
  @SuppressLint("MissingPermission")
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().finish();
      }
    });

    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

    adapter.setItemClickListener(new ValueListener() {
      @Override
      public void onValueChanged(int value) {
        // The value is the tapped position, used as an index into the adapter's events. The chosen
        // entry travels back as the result Intent, and finishing the activity delivers it to the
        // caller.
        getActivity().setResult(Activity.RESULT_OK, getAdapter().getEvents().get(value).toIntent());
        getActivity().finish();
      }
    });

    // Scroll to the first entry that has not happened yet, or -1 when there is none
    Iterator<?> iterator = adapter.getEntries().iterator();
    // Counts every position passed, including items that are not CalendarEntry. With entries
    // [header, past entry, future entry], the loop stops at 2. This runs once, over whatever
    // entries the adapter holds at this point, so lists delivered later do not scroll again.
    int firstUpcoming = 0;
    while (true) {
      if (!iterator.hasNext()) {
        firstUpcoming = -1;
        break;
      }
      Object entry = iterator.next();
      if (entry instanceof CalendarEntry && ((CalendarEntry) entry).getTime() >= System.currentTimeMillis()) {
        break;
      }
      firstUpcoming++;
    }
    recyclerView.scrollToPosition(firstUpcoming);
  }

  @Override
  public void initViews() {
    // Builds a UI subcomponent bound to the host activity and fills presenter and adapter. This
    // must come before attachPresenter, which would otherwise receive null.
    App.appComponentLazy.get()
      .uiComponentBuilder()
      .plus(new UiModule(getActivity()))
      .build()
      .inject(this);
    attachPresenter(presenter, this);
  }

  public void clearFindViewByIdCache() {
    // The null check lets this run even when no cache was ever created.
    if (findViewCache != null) {
      findViewCache.clear();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    clearFindViewByIdCache();
  }

  /**
   * An immutable calendar item. equals and hashCode both cover all four fields, so the two stay
   * consistent.
   */
  public static final class CalendarEntry {
    public static final Companion Companion = new Companion();

    private final String name;
    private final long time;
    private final String location;
    private final int color;

    public CalendarEntry(String name, long time, String location, int color) {
      this.name = name;
      this.time = time;
      this.location = location;
      this.color = color;
    }

    public final String getName() {
      return name;
    }

    public final long getTime() {
      return time;
    }

    public final String getLocation() {
      return location;
    }

    public final int getColor() {
      return color;
    }

    /**
     * Returns an Intent from this instance
     */
    public static CalendarEntry fromIntent(Intent intent) {
      // Delegates to Companion.fromIntent, which reads the extras that toIntent writes.
      return Companion.fromIntent(intent);
    }

    public final Intent toIntent() {
      Intent intent = new Intent();
      // These keys must match the ones Companion.fromIntent reads, or the round trip loses fields.
      intent.putExtra("name", name);
      intent.putExtra("time", time);
      intent.putExtra("location", location);
      intent.putExtra("color", color);
      return intent;
    }

    @Override
    public boolean equals(Object o) {
      // The same reference is equal at once. Otherwise the object must be a CalendarEntry whose
      // four fields all match, and Intrinsics.areEqual counts two null strings as equal.
      if (this != o) {
        if (o instanceof CalendarEntry) {
          CalendarEntry other = (CalendarEntry) o;
          if (Intrinsics.areEqual(name, other.name) && time == other.time
              && Intrinsics.areEqual(location, other.location) && color == other.color) {
            return true;
          }
        }
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // A null string contributes 0. Time is folded into an int by XORing its high and low halves:
      // for time = 2^32 + 5, (2^32 + 5) ^ 1 = 2^32 + 4, which casts to 4.
      int result = (name != null ? name.hashCode() : 0) * 31;
      return ((result + (int) (time ^ time >>> 32)) * 31 + (location != null ? location.hashCode() : 0)) * 31 + color;
    }

    @Override
    public String toString() {
      return "CalendarEntry(name=" + name + ", time=" + time + ", location=" + location + ", color=" + color + ")";
    }

    public static final class Companion {
      private Companion() {}

      /**
       * Returns a new {@link CalendarEntry} from the passed intent
       */
      public final CalendarEntry fromIntent(Intent intent) {
        // Missing extras fall back to null strings, time 0 and Color.BLACK.
        return new CalendarEntry(
          intent.getStringExtra("name"),
          intent.getLongExtra("time", 0L),
          intent.getStringExtra("location"),
          intent.getIntExtra("color", Color.BLACK)
        );
      }
    }
  }

  public static final class Companion {
    private Companion() {}

    public final int getLIMIT() {
      return CalendarFragment.accessLimit();
    }
  }
}

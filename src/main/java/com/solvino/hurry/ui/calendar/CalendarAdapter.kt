/*
 * Builds a RecyclerView adapter that shows calendar events grouped under month headings. setEvents
 * turns the event list into the flat entries list of four row kinds: month titles, collapsed
 * titles for skipped months, the events themselves and a single placeholder when there are none.
 * getItemViewType, onCreateViewHolder and each holder's bind all read that shared entries list by
 * adapter position, so it must be rebuilt through setEvents before the view asks for rows. Event
 * rows report clicks through the listener with the event's index in events, not in entries.
 */
package com.solvino.hurry.ui.calendar

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView

import com.count.dowsan.R
import com.solvino.hurry.utils.ColorUtils
import com.solvino.hurry.utils.ScreenUtils
import com.solvino.hurry.utils.ValueListener
import com.solvino.hurry.utils.base.BaseViewHolder

import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.DAY_OF_YEAR
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.Date
import java.util.Locale

class CalendarAdapter(private val layoutInflater: LayoutInflater, val context: Context) : RecyclerView.Adapter<BaseViewHolder>() {

  /**
   * The raw events as last passed to setEvents; the setter is private so entries cannot drift out
   * of step with it.
   */
  var events: List<CalendarFragment.CalendarEntry> = ArrayList()
    private set
  /**
   * Mixed rows of MonthTitle, CollapsedTitle and CalendarEntry in display order; an adapter
   * position is an index into this list.
   */
  val entries = arrayListOf<Any>()
  private var itemClickListener: ValueListener? = null
  /**
   * View type codes; getItemViewType and onCreateViewHolder must use the same values.
   */
  private val emptyType = 1
  private val monthType = 2
  private val collapsedType = 3
  private val calendarType = 0

  /**
   * Walks the events in list order and inserts headings whenever an event's year or month differs
   * from the one before it. For example, a January event followed by an April event of the same
   * year gives monthsBetween 3, so February and March collapsed titles come before the April
   * title.
   */
  fun setEvents(events: List<CalendarFragment.CalendarEntry>) {
    this.events = events
    entries.clear()

    val calendarOld = Calendar.getInstance()
    val calendarNew = Calendar.getInstance()

    for (i in events.indices) {
      // At i = 0 this compares the first event with itself; the i == 0 check still forces a title,
      // and monthsBetween stays 0.
      calendarOld.timeInMillis = events[Math.max(i - 1, 0)].time
      calendarNew.timeInMillis = events[i].time

      val differentTime = i == 0 || calendarOld[YEAR] != calendarNew[YEAR] || calendarOld[MONTH] != calendarNew[MONTH]

      if (differentTime) {
        val monthsBetween = (calendarNew[YEAR] - calendarOld[YEAR]) * 12 + calendarNew[MONTH] - calendarOld[MONTH]
        if (monthsBetween > 1) {
          // One collapsed title for each month without events between the two entries
          val collapsedCal = Calendar.getInstance()
          // i is at least 1 here, because monthsBetween is 0 when i is 0.
          collapsedCal.timeInMillis = events[i - 1].time
          // Runs monthsBetween - 1 times, stepping one month forward from the previous event each
          // time.
          for (m in monthsBetween downTo 2) {
            collapsedCal.add(MONTH, 1)
            val year = collapsedCal[YEAR].toString()
            val month = collapsedCal.getDisplayName(MONTH, Calendar.LONG, Locale.getDefault())
            val displayString = "$month $year"
            entries.add(CollapsedTitle(displayString))
          }
        }
        val year = calendarNew[YEAR].toString()
        val month = calendarNew.getDisplayName(MONTH, Calendar.LONG, Locale.getDefault())
        entries.add(MonthTitle(month, year))
      }
      entries.add(events[i])
    }

    // Tells the RecyclerView that every row may have changed.
    notifyDataSetChanged()
  }

  fun setItemClickListener(itemClickListener: ValueListener) {
    this.itemClickListener = itemClickListener
  }

  override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
    holder.bind()
  }

  /**
   * An empty events list still shows one row, the placeholder.
   */
  override fun getItemCount(): Int {
    if (events.isEmpty()) {
      return 1
    }
    return entries.size
  }

  /**
   * The events.isEmpty() check comes first, so position 0 never indexes the empty entries list.
   */
  override fun getItemViewType(position: Int): Int {
    return when {
      events.isEmpty() -> emptyType
      entries[position] is MonthTitle -> monthType
      entries[position] is CollapsedTitle -> collapsedType
      else -> calendarType
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
    return when (viewType) {
      calendarType -> ViewHolder(layoutInflater.inflate(R.layout.calendar_item, parent, false))
      emptyType -> EmptyViewHolder(layoutInflater.inflate(R.layout.empty_calendar, parent, false))
      monthType -> Month_ViewHolder(layoutInflater.inflate(R.layout.calendar_title_item, parent, false))
      collapsedType -> Collapsed_ViewHolder(layoutInflater.inflate(R.layout.calendar_collapsed_item, parent, false))
      else -> throw Exception("Unknown view holder")
    }
  }

  inner class Collapsed_ViewHolder(itemView: View) : BaseViewHolder(itemView) {
    @BindView(R.id.title)
    lateinit var title: TextView

    override fun bind() {
      // adapterPosition is read at bind time and used directly as an index into entries.
      val position = adapterPosition
      val entry = entries[position] as CollapsedTitle
      title.text = entry.description
    }
  }

  inner class Month_ViewHolder(itemView: View) : BaseViewHolder(itemView) {
    @BindView(R.id.year)
    lateinit var year: TextView

    @BindView(R.id.month)
    lateinit var month: TextView

    override fun bind() {
      val position = adapterPosition
      val entry = entries[position] as MonthTitle
      month.text = entry.month
      year.text = entry.year
    }
  }

  inner class EmptyViewHolder(itemView: View) : BaseViewHolder(itemView) {
    override fun bind() {
    }
  }

  inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
    @BindView(R.id.day)
    lateinit var day: TextView

    @BindView(R.id.month)
    lateinit var month: TextView

    @BindView(R.id.title)
    lateinit var title: TextView

    @BindView(R.id.subtitle)
    lateinit var subtitle: TextView

    @BindView(R.id.container)
    lateinit var container: RelativeLayout

    @BindView(R.id.event)
    lateinit var event: LinearLayout

    @BindView(R.id.location)
    lateinit var location: TextView

    /**
     * Sets the day, month, name, time, location and colours of one event row.
     */
    override fun bind() {
      val position = adapterPosition
      val entry = entries[position] as CalendarFragment.CalendarEntry

      val calendar = Calendar.getInstance()
      calendar.timeInMillis = entry.time

      day.text = calendar[DAY_OF_MONTH].toString()
      month.text = calendar.getDisplayName(MONTH, Calendar.SHORT, Locale.getDefault())
      title.text = entry.name
      subtitle.text = ScreenUtils.timeFormat.format(Date(entry.time))
      event.background = ColorUtils.INSTANCE.createRippleDrawable(context, entry.color, true)
      // Finds the first element of events equal to this entry, so the listener gets an index into
      // events rather than the row position.
      event.setOnClickListener { itemClickListener?.onValueChanged(events.indexOf(entry)) }

      if (entry.location.isNotEmpty()) {
        location.visibility = View.VISIBLE
        // Line breaks in a multi-line location are joined with commas to fit one line.
        location.text = entry.location.replace("\n", ", ")
      } else {
        location.visibility = View.GONE
      }

      // Holders are recycled, so visibility is reset before the same-day check may hide the date.
      day.visibility = View.VISIBLE
      month.visibility = View.VISIBLE

      // Only the first entry of a day shows the date
      if (position > 0) {
        // Only the row directly above is checked; if it is a title, the date stays visible.
        val previousEntry = entries[position - 1]
        if (previousEntry is CalendarFragment.CalendarEntry) {
          val previousEntryCal = Calendar.getInstance()
          previousEntryCal.timeInMillis = previousEntry.time
          if (previousEntryCal[YEAR] == calendar[YEAR] && previousEntryCal[DAY_OF_YEAR] == calendar[DAY_OF_YEAR]) {
            day.visibility = View.INVISIBLE
            month.visibility = View.INVISIBLE
          }
        }
      }

      // Backgrounds with a luminance below 140 get opaque white text; the rest get black text at
      // reduced alpha.
      if (ColorUtils.INSTANCE.getLuminance(entry.color) < 140) {
        title.setTextColor(Color.WHITE)
        subtitle.setTextColor(Color.WHITE)
        title.alpha = 1.0f
        subtitle.alpha = 1.0f
      } else {
        title.setTextColor(Color.BLACK)
        subtitle.setTextColor(Color.BLACK)
        title.alpha = 0.8f
        subtitle.alpha = 0.6f
      }
    }
  }

  /**
   * Heading rows hold only display text, built from the default locale's long month name.
   */
  private data class MonthTitle(val month: String, val year: String)
  private data class CollapsedTitle(val description: String)
}

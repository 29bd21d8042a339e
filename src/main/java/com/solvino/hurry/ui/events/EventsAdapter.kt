/*
 * Drives a vertical list in which position 0 is a header (a clock row, or a title row in history
 * or select mode) and positions 1 to n show events[position - 1]. The row at selectedPosition is
 * replaced by a nested horizontal list built by EventsViewHolder and fed by EventDetailsAdapter.
 * When selectedEvent is set, the whole list collapses to that single nested row. A tap reaches
 * onEventSelected and then selectPosition, which rebinds the old and new rows, then plays a fade
 * and slide transition while Fresco images are paused and touches are swallowed by TouchBlocker.
 * callback is lateinit and is passed into event and nested holders, so it must be set before the
 * first layout.
 */
package com.solvino.hurry.ui.events

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.Animatable
import android.support.transition.Transition
import android.support.transition.TransitionManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.PagerSnapHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import butterknife.BindView
import com.count.dowsan.R
import com.facebook.drawee.view.SimpleDraweeView
import com.solvino.hurry.model.entity.Event
import com.solvino.hurry.model.annotation.EventImageLoader
import com.solvino.hurry.ui.events.callback.EventActions
import com.solvino.hurry.ui.events.callback.EventCardView
import com.solvino.hurry.ui.events.viewholders.Event_ViewHolder
import com.solvino.hurry.ui.events.viewholders.EventBindable
import com.solvino.hurry.ui.views.ClockCanvasView
import com.solvino.hurry.ui.views.DateView
import com.solvino.hurry.ui.views.HorizontalSpaceDecoration
import com.solvino.hurry.ui.views.LineCrawler
import com.solvino.hurry.utils.AnimationTicker
import com.solvino.hurry.utils.Prefs.INSTANCE as Prefs
import com.solvino.hurry.utils.ScreenUtils
import com.solvino.hurry.utils.base.BaseViewHolder
import com.solvino.hurry.utils.animation.FadeSlideTransitionSet
import com.solvino.hurry.utils.dpToPx
import java.lang.ref.WeakReference
import java.text.DateFormat

/**
 * Main adapter for displaying events in a list.
 */
class EventsAdapter(val layoutInflater: LayoutInflater,
                    val context: Activity,
                    private val baseImagery: EventImageLoader,
                    val ticker: AnimationTicker) :
        RecyclerView.Adapter<BaseViewHolder>(), EventCardView {

  /**
   * The public type values match the private TYPE_ constants with the same meaning, for example
   * eventType 1 equals TYPE_EVENT; footerType 8 has no private counterpart.
   */
  companion object {
    val eventType = 1
    val spaceType = 5
    val separatorType = 6
    val headerType = 7
    val footerType = 8
    /**
     * 7 dp converted to pixels, used as the gap between cards in the nested horizontal list.
     */
    val padding = dpToPx(7).toInt()

    /**
     * Values returned by getItemViewType; TYPE_TIME only ever appears at position 0.
     */
    private val TYPE_TIME = 0
    private val TYPE_EVENT = 1
    private val TYPE_EMPTY = 2
    private val TYPE_TITLE = 3
    private val TYPE_LIST = 4
    private val TYPE_SPACE = 5
    private val TYPE_SEPARATOR = 6
    private val TYPE_HEADER = 7
  }

  lateinit var callback: EventActions
  private var selectMode = false
  private var historyMode = false

  private var attachedRecyclerView: RecyclerView? = null
  /**
   * detailsAdapter, layoutManager and eventRecyclerView are assigned in the EventsViewHolder init,
   * so they always refer to the most recently created nested row.
   */
  private var detailsAdapter: EventDetailsAdapter? = null
  private var layoutManager: LinearLayoutManager? = null
  private var eventRecyclerView: RecyclerView? = null
  /**
   * True from the start of selectPosition until 100 ms after its transition ends; startImages and
   * stopImages return early while it is set if called with preventDuringAnimations true.
   */
  private var animating: Boolean = false

  private var selectedEvent: Event? = null

  /**
   * Weak references keep registered image views collectable; cleared entries are skipped in
   * startImages and stopImages.
   */
  private val imageViews = ArrayList<WeakReference<SimpleDraweeView>>()
  /**
   * Shared with the nested list through setRecycledViewPool, so its caps apply to both lists.
   */
  val recycledViewPool = RecyclerView.RecycledViewPool()

  /**
   * -1 means no selection change is in progress; during selectPosition it holds the old selected
   * position, or Int.MAX_VALUE when nothing was selected.
   */
  private var previousSelectedPosition = -1
  /**
   * An adapter position, so event index + 1; the initial 1 expands the first event, and -1 means
   * no row is expanded.
   */
  private var selectedPosition = 1

  private val dateFormat = ScreenUtils.dateFormat
  private val horizontalPadding = ScreenUtils.getSidePadding(context)
  private val touchListener: View.OnTouchListener = TouchBlocker

  private var events: List<Event> = ArrayList()

  /**
   * TYPE_EMPTY is capped at 0, so empty-state views are never kept for reuse.
   */
  init {
    recycledViewPool.setMaxRecycledViews(TYPE_SEPARATOR, 1)
    recycledViewPool.setMaxRecycledViews(TYPE_SPACE, 1)
    recycledViewPool.setMaxRecycledViews(TYPE_HEADER, 1)
    recycledViewPool.setMaxRecycledViews(TYPE_EMPTY, 0)
    recycledViewPool.setMaxRecycledViews(TYPE_LIST, 1)
    // Must run here, because RecyclerView rejects a change to stable-ID mode once observers are
    // registered.
    setHasStableIds(true)
  }

  /**
   * Sets whether this adapter is in select mode or not.
   */
  fun setSelectMode(boolean: Boolean) {
    // Entering select mode clears the selection so no row becomes a nested list; leaving it does
    // not restore the old selection.
    selectMode = boolean
    if (selectMode) {
      selectedPosition = -1
    }
  }

  /**
   * Sets whether this adapter is in history mode or not.
   */
  fun setHistoryMode(boolean: Boolean) {
    // Same rule as select mode: turning history mode on drops the current selection.
    historyMode = boolean
    if (historyMode) {
      selectedPosition = -1
    }
  }

  /**
   * Sets the position of the selected event.
   */
  fun setSelectedPosition(position: Int) {
    // No notify call is made, so callers must refresh the list themselves.
    selectedPosition = position
  }

  /**
   * Gets the position of the selected event.
   */
  fun getSelectedPosition(): Int = selectedPosition

  /**
   * Gets the event that is shown on its own, if any.
   */
  fun getSelectedEvent(): Event? = selectedEvent

  /**
   * Sets an event to always be shown on its own.
   */
  fun setSelectedEvent(event: Event?) {
    selectedEvent = event
    // A pinned event turns the details off in the nested adapter. A full refresh is needed because
    // the item count, the view types and the IDs all change.
    detailsAdapter?.showDetails = (event == null)
    notifyDataSetChanged()
  }

  /**
   * Blocks touch events on the attached list unless [touchEnabled] is set.
   */
  @SuppressLint("ClickableViewAccessibility")
  private fun applyTouchListener(touchEnabled: Boolean) {
    // A null listener restores normal touch handling; TouchBlocker consumes every event.
    attachedRecyclerView?.setOnTouchListener(if (touchEnabled) null else touchListener)
  }

  /**
   * Adds a ticker for any view holders
   */
  override fun onViewAttachedToWindow(holder: BaseViewHolder) {
    super.onViewAttachedToWindow(holder)
    addTickerFor(holder)
  }

  /**
   * Removes the ticker for any detached view holders
   */
  override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
    super.onViewDetachedFromWindow(holder)
    removeTickerFor(holder)
  }

  /**
   * Adds a ticker.
   */
  private fun addTickerFor(holder: BaseViewHolder) {
    // The clock is also added when the holder is created, so it is registered at creation and
    // again on each attach.
    if (holder is Time_ViewHolder) {
      ticker.addTicker(holder.time)
    }
  }

  /**
   * Removes a ticker.
   */
  private fun removeTickerFor(holder: BaseViewHolder) {
    if (holder is Time_ViewHolder) {
      ticker.removeTicker(holder.time)
    }
  }

  /**
   * We want to know the position of the first visible view.
   */
  override fun getFirstVisiblePosition() = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

  /**
   * Returns the view holder at the first position of the nested list, if it is there.
   */
  fun getEventViewHolder(): Event_ViewHolder? {
    // Returns null when no nested row exists or it has no holder at position 0.
    return eventRecyclerView?.findViewHolderForAdapterPosition(0) as Event_ViewHolder?
  }

  /**
   * Gets called when an EventCard is selected.
   */
  override fun onEventSelected(event: Event) {
    // Converts the event index to an adapter position, for example index 2 gives 3; an event not
    // in the list gives 0, the header position.
    val eventPos = events.indexOf(event) + 1
    // Tapping the open card forwards the click in select mode, collapses the nested row when no
    // event is pinned, and otherwise clears editing.
    if (eventPos == selectedPosition) {
      if (selectMode) {
        callback.onEventClick(event)
      } else if (selectedEvent == null) {
        selectPosition(-1)
      } else {
        callback.setEditing(null)
      }
    } else if (selectMode) {
      callback.onEventClick(event)
    } else {
      selectPosition(eventPos)
    }
  }

  /**
   * Registers [ticker] with the shared ticker.
   */
  override fun addTickerListener(ticker: AnimationTicker.Ticker) {
    // Lets holders share the adapter's ticker without holding it themselves.
    this.ticker.addTicker(ticker)
  }
  
  /**
   * Unregisters [ticker] from the shared ticker.
   */
  override fun removeTickerListener(ticker: AnimationTicker.Ticker) {
    this.ticker.removeTicker(ticker)
  }

  /**
   * Adds a SimpleDraweeView, saving it for later usage later on.
   */
  override fun registerImage(simpleDraweeView: SimpleDraweeView) {
    // Only a weak reference is kept, so the view can still be collected.
    imageViews.add(WeakReference(simpleDraweeView))
  }

  /**
   * Gets the image loader.
   */
  override fun getBaseImagery(): EventImageLoader {
    return baseImagery
  }

  /**
   * Gets the shared date formatter.
   */
  override fun getDateFormat(): DateFormat {
    return dateFormat
  }

  /**
   * Gets whether it is in History Mode or not
   */
  override fun isHistoryMode(): Boolean {
    return historyMode
  }

  /**
   * Selects a position and animates the change.
   */
  private fun selectPosition(position: Int) {
    animating = true
    // Int.MAX_VALUE marks that nothing was open, so no old row is rebound. For example, with 3
    // open and a tap on index 4: previous is 3, selected is 5, row 3 rebinds as a card and row 5
    // rebinds as the nested list.
    previousSelectedPosition = if (selectedPosition < 0) Int.MAX_VALUE else selectedPosition
    selectedPosition = position

    if (previousSelectedPosition != Int.MAX_VALUE) {
      notifyItemChanged(previousSelectedPosition)
    }

    notifyItemChanged(selectedPosition)

    // Animate once the changed items have been posted to the list
    attachedRecyclerView?.post {

      // Keep the images stopped while the transition plays
      stopImages(false, true)

      // Start the transition set
      val sceneRoot: ViewGroup = attachedRecyclerView!!
      // The work is posted so it runs after the notify calls above, and the transition then
      // animates the next layout pass.
      val transitionSet = FadeSlideTransitionSet()
      transitionSet.addListener(object : Transition.TransitionListener {
        // Touches come back as soon as the transition ends, but images resume and animating clears
        // only 100 ms later.
        override fun onTransitionEnd(transition: Transition) {
          applyTouchListener(true)
          attachedRecyclerView?.postDelayed({
            startImages(false)
            animating = false
          }, 100)
        }

        override fun onTransitionStart(transition: Transition) {
          // Blocks touches for the length of the transition.
          applyTouchListener(false)
        }

        override fun onTransitionCancel(transition: Transition) {}
        override fun onTransitionPause(transition: Transition) {}
        override fun onTransitionResume(transition: Transition) {}
      })
      // Uses the whole RecyclerView as the scene root, so every moving row is animated.
      TransitionManager.beginDelayedTransition(sceneRoot, transitionSet)

      // Reset the previously selected item
      val oldView = attachedRecyclerView?.findViewHolderForAdapterPosition(previousSelectedPosition)
      // Clears the previous-selection mark and rebinds the old row now that the transition has
      // started.
      if (oldView is Event_ViewHolder) {
        oldView.setPreviouslySelected(false)
        notifyItemChanged(previousSelectedPosition)
      }

      // Runs only when a row is being opened; a collapse to -1 skips the expansion.
      if (selectedPosition >= 0) {
        detailsAdapter?.setExpanded(true)
        detailsAdapter?.startEventImage()
      }

      // Resetting to -1 makes later binds treat the nested row as already expanded and mark no row
      // as previously selected.
      previousSelectedPosition = -1
    }
  }

  /**
   * Sets the list of events.
   */
  fun setEvents(lists: List<Event>) {
    // The list is stored as given, not copied, and a full refresh follows.
    this.events = lists
    notifyDataSetChanged()
  }

  fun getEvents(): List<Event> {
    return events
  }

  /**
   * Creates the view holder for the given [viewType].
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
    val viewHolder: BaseViewHolder

    when (viewType) {
    // Time
      TYPE_TIME -> {
        val view = layoutInflater.inflate(R.layout.time_item, parent, false)
        viewHolder = Time_ViewHolder(view)
      }

      TYPE_EMPTY -> {
        val view = layoutInflater.inflate(R.layout.empty_item, parent, false)
        viewHolder = Empty_ViewHolder(view)
      }

      TYPE_TITLE -> {
        // The layout is chosen when the holder is created, so title holders made before a mode
        // change keep the old layout.
        val view = layoutInflater.inflate(if (selectMode) R.layout.select_widget_item else R.layout.history_title_item, parent, false)
        viewHolder = Title_ViewHolder(view)
      }

      TYPE_LIST -> {
        val view = layoutInflater.inflate(R.layout.list_item, parent, false)
        viewHolder = EventsViewHolder(view)
      }

    // Event
      else -> {
        val view = layoutInflater.inflate(R.layout.event_item, parent, false)
        // The default branch also handles TYPE_EVENT and any other value.
        viewHolder = Event_ViewHolder(view, this, callback)
      }
    }
    return viewHolder
  }

  /**
   * Binds the data in the event with the [holder].
   */
  override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
    // setPreviouslySelected is true only for the row being closed during a selection change.
    if (holder is Event_ViewHolder) {

      // Set the event
      holder.setEvent(events[position - 1])

      // Mark the previously selected item
      holder.setPreviouslySelected(previousSelectedPosition == position)

      holder.setInitialStart(true)

      holder.setAutoStart(false)
    }

    // Every holder type binds, including the header and the empty-state rows.
    holder.bind()
  }

  /**
   * Gets the number items in the list.
   */
  override fun getItemCount(): Int = when {
    // With 3 events and none pinned the count is 4: the header plus one row per event. A pinned
    // event gives exactly one row.
    events.isEmpty() -> 2 // the empty state and the time
    selectedEvent != null -> 1
    else -> events.size + 1
  }

  /**
   * Gets the correct types for the given positions.
   */
  override fun getItemViewType(i: Int): Int = when {
    // The checks run in order: a pinned event makes every row a nested list, then position 0
    // becomes a title or the clock, and so on. For example, in history mode with 5 events and no
    // selection, row 0 is a title and rows 1 to 5 are event cards.
    selectedEvent != null -> TYPE_LIST
    i == 0 && historyMode && !selectMode -> TYPE_TITLE
    i == 0 && selectMode -> TYPE_TITLE
    i == 0 -> TYPE_TIME
    events.isEmpty() -> TYPE_EMPTY
    i == selectedPosition && !selectMode -> TYPE_LIST
    else -> TYPE_EVENT
  }

  /**
   * Gets the stable IDs.
   */
  override fun getItemId(position: Int): Long = when {
    // The header and the empty-state rows get -1, the nested row gets -2, and event rows get the
    // hash of the event id.
    position == 0 && selectedEvent == null -> -1
    events.isEmpty() -> -1
    position == selectedPosition || selectedEvent != null -> -2
    else -> events[position - 1].id.hashCode().toLong()
  }

  override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    super.onAttachedToRecyclerView(recyclerView)
    // The stored list is used for blocking touches and for posting the transition.
    attachedRecyclerView = recyclerView
  }

  /**
   * Shows 11 random events.
   */
  fun fillWithRandomEvents() {
    // 0..10 is inclusive, so 11 events are made, each from a random number's string.
    setEvents((0..10).map { Event(Math.random().toString()) })
  }

  /**
   * Starts the animation of the images that are on screen.
   */
  fun startImages(preventDuringAnimations: Boolean) {
    // Passing true defers to a running selection transition; selectPosition itself passes false.
    if (animating && preventDuringAnimations) return

    // Resumes the whole Fresco image pipeline, not only these views.
    com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().resume()
    imageViews.map { it.get() }.forEach {
      if (it == null) return@forEach
      // Only attached views with a controller restart their animation; any view left GONE is made
      // visible again.
      if (it.isAttachedToWindow && it.controller != null) {
        (it.controller.animatable as? Animatable)?.start()
      }
      if (it.visibility == View.GONE) it.visibility = View.VISIBLE
    }
  }

  /**
   * Stops the animations of the registered images.
   */
  fun stopImages(preventDuringAnimations: Boolean, recyclerView: Boolean = false) {
    if (animating && preventDuringAnimations) return

    // Pauses the whole Fresco pipeline, which also holds back loads for other views.
    com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().pause()
    imageViews.map { it.get() }.forEach {
      // Views that are cleared or have no controller are skipped.
      it?.controller?.let {
        (it.animatable as? Animatable)?.stop()
      }

      // The nested tag is read, but the visibility is left unchanged
      it?.getTag(R.id.isNested) == true
    }
  }

  inner class EventsViewHolder(itemView: View) : BaseViewHolder(itemView) {

    init {
      // Sets adapter-level fields, so later selection animations act on this nested list.
      eventRecyclerView = itemView.findViewById(R.id.eventRecyclerView)
      detailsAdapter = EventDetailsAdapter(layoutInflater, context, this@EventsAdapter, callback)

      // Snaps the horizontal list to one card per swipe.
      PagerSnapHelper().attachToRecyclerView(eventRecyclerView)

      // When scrolling stops, the first visible holder gets onRecycle if it implements
      // EventBindable.
      eventRecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
          if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val item = recyclerView.findViewHolderForAdapterPosition((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
            (item as? EventBindable)?.onRecycle()
          }
        }
      })

      if (horizontalPadding > 0) {
        eventRecyclerView!!.setPadding(horizontalPadding.toInt(), 0, horizontalPadding.toInt(), 0)
      }

      // Shares the outer pool, and a null item animator makes nested changes apply without
      // animation.
      eventRecyclerView!!.setHasFixedSize(true)
      eventRecyclerView!!.addItemDecoration(HorizontalSpaceDecoration(padding))
      eventRecyclerView!!.setAdapter(detailsAdapter)
      layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
      eventRecyclerView!!.setLayoutManager(layoutManager)
      eventRecyclerView!!.setRecycledViewPool(recycledViewPool)
      eventRecyclerView!!.setItemAnimator(null)
    }

    override fun bind() {
      // Without a pinned event, selectedPosition must be between 1 and events.size to index the
      // list.
      if (selectedEvent != null) {
        detailsAdapter?.setEvent(selectedEvent!!)
      } else {
        val event = events[selectedPosition - 1]
        // During selectPosition the previous value is not negative, so this binds collapsed, and
        // the posted block then expands it; otherwise it binds expanded.
        detailsAdapter?.setExpanded(previousSelectedPosition < 0)
        detailsAdapter?.setEvent(event)

        // Show the swipe hint once
        if (detailsAdapter?.isExpanded == true &&
                !Prefs.isEnabled(context, Prefs.shownSwipeHint)) {
          // Scrolls by the change in value each frame, 0 to 200 dp and back. repeatCount 3 in
          // REVERSE mode gives four passes that end where they began. The flag is set at once, so
          // the hint plays only once.
          ObjectAnimator.ofFloat(0f, dpToPx(200).toFloat()).apply {
            duration = 600
            startDelay = 1800
            interpolator = android.support.v4.view.animation.FastOutSlowInInterpolator()
            var previousValue = 0F
            addUpdateListener {
              val value = it.animatedValue as Float
              val diff = value - previousValue
              eventRecyclerView?.scrollBy(diff.toInt(), 0)
              previousValue += diff
            }
            repeatCount = 3
            repeatMode = ValueAnimator.REVERSE
            start()
          }
          Prefs.setFlag(context, Prefs.shownSwipeHint, true)
        }
      }
    }
  }

  inner class Empty_ViewHolder(itemView: View) : BaseViewHolder(itemView) {

    @BindView(R.id.frameLayout)
    lateinit var frameLayout: FrameLayout

    @BindView(R.id.lineCrawler)
    lateinit var lineCrawler: LineCrawler

    /**
     * Pads the empty-state row to the same side padding as the other rows.
     */
    init {
      if (horizontalPadding > 0) {
        frameLayout.setPadding(horizontalPadding.toInt(), 0, horizontalPadding.toInt(), 0)
      }
    }

    /**
     * Nothing to bind; the row only shows its layout.
     */
    override fun bind() {
    }
  }

  inner class Time_ViewHolder(itemView: View) : BaseViewHolder(itemView) {

    @BindView(R.id.frameLayout)
    lateinit var frameLayout: RelativeLayout

    @BindView(R.id.time)
    lateinit var time: ClockCanvasView

    @BindView(R.id.poweredBy)
    lateinit var poweredBy: ImageView

    @BindView(R.id.date)
    lateinit var date: DateView

    init {
      // Registers the clock on creation, in addition to onViewAttachedToWindow.
      ticker.addTicker(time)
      if (horizontalPadding > 0) {
        frameLayout.setPadding(horizontalPadding.toInt(), 0, horizontalPadding.toInt(), 0)
      }
    }

    override fun bind() {
      // Hide the header content while there are no events
      val visibility = if (events.isEmpty()) View.INVISIBLE else View.VISIBLE
      time.setVisibility(visibility)
      date.setVisibility(visibility)
      poweredBy.setVisibility(visibility)
      // The date text is refreshed on every bind, even when it is hidden.
      date.updateText()
    }
  }

  inner class Title_ViewHolder(itemView: View) : BaseViewHolder(itemView) {

    @BindView(R.id.frameLayout)
    lateinit var frameLayout: RelativeLayout

    init {
      if (horizontalPadding > 0) {
        frameLayout.setPadding(horizontalPadding.toInt(), 0, horizontalPadding.toInt(), 0)
      }
    }

    /**
     * Nothing to bind; the title comes from the layout inflated at creation.
     */
    override fun bind() {

    }
  }
}

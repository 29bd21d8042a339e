/*
 * Shows the events list in a RecyclerView and hosts the panels drawn over it: the theme editor for
 * one event, the one-time unlock prompt, and the share, delete and notification dialogs. Views are
 * bound through ButterKnife, and dependencies are injected in initViews. The presenter loads
 * events on resume and when history mode changes, then passes them back through showEvents, which
 * fills the adapter, applies any event id from the arguments and may open the unlock prompt. Edits
 * from the adapter callbacks change the Event in place and are saved with presenter.editEvent. The
 * fragment arguments also hold state: history, id, share and restoring are read and rewritten
 * here.
 */
package com.solvino.hurry.ui.events

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Outline
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.Interpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import butterknife.BindView
import butterknife.OnClick
import com.count.dowsan.R
import com.facebook.drawee.view.SimpleDraweeView
import com.solvino.hurry.model.annotation.EventImageLoader
import com.solvino.hurry.model.annotation.EventUrl
import com.solvino.hurry.model.annotation.subscribeOnIoObserveOnMain
import com.solvino.hurry.model.entity.Event
import com.solvino.hurry.model.entity.EventType
import com.solvino.hurry.model.entity.NotificationType
import com.solvino.hurry.ui.UiModule
import com.solvino.hurry.ui.add.AddActivity
import com.solvino.hurry.ui.add.AddFragment
import com.solvino.hurry.ui.events.callback.EventActions
import com.solvino.hurry.ui.events.viewholders.Event_ViewHolder
import com.solvino.hurry.ui.other.WelcomeActivity
import com.solvino.hurry.ui.views.DiscretePickerBar
import com.solvino.hurry.ui.views.VerticalSpaceDecoration
import com.solvino.hurry.utils.App.Companion as App
import com.solvino.hurry.utils.AnimationTicker
import com.solvino.hurry.utils.ColorUtils.INSTANCE as ColorUtils
import com.solvino.hurry.utils.EventImages
import com.solvino.hurry.utils.Prefs.INSTANCE as Prefs
import com.solvino.hurry.utils.PurchaseManager
import com.solvino.hurry.utils.ScreenUtils
import com.solvino.hurry.utils.base.BaseFragment
import com.solvino.hurry.utils.dpToPx
import io.reactivex.Maybe
import javax.inject.Inject

/**
 * The events list.
 */
class EventsFragment : BaseFragment(), EventActions, EventsFragmentContract.EventsFragmentView {

  /**
   * Mirrors the "history" argument; in history mode the add button stays hidden and the add-button
   * hint animation is not started.
   */
  private var history = false
  /**
   * Limits the unlock prompt to one attempt per fragment instance, even before the hasShownUnlock
   * preference is written.
   */
  private var unlockShown = false
  /**
   * Read by onBackPressed, so Back first closes the unlock prompt when it is showing.
   */
  private var unlockVisible = false
  /**
   * Kept in a field so that the share callbacks and onDestroy can cancel it.
   */
  private var progressDialog: ProgressDialog? = null
  /**
   * True while the theme panel is open; it controls the Back handling and is reported through
   * isEditing.
   */
  private var editing = false
  /**
   * Read from the arguments in onActivityCreated and passed to the activity each time the list is
   * shown.
   */
  private var restoring = false
  /**
   * Pauses image playback and the ticker while the user drags the list, and resumes both once
   * scrolling comes to rest.
   */
  private val scrollListener = object : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(view: RecyclerView?, state: Int) {
      super.onScrollStateChanged(view, state)
      when (state) {
        RecyclerView.SCROLL_STATE_DRAGGING -> onScrollDragging()
        RecyclerView.SCROLL_STATE_IDLE -> onScrollIdle()
      }
    }
  }

  @Inject
  lateinit var presenter: EventsFragmentContract.EventsFragmentPresenter

  @Inject
  lateinit var adapter: EventsAdapter

  @Inject
  @JvmField
  var imageCache: EventImageLoader? = null

  @Inject
  lateinit var upgrader: PurchaseManager

  @BindView(R.id.recycler_view)
  lateinit var recyclerView: RecyclerView

  @BindView(R.id.add_fab)
  lateinit var addButton: FloatingActionButton

  @BindView(R.id.text_container)
  lateinit var textContainer: RelativeLayout

  @BindView(R.id.pro_label)
  lateinit var proLabel: TextView

  @BindView(R.id.picker_bar)
  lateinit var pickerBar: DiscretePickerBar

  @BindView(R.id.opacityBar)
  lateinit var opacityBar: SeekBar

  @BindView(R.id.textColorSwitch)
  lateinit var textColorSwitch: SwitchCompat

  @BindView(R.id.unlockContainer)
  lateinit var unlockContainer: LinearLayout

  @BindView(R.id.unlockImageContainer)
  lateinit var unlockImageContainer: FrameLayout

  @BindView(R.id.unlockImage)
  lateinit var unlockImage: SimpleDraweeView

  @BindView(R.id.close_theme)
  lateinit var closeTheme: ImageView

  @BindView(R.id.paint)
  lateinit var paint: LinearLayout

  @BindView(R.id.unlockButton)
  lateinit var unlockButton: Button

  @Inject
  lateinit var ticker: AnimationTicker

  // Remember the selected event so the list can be restored to it.
  fun saveState(outState: Bundle) {
    // Skips saving when injection has not run yet, since no selection can exist at that point.
    if (!::adapter.isInitialized) return

    // Adapter positions run one ahead of list indices, so a selected position of 3 saves
    // events[2]; the size check keeps that index within range.
    if (adapter.getSelectedPosition() > 0 && adapter.getEvents().size >= adapter.getSelectedPosition()) {
      outState.putString("id", adapter.getEvents()[adapter.getSelectedPosition() - 1].id)
    }
    // On restore this marks the list as restored, and the flag later reaches the activity through
    // onEventsShown.
    outState.putBoolean("restoring", true)
  }

  fun onScrollIdle() {
    // The scroll listener can fire before the views are bound, so nothing is resumed then.
    if (!::recyclerView.isInitialized) return

    adapter.startImages(true)
    // The ticker is started and then ticked once, so animated items refresh at once instead of
    // waiting for the next tick.
    ticker.start()
    ticker.tick()
  }

  fun onScrollDragging() {
    // This is also called from onActivityCreated, where it guards against the adapter not being
    // injected yet.
    if (!::adapter.isInitialized) return

    adapter.stopImages(true)
    ticker.stop()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_events, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // Begins with images and the ticker stopped; onResume later restarts the ticker.
    onScrollDragging()

    val arguments = arguments
    // Applies the saved mode without reloading, because onResume calls loadEvents anyway.
    setHistory(arguments?.getBoolean("history", false) ?: false, animate = false)

    adapter.callback = this
    recyclerView.layoutManager = createLayoutManager(recyclerView, adapter)
    recyclerView.adapter = adapter
    // Fills the list with placeholder events so it has content before the presenter's first result
    // arrives.
    adapter.fillWithRandomEvents()

    // setHistory above selects position 1 in normal mode, and this removes that selection again
    // when the user has turned off expanding the first event.
    if (!Prefs.isEnabled(activity, Prefs.expandFirstEvent)) {
      adapter.setSelectedPosition(-1)
    }

    val arguments2 = this.arguments
    restoring = arguments2?.getBoolean("restoring", false) ?: false

    // Uses the adapter's view pool so that views can be recycled across lists that share the same
    // pool.
    recyclerView.recycledViewPool = adapter.recycledViewPool

    // Tints the add button's icon with the theme background colour using SRC_IN.
    addButton.setColorFilter(ScreenUtils.getThemeColor(activity!!, R.attr.appBackground),
        PorterDuff.Mode.SRC_IN)
  }

  fun setHistory(history: Boolean, animate: Boolean = true) {
    val arguments = arguments
    // Writes the mode back into the arguments so it survives recreation and is applied again in
    // onActivityCreated.
    arguments?.putBoolean("history", history)
    this.history = history

    // Before the views are bound, only the field and the argument are updated; onActivityCreated
    // calls this again afterwards.
    if (!::addButton.isInitialized) return
    adapter.setHistoryMode(this.history)

    // Removing the listener before adding it keeps repeated mode switches from stacking duplicate
    // listeners.
    recyclerView.removeOnScrollListener(scrollListener)

    if (history) {
      addButton.visibility = View.GONE
      recyclerView.addOnScrollListener(scrollListener)
    } else {
      recyclerView.addOnScrollListener(scrollListener)
      addButton.visibility = View.VISIBLE
      // Leaving history mode selects position 1, which is the first event since positions are
      // offset by one.
      adapter.setSelectedPosition(1)
    }

    // When animate is true the events are reloaded, so the adapter receives the list for the new
    // mode.
    if (animate) {
      loadEvents()
    }
  }

  override fun showWelcome() {
    startActivity(Intent(activity, WelcomeActivity::class.java))
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Sends purchase flow results to the PurchaseManager, which then calls the callback set in
    // launchUpgrade.
    upgrader.handleActivityResult(requestCode, resultCode, data)
  }

  override fun onDestroy() {
    // Cancels any share progress dialog still showing so it does not outlive the fragment.
    progressDialog?.cancel()
    if (::upgrader.isInitialized) {
      upgrader.dispose()
    }
    super.onDestroy()
  }

  override fun showEvents(events: List<Event>) {
    // Presenter results can arrive before the views are bound; they are dropped in that case.
    if (!::addButton.isInitialized) return

    if (!history) {
      // An empty normal list starts the add button's attention animation, and any content stops
      // it.
      if (events.isEmpty()) {
        startAddButtonAnimation()
      } else {
        stopAddButtonAnimation()
      }
    }

    val id = arguments?.getString("id")
    if (id != null) {
      // The id is cleared once read, so later reloads neither jump back to that event nor reopen
      // its share dialog.
      arguments?.putString("id", null)
      val event: Event? = events.firstOrNull { it.id == id }

      if (event != null) {
        // With the share flag set, the event's share dialog opens instead of scrolling, and the
        // flag is cleared so it opens only once.
        if (arguments?.getBoolean("share") == true) {
          showShareDialog(event)
          arguments?.putBoolean("share", false)
        } else {
          // Selects the event at its list index plus one, then scrolls to that same adapter
          // position.
          adapter.setSelectedPosition(events.indexOf(event) + 1)
          adapter.notifyDataSetChanged()
          recyclerView.layoutManager?.scrollToPosition(adapter.getSelectedPosition())
        }
      }
    }

    adapter.setEvents(events)

    // Let the activity know once the list has been updated.
    recyclerView.post { (activity as? EventsActivity)?.onEventsShown(restoring) }

    // The unlock prompt needs at least two events, an image loader, and no event opened by id, so
    // it never covers a linked event.
    if (events.size >= 2 && imageCache != null && id == null) {
      val shown = Prefs.isEnabled(activity!!, Prefs.hasShownUnlock)
      val purchased = Prefs.isEnabled(activity!!, Prefs.purchased)

      // Shown only to users who have not purchased and have not seen it before.
      if (!shown && !purchased && !unlockShown) {
        unlockShown = true

        // Try and find a good example event to show in the unlock prompt
        val defaultEvent: Event = events.filter {
          // Picks the first event of one of these five types as the preview; if none matches,
          // getOrElse falls back to the first event in the list.
          it.type in listOf(
              EventType.ANNIVERSARY,
              EventType.CONCERT,
              EventType.FLIGHT,
              EventType.GAMING,
              EventType.WEDDING)
        }.getOrElse(0) {
          events.get(0)
        }

        // Set background gradient and button styling
        val colors = defaultEvent.gradient
        // The preview background goes from the event's start colour to its end colour, bottom-left
        // to top-right, and the button takes the event's colour.
        unlockImageContainer.background = ColorUtils.createGradientDrawable(
            intArrayOf(colors.first, colors.second), 0, GradientDrawable.Orientation.BL_TR)

        // Rounded corners for the gif and default image.
        unlockImage.clipToOutline = true
        unlockButton.backgroundTintList = ColorStateList.valueOf(defaultEvent.color)
        unlockButton.setTextColor(defaultEvent.colorForText)
        // Clips the preview image to a rectangle with 8dp rounded corners, which clipToOutline
        // above needs in order to take effect.
        unlockImage.outlineProvider = object : ViewOutlineProvider() {
          override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, dpToPx(8))
          }
        }

        // Render the example event we chose, then show it.
        subscribeOnIoObserveOnMain(Maybe.fromCallable {
          // Renders the GIF off the main thread; the result arrives on the main thread in the
          // subscribe block below.
          EventImages.renderGif(App.context, defaultEvent, imageCache!!)
        }).subscribe({
          // The render may finish after the view is gone; the seen flag is written only when the
          // prompt is really shown.
          if (!isViewDestroyed() && ::unlockContainer.isInitialized) {
            Prefs.setFlag(activity!!, Prefs.hasShownUnlock, true)
            EventImageLoader.companion.loadImage(unlockImage, null, it.toString(), true)
            setUnlockVisible(true)
          }
        }, { it.printStackTrace() })
      }
    }
  }

  override fun initViews() {
    // Builds the UI component with this activity and injects the presenter, adapter, image loader,
    // upgrader and ticker before the presenter is attached.
    App.appComponent
        .uiComponentBuilder()
        .uiModule(UiModule(activity))
        .build()
        .inject(this)

    attachPresenter(presenter, this)
  }

  override fun openAddEvent() {
    startActivity(Intent(activity, AddActivity::class.java))
    // Slides the add screen up over this one while the current screen stays in place.
    activity?.overridePendingTransition(R.anim.slide_up, R.anim.blank)
  }

  fun scrollToTop() {
    if (::recyclerView.isInitialized) {
      // Does nothing before the views are bound.
      recyclerView.layoutManager?.scrollToPosition(0)
    }
  }

  fun startAddButtonAnimation() {
    // Plays 400ms after a 5s wait; ClampInterpolator with threshold 0.5 completes the 1 to 1.2
    // scale in the first 200ms and then holds it.
    val slider = ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f).apply {
      duration = 400
      interpolator = ClampInterpolator(0.5f)
      startOffset = 5000
      repeatCount = Animation.INFINITE
      repeatMode = Animation.RESTART
    }

    // Starts 200ms after the first scale and scales back from 1.2 to 1 over 200ms; fillAfter keeps
    // the final state.
    val slider2 = ScaleAnimation(1.2f, 1f, 1.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f).apply {
      duration = 200
      startOffset = 5200
      fillAfter = true
      repeatCount = Animation.INFINITE
      repeatMode = Animation.RESTART
    }

    // Turns the button 270 degrees about its centre after the same 5s wait.
    val rotation = RotateAnimation(0f, 270f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f).apply {
      duration = 400
      startOffset = 5000
      setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(p0: Animation?) {
        }

        override fun onAnimationEnd(p0: Animation?) {
          // The rotation has no repeat count, so the listener restarts it by hand each time it
          // ends.
          this@apply.start()
        }

        override fun onAnimationStart(p0: Animation?) {
        }
      })
    }

    // The set is built with false, so each child keeps its own interpolator, duration and offset.
    addButton.startAnimation(AnimationSet(false).apply {
      addAnimation(rotation)
      addAnimation(slider)
      addAnimation(slider2)
    })

    if (addButton.layoutParams is FrameLayout.LayoutParams) {
      val params = addButton.layoutParams as FrameLayout.LayoutParams
      // While the hint plays the button moves to 32dp margins; stopAddButtonAnimation puts back
      // the fab_margin dimension.
      params.bottomMargin = dpToPx(32).toInt()
      params.marginEnd = dpToPx(32).toInt()
      addButton.layoutParams = params
    }
  }

  fun stopAddButtonAnimation() {
    // Clears the running set, which also ends the manual rotation restarts, since those are
    // started on the cleared animation.
    addButton.clearAnimation()
    if (addButton.layoutParams is FrameLayout.LayoutParams) {
      val params = addButton.layoutParams as FrameLayout.LayoutParams
      params.bottomMargin = resources.getDimension(R.dimen.fab_margin).toInt()
      params.marginEnd = resources.getDimension(R.dimen.fab_margin).toInt()
      addButton.layoutParams = params
    }
  }

  private fun launchUpgrade() {
    // The callback is registered before the purchase flow starts; any other result is ignored
    // without a message.
    upgrader.setResultCallback {
      when (it) {
        PurchaseManager.Companion.PurchaseResult.PURCHASED -> {
          Toast.makeText(context, R.string.unlocked_hurry_pro, Toast.LENGTH_SHORT).show()
        }
        PurchaseManager.Companion.PurchaseResult.ERROR -> {
          Toast.makeText(context, R.string.sorry_that_didnt_work, Toast.LENGTH_SHORT).show()
        }
        else -> {
        }
      }
    }
    upgrader.launchPurchase(activity!!)
  }

  private fun setUnlockVisible(visible: Boolean) {
    unlockVisible = visible
    // The prompt slides through 60dp, rising from below when shown and dropping by the same
    // distance when hidden.
    val yOut = dpToPx(60)

    if (visible) {
      unlockContainer.clipToOutline = true
      // The list and the add button fade to 20% behind the prompt and come back to full opacity on
      // hide.
      recyclerView.animate().alpha(0.2f).setDuration(600).start()
      addButton.animate().alpha(0.2f).setDuration(600).start()
      unlockContainer.visibility = View.VISIBLE
      // Alpha and offset are reset before animating, so the prompt always enters from the same
      // starting point.
      unlockContainer.alpha = 0f
      unlockContainer.translationY = yOut
      unlockContainer.animate()
          .alpha(1f)
          .translationY(0f)
          .setDuration(500)
          .setInterpolator(FastOutSlowInInterpolator())
          .start()
    } else {
      addButton.animate().alpha(1f).setDuration(600).start()
      recyclerView.animate().alpha(1f).setDuration(600).start()
      unlockContainer.animate()
          .alpha(0f)
          .translationY(yOut)
          .setDuration(500)
          .setInterpolator(FastOutSlowInInterpolator())
          .setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
              // The container becomes GONE only once the slide-out ends, so the exit animation
              // stays visible.
              unlockContainer.visibility = View.GONE
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
            }
          })
          .start()
    }
  }

  @OnClick(R.id.unlockButton)
  fun unlockButtonClick() {
    // The prompt is hidden before the purchase flow starts, so it is already gone when the user
    // returns.
    setUnlockVisible(false)
    launchUpgrade()
  }

  @OnClick(R.id.ignoreButton)
  fun ignoreButtonClick() {
    setUnlockVisible(false)
  }

  @OnClick(R.id.add_fab)
  fun addButtonClick() {
    // The presenter decides what happens next and may call openAddEvent in return.
    presenter.addEvent()
  }

  // Stop the animation ticker when paused
  override fun onPause() {
    super.onPause()
    ticker.stop()
  }

  // Stop the animation ticker when stopped
  override fun onStop() {
    super.onStop()
    ticker.stop()
  }

  fun loadEvents() {
    // Skips loading when injection has not run yet.
    if (!::presenter.isInitialized)
      return

    presenter.loadEvents()
  }

  // Start the animation tick.
  override fun onResume() {
    super.onResume()
    ticker.start()
    // Reloads on every resume, so changes made in AddActivity appear on return.
    loadEvents()
  }

  override fun saveNotes(event: Event, notes: String) {
    // The notes are set on the event instance and then saved through the presenter.
    event.notes = notes
    presenter.editEvent(event)
  }

  override fun openEditEvent(event: Event) {
    // Opens the add screen with the event packed into its arguments, so it edits this event.
    startActivity(Intent(activity, AddActivity::class.java)
        .putExtras(AddFragment.createArguments(event)))
  }

  override fun confirmDelete(event: Event) {
    AlertDialog.Builder(activity, R.style.LightDialog)
        .setTitle(R.string.are_you_sure_you_want_to_delete)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.delete, { dialog, _ ->
          adapter.setSelectedPosition(-1)
          adapter.notifyDataSetChanged()
          presenter.deleteEvent(event)
        })
        .setCancelable(true)
        .show()
  }

  override fun advanceTime(event: Event) {
    // Moves the event to its next occurrence, saves it, and collapses the selection.
    event.time = event.getNextTime(event.nextTime)
    presenter.editEvent(event)
    adapter.setSelectedPosition(-1)
    adapter.notifyDataSetChanged()
  }

  override fun setEditing(event: Event?) {

    // Runs only for a non-null event. It opens the theme panel, hides the tab bar and add button,
    // and wires each control to change the event in place.
    fun showEditUI(event: Event) {
      editing = true
      // Item animations are turned on only while editing, so theme changes animate; closing
      // removes them again.
      recyclerView.itemAnimator = DefaultItemAnimator()
      (activity as EventsActivity).setTabBarVisible(false)
      addButton.visibility = View.GONE
      adapter.setSelectedEvent(event)

      // Slide up the paint panel
      animatePickerBar(true)

      // Populate paint panel
      var eventViewHolder: Event_ViewHolder? = null
      recyclerView.post {
        // The holder is fetched after a layout pass, because the selected event's row may not be
        // bound yet.
        eventViewHolder = adapter.getEventViewHolder()
      }
      // Highlights the event's current gradient; indexOf returns -1 when the gradient is not one
      // of the defaults.
      pickerBar.populate(ColorUtils.defaultGradients, ColorUtils.defaultGradients.indexOf(event.gradient))
      pickerBar.onPickedListener = object : DiscretePickerBar.OnPickedListener {
        override fun onPicked(index: Int) {
          // Picking a gradient copies its two colours into the event, saves it, and repaints the
          // open row without a full rebind.
          val gradient = ColorUtils.defaultGradients.get(index)
          event.startColor = gradient.first
          event.endColor = gradient.second
          presenter.editEvent(event)
          eventViewHolder!!.setGradient(gradient)
        }
      }
      // The progress is set before the new listener is attached, so loading the current value does
      // not write back to the event.
      opacityBar.progress = event.imageOpacity
      opacityBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(p0: SeekBar?) {
        }

        // Opacity changes while dragging update only the row; onStopTrackingTouch below saves the
        // final value once.
        override fun onProgressChanged(p0: SeekBar?, opacity: Int, p2: Boolean) {
          event.opacity = opacity
          eventViewHolder!!.updateOpacity()
        }

        override fun onStopTrackingTouch(p0: SeekBar?) {
          presenter.editEvent(event)
        }
      })
      // The switch is on when a text colour is set, null and -1 both count as off, and unchecking
      // stores -1.
      textColorSwitch.isChecked = event.textColor != null && event.textColor != -1
      textColorSwitch.setOnCheckedChangeListener { _, checked ->
        event.textColor = if (checked) 0xCC000000.toInt() else -1
        eventViewHolder!!.updateTextColor()
        presenter.editEvent(event)
      }
    }

    if (event != null) {
      showEditUI(event)
    } else {
      editing = false
      (activity as EventsActivity).setTabBarVisible(true)
      // The add button comes back only outside history mode, matching setHistory.
      addButton.visibility = if (history) View.GONE else View.VISIBLE
      // Detaching the listeners means later changes to isChecked or to the opacity bar (set for
      // the next event edited) no longer write into the event that was just closed.
      textColorSwitch.setOnCheckedChangeListener(null)
      opacityBar.setOnSeekBarChangeListener(null)
      adapter.setSelectedEvent(null)

      // Slide down the paint panel
      animatePickerBar(false)

      // Remove the item animator after 500ms so running animations can finish
      recyclerView.postDelayed({
        // Runs after the panel's 300ms slide, so the last item changes finish before animations
        // are turned off.
        recyclerView.itemAnimator = null
      }, 500)
    }
  }

  override fun showNotificationDialog(event: Event) {
    // The order must match the R.array.notificationTypes labels, since a picked row index is used
    // directly in this array.
    val notifications = arrayOf(
        NotificationType.STICKY,
        NotificationType.ALL,
        NotificationType.SOME,
        NotificationType.DAYS_BEFORE,
        NotificationType.NONE
    )

    AlertDialog.Builder(activity, R.style.LightDialog)
        .setTitle(R.string.notifications)
        .setSingleChoiceItems(R.array.notificationTypes,
            notifications.indexOf(event.notification),
            { dialog, which ->
              if (which >= 0 && notifications.size > which) {
                event.notification = notifications[which]
                presenter.editEvent(event)
                dialog.dismiss()
              }

              // DAYS_BEFORE opens a second dialog asking for the number of days, filled with the
              // current value and the cursor at the end.
              if (notifications[which] == NotificationType.DAYS_BEFORE) {
                val inputLayout = LayoutInflater.from(context)
                    .inflate(R.layout.text_dialog_edittext, null) as EditText

                inputLayout.setTextColor(resources.getColor(R.color.textColorDark))
                inputLayout.setHintTextColor(resources.getColor(R.color.textColorDarkLight))
                inputLayout.hint = resources.getString(R.string.days)
                inputLayout.inputType = InputType.TYPE_CLASS_NUMBER
                inputLayout.setText(event.notificationDaysBefore.toString())
                inputLayout.setSelection(inputLayout.length())

                AlertDialog.Builder(activity, R.style.LightDialog)
                    .setView(inputLayout)
                    .setTitle(R.string.how_many_days)
                    .setPositiveButton(R.string.done, { _, _ ->
                      try {
                        // Input that is empty or too long for an Int throws here, and the user
                        // sees the failure message instead.
                        val i = inputLayout.text.toString().toInt()
                        event.notificationDaysBefore = i
                        presenter.editEvent(event)
                      } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        Toast.makeText(context, R.string.sorry_that_didnt_work, Toast.LENGTH_SHORT).show()
                      }
                    })
                    .setCancelable(true)
                    .show()

                (inputLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(
                    dpToPx(22).toInt(), dpToPx(16).toInt(), dpToPx(22).toInt(), dpToPx(16).toInt())
              }
            })
        .setCancelable(true)
        .show()
  }

  private fun animatePickerBar(`in`: Boolean) {
    val listener = object : Animator.AnimatorListener {
      override fun onAnimationRepeat(animation: Animator?) {
      }

      override fun onAnimationEnd(p0: Animator?) {
        runIfAlive {
          if (!`in`) {
            paint.translationY = 0f
            paint.visibility = View.INVISIBLE
          }
        }
      }

      override fun onAnimationCancel(animation: Animator?) {
      }

      override fun onAnimationStart(animation: Animator?) {
      }

    }

    // The panel's height plus its bottom margin is the distance that takes it fully off screen;
    // for example, 200px + 16px gives 216px.
    val yOut = paint.height.toFloat() + (paint.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin

    if (`in`) {
      paint.visibility = View.VISIBLE
      // Slides in from the off-screen offset to 0 using a relative move of -yOut.
      paint.translationY = yOut
      paint.animate()
          .translationYBy(-yOut)
          .setDuration(300)
          .setInterpolator(FastOutSlowInInterpolator())
          .setListener(listener)
          .start()

    } else if (!`in`) {
      // Sliding out moves down by the same offset; the listener then resets translationY to 0 and
      // hides the panel, so the next slide-in starts clean.
      paint.visibility = View.VISIBLE
      paint.animate()
          .translationYBy(yOut)
          .setDuration(300)
          .setInterpolator(FastOutSlowInInterpolator())
          .setListener(listener)
          .start()
    }
  }

  override fun isEditing(): Boolean {
    return editing
  }

  @OnClick(R.id.textColorContainer)
  fun textColorClick() {
    // Tapping the row toggles the switch, which runs its change listener as if the switch itself
    // were tapped.
    textColorSwitch.isChecked = !textColorSwitch.isChecked
  }

  @OnClick(R.id.close_theme)
  fun closeThemeClick() {
    setEditing(null)
  }

  override fun showShareDialog(event: Event) {

    // Closes the theme panel first, so its listeners are detached before the dialog opens.
    if (editing) {
      setEditing(null)
    }

    AlertDialog.Builder(activity, R.style.LightDialog)
        .setAdapter(object : BaseAdapter() {
          override fun getItem(index: Int): Any = itemAt(index)

          override fun getItemId(id: Int): Long = id.toLong()

          // Shows three rows: 0 is an animated GIF, 1 a still image, 2 an invite link.
          override fun getCount(): Int = 3

          @SuppressLint("ViewHolder")
          override fun getView(index: Int, view: View?, parent: ViewGroup?): View {
            val view = LayoutInflater.from(context).inflate(R.layout.share_item, null)

            val title = view.findViewById<TextView>(R.id.title)
            val subtitle = view.findViewById<TextView>(R.id.subtitle)
            val icon = view.findViewById<ImageView>(R.id.icon)
            val pro = view.findViewById<TextView>(R.id.pro)
            icon.setColorFilter(event.color, PorterDuff.Mode.SRC_IN)

            when (index) {
              0 -> {
                title.setText(R.string.animated_gif)
                subtitle.setText(R.string.share_your_excitement)
                icon.setImageResource(R.drawable.baseline_movie_creation_black_24)
              }
              1 -> {
                title.setText(R.string.still_image)
                subtitle.setText(R.string.let_your_friends_know)
                icon.setImageResource(R.drawable.baseline_insert_photo_black_24)
              }
              2 -> {
                title.setText(R.string.send_invite)
                subtitle.setText(R.string.send_link_to_event)
                icon.setImageResource(R.drawable.baseline_insert_link_black_24)
              }
              -1 -> { // meme
                title.setText(R.string.generate_meme)
                subtitle.setText(R.string.automatic_dank_memes)
                icon.setImageResource(R.drawable.memes_24dp_black)

                if (event.isPast) {
                  subtitle.setText(R.string.only_available_for_future_events)
                  view.isEnabled = false
                  title.alpha = 0.5f
                  subtitle.alpha = 0.5f
                  icon.alpha = 0.5f
                }
              }
            }

            // The pro label appears only on the GIF row, and only for users who have not
            // purchased.
            pro.visibility = if (!index.equals(0) || Prefs.isEnabled(context, Prefs.purchased)) View.GONE else View.VISIBLE

            return view
          }

          fun itemAt(index: Int): Int {
            return index
          }
        }, { dialog, which ->
          if (which == 0 && !Prefs.isEnabled(context, Prefs.purchased)) {
            launchUpgrade()
          } else if (which == 2) {
            val composedIntent = Intent(Intent.ACTION_SEND)
            // Shares a text message with the event's link, built by EventUrl, through the system
            // share chooser.
            composedIntent.putExtra(Intent.EXTRA_TEXT, "Open this link to add event to Hurry:\n\n${EventUrl.toUrl(event)}")
            composedIntent.type = "text/plain"

            composedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(Intent.createChooser(composedIntent, resources.getString(R.string.share)))
          } else if (which != -1) {
            // Blocks the screen with a dialog that cannot be cancelled while the image is built;
            // success and error both dismiss it.
            progressDialog = ProgressDialog(context, R.style.LightDialog).apply {
              setTitle(R.string.creating_image)
              setMessage(resources.getString(R.string.this_may_take_a_few_seconds))
              setCancelable(false)
              isIndeterminate = true
            }

            progressDialog?.show()

            // Row 0 renders a GIF and any other row renders a still image; the share itself comes
            // from prepareShare.
            subscribeOnIoObserveOnMain(EventImages.prepareShare(
                activity!!, event, imageCache!!,
                if (which != 0) EventImages.ShareMode.STILL else EventImages.ShareMode.GIF))
                .subscribe({
                  progressDialog?.cancel()
                }, {
                  it.printStackTrace()
                  progressDialog?.cancel()
                  Toast.makeText(context, R.string.sorry_that_didnt_work, Toast.LENGTH_SHORT).show()
                })
          }
        })
        .show()
  }

  inner class ClampInterpolator(private val threshold: Float) : Interpolator {
    override fun getInterpolation(input: Float): Float {
      // Scales time so the animation finishes at the threshold and then holds; with 0.5, input
      // 0.25 gives 0.5 and 0.6 gives 1.
      return Math.min(1f, input / threshold)
    }
  }

  override fun onEventClick(event: Event) {}

  override fun onBackPressed(): Boolean {
    // Back closes the unlock prompt first and the theme panel second, and only then falls back to
    // the base handling.
    if (unlockVisible) {
      setUnlockVisible(false)
      return true
    }
    if (editing) {
      setEditing(null)
      return true
    }
    return super.onBackPressed()
  }

  override fun isHistoryMode(): Boolean = history

  companion object {
    fun buildArgs(history: Boolean = false, autoStart: Boolean = true,
                  event: Event? = null, shareMode: Boolean = false): Bundle {
      // Writes the same keys that onActivityCreated, setHistory and showEvents read back: history,
      // id and share.
      return Bundle().apply {
        putBoolean("autoStartAnimation", autoStart)
        putBoolean("history", history)
        putString("id", event?.id)
        putBoolean("share", shareMode)
      }
    }

    fun createLayoutManager(recyclerView: RecyclerView, adapter: EventsAdapter,
                            yTranslation: Float = -dpToPx(60)): RecyclerView.LayoutManager {
      // Adds 20dp of space between items and turns off item animations, which setEditing turns on
      // only while editing.
      recyclerView.addItemDecoration(VerticalSpaceDecoration(dpToPx(20).toInt()))
      recyclerView.itemAnimator = null
      val screenHeight = ScreenUtils.getScreenHeight(recyclerView.context)
      return object : LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false) {
        // Lay out an extra screen of items before they scroll into view.
        override fun getExtraLayoutSpace(state: RecyclerView.State?): Int {
          // Lays out one extra list height of items, or the screen height before the list has been
          // measured.
          return if (recyclerView.height > 0) recyclerView.height else screenHeight
        }
      }
    }
  }
}

// Event's getter functions, read as properties in this file.
private val Event.gradient get() = getGradient()
private val Event.color get() = getColor()
private val Event.imageOpacity get() = getImageOpacity()
private val Event.isPast get() = isPast()

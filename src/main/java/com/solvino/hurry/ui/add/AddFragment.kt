/*
 * Runs the screen for creating or editing an event, where the user sets a name, time, place,
 * repeat rule, type, units and photo mode. Choices from dialogs and other activities land in
 * private fields such as eventTime, latLng, photoUri and the recur values. updateEventFromViews
 * merges those fields and the spinner positions into the single `event` object, and save hands
 * that object to the presenter. showEvent works the other way, filling the fields and views from
 * an Event taken from arguments or a deep link. Results from the place picker, the calendar picker
 * and the image picker all come back through onActivityResult, which tells them apart by request
 * code.
 */
package com.solvino.hurry.ui.add

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.transition.TransitionManager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.Toolbar
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import butterknife.BindView
import butterknife.OnClick
import com.count.dowsan.R
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.gms.maps.model.LatLng
import com.solvino.hurry.model.annotation.EventImageLoader
import com.solvino.hurry.model.annotation.EventUrl
import com.solvino.hurry.model.annotation.subscribeOnIoObserveOnMain
import com.solvino.hurry.model.entity.Event
import com.solvino.hurry.model.entity.EventType
import com.solvino.hurry.model.entity.PhotoType
import com.solvino.hurry.model.entity.RecurAnnualMonth
import com.solvino.hurry.model.entity.RecurAnnualType
import com.solvino.hurry.model.entity.RecurAnnualWeekday
import com.solvino.hurry.model.entity.RecurType
import com.solvino.hurry.model.entity.UnitType
import com.solvino.hurry.model.source.TypeConverters
import com.solvino.hurry.ui.UiModule
import com.solvino.hurry.ui.calendar.CalendarActivity
import com.solvino.hurry.ui.calendar.CalendarFragment
import com.solvino.hurry.ui.photo.PhotoActivity
import com.solvino.hurry.ui.photo.PhotoFragment
import com.solvino.hurry.utils.App
import com.solvino.hurry.utils.Prefs
import com.solvino.hurry.utils.ScreenUtils
import com.solvino.hurry.utils.SingleFragmentActivity
import com.solvino.placepicker.CombinedTransition
import com.solvino.hurry.utils.base.BaseFragment
import com.solvino.hurry.utils.dpToPx
import com.solvino.hurry.utils.api.ImagePicker
import com.solvino.hurry.utils.api.LocationHelper
import com.solvino.hurry.utils.tintToolbar
import com.solvino.hurry.widgets.WidgetRegistry
import com.solvino.placepicker.PlacePickerActivity
import com.solvino.placepicker.RxGeocoder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import javax.inject.Inject

class AddFragment : BaseFragment(), AddContract.View {

  companion object Args {

    /**
     * Stores only the event id under "id". getEventId reads it back, and its presence makes the
     * delete menu item visible.
     */
    fun createArguments(event: Event): Bundle {
      val bundle = Bundle()
      bundle.putString("id", event.id)
      return bundle
    }

  }

  /**
   * Each label array pairs by index with the values array after it. The getSelected methods take
   * the spinner position, index into the values array and pass the result to the enum's valueOf.
   * So both arrays of a pair must have the same length and order, and every value must be an exact
   * constant name. The arrays are lazy because resources are only reachable once the fragment is
   * attached.
   */
  private val TYPE_STRINGS: Array<String> by lazy { resources.getStringArray(R.array.type) }
  private val TYPE_VALUES: Array<String> by lazy { resources.getStringArray(R.array.typeValues) }
  private val PHOTOS_STRINGS: Array<String> by lazy { resources.getStringArray(R.array.photosType) }
  private val PHOTOS_VALUES: Array<String> by lazy {
    resources.getStringArray(R.array.photosTypeValues)
  }
  private val UNIT_STRINGS: Array<String> by lazy { resources.getStringArray(R.array.unitType) }
  private val UNIT_VALUES: Array<String> by lazy { resources.getStringArray(R.array.unitTypeValues) }

  /**
   * Checked first in onActivityResult. Any RESULT_OK that matches neither this code nor the
   * calendar code is handled as an image-picker result.
   */
  val placeRequestCode = 1

  /**
   * These view properties are lateinit, so reading one before it has been assigned throws
   * UninitializedPropertyAccessException.
   */
  lateinit var optionalItems: LinearLayout
  lateinit var optionalArrow: ImageView
  lateinit var optionalHeader: FrameLayout
  lateinit var type: Spinner
  lateinit var name: EditText
  lateinit var unitType: Spinner
  lateinit var toolbar: Toolbar
  lateinit var whereLink: TextView
  lateinit var photosType: Spinner
  lateinit var repeatLink: TextView
  lateinit var container: LinearLayout
  lateinit var whenLink: TextView
  lateinit var saveButton: Button
  lateinit var appBar: AppBarLayout
  lateinit var scrollView: NestedScrollView
  lateinit var selectedPhotoPreview: SimpleDraweeView

  @OnClick fun toggleOptional() {
    // The delayed transition has to start before the visibility change, so the change is animated.
    // The arrow turns to 180 degrees when the section opens and back to 0 when it closes.
    TransitionManager.beginDelayedTransition(scrollView, CombinedTransition())
    if (optionalItems.visibility == View.GONE) {
      optionalItems.visibility = View.VISIBLE
      optionalArrow.animate().rotation(180f).setDuration(300).start()
    } else {
      optionalItems.visibility = View.GONE
      optionalArrow.animate().rotation(0f).setDuration(300).start()
    }
  }

  /**
   * A null latLng means no place has been picked, and the event then gets 0.0 for both
   * coordinates. An eventTime of 0 means no time has been set: save refuses it and the label shows
   * the choose_date text.
   */
  private var latLng: LatLng? = null
  private var eventTime: Long = 0
  private var photoUri: Uri? = null
  private var progressDialog: ProgressDialog? = null
  /**
   * The presenter stays null until initViews injects it, which is why the toolbar and save use ?.
   * calls on it.
   */
  @Inject @JvmField var presenter: AddContract.Presenter? = null

  private fun setupToolbar() {
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
    toolbar.setNavigationOnClickListener { finish() }
    toolbar.inflateMenu(R.menu.add)
    toolbar.setOnMenuItemClickListener {
      when (it.itemId) {
        R.id.reset -> {
          // Reset sets the time to now and refreshes the label only. Other fields are left as they
          // are.
          eventTime = System.currentTimeMillis()
          updateWhenLabel(eventTime)
        }
        R.id.delete -> {
          // The presenter deletes only when the positive button is tapped. Cancel and back dismiss
          // the dialog without deleting.
          AlertDialog.Builder(activity, R.style.LightDialog)
              .setTitle(R.string.are_you_sure_you_want_to_delete)
              .setNegativeButton(R.string.cancel, null)
              .setPositiveButton(R.string.delete, { _, _ ->
                presenter?.deleteEvent()
              })
              .setCancelable(true)
              .show()
        }
        R.id.calendar -> {
          // CalendarActivity opens only after READ_CALENDAR is granted. Its result comes back
          // under CalendarFragment.REQUEST_CODE and is handled in the calendar branch of
          // onActivityResult.
          LocationHelper.INSTANCE.requestPermissions(activity as LocationHelper.PermissionProvider,
              arrayOf(Manifest.permission.READ_CALENDAR))
              .subscribe({ granted ->
                if (granted) {
                  activity!!.startActivityForResult(Intent(activity,
                      CalendarActivity::class.java), CalendarFragment.REQUEST_CODE)
                }
              })
        }
      }
      // Returns true for every item, so each menu click counts as consumed.
      true
    }
    // Delete is offered only when the arguments carry an id.
    toolbar.menu.findItem(R.id.delete).isVisible = eventId != null
    appBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
      override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        if (toolbar == null) return
        // verticalOffset runs from 0 when expanded to -totalScrollRange when collapsed, so offset
        // runs from 0 up to the range. For example, with a range of 200 and an offset of 100, the
        // status bar alpha is 100/200*50 = 25.
        val offset = -verticalOffset.toFloat()

        // Status bar darkens as the app bar collapses
        activity?.window?.statusBarColor = Color.argb((offset / (appBarLayout.totalScrollRange *
            1f) * 50).toInt(), 0, 0, 0)

        // Toolbar tint and status bar icons follow the collapse
        appBarLayout.apply {
          // The tint goes from 255 (white) when expanded to 0 (black) when collapsed. With a range
          // of 200 and an offset of 100 it is 127. The light status bar turns on once color drops
          // below 100, which is past about 61% of the range.
          val color = ((1 - (offset / (totalScrollRange * 1f))) * 255).toInt()
          toolbar.tintToolbar(Color.rgb(color, color, color))
          if (activity is SingleFragmentActivity<*>) {
            (activity as SingleFragmentActivity<*>).setLightStatusBar(color < 100)
          }
        }
      }
    })

    // This requires the name field to have a start compound drawable, because index 0 is
    // dereferenced without a null check.
    name.compoundDrawablesRelative[0].setColorFilter(
        resources.getColor(R.color.statusBar), PorterDuff.Mode.SRC_IN)
  }

  private fun setupSpinners() {
    type.adapter = ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, TYPE_STRINGS)
    unitType.adapter = ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
        UNIT_STRINGS)
    photosType.adapter = ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
        PHOTOS_STRINGS)
    photosType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 1 of the photo spinner starts the image picker. The listener also fires when a
        // selection is set in code, for example from showEvent, so the debounce stops a restored
        // selection from opening the picker. The picked image comes back through the last branch
        // of onActivityResult.
        if (isPastDebounce() && position == 1) {
          ImagePicker.INSTANCE.pickImage(activity!!)
        }
      }
      override fun onNothingSelected(parent: AdapterView<*>?) {
      }
    }
  }

  override fun finish() {
    activity?.finish()
  }

  private fun shakeView(view: TextView) {
    // The view moves 20 dp, and CycleInterpolator(3) turns that into three back-and-forth swings
    // over 600 ms, about 200 ms each.
    val animation = TranslateAnimation(0F, 20.dpToPx().toFloat(), 0F, 0F)
    animation.duration = 600
    animation.interpolator = CycleInterpolator(3F)
    view.startAnimation(animation)
  }

  @OnClick fun save() {
    // The fields are synced first so that the checks read current values. The name is checked
    // before the time, and failing either check returns before the presenter is called.
    updateEventFromViews()
    if (event.name.isBlank()) {
      Toast.makeText(activity, R.string.you_did_not_enter_a_name, Toast.LENGTH_SHORT).show()
      shakeView(name)
      return
    }
    if (event.time == 0L) {
      Toast.makeText(activity, R.string.you_did_not_enter_a_time, Toast.LENGTH_SHORT).show()
      shakeView(whenLink)
      return
    }
    presenter?.saveEvent(event)
    // Widgets are refreshed and the lastEdited preference is set to now even when the presenter is
    // still null.
    WidgetRegistry.updateAllWidgets(this.context)
    Prefs.INSTANCE.setLong(activity!!, Prefs.INSTANCE.lastEdited, System.currentTimeMillis())
  }

  /**
   * These hold the repeat choices until they are copied into the event. They are nullable because
   * showEvent copies them straight from an event.
   */
  private var recurType: RecurType? = RecurType.NONE
  /**
   * Holds a count of days for CUSTOM and a count of months for CUSTOM_MONTHS. The same field
   * serves both.
   */
  private var customRecurDays: Int? = 1
  private var recurAnnualType: RecurAnnualType? = RecurAnnualType.FIRST
  private var recurAnnualMonth: RecurAnnualMonth? = RecurAnnualMonth.JAN
  private var recurAnnualWeekday: RecurAnnualWeekday? = RecurAnnualWeekday.MONDAY

  private fun updateEventFromViews() {
    val name = name.text.toString()
    // Every call overwrites all of these fields on `event`. `added` becomes the current time on
    // every sync, including the sync done by saveInstanceState.
    event.id = eventId ?: ""
    event.name = name
    event.time = eventTime
    event.added = System.currentTimeMillis()
    event.latitude = latLng?.latitude ?: 0.0
    event.longitude = latLng?.longitude ?: 0.0
    event.type = getSelectedEventType()
    event.photos = getSelectedPhotoType()
    event.units = getSelectedUnitType()
    // photoUri is copied whatever photo type is selected.
    event.photoUri = photoUri
    event.recurType = recurType
    event.customRecurDays = customRecurDays
    event.recurAnnualMonth = recurAnnualMonth
    event.recurAnnualType = recurAnnualType
    event.recurAnnualWeekday = recurAnnualWeekday
  }

  @OnClick fun whereClick() {
    // The place picker opens only after location permission is granted. It starts at the current
    // place if one is set, and its result returns under placeRequestCode.
    LocationHelper.INSTANCE.requestLocationPermissions(activity as LocationHelper.PermissionProvider)
        .subscribe { granted ->
          if (granted) {
            val builder = PlacePickerActivity.Builder()
            latLng?.let {
              builder.withDefaultLocation(it.latitude, it.longitude)
            }
            builder.withButtonText(resources.getString(R.string.delete))
            builder.withLongPressText(resources.getString(R.string.long_press_on_the_map))
            builder.withPickButtonText(resources.getString(R.string.choose_place))
            builder.withErrorText(resources.getString(R.string.couldnt_find_that))
            builder.withSearchHint(resources.getString(R.string.search_for_places))
            PlacePickerActivity.start(activity!!, placeRequestCode, builder)
          }
        }
  }

  @OnClick fun repeatClick() {
    AlertDialog.Builder(activity)
        .setTitle(R.string.does_this_event_repeat)
        .setItems(R.array.recurType, { _, which ->
          val dataArray = resources.getStringArray(R.array.recurTypeValues)
          // The tapped index is looked up in recurTypeValues and converted by TypeConverters. So
          // recurType and recurTypeValues must list their entries in the same order.
          recurType = TypeConverters().stringToRecurType(dataArray[which])
          // The label is refreshed at once. The follow-up dialogs below refresh it again once
          // their value is chosen.
          updateRepeatLabel()
          if (recurType == RecurType.CUSTOM) {
            // The days picker allows 1 to 5000 and starts at the current custom count. Its dialog
            // cannot be cancelled, so the user has to confirm a value.
            val picker = NumberPicker(activity)
            picker.maxValue = 5000
            picker.minValue = 1
            picker.value = customRecurDays ?: 1
            AlertDialog.Builder(activity)
                .setTitle(R.string.how_many_days)
                .setView(picker)
                .setPositiveButton(R.string.done, { _, _ ->
                  customRecurDays = picker.value
                  updateRepeatLabel()
                })
                .setCancelable(false)
                .show()
          } else if (recurType == RecurType.CUSTOM_MONTHS) {
            // The months picker allows 1 to 100 and shares customRecurDays with the days picker.
            val picker = NumberPicker(activity)
            picker.maxValue = 100
            picker.minValue = 1
            picker.value = customRecurDays ?: 1
            AlertDialog.Builder(activity)
                .setTitle(R.string.how_many_months)
                .setView(picker)
                .setPositiveButton(R.string.done, { _, _ ->
                  customRecurDays = picker.value
                  updateRepeatLabel()
                })
                .setCancelable(false)
                .show()
          } else if (recurType == RecurType.ANNUAL) {
            // The annual rule is chosen through three chained dialogs: weekday, then ordinal, then
            // month. Each choice is stored as soon as it is tapped, but the label is only
            // refreshed after the month. Leaving the chain early keeps the earlier choices without
            // showing them.
            val options = RecurAnnualWeekday.values()
            AlertDialog.Builder(activity)
                .setItems(options.map { it.weekday }.toTypedArray(), { _, which ->
                  recurAnnualWeekday = options[which]
                  val types = RecurAnnualType.values()
                  AlertDialog.Builder(activity)
                      .setItems(types.map {
                        // The ordinal labels are built with the weekday that was just picked, for
                        // example the second of a given weekday.
                        val weekday = recurAnnualWeekday?.weekday ?: ""
                        when (it) {
                          RecurAnnualType.FIRST -> resources.getString(R.string.first_weekday, weekday)
                          RecurAnnualType.SECOND -> resources.getString(R.string.second_weekday, weekday)
                          RecurAnnualType.THIRD -> resources.getString(R.string.third_weekday, weekday)
                          RecurAnnualType.FOURTH -> resources.getString(R.string.fourth_weekday, weekday)
                          else -> resources.getString(R.string.last_weekday, weekday)
                        }
                      }.toTypedArray(), { _, which ->
                        recurAnnualType = types[which]
                        val months = RecurAnnualMonth.values()
                        AlertDialog.Builder(activity)
                            .setItems(
                                months.map {
                                  // The month names come from the enum, which needs a non-null
                                  // context.
                                  it.getMonth(context!!)
                                }.toTypedArray(), { _, which ->
                              recurAnnualMonth = months[which]
                              updateRepeatLabel()
                            })
                            .show()

                      })
                      .show()
                })
                .show()
          }
        })
        .show()
  }

  @OnClick fun whenClick() {
    // The pickers start at the stored time, or at now when eventTime is 0.
    val currentTime = Calendar.getInstance()
    if (eventTime != 0L) {
      currentTime.timeInMillis = eventTime
    }
    // The date is picked first and then the time. Seconds and milliseconds are zeroed, so stored
    // times always fall on a whole minute. The month is 0-based in both DatePicker and Calendar,
    // so it passes through unchanged: 5 March gives month = 2.
    DatePickerDialog(
        activity,
        DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
          TimePickerDialog(
              activity,
              TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                eventTime = Calendar.getInstance()
                    .apply {
                      set(Calendar.YEAR, year)
                      set(Calendar.MONTH, month)
                      set(Calendar.DAY_OF_MONTH, dayOfMonth)
                      set(Calendar.HOUR_OF_DAY, hour)
                      set(Calendar.MINUTE, minute)
                      set(Calendar.SECOND, 0)
                      set(Calendar.MILLISECOND, 0)
                    }
                    .time.time
                updateWhenLabel(eventTime)
              },
              currentTime.get(Calendar.HOUR_OF_DAY),
              currentTime.get(Calendar.MINUTE),
              DateFormat.is24HourFormat(activity))
              .show()
        },
        currentTime.get(Calendar.YEAR),
        currentTime.get(Calendar.MONTH),
        currentTime.get(Calendar.DAY_OF_MONTH)
    ).show()
  }

  private fun updateWhenLabel(time: Long) {
    // The date is formatted first and then replaced when time is 0, so an unset time never shows
    // the epoch date.
    whenLink.text = ScreenUtils.dateFormat.format(time)
    if (time == 0L) whenLink.setText(R.string.choose_date)
  }

  private fun updateRepeatLabel() {
    // NONE, null and any type not listed fall through to the add_repeat prompt.
    repeatLink.text = when (recurType) {
      RecurType.WEEK -> {
        resources.getString(R.string.every_week)
      }
      RecurType.TWO_WEEK -> {
        resources.getString(R.string.every_2_weeks)
      }
      RecurType.MONTH -> {
        resources.getString(R.string.every_month)
      }
      RecurType.YEAR -> {
        resources.getString(R.string.every_year)
      }
      RecurType.CUSTOM -> {
        resources.getString(R.string.amount_days, customRecurDays)
      }
      RecurType.CUSTOM_MONTHS -> {
        resources.getString(R.string.amount_months, customRecurDays)
      }
      RecurType.ANNUAL -> {
        // An empty weekday string is used when none is set, so the format still gets an argument.
        val weekday = recurAnnualWeekday?.weekday ?: ""
        // RecurAnnualMonth.EVERY picks the strings that name only the weekday. Any other month
        // picks the strings that also insert the month name.
        if (recurAnnualMonth == RecurAnnualMonth.EVERY) {
          when (recurAnnualType) {
            RecurAnnualType.FIRST -> {
              resources.getString(R.string.first_weekday, weekday)
            }
            RecurAnnualType.SECOND -> {
              resources.getString(R.string.second_weekday, weekday)
            }
            RecurAnnualType.THIRD -> {
              resources.getString(R.string.third_weekday, weekday)
            }
            RecurAnnualType.FOURTH -> {
              resources.getString(R.string.fourth_weekday, weekday)
            }
            else -> {
              resources.getString(R.string.last_weekday, weekday)
            }
          }
        } else {
          val month = recurAnnualMonth?.getMonth(context!!) ?: ""
          when (recurAnnualType) {
            RecurAnnualType.FIRST -> {
              resources.getString(R.string.first_weekday_in_month, weekday, month)
            }
            RecurAnnualType.SECOND -> {
              resources.getString(R.string.second_weekday_in_month, weekday, month)
            }
            RecurAnnualType.THIRD -> {
              resources.getString(R.string.third_weekday_in_month, weekday, month)
            }
            RecurAnnualType.FOURTH -> {
              resources.getString(R.string.fourth_weekday_in_month, weekday, month)
            }
            else -> {
              resources.getString(R.string.last_weekday_in_month, weekday, month)
            }
          }

        }
      }
      else -> {
        resources.getString(R.string.add_repeat)
      }
    }
  }

  private fun getSelectedEventType(): EventType {
    // This throws if the spinner has no selection (position -1) or if the stored value is not an
    // EventType name. The same holds for the two methods below.
    return EventType.valueOf(TYPE_VALUES[type.selectedItemPosition])
  }

  private fun getSelectedPhotoType(): PhotoType {
    return PhotoType.valueOf(PHOTOS_VALUES[photosType.selectedItemPosition])
  }

  private fun getSelectedUnitType(): UnitType {
    return UnitType.valueOf(UNIT_VALUES[unitType.selectedItemPosition])
  }

  override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?):
      View? {
    // attachToRoot is false because the fragment machinery adds the returned view to its
    // container.
    return inflater.inflate(R.layout.fragment_add, viewGroup, false)
  }

  /**
   * This is not the Fragment onSaveInstanceState override, so it runs only when something calls
   * it. It syncs the views into `event` before storing it under "event" with the restoring flag.
   */
  fun saveInstanceState(outState: Bundle) {
    outState.putBoolean("restoring", true)
    updateEventFromViews()
    outState.putParcelable("event", event)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Setup must come before showEvent, because showEvent sets spinner selections that need the
    // adapters set up here.
    setupToolbar()
    setupSpinners()
    updateRepeatLabel()

    if (isEditing) {
      // When isEditing is true, the arguments must hold an Event under "event", or the !! throws.
      val restoredEvent = arguments?.getParcelable<Event>("event")!!
      println("EVENT " + restoredEvent.name)
      showEvent(restoredEvent)
    }
    // Loads the fixed image sources given here into the photo preview, then dims it to 22%
    // opacity.
    EventImageLoader.companion.loadImage(selectedPhotoPreview,
        Uri.parse("https://media2.giphy.com/media/gCl6a4LcP5ke4/giphy_s.gif"),
        "https://media.giphy.com/media/gCl6a4LcP5ke4/giphy.webp", true)
    selectedPhotoPreview.alpha = 0.22f

    activity?.intent?.let { intent ->
      val deepLink = intent.dataString ?: intent.extras?.getString(Intent.EXTRA_TEXT)
      if (!deepLink.isNullOrBlank()) {
        // The link is applied only when not restoring, so a restored event is not overwritten. A
        // link that fails to parse only logs the error and shows a toast.
        if (!isEditing) {
          try {
            showEvent(EventUrl.fromUrl(deepLink!!))
          } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, R.string.invalid_url, Toast.LENGTH_SHORT).show()
          }
        }
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == placeRequestCode && resultCode == Activity.RESULT_OK && data != null) {
      val latitude = data.getDoubleExtra("latitude", 0.0)
      val longitude = data.getDoubleExtra("longitude", 0.0)
      // A result of exactly 0,0 counts as no place chosen. A latitude of 0 with a longitude of 10
      // is still accepted.
      if (latitude != 0.0 || longitude != 0.0) {
        latLng = LatLng(latitude, longitude)
        whereLink.setText(R.string.edit)
      }
    } else if (requestCode == CalendarFragment.REQUEST_CODE && resultCode == android.app.Activity.RESULT_OK) {
      // The calendar branch needs a non-null intent because of the !!. The name and time are
      // applied at once.
      val calendarEntry = CalendarFragment.CalendarEntry.fromIntent(data!!)
      name.setText(calendarEntry.name)
      name.setSelection(calendarEntry.name.length)
      eventTime = calendarEntry.time
      updateWhenLabel(eventTime)
      val entryLocation = calendarEntry.location
      if (entryLocation.isNotEmpty()) {
        // The entry's location text is geocoded off the main thread, and latLng updates later on
        // the main thread. A failure only logs, leaving any earlier place in place.
        RxGeocoder.geocode(context!!,entryLocation)
            .subscribeOnIoObserveOnMain()
            .subscribe({ place ->
              latLng = LatLng(place.latitude, place.longitude)
              whereLink.setText(R.string.edit)
            }, { it.printStackTrace() })
      }
    } else if (resultCode == Activity.RESULT_OK) {
      // The dialog cannot be cancelled while ImagePicker resolves the result off the main thread.
      // It is closed on both success and error.
      progressDialog = ProgressDialog(context, R.style.LightDialog)
      progressDialog?.setTitle(R.string.creating_image)
      progressDialog?.setMessage(resources.getString(R.string.this_may_take_a_few_seconds))
      progressDialog?.setCancelable(false)
      progressDialog?.isIndeterminate = true
      progressDialog?.show()
      ImagePicker.INSTANCE.resolveResult(context!!, requestCode, resultCode, data)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({ resultUri ->
            if (resultUri == Uri.EMPTY) {
              // Uri.EMPTY means no usable image, so the photo spinner goes back to position 0,
              // which the selection listener does not act on.
              photosType.setSelection(0)
              Toast.makeText(activity, R.string.sorry_that_didnt_work, Toast.LENGTH_SHORT).show()
            } else {
              setPhotoUri(resultUri)
            }
            progressDialog?.cancel()
          }) { error ->
            error.printStackTrace()
            progressDialog?.cancel()
            Toast.makeText(activity, R.string.sorry_that_didnt_work, Toast.LENGTH_SHORT).show()
          }
    }
  }

  private fun setPhotoUri(uri: Uri) {
    // Only stores the uri. The preview view is not changed here.
    photoUri = uri
  }

  override fun showEvent(event: Event) {
    name.setText(event.name)
    name.setSelection(event.name.length)
    if (event.hasLocation()) {
      latLng = LatLng(event.latitude, event.longitude)
      whereLink.setText(R.string.edit)
    }
    // After this, `event` is the passed object itself, so later syncs write into that same
    // instance.
    this.event = event
    recurAnnualType = event.recurAnnualType
    recurAnnualMonth = event.recurAnnualMonth
    recurAnnualWeekday = event.recurAnnualWeekday
    customRecurDays = event.customRecurDays
    recurType = event.recurType
    eventTime = event.time
    updateRepeatLabel()
    updateWhenLabel(eventTime)
    // The spinners are selected by finding the enum name in the values arrays. When units is null,
    // the first unit value is looked up, which selects position 0.
    type.setSelection(TYPE_VALUES.indexOf(event.type.name))
    photosType.setSelection(PHOTOS_VALUES.indexOf(event.photos.name))
    unitType.setSelection(UNIT_VALUES.indexOf(event.units?.name ?: UNIT_VALUES[0]))
    // The stored photo uri is taken over only for PhotoType.USER.
    if (event.photos == PhotoType.USER) {
      event.photoUri?.let {
        setPhotoUri(it)
      }
    }
  }

  // Photo type selections within 500 ms of creation don't open the image picker
  fun isPastDebounce(): Boolean {
    // Compares the current time with openedAt. A selection 300 ms after creation returns false,
    // and one at 600 ms returns true.
    return System.currentTimeMillis() - openedAt > 500
  }

  /**
   * Set when the fragment instance is constructed, not when its view is created.
   */
  private var openedAt = System.currentTimeMillis()

  override fun showWebPhotos(event: Event) {
    // Opens the photo screen with arguments built from the given event.
    startActivity(Intent(activity, PhotoActivity::class.java).putExtras(PhotoFragment.companion.createArguments(event)))
  }

  override fun getEventId(): String? =
    arguments?.getString("id")

  override fun isEditing(): Boolean =
    arguments?.getBoolean("restoring", false) ?: false

  override fun initViews() {
    (App.appComponentLazy.uiComponentBuilder()
        .uiModule(UiModule(activity))
        .build()
        .inject(this@AddFragment))
    attachPresenter(presenter!!, this)
  }

  /**
   * The working event. showEvent replaces it, updateEventFromViews overwrites its fields, and save
   * and saveInstanceState read it.
   */
  private var event: Event = Event()

  override fun onDestroyView() {
    super.onDestroyView()
  }
}

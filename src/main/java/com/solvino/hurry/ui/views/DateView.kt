package com.solvino.hurry.ui.views

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.widget.TextView

/**
 * Today's date under the clock in the header of the events list, e.g. "Monday, December 16".
 */
class DateView : TextView {
  constructor(context: Context) : super(context)
  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

  fun updateText() {
    text = DateUtils.formatDateTime(context, System.currentTimeMillis(),
        DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR)
  }
}

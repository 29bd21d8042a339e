/*
 * Draws a countdown of days, hours, minutes and seconds in fourteen fixed slots, with a title
 * above each group. setTime and onTick refill the slots through updateDigits and flag which
 * characters changed. onProgress turns the ticker's progress into a scale that onDraw applies only
 * to those flagged characters. onDraw lays the occupied slots out left to right using per-slot
 * widths and, in RTL layouts, shifts the whole row to the right edge.
 */
package com.solvino.hurry.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.View
import com.count.dowsan.R
import com.solvino.hurry.model.entity.Event
import com.solvino.hurry.utils.AnimationTicker
import com.solvino.hurry.utils.dpToPx
import com.solvino.hurry.utils.getBlackTypeface

class CountdownCanvasView : View, AnimationTicker.Ticker {
  constructor(context: Context) : super(context) {
    updateDigits()
  }

  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
    updateDigits()
    this.attributeSet = attributeSet
  }

  private var history = false
  private var time = -1L
  /**
   * Fourteen slots with room for five day digits; once filled, slots 5, 8 and 11 hold the spaces
   * between groups.
   */
  private val digits = arrayOf<Char?>('0', '0', '0', '0', '0', null, '0', '0', null, '0', '0', null, '0', '0')
  /**
   * Runs parallel to digits: written by updateDigits and read by onDraw.
   */
  private val changed = arrayOf(false, false, false, false, false, false, false, false, false, false, false, false, false, false)
  private var scale = 1F
  /**
   * Read once, so a later change of layout direction is not picked up.
   */
  private val RTL by lazy { ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL }

  val textPaint by lazy {
    Paint().apply {
      isAntiAlias = true
      textSize = 34.dpToPx
      typeface = getBlackTypeface()
      color = Color.WHITE
      textAlign = Paint.Align.CENTER
    }
  }
  val titlePaint by lazy {
    Paint().apply {
      isAntiAlias = true
      textSize = 13.dpToPx
      typeface = Typeface.DEFAULT_BOLD
      color = context.resources.getColor(R.color.countdownText)
      letterSpacing = 0.03f
      textAlign = Paint.Align.LEFT
    }
  }

  private val titles by lazy {
    listOf(R.string.days, R.string.hrs, R.string.mins, R.string.secs)
        .map { context.resources.getString(it).uppercase() }
  }

  override fun onProgress(progress: Float) {
    scale = progress
    invalidate()
  }

  override fun onTick() {
    // Refreshes the digits without invalidating; the new characters appear on the next draw.
    if (isAttachedToWindow && visibility == View.VISIBLE) {
      updateDigits()
    }
  }

  /**
   * Does not refill the digits; the flag applies at the next tick or the next change of time.
   */
  fun setHistory(past: Boolean) {
    history = past
  }

  fun setTime(time: Long) {
    // Setting the same time again skips the refill, so the changed flags are kept.
    if (this.time != time) {
      this.time = time
      updateDigits()
    }
  }

  fun getColor(): Int {
    return textPaint.color
  }

  fun setColors(value: Int) {
    textPaint.color = value
    invalidate()
  }

  fun setTitleColor(value: Int) {
    titlePaint.color = value
    invalidate()
  }

  fun setShadow(floating: Boolean) {
    if (floating) {
      titlePaint.setShadowLayer(15F, 0F, 3F, 0x20000000)
      textPaint.setShadowLayer(15F, 0F, 3F, 0x20000000)
    } else {
      titlePaint.setShadowLayer(0F, 0F, 0F, 0)
      textPaint.setShadowLayer(0F, 0F, 0F, 0)
    }
  }

  var attributeSet: AttributeSet? = null

  // Right-aligns the text in the slots and marks the slots whose character changed
  fun updateDigits() {
    val charsToAdd = formatRemaining()

    // For example, 3 days 4 h 5 min 6 s gives "03 04 05 06", 11 characters, so start is 3 and
    // slots 0 to 2 stay empty.
    val start = (14 - charsToAdd.length)
    // Clears leading slots, so when days shrink from 100 to 99 the string drops from 12 to 11
    // characters and slot 2 no longer shows a stale digit.
    for (i in 0..start - 1) {
      digits[i] = null
    }

    for (i in 0..charsToAdd.length - 1) {
      val digit = charsToAdd[i]
      // A slot counts as changed when it was empty or held another character; when seconds go from
      // 06 to 05, only slot 13 is flagged.
      if (digits[start + i] == null || digits[start + i] != digit) {
        digits[start + i] = digit
        changed[start + i] = true
      } else {
        changed[start + i] = false
      }
    }
  }

  private fun formatRemaining(): String {
    // Every part is padded to at least two digits; days may be longer and then push start lower.
    val event = Event.getTimeUntil(time, history)
    return event.days.toString().padStart(2, '0') + " " +
        event.hours.toString().padStart(2, '0') + " " +
        event.minutes.toString().padStart(2, '0') + " " +
        event.seconds.toString().padStart(2, '0')
  }

  companion object {
    private val narrowWidth = 19
    private val wideWidth = 24
    /**
     * The wide entries sit at slots 5, 8 and 11, where the separating spaces land.
     */
    private val charWidths = listOf(narrowWidth, narrowWidth, narrowWidth, narrowWidth, narrowWidth,
        wideWidth, narrowWidth, narrowWidth, wideWidth, narrowWidth, narrowWidth, wideWidth,
        narrowWidth, narrowWidth).map { it.dpToPx }
    private val titleOffset = 3.dpToPx
    private val titleY = 64.dpToPx
    private val textY = 40.dpToPx
    /**
     * Changed characters scale about a point 13dp above the text baseline.
     */
    private val pivotY = textY - 13.dpToPx
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    var totalOffset = 0.dpToPx
    // Sums the widths of occupied slots and starts at canvas width minus that sum, so the row is
    // right-aligned while the characters keep their left-to-right order.
    if (RTL) {
      for ((i, c) in digits.withIndex()) {
        if (c != null) {
          totalOffset += charWidths[i]
        }
      }
      totalOffset = canvas.width - totalOffset
    }

    var titleIndex = 0
    for ((i, c) in digits.withIndex()) {
      if (c == null) continue
      val width = charWidths[i]
      // The horizontal centre of the slot, which matches the centre-aligned textPaint.
      val pivot = width / 2 + totalOffset

      // A title is drawn above the first character of each group
      if (titleIndex == 0) {
        canvas.drawText(titles[titleIndex], totalOffset + titleOffset, titleY, titlePaint)
        titleIndex++
      } else {
        // A new group starts right after a space slot; i - 1 always exists here because the first
        // occupied slot already took the first title.
        val prev = digits[i - 1]
        if (prev != null && prev == ' ') {
          canvas.drawText(titles[titleIndex], totalOffset + titleOffset, titleY, titlePaint)
          titleIndex++
        }
      }

      // Only changed characters are scaled; restore afterwards keeps the scale from reaching the
      // characters drawn after them.
      if (changed[i]) {
        canvas.save()
        canvas.scale(scale, scale, pivot, pivotY)
      }

      canvas.drawText(c.toString(), pivot, textY, textPaint)

      if (changed[i]) {
        canvas.restore()
      }

      totalOffset += width
    }
  }
}

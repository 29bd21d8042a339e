/*
 * Each tick formats the current time with the device's time format and marks the character
 * positions that differ from the previous text; each progress value then sets the scale used for
 * those marked characters alone.
 */
package com.solvino.hurry.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.solvino.hurry.utils.AnimationTicker
import com.solvino.hurry.utils.UtilsKt
import java.text.DateFormat
import java.util.Date

/**
 * The clock in the header of the events list. Each tick reads the time again; the characters that
 * changed are drawn scaled by the ticker's progress, like the digits of [CountdownCanvasView].
 */
class ClockCanvasView : View, AnimationTicker.Ticker {
  constructor(context: Context) : super(context)
  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

  private val format: DateFormat = android.text.format.DateFormat.getTimeFormat(context)
  private var text = format.format(Date())
  /**
   * All false at first, so nothing scales before the first tick.
   */
  private var changed = BooleanArray(text.length)
  private var scale = 1f

  private val paint = Paint().apply {
    isAntiAlias = true
    textSize = UtilsKt.dpToPx(34)
    typeface = UtilsKt.getBlackTypeface()
    val attributes = context.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
    color = attributes.getColor(0, Color.WHITE)
    attributes.recycle()
    textAlign = Paint.Align.LEFT
  }

  override fun onTick() {
    val now = format.format(Date())
    // Positions past the old text's end count as changed; for example 10:14 to 10:15 marks only
    // the last digit.
    changed = BooleanArray(now.length) { i -> i >= text.length || text[i] != now[i] }
    text = now
    invalidate()
  }

  override fun onProgress(value: Float) {
    scale = value
    invalidate()
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Height is one line of the font plus vertical padding; width comes from the parent's spec.
    val height = (paint.fontSpacing + paddingTop + paddingBottom).toInt()
    setMeasuredDimension(View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
        View.resolveSize(height, heightMeasureSpec))
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // ascent is negative, so this baseline puts the top of the text at the top padding.
    val baseline = paddingTop - paint.ascent()
    var x = paddingStart.toFloat()
    for ((i, c) in text.withIndex()) {
      val width = paint.measureText(c.toString())
      if (changed[i]) {
        canvas.save()
        // The pivot is the character's horizontal center and halfway up its ascent; scale 0 hides
        // it and 1 draws it at full size, and the save/restore pair keeps the scale from reaching
        // the next character.
        canvas.scale(scale, scale, x + width / 2, baseline + paint.ascent() / 2)
      }
      canvas.drawText(c.toString(), x, baseline, paint)
      if (changed[i]) canvas.restore()
      // Advancing by the unscaled width keeps neighbouring characters in place while one scales.
      x += width
    }
  }
}

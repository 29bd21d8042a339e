package com.solvino.hurry.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import com.solvino.hurry.utils.UtilsKt

/**
 * The content of a detail card (notes, map, game). A strip along its top edge is drawn in the
 * accent colour, the colour of the card's event.
 */
class DetailsCardLayout : FrameLayout {
  constructor(context: Context) : super(context)
  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

  private val accentPaint = Paint().apply { isAntiAlias = true }
  private val accentHeight = UtilsKt.dpToPx(4)

  init {
    setWillNotDraw(false)
  }

  fun setAccentColor(color: Int) {
    accentPaint.color = color
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    canvas.drawRect(0f, 0f, width.toFloat(), accentHeight, accentPaint)
  }
}

package com.solvino.hurry.ui.views

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.solvino.hurry.utils.dpToPx

/**
 * A view that just draws a crawling line
 */
class LineCrawler : View {
  constructor(context: Context) : super(context) {
    startAnimation()
  }

  constructor(context: Context, attributeSet: AttributeSet) :
      super(context, attributeSet) {
    startAnimation()
  }

  val strokeWidth = 3.dpToPx().toFloat()
  val radius = 8.dpToPx().toFloat()
  var running = true
  private var animator: ValueAnimator? = null

  private val outlinePaint by lazy {
    Paint().apply {
      color = 0x70cccccc
      strokeWidth = this@LineCrawler.strokeWidth
      pathEffect = DashPathEffect(floatArrayOf(20f, 15f), 0f)
      style = Paint.Style.STROKE
    }
  }

  // Inset by the stroke width so the stroke, centred on the edge, is not clipped. Built at each
  // draw, so it follows the view's current size.
  private val outlineRect get() = RectF(strokeWidth, strokeWidth,
        width * 1.0f - strokeWidth, height * 1.0f - strokeWidth)

  fun startAnimation() {
    // 20 + 15 gives a 35px dash period. 175 is five periods, so restarting at 0 lands on the same
    // pattern and the loop shows no jump.
    val objectAnimator = ObjectAnimator.ofFloat(0f, -175f).apply {
      duration = 4000
      addUpdateListener {
        if (running) {
          outlinePaint.pathEffect = DashPathEffect(floatArrayOf(20f, 15f), it.animatedValue as Float)
          invalidate()
        } else {
          cancel()
        }
      }
      interpolator = LinearInterpolator()
      repeatCount = ValueAnimator.INFINITE
      repeatMode = ValueAnimator.RESTART
    }
    objectAnimator.start()
    animator = objectAnimator
  }

  @SuppressLint("DrawAllocation")
  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    canvas.drawRoundRect(outlineRect, radius, radius, outlinePaint)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // The animator cancels itself on its next update, and onAttachedToWindow starts a new one.
    running = false
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (!running) {
      running = true
      animator?.cancel()
      startAnimation()
    }
  }
}

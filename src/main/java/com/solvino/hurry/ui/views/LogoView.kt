/*
 * Shows a calendar icon with a text strip over its lower part that scrolls upward through a short
 * list of labels, then shrinks the whole view away. play() sizes the strip once the view is laid
 * out and starts runProgressAnimation, which drives RollingText.progress from 0 to 1. When that
 * scroll ends, the view pauses, scales to zero and invokes callback.
 */
package com.solvino.hurry.ui.views

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.count.dowsan.R
import java.util.Calendar

class LogoView : FrameLayout {

  companion object {
    private val duration = 400L
    private val fadeDuration = 200L
    val delay = 200L
  }

  var callback: (() -> Unit)? = null
  /**
   * Assigned in both constructors, so play() can reach it after construction.
   */
  lateinit var rollingText: RollingText

  constructor(context: Context) : super(context) {
    ImageView(context).also {
      addView(it)
      it.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
      it.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
      it.requestLayout()
      val d = android.support.graphics.drawable.VectorDrawableCompat.create(resources, R.drawable.calendar_icon, null)
      it.setImageDrawable(d)
    }

    RollingText(context).also {
      rollingText = it
      addView(it)
      it.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
      (it.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM
      it.requestLayout()
      // The labels are computed once, from the date at construction time.
      it.lines = lines
    }
  }

  constructor(
    context: Context,
    attrs: AttributeSet
  ) : super(context, attrs) {
    ImageView(context).also {
      addView(it)
      it.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
      it.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
      it.requestLayout()
      val d = android.support.graphics.drawable.VectorDrawableCompat.create(resources, R.drawable.calendar_icon, null)
      it.setImageDrawable(d)
    }

    rollingText = RollingText(context).also {
      addView(it)
      it.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
      (it.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM
      it.requestLayout()
      it.lines = lines
    }
  }

  fun play() {
    post {
      // For example, a 200 px tall view gives a 122 px strip.
      rollingText.layoutParams.height = (height * 0.61f).toInt()
      // Reassigning the params object requests a new layout with the changed height.
      rollingText.layoutParams = rollingText.layoutParams
      // Posting again waits for the resized layout, since RollingText.onDraw scales everything by
      // its own height.
      rollingText.post {
        runProgressAnimation()
      }
    }
  }

  // "H" followed by the days of month of the last three days, today last
  val lines: ArrayList<String>
    get() {
      // Each day is inserted at the front, so the list ends oldest first; on the 1st after a
      // 30-day month it reads H, 29, 30, 1.
      val list = ArrayList<String>()
      val cal = Calendar.getInstance()
      for (i in 0..2) {
        list.add(0, cal.get(Calendar.DAY_OF_MONTH).toString())
        cal.add(Calendar.DAY_OF_YEAR, -1)
      }
      list.add(0, "H")
      return list
    }

  fun runProgressAnimation() {
    val animator = ObjectAnimator.ofFloat(0f, 1f)
    // Every animator frame sets progress, whose setter invalidates, so the strip redraws each
    // step.
    animator.addUpdateListener {
      rollingText.progress = it.animatedValue as Float
    }
    animator.startDelay = 0
    animator.duration = duration
    animator.interpolator = android.support.v4.view.animation.FastOutSlowInInterpolator()
    animator.start()

    animator.addListener(object : Animator.AnimatorListener {
      override fun onAnimationRepeat(animation: Animator?) {
      }

      override fun onAnimationEnd(animation: Animator?) {
        // Waits delay ms after the scroll finishes, then shrinks the view over fadeDuration.
        postDelayed({
          clearAnimation()
          this@LogoView.animate()
            .scaleX(0f)
            .scaleY(0f)
            .setInterpolator(android.support.v4.view.animation.FastOutSlowInInterpolator())
            .setListener(object : Animator.AnimatorListener {
              override fun onAnimationRepeat(animation: Animator?) {}
              override fun onAnimationEnd(animation: Animator?) {
                // The callback runs only once the shrink completes, not when the scroll ends.
                callback?.invoke()
              }

              override fun onAnimationCancel(animation: Animator?) {}
              override fun onAnimationStart(animation: Animator?) {}
            })
            .setDuration(fadeDuration)
            .start()
        }, delay)
      }

      override fun onAnimationCancel(animation: Animator?) {}
      override fun onAnimationStart(animation: Animator?) {}
    })
  }

  class RollingText(context: Context) : View(context) {
    /**
     * Ranges from 0, showing the first line, to 1, showing the last.
     */
    var progress = 0f
      set(value) {
        field = value
        invalidate()
      }

    var lines = ArrayList<String>()
      set(value) {
        field = value
        invalidate()
      }

    val paint: Paint by lazy {
      Paint().apply {
        typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
        color = Color.BLACK
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
      }
    }

    override fun onDraw(canvas: Canvas) {
      // Text is 70% of the strip's height, so one line fills one view-height slot.
      paint.textSize = height * 0.7f

      lines.forEachIndexed { i, line ->
        val y = height * i + (height * 0.7) - (progress * height * (lines.size - 1))
        canvas.drawText(line, width / 2f, y.toFloat(), paint)
      }
    }
  }
}

/*
 * Shows a horizontally scrolling row of colour swatches, each drawn from a pair of gradient
 * colours. populate builds one Pickable per pair inside colorLayout and sends each click to
 * selectView. selectView deselects every other child, selects the clicked one, stores its index in
 * selected and, if asked, tells onPickedListener. populate must run before selectView,
 * setOutlineColor or the value setter, because it creates colorLayout. Each Pickable moves its
 * progress between 0 and 1, either animated or at once, which shrinks the filled circle and grows
 * an outline ring around it.
 */
package com.solvino.hurry.ui.views

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.solvino.hurry.utils.dpToPx
import kotlin.math.min

open class DiscretePickerBar : HorizontalScrollView {
  constructor(context: Context) : super(context)
  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

  lateinit var colorLayout: LinearLayout
  var onPickedListener: OnPickedListener? = null

  interface OnPickedListener {
    fun onPicked(index: Int)
  }

  fun selectView(colorPickerView: Pickable, animate: Boolean, notify: Boolean) {
    (0..colorLayout.childCount - 1).forEach {
      // The cast requires every child of colorLayout to be a Pickable, which populate ensures.
      val child = colorLayout.getChildAt(it) as Pickable
      if (child != colorPickerView) {
        child.deselect(animate)
      }
    }
    colorPickerView.select(animate)
    // indexOfChild returns -1 for a view that is not in colorLayout, and that value would then be
    // stored and reported.
    selected = colorLayout.indexOfChild(colorPickerView)
    if (notify) onPickedListener?.onPicked(selected)
  }

  fun setOutlineColor(outlineColor: Int) {
    (0..colorLayout.childCount - 1).forEach {
      val child = colorLayout.getChildAt(it) as? Pickable
      child?.setOutlineColor(outlineColor)
    }
  }

  var colors: Array<Pair<Int, Int>>? = null

  fun populate(colors: Array<Pair<Int, Int>>, selectedIndex: Int) {
    // Clears the previous row so a second populate call rebuilds it instead of stacking layouts.
    removeAllViews()
    this.colors = colors
    colorLayout = LinearLayout(context).apply {
      orientation = LinearLayout.HORIZONTAL
    }
    addView(colorLayout)
    isHorizontalScrollBarEnabled = false
    isVerticalScrollBarEnabled = false
    colorLayout.setPadding(26.dpToPx().toInt(), 0, 32.dpToPx().toInt(), 0)
    // WRAP_CONTENT lets the row grow wider than the scroll view, so it can scroll.
    colorLayout.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT

    // Set before the children are built so each Pickable starts drawn in its final state without
    // animating: progress 1 for selectedIndex and 0 for the rest.
    selected = selectedIndex
    colors.forEachIndexed { index, pair ->
      val colorPickerView = Pickable(context, pair, selected == index)
      colorLayout.addView(colorPickerView)
      (colorPickerView.layoutParams as? LinearLayout.LayoutParams)?.apply {
        width = 48.dpToPx().toInt()
        height = 34.dpToPx().toInt()
      }
      colorPickerView.setOnClickListener {
        selectView(colorPickerView, true, true)
      }
    }
  }

  var selected: Int = 0
  var value: Int
    get() = selected
    set(value) {
      selected = value
      // getChildAt returns null for an index outside 0 until childCount, and the cast then throws.
      val colorPickerView = colorLayout.getChildAt(value) as Pickable
      selectView(colorPickerView, false, false)
    }

  class Pickable(
      context: Context,
      val color: Pair<Int, Int>,
      private var selected: Boolean
  ) : View(context) {
    init {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Lazy, so width and height are read at first use in onDraw, after layout. The gradient runs
     * from bottom-left to top-right.
     */
    val circlePaint by lazy {
      Paint().apply {
        isAntiAlias = true
        shader = LinearGradient(
            0f, height.toFloat(), width.toFloat(), 0f,
            this@Pickable.color.first,
            this@Pickable.color.second,
            Shader.TileMode.CLAMP
        )
        style = Paint.Style.FILL
      }
    }

    val outlinePaint by lazy {
      Paint().apply {
        isAntiAlias = true
        color = 0xff000000.toInt()
        shader = LinearGradient(
            0f, height.toFloat(), width.toFloat(), 0f,
            this@Pickable.color.first,
            this@Pickable.color.second,
            Shader.TileMode.CLAMP
        )
        style = Paint.Style.STROKE
        strokeWidth = 3.dpToPx().toFloat()
      }
    }

    var progress = if (selected) 1f else 0f

    override fun onDraw(canvas: Canvas) {
      super.onDraw(canvas)

      // For a 48 by 34 dp swatch, half the shorter side is 17 dp. At progress 0 the fill radius is
      // 17 dp and the outline radius is 0. At progress 1 the fill shrinks to 11 dp and the ring
      // sits at 15 dp.
      val radius = min(canvas.width, canvas.height) / 2f - 6.dpToPx() * progress
      val outlineRadius = (min(canvas.width, canvas.height) / 2f - 2.dpToPx()) * progress +
          (1 - progress) * 0f

      canvas.drawCircle(canvas.width / 2f, canvas.height / 2f, outlineRadius, outlinePaint)
      canvas.drawCircle(canvas.width / 2f, canvas.height / 2f, radius, circlePaint)
    }

    fun setOutlineColor(outlineColor: Int) {
      // A shader would paint over the colour, so the outline drops its gradient.
      outlinePaint.shader = null
      outlinePaint.color = outlineColor
      invalidate()
    }

    /**
     * Because of this guard, calling select on a swatch that is already selected does nothing, so
     * its animation is not restarted.
     */
    fun select(animate: Boolean) {
      if (!selected) {
        animateProgress(0f, 1f, animate)
        selected = true
      }
    }

    fun deselect(animate: Boolean) {
      if (selected) {
        animateProgress(1f, 0f, animate)
        selected = false
      }
    }

    fun animateProgress(from: Float, to: Float, animate: Boolean) {
      if (animate) {
        val valueAnimator = ObjectAnimator.ofFloat(from, to)
            .apply {
              duration = 200
              interpolator = AccelerateDecelerateInterpolator()
              addUpdateListener {
                // Each animation frame stores the new progress and redraws, which is how onDraw
                // follows the animation.
                progress = it.animatedValue as Float
                invalidate()
              }
            }
        valueAnimator?.start()
      } else {
        progress = to
        invalidate()
      }
    }
  }
}

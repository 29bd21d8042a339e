/*
 * Draws a round selection marker: a semi-transparent white ring that is always shown, plus a green
 * filled disc with a white check that both scale with completed. animateCompletion moves completed
 * between 0 and 1, either through a 280 ms animator or at once. Each change calls invalidate, so
 * onDraw repaints at the new size. setColors swaps all three colours on the lazily built paints
 * and icon.
 */
package com.solvino.hurry.ui.views

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import com.count.dowsan.R
import com.solvino.hurry.utils.dpToPx

class SelectedIconView : View {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    fun init() {}

    private val circleOutlinePaint: Paint by lazy {
        Paint().apply {
            color = 0xaaffffff.toInt()
            style = Paint.Style.STROKE
            isAntiAlias = true
        }
    }

    private val circlePaint: Paint by lazy {
        Paint().apply {
            color = context.resources.getColor(R.color.green)
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }

    /**
     * The check starts out white through an SRC_IN tint, and setColors can retint it.
     */
    private val checkedIcon: Drawable by lazy {
        context.resources.getDrawable(R.drawable.ic_check_black_24dp).apply {
            setColorFilter(0xffffffff.toInt(), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Sets the outline, fill and check icon colours and redraws.
     */
    fun setColors(outlineColor: Int, fillColor: Int, iconColor: Int) {
        circleOutlinePaint.color = outlineColor
        circlePaint.color = fillColor
        checkedIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        invalidate()
    }

    /**
     * How far the fill and check icon are drawn.
     * 0 represents no completion.
     * 1 represents fill.
     */
    var completed = 0f

    fun animateCompletion(checked: Boolean, animated: Boolean) {
        if (animated) {
            // Checking animates from 0 to 1 with an overshoot, so completed briefly exceeds 1 and
            // the disc grows past its resting radius before settling; unchecking runs from 1 to 0
            // with the default interpolator.
            ValueAnimator.ofFloat(if (checked) 0f else 1f, if (checked) 1f else 0f).apply {
                duration = 280
                addUpdateListener { completed = it.animatedValue as Float; invalidate() }
                if (checked) {
                    interpolator = OvershootInterpolator(3f)
                }
                start()
            }
        } else {
            completed = if (checked) 1f else 0f
            invalidate()
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The ring stroke is 8% of the width. For example, at width 100 px and 2x density, 6dp is
        // 12 px, so radius is 38, the stroke is 8 and the ring radius is 30. A fully completed
        // disc then has radius 38, with a 50 px check starting at 25 px.
        val padPixels = width * 0.08f

        circleOutlinePaint.strokeWidth = padPixels
        val radius = width / 2f - 6.dpToPx()

        canvas.drawCircle(width / 2f, height / 2f, radius - (padPixels), circleOutlinePaint)

        if (completed > 0) {
            canvas.drawCircle(width / 2f, height / 2f, radius * completed, circlePaint)

            val iconSize = (width * 0.5f * completed).toInt()
            val iconStart = ((width - iconSize) / 2f).toInt()
            checkedIcon.setBounds(iconStart, iconStart, iconSize + iconStart, iconSize + iconStart)
            checkedIcon.draw(canvas)
        }
    }
}

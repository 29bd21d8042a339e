/*
 * Animates a TextView's text size between two scenes: the size in pixels is stored under one key
 * when each scene is captured, and createAnimator turns the two stored sizes into a float
 * animation whose listener writes every frame's value back to the view.
 */
package com.solvino.hurry.utils.animation

import android.animation.Animator
import android.animation.ValueAnimator
import android.support.transition.Transition
import android.support.transition.TransitionValues
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView

class TextSizeTransition : Transition() {
    private val textSizeKey = "TextChangeTransition:textSize"

    /**
     * Only TextView instances get a size entry, so other views carry no value under the key.
     */
    override fun captureStartValues(transitionValues: TransitionValues) {
        if (transitionValues.view is TextView) captureTextSize(transitionValues)
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        if (transitionValues.view is TextView) captureTextSize(transitionValues)
    }

    override fun getTransitionProperties(): Array<String> = arrayOf(textSizeKey)

    private fun captureTextSize(transitionValues: TransitionValues) {
        val view = transitionValues.view
        if (view is TextView) {
            transitionValues.values.put(textSizeKey, view.textSize)
        }
    }

    override fun createAnimator(sceneRoot: ViewGroup,
                                startValues: TransitionValues?,
                                endValues: TransitionValues?): Animator? {
        // Returning null skips this view; the Float casts below rely on both ends being TextViews,
        // whose sizes were captured.
        if (startValues == null || endValues == null ||
                startValues.view !is TextView || endValues.view !is TextView) return null

        // Example: 14px at the start and 28px at the end gives 21px halfway through.
        val animator = ValueAnimator.ofFloat(
                startValues.values[textSizeKey] as Float,
                endValues.values[textSizeKey] as Float)
        animator.addUpdateListener(TextSizeUpdateListener(startValues))

        return animator
    }

    class TextSizeUpdateListener(private val startValues: TransitionValues):
            ValueAnimator.AnimatorUpdateListener {
        /**
         * COMPLEX_UNIT_PX matches the pixel units of textSize, so no density or font scaling is
         * applied a second time.
         */
        override fun onAnimationUpdate(animator: ValueAnimator) {
            (startValues.view as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    animator.animatedValue as Float)
        }
    }
}

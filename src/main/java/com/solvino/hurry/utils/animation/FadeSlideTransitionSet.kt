package com.solvino.hurry.utils.animation

import android.support.transition.ChangeBounds
import android.support.transition.Fade
import android.support.transition.Slide
import android.support.transition.TransitionSet
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.view.Gravity

/**
 * Expanding or collapsing an event row: the rows move to their new bounds while the detail cards
 * fade and slide in from the end (or out towards it).
 */
class FadeSlideTransitionSet : TransitionSet() {
  init {
    ordering = TransitionSet.ORDERING_TOGETHER
    addTransition(ChangeBounds())
    addTransition(Fade())
    addTransition(Slide(Gravity.END))
    duration = 300
    interpolator = FastOutSlowInInterpolator()
  }
}

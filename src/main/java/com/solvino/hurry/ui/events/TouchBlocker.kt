/*
 * A touch listener that consumes every touch it gets.
 */
package com.solvino.hurry.ui.events

import android.view.MotionEvent
import android.view.View

/**
 * Blocks any touch events.
 */
internal object TouchBlocker : View.OnTouchListener {
  override fun onTouch(v: View?, event: MotionEvent?) = true
}

/*
 * Waits for the list's first layout, names the first row's image "image", then starts the
 * activity's postponed enter transition 100 ms later.
 */
package com.solvino.hurry.ui.discover.list

import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver

class TransitionListener(private val view: View, private val fragment: DiscoverListFragment, private val handler: Handler) :
  ViewTreeObserver.OnGlobalLayoutListener {

  override fun onGlobalLayout() {
    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
    fragment.getFirstImageView().transitionName = "image"
    handler.postDelayed({ fragment.activity?.startPostponedEnterTransition() }, 100)
  }
}

/*
 * Shows a list built from the sibling events of a Discoverer.Event2 passed in the fragment
 * arguments, and lets the user save one of them by tapping it. onActivityCreated reads the event,
 * wires the adapter and toolbar, holds the activity's enter transition until TransitionListener
 * sees the first layout, and loads the event image with Picasso to tint the background and status
 * bar. Taps come back through onValueChanged to the presenter, and showEventSaved closes the
 * screen the same way the back button does. The ticker runs only between onResume and
 * onPause/onStop.
 */
package com.solvino.hurry.ui.discover.list

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import butterknife.BindView
import com.squareup.picasso.Target
import com.squareup.picasso.Picasso
import com.count.dowsan.R
import com.solvino.hurry.model.annotation.Discoverer
import com.solvino.hurry.ui.UiModule
import com.solvino.hurry.utils.AnimationTicker
import com.solvino.hurry.utils.App
import com.solvino.hurry.utils.ColorUtils.INSTANCE as ColorUtils
import com.solvino.hurry.utils.ScreenUtils
import com.solvino.hurry.utils.ValueListener
import com.solvino.hurry.utils.base.BaseFragment
import com.solvino.hurry.utils.tintToolbar

class DiscoverListFragment : BaseFragment(), DiscoverListContract.DiscoverListView, ValueListener {

  lateinit var presenter: DiscoverListContract.DiscoverListPresenter
  lateinit var adapter: DiscoverListAdapter
  @BindView(R.id.recyclerView) lateinit var recyclerView: RecyclerView
  @BindView(R.id.container) lateinit var container: RelativeLayout
  @BindView(R.id.toolbar) lateinit var toolbar: Toolbar
  lateinit var ticker: AnimationTicker

  companion object {
    /**
     * createArguments and getEvent must use the same "event" key; getEvent casts whatever is
     * stored there, so a bundle without it throws at the cast rather than returning null.
     */
    fun createArguments(event: Discoverer.Event2): Bundle {
      return Bundle().apply {
        putSerializable("event", event)
      }
    }

    fun getEvent(bundle: Bundle): Discoverer.Event2 {
      return bundle.getSerializable("event") as Discoverer.Event2
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_discover_list, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // The arguments must have been made by createArguments and the event must have non-null
    // siblings, or the !! throws; those siblings become the rows.
    val event = DiscoverListFragment.getEvent(arguments!!)
    adapter.items = event.siblings!!
    val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    adapter.setItemClickListener(this@DiscoverListFragment)
    recyclerView.adapter = adapter
    recyclerView.layoutManager = layoutManager

    // Horizontal padding is only applied for a positive value, keeping the layout's own padding
    // otherwise.
    val sidePadding = ScreenUtils.getSidePadding(activity!!)
    if (sidePadding > 0) {
      recyclerView.setPadding(sidePadding.toInt(), 0, sidePadding.toInt(), 0)
    }

    toolbar.apply {
      setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
      setNavigationOnClickListener { onBackPressed() }
      toolbar.tintToolbar(Color.WHITE)
    }

    // Wait for it to load before animating transitions
    activity?.postponeEnterTransition()
    // The listener removes itself on its first callback, so the postponed transition is started
    // once; the Handler is created here on the thread running this lifecycle call.
    recyclerView.viewTreeObserver.addOnGlobalLayoutListener(
      TransitionListener(recyclerView, this, Handler()))

    // Each website link opens in whatever app handles ACTION_VIEW for the parsed URL.
    adapter.websiteClickListener = { url ->
      context?.startActivity(Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse(url)))
    }

    // Load the image and use a dark shade of its swatch colour for the background and status bar
    if (event.imageUrl != null) {
      val paletteTarget = object : Target {
        override fun onBitmapFailed(drawable: Drawable?) {}
        override fun onPrepareLoad(drawable: Drawable?) {}
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
          // Palette generates asynchronously; when no dark vibrant swatch exists the default
          // background and status bar colours are kept.
          android.support.v7.graphics.Palette.from(bitmap!!).generate { palette ->
            val vibrantColor = palette?.darkVibrantSwatch

            if (vibrantColor != null) {
              val color = ColorUtils.findDarkShade(vibrantColor.rgb)
              // The swatch may arrive at any time, so container is checked before it is touched.
              if (this@DiscoverListFragment::container.isInitialized) {
                container.setBackgroundColor(color)
                activity?.window?.statusBarColor = color
              }
            }
          }
        }
      }

      Picasso.with(activity).load(event.imageUrl).into(paletteTarget)
      // Storing the target as the view's tag keeps a strong reference, since Picasso holds targets
      // weakly and could otherwise drop it before the bitmap loads.
      recyclerView.tag = paletteTarget
    }
  }

  /**
   * Needs at least one laid-out child; it returns the image of the first attached row, which is
   * the shared transition element.
   */
  fun getFirstImageView(): ImageView {
    return recyclerView.getChildAt(0).findViewById(R.id.image)
  }

  /**
   * The first image is set to full opacity before finishAfterTransition so it is visible during
   * the return transition.
   */
  override fun onBackPressed(): Boolean {
    getFirstImageView().alpha = 1f
    activity?.finishAfterTransition()
    return true
  }

  override fun onResume() {
    super.onResume()
    ticker.start()
  }

  override fun onPause() {
    super.onPause()
    ticker.stop()
  }

  override fun onStop() {
    super.onStop()
    ticker.stop()
  }

  /**
   * Saving closes the screen through the same path as back.
   */
  override fun showEventSaved() {
    onBackPressed()
  }

  /**
   * Builds the UI component around this activity, injects this fragment and then attaches the
   * presenter to it as its view.
   */
  override fun initViews() {
    App.appComponentLazy
      .uiComponentBuilder()
      .uiModule(UiModule(activity))
      .build()
      .inject(this)

    attachPresenter(presenter, this)
  }

  /**
   * Called by the adapter's click listener with a row position, which indexes adapter.items
   * directly.
   */
  override fun onValueChanged(position: Int) {
    val item = adapter.items[position]
    presenter.saveEvent(item)
    Toast.makeText(activity, R.string.done, Toast.LENGTH_SHORT).show()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

}

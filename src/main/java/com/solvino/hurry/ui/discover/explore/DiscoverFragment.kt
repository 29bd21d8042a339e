/*
 * Shows events in a two-column grid, with cards from the adapter asking for calendar and location
 * permissions. initViews injects the presenter and adapter and attaches the presenter. The
 * presenter then sends events back through showEvents, which swaps the progress bar for the list.
 * Tapping an event image opens the list screen with a shared-element transition. A granted
 * permission refreshes the permission cards and reloads events through the presenter.
 */
package com.solvino.hurry.ui.discover.explore

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.util.Pair
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import butterknife.BindView
import com.count.dowsan.R
import com.solvino.hurry.model.annotation.Discoverer.Event2 as Event
import com.solvino.hurry.ui.UiModule
import com.solvino.hurry.ui.discover.list.DiscoverListActivity
import com.solvino.hurry.ui.discover.list.DiscoverListFragment
import com.solvino.hurry.ui.views.GridSpacingDecoration
import com.solvino.hurry.utils.App
import com.solvino.hurry.utils.ScreenUtils
import com.solvino.hurry.utils.base.BaseFragment
import com.solvino.hurry.utils.dpToPx
import com.solvino.hurry.utils.api.LocationHelper
import javax.inject.Inject

class DiscoverFragment : BaseFragment(), DiscoverContract.DiscoverView, DiscoverItemListener {

    @Inject
    lateinit var presenter: DiscoverContract.DiscoverPresenter

    @Inject
    lateinit var adapter: DiscoverAdapter

    @BindView(R.id.progressBar)
    lateinit var progressBar: ProgressBar

    @BindView(R.id.recyclerView)
    lateinit var recyclerView: RecyclerView

    lateinit var tickHandler: Handler

    /**
     * Each entry is one permission group that updatePermissions checks as a unit: calendar alone,
     * and the location group from LocationHelper.
     */
    private val permissions = arrayListOf<Array<out String>>(
        arrayOf(permission.READ_CALENDAR),
        LocationHelper.PermissionHelper.locationPermissions
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_discover, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter.setItemClickListener(this)

        val layoutManager = GridLayoutManager(context, 2)
        // The adapter decides each row's width, so an item returning 2 fills the row and one
        // returning 1 takes one of the two columns.
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return adapter.getSpanSize(position)
            }
        })
        recyclerView.setAdapter(adapter)
        recyclerView.layoutManager = layoutManager
        // 24dp is converted to whole pixels before being passed to the spacing decoration.
        recyclerView.addItemDecoration(GridSpacingDecoration(24.dpToPx().toInt(), 1))

        updatePermissions()

        adapter.setItemClickListener(this)

        // Padding is applied only when the reported side padding is positive. activity!! throws if
        // the fragment has no activity.
        val sidePadding = ScreenUtils.getSidePadding(activity!!)
        if (sidePadding > 0) {
            recyclerView.setPadding(sidePadding.toInt(), 0, sidePadding.toInt(), 0)
        }
    }

    // Only the permission groups that have not been granted yet are passed to the adapter
    fun updatePermissions() {
        // Example: with calendar granted and location not, required holds only the location group.
        // With everything granted it is empty.
        val required = permissions.filter { !LocationHelper.PermissionHelper.hasAnyPermission(activity!!, it) }
        adapter.setPermissions(required)
    }

    override fun showEvents(events: List<Event>) {
        recyclerView.visibility = View.VISIBLE
        // The list is made visible and filled before the progress bar is hidden.
        adapter.setEvents(events, false)
        progressBar.visibility = View.GONE
    }

    override fun initViews() {
        // This fills the presenter and adapter lateinits. It must run before onActivityCreated
        // touches the adapter, or property access throws UninitializedPropertyAccessException.
        App.getAppComponentLazy().uiComponentBuilder().uiModule(UiModule(activity)).build().inject(this)
        attachPresenter(presenter, this)
    }

    @SuppressLint("RestrictedApi")
    override fun onEventImageClick(event: Event, imageView: ImageView) {
        // The clicked view becomes the shared element named "image". The started activity must use
        // the same transition name for the animation to link them.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            activity!!,
            Pair<View, String>(imageView, "image")
        )
        // Launching from the activity with request code 0 sends the result to the activity's
        // onActivityResult, not to this fragment.
        activity!!.startActivityForResult(Intent(activity, DiscoverListActivity::class.java)
            .putExtras(DiscoverListFragment.createArguments(event)), 0, options.toBundle())
    }

    override fun onPermissionClick(permissions: Array<String>) {
        // The cast throws ClassCastException unless the hosting activity implements
        // LocationHelper.PermissionActivity.
        LocationHelper.INSTANCE
            .requestPermissions(activity as LocationHelper.PermissionActivity, permissions)
            .subscribe({ success ->
                if(success) {
                    // On success the permission cards are rebuilt, then clearCache runs before
                    // loadEvents. A denied request changes nothing.
                    updatePermissions()
                    this.presenter.clearCache()
                    this.presenter.loadEvents()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message queued on this handler.
        tickHandler.removeCallbacksAndMessages(null)
    }

}

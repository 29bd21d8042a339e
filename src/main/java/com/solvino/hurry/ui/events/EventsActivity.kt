/*
 * Hosts a four-tab bottom-bar screen that swaps fragments with fade-and-slide animations, and
 * backs up data to Drive through Google Sign-In. onCreate injects dependencies, applies the theme
 * and plays the intro animation, whose callback builds the tabs; selectTab then puts the fragment
 * for the chosen position into frameLayout. On resume, signInIfNeeded tries a silent sign-in, and
 * handleSignInResult builds a Drive client, hands it to sync and calls backup, which runs
 * titanic.startSync when needsBackup allows. State shared across these paths includes
 * currentFragment, the cached eventsFragment, consumedIntent and savedState; savedState is
 * non-null only while onCreate restores, and during that time animations are skipped.
 */
package com.solvino.hurry.ui.events

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.graphics.drawable.AnimatedVectorDrawableCompat
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView

import com.count.dowsan.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.gms.maps.MapView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.HttpTransport
import com.google.api.client.json.JsonFactory
import com.solvino.hurry.model.entity.Event
import com.solvino.hurry.model.sync.DataSource
import com.solvino.hurry.model.sync.DriveDataSource
import com.solvino.hurry.model.sync.SyncManager
import com.solvino.hurry.ui.discover.explore.DiscoverFragment
import com.solvino.hurry.ui.other.SettingsFragment
import com.solvino.hurry.ui.views.LogoView
import com.solvino.hurry.utils.App
import com.solvino.hurry.utils.Prefs.INSTANCE as Prefs
import com.solvino.hurry.utils.ScreenUtils
import com.solvino.hurry.utils.api.LocationHelper.PermissionActivity
import com.solvino.hurry.utils.base.BaseFragment
import com.solvino.hurry.utils.dpToPx

import java.util.Arrays
import java.util.concurrent.TimeUnit

import javax.inject.Inject

class EventsActivity : PermissionActivity() {
  @BindView(R.id.frameLayout) lateinit var frameLayout: FrameLayout
  @BindView(R.id.introAnimation) lateinit var introAnimation: LogoView
  @BindView(R.id.tabLayout) lateinit var tabLayout: TabLayout
  @BindView(R.id.mapView) lateinit var mapView: MapView
  @BindView(R.id.container) lateinit var container: RelativeLayout

  /**
   * Cached so that positions 0 and 2 share one EventsFragment instance; createFragment creates it
   * once and reuses it after that.
   */
  private var eventsFragment: EventsFragment? = null
  private var currentFragment: Fragment? = null
  /**
   * Guards animateFrameIn so that the content fade-in starts at most once; onCreate also sets it
   * when restoring onto a tab that isn't 0 or 2.
   */
  private var introStarted = false
  /**
   * Saved and restored with the instance state, so launch extras are merged into a fragment only
   * once, even after the activity is recreated.
   */
  private var consumedIntent = false
  private var savedState: Bundle? = null
  /**
   * Also serves as a "sign-in started" flag: signInIfNeeded returns early while it is set, and
   * signOut puts it back to null.
   */
  var signInClient: GoogleSignInClient? = null
    private set

  /**
   * Asks for email plus the Drive scope, which are the same scopes the credential in
   * handleSignInResult uses.
   */
  private fun createSignInClient(): GoogleSignInClient {
    val signInOptions: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail().requestScopes(Scope(DriveDataSource.driveScope)).build()
    return GoogleSignIn.getClient(this, signInOptions)
  }

  /**
   * In-memory time in milliseconds of the last backup attempt. 0 means no attempt this session or
   * a failed last attempt, and either makes needsBackup true.
   */
  var lastBackupTime: Long = 0

  private fun backup(source: DataSource) {
    if (needsBackup()) {
      lastBackupTime = System.currentTimeMillis()
      // True only while Prefs has no lastBackedUp time, meaning no backup has succeeded yet, so
      // the preparing and success toasts appear just for the first backup.
      var showToast = Prefs.getLong(this, Prefs.lastBackedUp) == 0L
      if (showToast) {
        Toast.makeText(this, R.string.preparing_to_backup, Toast.LENGTH_SHORT).show()
      }
      // On SUCCESS the events list is reloaded and the time is stored. FAIL resets lastBackupTime
      // to 0 so the next onResume retries at once. LIMIT keeps lastBackupTime, so the retry waits
      // for the interval.
      titanic.startSync(source, {
        when (it) {
          SyncManager.Result.SUCCESS -> {
            eventsFragment?.loadEvents()
            if (showToast) {
              Toast.makeText(this, R.string.backup_successful, Toast.LENGTH_SHORT).show()
            }
            Prefs.setLong(this, Prefs.lastBackedUp, System.currentTimeMillis())
          }
          SyncManager.Result.FAIL -> {
            lastBackupTime = 0
            Toast.makeText(this, R.string.backup_failed, Toast.LENGTH_SHORT).show()
          }
          SyncManager.Result.LIMIT -> {
            if (showToast) {
              Toast.makeText(this, R.string.backup_failed, Toast.LENGTH_SHORT).show()
            }
          }
          else -> { /* Not interested */ }
        }
      })
    }
  }

  /**
   * Matched in onActivityResult to recognise the result of the interactive sign-in.
   */
  val signInRequestCode = 2001
  /**
   * Called after silent sign-in and from onActivityResult. On success it builds an OAuth2
   * credential for the signed-in account, builds a Drive client with the injected transport and
   * JSON factory, gives it to sync and starts a backup.
   */
  fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
    completedTask.addOnSuccessListener(OnSuccessListener {
      val credential = GoogleAccountCredential.usingOAuth2(this@EventsActivity,
          Arrays.asList(DriveDataSource.driveScope, com.google.android.gms.common.Scopes.EMAIL))
      credential.setSelectedAccount(it.account)
      val drive = com.google.api.services.drive.Drive.Builder(httpTransport, jsonFactory, credential).setRootUrl(DriveDataSource.getRootUrl()).build()
      sync.setDrive(drive)
      backup(sync)
    })
  }

  /**
   * Builds a client if none exists, so sign-out also works in a fresh process. It then clears the
   * field so the next signInIfNeeded creates a new one.
   */
  fun signOut() {
    if (signInClient == null) {
      signInClient = createSignInClient()
    }
    signInClient?.signOut()?.addOnCompleteListener(OnCompleteListener<Void> { })
    signInClient = null
  }

  /**
   * Does nothing unless the sync preference is on. When the silent sign-in task fails, the
   * interactive sign-in intent is launched, and its result comes back through onActivityResult.
   */
  fun signInIfNeeded() {
    if (signInClient != null) {
      return
    }

    if (Prefs.isEnabled(this, Prefs.sync)) {
      signInClient = createSignInClient()
      signInClient?.silentSignIn()?.addOnCompleteListener(this, OnCompleteListener {
        handleSignInResult(it)
      })?.addOnFailureListener(OnFailureListener {
        startActivityForResult(signInClient?.signInIntent, signInRequestCode)
      })
    }
  }

  /** Settings turned sync on: sign in (which backs up once the drive is ready). */
  fun onSyncEnabled() = signInIfNeeded()

  /** Settings turned sync off: signing out is the only way back to no drive. */
  fun onSyncDisabled() = signOut()

  /** The upgrade went through: recreate so every screen reads the purchased state again. */
  fun onPurchased() = recreate()

  /**
   * The EventsFragment adds its own keys to the same bundle. On restore, createFragment merges
   * that whole bundle into the new EventsFragment's arguments.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putInt("selectedTab", tabLayout.selectedTabPosition)
    outState.putBoolean("consumedIntent", consumedIntent)
    (currentFragment as? EventsFragment)?.saveState(outState)
  }

  /**
   * Results go to the current fragment first, for its own requests. A sign-in result is handled
   * only when it is RESULT_OK.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    currentFragment?.onActivityResult(requestCode, resultCode, data)
    if (resultCode == Activity.RESULT_OK && requestCode == signInRequestCode) {
      val account = GoogleSignIn.getSignedInAccountFromIntent(data)
      handleSignInResult(account)
    }
  }

  /**
   * Sign-in is asynchronous, so on the first resume the drive is usually not ready yet. The backup
   * then runs from handleSignInResult instead.
   */
  override fun onResume() {
    super.onResume()
    signInIfNeeded()

    // only sync if we've signed in and saved a drive object already
    if (Prefs.isEnabled(this, Prefs.sync) && sync.isDriveReady) {
      backup(sync)
    }
  }

  /**
   * Example: a backup at time T and a check at T+5 min with a 15-minute interval gives false,
   * unless Prefs lastEdited is later than T. With lastBackupTime 0 the elapsed time is huge, so
   * the result is true.
   */
  private fun needsBackup(): Boolean {
    // Only back up if it's been a few minutes since the last backup (to save excessive uploads)
    // or if something was edited since the last backup
    val timeSinceLastBackup = System.currentTimeMillis() - lastBackupTime > TimeUnit.MINUTES.toMillis(syncIntervalMinutes)
    return timeSinceLastBackup || Prefs.getLong(this, Prefs.lastEdited) > lastBackupTime
  }

  /**
   * The window used by needsBackup. It is initialised at construction, so it is set before any
   * lifecycle call reads it.
   */
  private val syncIntervalMinutes = 15L

  @Inject
  lateinit var sync: DataSource

  @Inject
  lateinit var titanic: SyncManager

  @Inject
  lateinit var httpTransport: HttpTransport

  @Inject
  lateinit var jsonFactory: JsonFactory

  /**
   * The fade starts with no delay when initialAnimation is true and after 1200 ms otherwise. When
   * it ends, it re-enables the tabs that selectTab disabled and tells the EventsFragment that
   * scrolling is idle. The isInitialized check stops the end callback from touching views that are
   * not yet bound.
   */
  fun animateFrameIn(initialAnimation: Boolean) {
    if (!introStarted) {
      introStarted = true
      frameLayout.animate().alpha(1f)
          .setStartDelay(if (initialAnimation) 0 else 1200)
          .setDuration(1000)
          .setInterpolator(android.support.v4.view.animation.FastOutSlowInInterpolator()).setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
              if (!this@EventsActivity::frameLayout.isInitialized) return
              frameLayout.alpha = 1f
              setTabsEnabled(true)
              (currentFragment as? EventsFragment)?.onScrollIdle()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }
          }).start()
    }
  }

  /**
   * The distance frameLayout slides down while fading out in selectTab. It returns to 0 as the
   * content fades back in.
   */
  private val slideOffset = 48.dpToPx()
  private val animationDuration = 300L
  /**
   * Lazy because resources can be read only once the activity is attached. styleTab indexes it by
   * tab position, 0 to 3.
   */
  private val SELECTED_TINT_COLORS by lazy {
    arrayOf(
        0xFF4CF3FF.toInt(),
        resources.getColor(R.color.red),
        0xFFDA4EFF.toInt(),
        0xFFFFEF42.toInt()
    )
  }

  /**
   * Returns a pixel correction for the two listed device models: negative on SDK 28 and above,
   * positive below. Every other device gets 0. onCreate subtracts half of it from the intro
   * animation's offset.
   */
  fun navOffset(): Float {
    return if (setOf("ONEPLUS A6000", "ONEPLUS A6003").contains(android.os.Build.MODEL)) {
      if (android.os.Build.VERSION.SDK_INT >= 28) {
        -17.dpToPx()
      } else {
        14.dpToPx()
      }
    }
    else {
      0f
    }
  }

  companion object {
    /**
     * "history" is true once event.nextTime has passed. onCreate reads "history" from the launch
     * intent to open tab 2, and selectTab merges all extras into the new fragment's arguments.
     */
    fun buildArgs(event: Event, share: Boolean = false) = with(Bundle()) {
      putBoolean("history", event.nextTime < System.currentTimeMillis())
      putString("id", event.id)
      putBoolean("share", share)
      this
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Injection comes first because sync, titanic and the Drive factories are used from onResume
    // onward.
    App.appComponentLazy.value.uiComponent().inject(this)

    // The theme is set before setContentView so that the inflated views use it.
    if (Prefs.isEnabled(this, Prefs.lightMode)) {
      setTheme(R.style.LightTheme)
    }
    else {
      setTheme(R.style.AppTheme)

      window.navigationBarColor = 0xff000000.toInt()
    }

    if (savedInstanceState != null) {
      savedState = savedInstanceState
      consumedIntent = savedInstanceState.getBoolean("consumedIntent", false)
    }

    setContentView(R.layout.activity_events)

    // The content is hidden only on a fresh start. animateFrameIn fades it in later.
    if (savedState == null) frameLayout.alpha = 0f

    val historyEvents = intent.getBooleanExtra("history", false)
    // Example: a status bar of 48 px gives y = 24. With no navigation bar and a navigation bar
    // height of 96, y = 24 - 48 = -24. Half of navOffset is then subtracted from that.
    var y = ScreenUtils.getStatusBarHeight(this) / 2
    if (!ScreenUtils.hasNavigationBar(this)) {
      y -= ScreenUtils.getNavigationBarHeight(this) / 2
    }

    introAnimation.translationY = (y - navOffset().toInt() / 2).toFloat()

    // Builds the bottom bar. It runs when the intro finishes on a fresh launch, or straight away
    // when restoring.
    introAnimation.callback = callback@{
      if (!::frameLayout.isInitialized) return@callback
      tabLayout.setPadding(0, 0, 0, 0)

      // The PopupMenu serves only to supply a Menu to inflate R.menu.events into. Its items set
      // the tab count and titles, and each icon is picked by the item's index.
      val menu = PopupMenu(this, null as View?).menu
      menuInflater.inflate(R.menu.events, menu)
      for (i in 0 until menu.size()) {
        val tab = tabLayout.newTab().setCustomView(R.layout.bottom_bar_item)
        val title = tab.customView?.findViewById<TextView>(R.id.title)
        val icon = tab.customView?.findViewById<ImageView>(R.id.icon)

        title?.text = menu.getItem(i).title

        if (icon != null) {
          icon.setImageDrawable(
              AnimatedVectorDrawableCompat.create(this, when (i) {
                0 -> R.drawable.stopwatch
                1 -> R.drawable.explore
                2 -> R.drawable.history
                3 -> R.drawable.settings
                else -> R.drawable.stopwatch
              })
          )
        }

        tabLayout.addTab(tab)

        // If there's a saved state select the appropriate tab, otherwise select
        // based on the history intent
        if (savedState != null) {
          val savedTab = savedState?.getInt("selectedTab", -1)
          if (savedTab != -1 && savedTab != null && i == savedTab) {
            tab.select()
          }
        }
        else {
          if (historyEvents && i == 2) {
            tab.select()
          }
        }
      }

      // manually "unfocus" any that aren't selected
      (0 until tabLayout.tabCount).map { tabLayout.getTabAt(it)!! }.forEachIndexed { i, tab ->
        styleTab(tab, tab.isSelected, i)
      }

      introAnimation.visibility = View.GONE

      // set up the transition between tabs
      tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
          styleTab(tab, false, tab.position)
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
          styleTab(tab, true, tab.position)
          selectTab(tab.position)
        }

      })

      // The bar starts 56 dp below its place and slides up. It becomes visible when the slide
      // starts.
      tabLayout.translationY = 56.dpToPx()
      tabLayout.animate().translationYBy(-56.dpToPx())
          .setDuration(300)
          .setInterpolator(android.support.v4.view.animation.FastOutSlowInInterpolator())
          .setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
              tabLayout.visibility = View.VISIBLE
            }
          }).start()
    }

    // When restoring, the intro is skipped and the tab-building callback runs synchronously.
    if (savedState != null) {
      introAnimation.callback?.invoke()
    }
    else {
      introAnimation.play()
    }

    if (savedState != null) {
      val selectedTab = savedState?.getInt("selectedTab", 0) ?: 0
      selectTab(selectedTab, false)

      // Make sure the events fragment exists even when another tab was restored
      if (selectedTab != 0 && selectedTab != 2) {
        createFragment(0, false)
        introStarted = true
      }
    }
    else {
      if (historyEvents) {
        selectTab(2, false)
      }
      else {
        selectTab(0, false)
      }
    }

    // Cleared so that later selectTab calls animate and createFragment stops merging the restored
    // bundle.
    savedState = null

    mapView.onCreate(null)
  }

  override fun onBackPressed() {
    // While the current fragment handles the back press itself, it is swallowed here.
    if ((currentFragment as? BaseFragment)?.onBackPressed() != true) {
      super.onBackPressed()
    }
  }

  /**
   * Runs selectTab again for the current position. That creates a new fragment for positions 1 and
   * 3 and reuses the cached one for 0 and 2.
   */
  fun reselectTab() {
    selectTab(tabLayout.selectedTabPosition)
  }

  /**
   * Disables the tabs, notifies the EventsFragment, creates the fragment and merges the intent
   * extras once. It then swaps the fragment either animated or immediately.
   */
  fun selectTab(position: Int, animate: Boolean = true) {
    if (savedState == null) {
      setTabsEnabled(false)
    }

    (currentFragment as? EventsFragment)?.onScrollDragging()

    currentFragment = createFragment(position, animate)

    // If there's any intent data then we should consume it only once
    if (intent.extras != null && !consumedIntent) {
      currentFragment?.arguments?.putAll(intent.extras)
      intent?.extras?.clear()
      consumedIntent = true
    }

    // Don't do this if the intro animation is still playing
    if (frameLayout.alpha > 0 && savedState == null) {
      // Clearing the old listener and animation stops a pending end callback from an earlier
      // switch from replacing the fragment again.
      frameLayout.animate().setListener(null)
      frameLayout.clearAnimation()

      frameLayout.animate()
          .translationY(slideOffset)
          .alpha(0f)
          .setDuration(animationDuration)
          .setStartDelay(200)
          .setInterpolator(android.support.v4.view.animation.FastOutSlowInInterpolator())
          .setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
              (currentFragment as? EventsFragment)?.setHistory(position == 2)
              (currentFragment as? EventsFragment)?.scrollToTop()

              supportFragmentManager.beginTransaction()
                  .replace(R.id.frameLayout, currentFragment!!)
                  .runOnCommit(Runnable {
                    frameLayout.animate().setListener(null)
                    frameLayout.animate()
                        .translationY(0f)
                        .alpha(1f)
                        .setStartDelay(200)
                        .setDuration(animationDuration)
                        .setInterpolator(android.support.v4.view.animation.FastOutSlowInInterpolator())
                        .setListener(object : Animator.AnimatorListener {
                          override fun onAnimationRepeat(animation: Animator) {

                          }

                          override fun onAnimationEnd(animation: Animator) {
                            setTabsEnabled(true)
                            (currentFragment as? EventsFragment)?.onScrollIdle()
                          }

                          override fun onAnimationCancel(animation: Animator) {

                          }

                          override fun onAnimationStart(animation: Animator) {

                          }
                        }).start()
                  }).commitAllowingStateLoss()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
          }).start()
    }
    else {
      supportFragmentManager.beginTransaction().replace(R.id.frameLayout, currentFragment!!).commitAllowingStateLoss()
    }
  }

  /**
   * Positions 1 and 3 get a new fragment on every call, and every other position returns the
   * cached eventsFragment. Its first arguments come from EventsFragment.buildArgs (history when
   * the position is 2), then the saved bundle, whose keys override those.
   */
  fun createFragment(position: Int, animate: Boolean): Fragment {
    return if (position == 1) {
      DiscoverFragment()
    }
    else if (position == 3) {
      SettingsFragment()
    }
    else {
      eventsFragment ?: EventsFragment().apply {
        eventsFragment = this
        Bundle().also {
          it.putAll(EventsFragment.buildArgs(position == 2, animate))
          savedState?.let { saved ->
            it.putAll(saved)
          }

          arguments = it
        }
      }
    }
  }

  /**
   * A selected tab gets its per-position tint, while text and unselected icons share resource
   * colours. Scale animates to 1 or 0.95 over 150 ms. The cast requires the icon to hold the
   * AnimatedVectorDrawableCompat set in onCreate.
   */
  fun styleTab(tab: TabLayout.Tab, selected: Boolean, position: Int) {
    val title = tab.customView?.findViewById<TextView>(R.id.title)
    val icon = tab.customView?.findViewById<ImageView>(R.id.icon)
    val iconTint = if (selected) SELECTED_TINT_COLORS[position]
    else resources.getColor(R.color.bottom_bar_unselected)
    val textTint = if (selected) resources.getColor(R.color.bottom_bar_selected)
    else resources.getColor(R.color.bottom_bar_unselected)

    title?.setTextColor(textTint)
    icon?.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN)

    val scale = if (selected) 1f else 0.95f
    icon!!.animate()
        .scaleX(scale)
        .scaleY(scale)
        .setDuration(150).start()
    title!!.animate()
        .scaleX(scale)
        .scaleY(scale)
        .setDuration(150).start()

    // Only the selected tab's icon animation is started, so switching tabs replays it for the new
    // tab.
    if (selected) {
      val drawable = icon.drawable as AnimatedVectorDrawableCompat
      drawable.start()
    }
  }

  /**
   * Hides the bar with GONE, so the layout can reclaim its space.
   */
  fun setTabBarVisible(visible: Boolean) {
    tabLayout.visibility = if (visible) View.VISIBLE else View.GONE
  }

  // Called by EventsFragment once its list is shown: fades the content in (at once when restoring).
  fun onEventsShown(restoring: Boolean) = animateFrameIn(restoring)

  /**
   * The TabLayout's first child is the strip that holds the tab views, and each one is toggled. It
   * returns early if views are not bound yet, as can happen when called from animation callbacks.
   */
  private fun setTabsEnabled(enabled: Boolean) {
    if (!::tabLayout.isInitialized) return
    val group = tabLayout.getChildAt(0) as ViewGroup
    val children = (0 until group.childCount).map { pos -> group.getChildAt(pos) }
    children.forEach {
      it?.isClickable = enabled
      it?.isEnabled = enabled
    }
  }
}

/*
 * Fills a preference screen from R.xml.pref and wires its click and change handlers, using the
 * injected PurchaseManager and FileLogger. Without the purchased flag the customisation
 * preferences are disabled and the header starts a purchase; with it the header is removed and
 * changes to theme, sync and widget arrows write Prefs and refresh the affected parts. Purchase
 * results arrive through the upgrader's callback, activity results are forwarded to it, and it is
 * disposed in onDestroy. The bug-report preference sends an email with all shared preferences and
 * the log. Several handlers cast the host to EventsActivity, so it must be hosted there.
 */
package com.solvino.hurry.ui.other

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.preference.PreferenceFragmentCompat
import android.widget.Toast
import com.count.dowsan.R
import com.solvino.hurry.background.SyncService
import com.solvino.hurry.ui.events.EventsActivity
import com.solvino.hurry.utils.App
import com.solvino.hurry.utils.FileLogger
import com.solvino.hurry.utils.Prefs.INSTANCE as Prefs
import com.solvino.hurry.utils.PurchaseManager
import com.solvino.hurry.utils.PurchaseManager.Companion.PurchaseResult
import com.solvino.hurry.utils.ScreenUtils
import com.solvino.hurry.utils.postDelayed
import com.solvino.hurry.widgets.WidgetRegistry
import java.util.Date

/**
 * Shows the settings for the app.
 */
class SettingsFragment : PreferenceFragmentCompat() {

  /**
   * Receives the results forwarded from onActivityResult and is disposed in onDestroy.
   */
  lateinit var upgrader: PurchaseManager
  lateinit var logger: FileLogger
  /**
   * Lazy because findPreference only finds it after addPreferencesFromResource; its first use
   * comes after that call.
   */
  private val syncPref by lazy { findPreference("sync") }

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    // Injection runs first so upgrader and logger are set before any handler below uses them.
    App
      .appComponentLazy
      .uiComponentBuilder()
      .build()
      .inject(this)
    // Read once, so the enabled state shown reflects the flag when the screen was created.
    val purchased = Prefs.isEnabled(activity, Prefs.purchased)

    addPreferencesFromResource(R.xml.pref)
    val themePref = findPreference("lightMode")
    val headerPref = findPreference("header")
    val gifsPref = findPreference("highQualityGifs")
    val bugPref = findPreference("bugReport")
    val translatePref = findPreference("translate")
    val widgetArrows = findPreference("widgetArrows")

    // If we've not bought pro, lets disable the customisation prefs and show a clickable upgrade
    // button
    if (!purchased) {
      syncPref.isEnabled = false
      themePref.isEnabled = false
      gifsPref.isEnabled = false
      widgetArrows.isEnabled = false
      headerPref.setOnPreferenceClickListener {
        upgrader.launchPurchase(activity!!)
        true
      }
    } else {
      preferenceScreen.removePreference(headerPref)
      updateSyncStatus()

      // Restart the theme when it changes
      themePref.setOnPreferenceChangeListener { _, _ ->
        ScreenUtils.restartApp(activity!!)
        true
      }

      // Schedule the sync if it's enabled/disabled
      syncPref.setOnPreferenceChangeListener { _, newValue ->
        val isEnabled = newValue as Boolean
        Prefs.setFlag(activity!!, Prefs.sync, isEnabled)
        SyncService.scheduleSync(activity!!)
        if (isEnabled) {
          (activity as EventsActivity).onSyncEnabled()
        } else {
          // Resetting to 0 makes updateSyncStatus report the sync as never done if sync is enabled
          // again.
          Prefs.setLong(activity!!, Prefs.lastBackedUp, 0)
          (activity as EventsActivity).onSyncDisabled()
        }
        updateSyncStatus()
        true
      }

      // Every non-collection widget is redrawn so the new arrow setting shows at once.
      widgetArrows.setOnPreferenceChangeListener { _, newValue ->
        Prefs.setFlag(activity!!, Prefs.widgetArrows, newValue as Boolean)
        WidgetRegistry.updateNonCollectionWidgets(activity!!)
        true
      }
    }

    upgrader.setResultCallback { result ->
      when (result) {
        PurchaseResult.PURCHASED -> {
          Toast.makeText(context, R.string.unlocked_hurry_pro, Toast.LENGTH_SHORT).show()
          // The toast is shown first and the activity is told 250 ms later.
          postDelayed(250L) {
            (activity as EventsActivity).onPurchased()
          }
        }
        // Results other than PURCHASED and ERROR are ignored.
        PurchaseResult.ERROR -> Toast.makeText(context, R.string.sorry_that_didnt_work, Toast.LENGTH_SHORT).show()
        else -> {
        }
      }
    }

    translatePref.setOnPreferenceClickListener {
      startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://translate.example/app")))
      true
    }

    bugPref.setOnPreferenceClickListener {
      sendReport()
      true
    }
  }

  private fun updateSyncStatus() {
    val isEnabled = Prefs.isEnabled(activity!!, Prefs.sync)
    if (isEnabled) {
      val lastBackedUp = Prefs.getLong(activity, Prefs.lastBackedUp)
      // A stored 0 means no sync has happened, so the summary shows "never"; any other value is a
      // millisecond timestamp formatted with ScreenUtils.dateFormat and inserted into last_synced.
      val status = if (lastBackedUp == 0L)
        resources.getString(R.string.never)
      else
        ScreenUtils.dateFormat.format(Date(lastBackedUp))
      syncPref.summary = resources.getString(R.string.last_synced, status)
    } else {
      syncPref.summary = resources.getString(R.string.your_events_will_be)
    }
  }

  private fun sendReport() {
    val emailIntent = Intent(Intent.ACTION_SEND)

    emailIntent.type = "text/plain"
    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("reports@mail.example"))
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hurry - Generated Report")

    val emailText = StringBuilder()

    emailText.append("This is a generated report for Hurry. It contains no personal information.")
    emailText.append("\n\n")

    // General settings
    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    // Keys starting with "com." are left out; each other entry becomes a "key: value" line, e.g.
    // "sync: true".
    sharedPreferences.all
      .filter { !it.key.startsWith("com.") }
      .forEach { emailText.append("${it.key}: ${it.value}").append("\n") }

    emailText.append("\n\n")

    // Log file
    emailText.append(logger.readLog())

    emailIntent.putExtra(Intent.EXTRA_TEXT, emailText.toString())
    // The chooser lets the user pick which app sends the report.
    startActivity(Intent.createChooser(emailIntent, "Send Report"))
  }

  override fun onDestroy() {
    super.onDestroy()
    upgrader.dispose()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Passed on so the purchase flow started by launchPurchase receives its result.
    upgrader.handleActivityResult(requestCode, resultCode, data)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

}

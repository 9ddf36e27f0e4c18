/*
 * Hosts the app's navigation graph in a NavHostFragment and runs Play's flexible in-app update. On
 * create it asks for update info and starts the flexible flow when an update is available. A
 * registered listener shows a restart dialog once the download is done, and each resume shows it
 * again, so the dialog is not lost while the activity was away. The dialog's action completes the
 * update. A lock flag set by the screens makes back presses and the up arrow do nothing while it
 * is true.
 */
package com.ralvodor.fimantivirus

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.ralvodor.fimantivirus.dashboard.DashboardFragment

class MainActivity : AppCompatActivity() {

    /**
     * Set in onCreate. onResume and onDestroy rely on that having run first.
     */
    private lateinit var updateManager: AppUpdateManager

    /**
     * ResultClickListener clears this before it leaves the result screen, so the next screen is
     * not stuck locked.
     */
    private var locked = false

    /**
     * Called only while registered, from onCreate until onDestroy. Of all install states, only
     * DOWNLOADED opens the dialog.
     */
    private val updateListener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) showUpdateDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the host itself, so adding it again would
        // stack a second NavHostFragment.
        if (savedInstanceState == null) {
            val navHost = NavHostFragment.create(R.xml.nav_graph)
            // Marking the host primary lets it handle back presses. commitNow attaches it before
            // onCreate goes on.
            supportFragmentManager.beginTransaction().replace(android.R.id.content, navHost)
                .setPrimaryNavigationFragment(navHost).commitNow()
        }

        // A manager placed in the companion wins, which is how the test injects
        // FakeAppUpdateManager.
        updateManager = appUpdateManager ?: AppUpdateManagerFactory.create(this)
        // Registered before the flow starts, so a DOWNLOADED event from it is not missed.
        updateManager.registerListener(updateListener)
        updateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                updateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, this, 1)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Covers a download that finished while nothing was listening, for example after the
        // activity was recreated.
        updateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.installStatus() == InstallStatus.DOWNLOADED) showUpdateDialog()
        }
    }

    override fun onDestroy() {
        // Unregistered before super, so the manager stops calling back into a destroyed activity.
        updateManager.unregisterListener(updateListener)
        super.onDestroy()
    }

    /**
     * completeUpdate installs the downloaded flexible update and restarts the app.
     */
    private fun showUpdateDialog() = DashboardFragment.showDialog(this) { updateManager.completeUpdate() }

    /**
     * When there is no action bar, this is a no-op that returns null.
     */
    fun setBackButtonVisible(visible: Boolean) = supportActionBar?.setDisplayHomeAsUpEnabled(visible)

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    override fun onBackPressed() {
        if (!locked) super.onBackPressed()
    }

    /**
     * The up arrow goes through the same lock check. It reports true even when the lock swallows
     * it.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // The last scan's time (0 for none) and the number of scans.
    fun getScanStats(): Pair<Long, Long> {
        val prefs = getSharedPreferences("scan_prefs", MODE_PRIVATE)
        // getLong throws ClassCastException if either key was stored as another type.
        return prefs.getLong("last_scan_time", 0) to prefs.getLong("total_scans_count", 0)
    }

    /**
     * Shared by every instance and kept until cleared, so the test resets it to null before each
     * case.
     */
    companion object {
        // Play's own unless a test hands in another before the activity is created.
        var appUpdateManager: AppUpdateManager? = null
    }
}

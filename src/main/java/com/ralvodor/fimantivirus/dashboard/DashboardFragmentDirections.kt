/*
 * Builds the navigation action to the scan progress screen. It passes the scan kind as a Boolean
 * argument under "is_deep_scan", which that screen reads back by the same key.
 */
package com.ralvodor.fimantivirus.dashboard

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.ralvodor.fimantivirus.R

object DashboardFragmentDirections {
    fun actionGoToScanProgress(isDeepScan: Boolean) = object : NavDirections {
        override fun getActionId() = R.id.action_go_to_scan_progress
        override fun getArguments() = bundleOf("is_deep_scan" to isDeepScan)
    }
}

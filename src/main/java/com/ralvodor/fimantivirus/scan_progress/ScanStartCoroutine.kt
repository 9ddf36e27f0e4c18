/*
 * Runs a quick or full scan through the FimScanner singleton, stores the finish time and an
 * incremented scan count in the private "scan_prefs" preferences, then hands the scan total and
 * results to the fragment's view model. The scanning flag is raised before the scan starts and
 * cleared only after the preferences are written.
 */
package com.ralvodor.fimantivirus.scan_progress

import android.content.Context
import com.atp.scanner.FimScanner
import com.ralvodor.fimantivirus.MainActivity

class ScanStartCoroutine(private val fragment: ScanProgressFragment, private val quick: Boolean) {

    suspend operator fun invoke() {
        fragment.mainViewModel.scanning = true

        val scanner = FimScanner.getInstance()
        val ctx = fragment.requireContext()

        val (totalScan, results) = if (quick) scanner.quickScan(ctx) else scanner.fullScan(ctx)

        val act = fragment.activity as MainActivity
        val prefs = act.getSharedPreferences("scan_prefs", Context.MODE_PRIVATE)
        val nowMs = System.currentTimeMillis()
        // The new count is the second value from getScanStats plus one, so a stored count of 4 is
        // written back as 5.
        val totalScansCount = act.getScanStats().second + 1
        prefs.edit()
            .putLong("last_scan_time", nowMs)
            .putLong("total_scans_count", totalScansCount)
            .apply()

        // The flag is cleared before the results are published, so anything reacting to the new
        // results already sees scanning as false.
        fragment.mainViewModel.scanning = false
        fragment.mainViewModel.totalScanned.value = totalScan
        fragment.mainViewModel.scanResults.value = results.toList()
    }
}

/*
 * Handles the result screen's buttons according to a code. For Delete, it first removes every
 * matched file whose detection count is above 5. Every code then unlocks back navigation and
 * navigates: to the details screen for More and the virus card, and to the dashboard otherwise.
 */
package com.ralvodor.fimantivirus.scan_result

import android.view.View
import androidx.navigation.fragment.findNavController
import com.ralvodor.fimantivirus.MainActivity
import com.ralvodor.fimantivirus.R
import com.ralvodor.fimantivirus.scan_details.FileDeleter

// Codes: 0 Done, 1 Ignore, 2 More, 3 Delete (the virus files), 4 the virus card.
class ResultClickListener(private val fragment: ScanResultFragment, private val code: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        if (code == 3) {
            // Throws if no results have been published. The threshold is strict, so a record with
            // 61 detections is deleted, while records with 3 or 5 are kept.
            fragment.mainViewModel.scanResults.value!!
                .filter { it.hashRecord.vt_detection > 5 }
                .forEach { FileDeleter().deleteFile(view.context, it.fileUri) }
        }
        (fragment.activity as MainActivity).setLocked(false)
        fragment.findNavController().navigate(
            if (code == 2 || code == 4) R.id.action_go_to_scan_details else R.id.action_go_to_dashboard
        )
    }
}

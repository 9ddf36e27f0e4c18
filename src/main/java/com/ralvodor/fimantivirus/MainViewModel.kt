/*
 * Holds scan state shared by the screens. It keeps a scanning flag, a progress percent that starts
 * at 0, the file count and matched records of the latest scan, and the records handed to the
 * details screen. resetScannedFiles clears the count and results before a scan. setScanFinished
 * then copies the current results into recentScanDetails, or empties it.
 */
package com.ralvodor.fimantivirus

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralvodor.fimantivirus.scan_details.ScanRecord

class MainViewModel : ViewModel() {

    var scanning = false

    val progress = MutableLiveData(0)

    val totalScanned = MutableLiveData<Int>()

    val scanResults = MutableLiveData<List<ScanRecord>?>()

    val recentScanDetails = MutableLiveData<List<ScanRecord>>(emptyList())

    fun setProgress(percent: Int) {
        progress.value = percent
    }

    fun cancelFinish() {
        scanning = false
    }

    fun resetScannedFiles() {
        totalScanned.value = 0
        // A null value means no results have been published yet.
        scanResults.value = null
    }

    fun setScanFinished(finished: Boolean) {
        // Unpublished (null) results become an empty list.
        recentScanDetails.value = if (finished) scanResults.value.orEmpty() else emptyList()
    }
}

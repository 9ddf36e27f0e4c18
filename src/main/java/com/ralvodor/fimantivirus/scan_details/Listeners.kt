/*
 * Aliases the scanner library's record type and declares single-method listeners for row clicks,
 * long clicks and observing record lists. It also holds the action from the details screen back to
 * the dashboard.
 */
package com.ralvodor.fimantivirus.scan_details

import androidx.lifecycle.Observer
import androidx.navigation.ActionOnlyNavDirections
import com.ralvodor.fimantivirus.R

typealias ScanRecord = com.atp.scanner.ScanRecord

fun interface ItemClickListener {
    fun onClick(item: ScanRecord)
}

fun interface ItemLongClickListener {
    fun onLongClick(item: ScanRecord)
}

/**
 * Because this is a fun interface, a lambda can be used as an Observer of a LiveData list of
 * records.
 */
fun interface DetailsListener : Observer<List<ScanRecord>>

object ScanDetailsFragmentDirections {
    fun actionGoToDashboard() = ActionOnlyNavDirections(R.id.action_go_to_dashboard)
}
